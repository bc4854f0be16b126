package com.novell.application.filesearch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * This class maintains the settings for the search. The settings are
 *   kept in a java.util.Properties file.
 *
 */
public class FileSearchSettings  {

	/**
	  * Constant to hold the default for the name.case.sensitive name/value
	  */
	private static final boolean DEFAULT_NAME_CASE_SENSITIVE = false;

	/**
	  * Constant to hold the default for the name.regx name/value
	  */
	private static final boolean DEFAULT_NAME_REGEX          = false; 
 
	/**
	  * Constant to hold the default for the search.subdirs name/value
	  */
	private static final boolean DEFAULT_SEARCH_SUBDIRS      = true;

	/**
	  * Constant to hold the default for the content.case.sensitive name/value
	  */
	private static final boolean DEFAULT_CONTENT_CASE_SENSITIVE = false; 
 
	/**
	  * Constant to hold the default for the content.regx name/value
	  */
	private static final boolean DEFAULT_CONTENT_REGEX       = true;

	/**
	  * Holds the case sensitivity for the file name
	  */
	private boolean bNameCaseSensitive;

	/**
	  * Holds the boolean indicating if the file name
	  *   pattern will follow java regex rules.
	  */
	private boolean bNameRegEx;

	/**
	  * Holds the boolean indicating if subdirectories are
	  *   to be searched.
	  */
	private boolean bSearchSubdirs;

	/**
	  * Holds the case sensitivity for the file content
	  */
	private boolean bContentCaseSensitive;

	/**
	  * Holds the boolean indicating if the file content
	  *   pattern will follow java regex rules.
	  */
	private boolean bContentRegEx;

	/**
	  * Holds the name of the properties file with the
	  *   settings.
	  */
	String propertiesFileName;

	/**
	  * Holds all the properties 
	  */
	Properties settings;


	/**
	  * constructor for the settings
	  */
	public FileSearchSettings (String propertiesFileName)
	{
		this.propertiesFileName = propertiesFileName;
		settings = new Properties();

		// Must run before the lookups below; if the file is missing or unreadable the table stays
		// empty and every flag takes its fallback value.
		loadProperties();

		// Only a value equal to "true", in any case, sets a flag; any other text, such as "yes" or
		// "1", reads as false.
		String name1                 = "name.case.sensitive";
		String value1                = settings.getProperty(name1);
		if (value1 != null) {
			if (value1.equalsIgnoreCase("true")) {
				bNameCaseSensitive = true;
			} else {
				bNameCaseSensitive = false;
			}
		} else {
				bNameCaseSensitive = false;
		}

		String name2                 = "name.regx";
		String value2                = settings.getProperty(name2);
		if (value2 != null) {
			if (value2.equalsIgnoreCase("true")) {
				bNameRegEx = true;
			} else {
				bNameRegEx = false;
			}
		} else {
				bNameRegEx = false;
		}

		// Unlike the other flags, a missing search.subdirs entry gives true, the same as
		// DEFAULT_SEARCH_SUBDIRS.
		String name3                 = "search.subdirs";
		String value3                = settings.getProperty(name3);
		if (value3 != null) {
			if (value3.equalsIgnoreCase("true")) {
				bSearchSubdirs = true;
			} else {
				bSearchSubdirs = false;
			}
		} else {
			bSearchSubdirs = true;
		}

		String name4                 = "content.case.sensitive";
		String value4                = settings.getProperty(name4);
		if (value4 != null) {
			if (value4.equalsIgnoreCase("true")) {
				bContentCaseSensitive = true;
			} else {
				bContentCaseSensitive = false;
			}
		} else {
			bContentCaseSensitive = false;
		}


		// A missing content.regx entry gives true, the same as DEFAULT_CONTENT_REGEX.
		String name5                 = "content.regx";
		String value5                = settings.getProperty(name5);
		if (value5 != null) {
			if (value5.equalsIgnoreCase("true")) {
				bContentRegEx = true;
			} else {
				bContentRegEx = false;
			}
		} else {
			bContentRegEx = true;
		}

		String name6                 = "search.subdirs";
		String value6                = settings.getProperty(name6);
		if (value6 != null) {
			if (value6.equalsIgnoreCase("true")) {
				bSearchSubdirs = true;
			} else {
				bSearchSubdirs = false;
			}
		} else {
			bSearchSubdirs = true;
		}
	}
	
	/**
	  * method to return case sensitive for the file name
	  */
	public boolean getNameCaseSensitive ()
	{
		return bNameCaseSensitive;
	}
	
	/**
	  * method to return regex for the file name 
	  */
	public boolean getNameRegEx ()
	{
		return bNameRegEx ;
	}
	
	/**
	  * method to return search subdirs or not
	  */
	public boolean getSearchSubdirs ()
	{
		return bSearchSubdirs ;
	}
	
	/**
	  * method to return case sensitive for the file content
	  */
	public boolean  getContentCaseSensitive ()
	{
		return bContentCaseSensitive ;
	}
	
	/**
	  * method to return regex for content 
	  */
	public boolean  getContentRegEx ()
	{
		return bContentRegEx;
	}
	
	/**
	  * method to set case sensitive for the file name
	  */
	public void setNameCaseSensitive (boolean bNameCaseSens)
	{
		bNameCaseSensitive = bNameCaseSens;
	}
	
	/**
	  * method to set regex for the file name 
	  */
	public void setNameRegEx (boolean bRegEx)
	{
		bNameRegEx = bRegEx ;
	}
	
	/**
	  * method to set search subdirs or not
	  */
	public void setSearchSubdirs (boolean bSearchDirs)
	{
		bSearchSubdirs = bSearchDirs ;
	}
	
	/**
	  * method to set case sensitive for the file content
	  */
	public void setContentCaseSensitive (boolean bContentCaseSens)
	{
		bContentCaseSensitive  = bContentCaseSens;
	}
	
	/**
	  * method to set regex for content 
	  */
	public void setContentRegEx (boolean bContentRegx)
	{
		bContentRegEx = bContentRegx;
	}
	
	
	/**
	  * method to load the properties.
	  */
	private boolean loadProperties ()
	{
		// Any failure, including a missing file, shows up only as the false return; no exception
		// reaches the caller.
		boolean bGood = true;
		BufferedInputStream streamIn = null;
		try {
			streamIn     = new BufferedInputStream(new FileInputStream(propertiesFileName));
			settings.load(streamIn);
			streamIn.close();
		} catch (Exception e) {
			bGood = false;
		}
		return bGood;
	}

	/**
	  * method to save all the properties to the properties file
	  */
	public boolean storeProperties ()
	{
		// The flags are written back into the table that was loaded, so other keys read from the
		// file are kept on save.
		settings.setProperty("name.case.sensitive", (bNameCaseSensitive == true) ? "true" : "false");
		settings.setProperty("name.regx",           (bNameRegEx == true) ? "true" : "false");
		settings.setProperty("search.subdirs",      (bSearchSubdirs == true) ? "true" : "false");
		settings.setProperty("content.case.sensitive", (bContentCaseSensitive == true) ? "true" : "false");
		settings.setProperty("content.regx", (bContentRegEx == true) ? "true" : "false");
		
		BufferedOutputStream streamOut = null;
		try {
			// Replaces the whole file; Properties.store writes the comment line and a timestamp
			// line before the entries.
			streamOut               = new BufferedOutputStream(new FileOutputStream(propertiesFileName));
			settings.store(streamOut, "Default settings for File Search applicationtest");
			streamOut.close();
		} catch (Exception e) {
			System.out.println("Error saving: " + e);
			// closed here too, so a failed save does not keep the file open
			try {
				if (streamOut != null)
					streamOut.close();
			} catch (IOException closeException) {
				// ignore this close exception
			}
			return false;
		}
		return true;
	}

	/**
	  * method to get the default settings out of the jar file and write it
	  *   to any directory. 
	  * Assume that there is a path with the file name already.
	  */
	public static boolean restoreSettingsFileFromJarFile (String jarResourceFileName, String filesearchSettingsFileName)
	{
		boolean bGoodRestore = true;
		InputStream fileStream = null;
		// A resource name without a leading '/' resolves relative to this class's package.
		fileStream  = FileSearchSettings.class.getResourceAsStream (jarResourceFileName);
		// a resource missing from the jar leaves nothing to copy
		if (fileStream == null)
			return false;
		BufferedReader reader = null;
 		BufferedWriter writer = null;
		try {
			reader = new BufferedReader(new InputStreamReader(fileStream));
			writer = new BufferedWriter(new FileWriter(filesearchSettingsFileName));
			String s = null;
			// Copies line by line, so every line, the last included, ends with a single \n
			// whatever line endings the resource used.
			for (s = reader.readLine(); s != null; s = reader.readLine()) {
				writer.write(s);
				writer.write("\n");
			}
			// A failure while closing either stream does not change the result; only read or write
			// failures make the restore return false.
			try {
				reader.close();
			} catch (IOException closeException) {
				// ignore this close exception
			}
			try {
				writer.close();
			} catch (IOException closeException) {
				// ignore this close exception
			}
		} catch (IOException e) {
			bGoodRestore = false;
			// closed here too, so a failed copy does not keep either file open
			try {
				reader.close();
			} catch (IOException closeException) {
				// ignore this close exception
			}
			try {
				if (writer != null)
					writer.close();
			} catch (IOException closeException) {
				// ignore this close exception
			}
		}

		return bGoodRestore;
	}

	/**
	  * method to check if the settings file exists in a certain directory.
	  */
	public static boolean settingsFileExists (String filesearchSettingsFileName)
	{
		return new File(filesearchSettingsFileName).exists();
	}

}
