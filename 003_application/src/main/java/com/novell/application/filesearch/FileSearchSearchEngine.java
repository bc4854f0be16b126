package com.novell.application.filesearch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Walks a directory tree and reports entries whose names match, and optionally whose text contains
 * the content term, to fsInfoReceiver.
 */
public class FileSearchSearchEngine
{
	File initialDir;

	String nameRegex;
	String contentRegex; // might be a regular expression

	// flags needed to determine how to search
	boolean bNameCaseSensitive;
	boolean bNameRegEx;
	boolean bSearchSubdirs;
	boolean bContentCaseSensitive;
	boolean bContentRegEx;
	boolean bUnicodeCase;

	// contains pattern for filename search
	Pattern namePattern;

	// contains pattern for content search
	Pattern contentPattern;

	// flag indicates whether a content search is to be done
	boolean bDoContentSearch;

	// flag indicates whether a regular expression content search is to be done
	// true only if bContentRegEx is true
	boolean bDoContentRegExSearch;

	// will contain totalMatchingEntries when search is done
	int totalMatchingEntries;

	// to receive information as search progresses
	FileSearchInfoReceiver fsInfoReceiver;

	// used to specify whether user entered a valid UNIX regular expression
	boolean bNamePatternValid = false;

	// used to specify whether user entered a valid Perl/Java regular expression
	boolean bContentPatternValid = false;

	// constructor
	public FileSearchSearchEngine
	(
		File initialDir,
		String nameRegex,
		String contentRegex,
		boolean bNameCaseSensitive,
		boolean bNameRegEx,
		boolean bSearchSubdirs,
		boolean bContentCaseSensitive,
		boolean bContentRegEx,
		boolean bUnicodeCase,
		FileSearchInfoReceiver fsInfoReceiver
	)
	{
		this.initialDir = initialDir;
		this.nameRegex = nameRegex;
		this.contentRegex = contentRegex;
		this.bNameCaseSensitive = bNameCaseSensitive;
		this.bNameRegEx = bNameRegEx;
		this.bSearchSubdirs = bSearchSubdirs;
		this.bContentCaseSensitive = bContentCaseSensitive;
		this.bContentRegEx = bContentRegEx;
		this.bUnicodeCase = bUnicodeCase;
		this.fsInfoReceiver = fsInfoReceiver;

		//try and catch regular expression exceptions here
		// build namePattern
		String nameRegExSearchString = nameRegex;

		// check if the regular expression is a UNIX or Perl/Java regular expression
		if(!bNameRegEx)
		{
			// regular expression uses UNIX patterns
			// so convert these to Perl/Java patterns
			nameRegExSearchString = convertWildcardToRegularExpression(nameRegExSearchString);
		}

		// initialize flags
		int nameRegExCompileFlags = 0; // default

		//  add necessary flags
		if(!bNameCaseSensitive)
		    nameRegExCompileFlags += Pattern.CASE_INSENSITIVE;
		if(bUnicodeCase)
		    nameRegExCompileFlags += Pattern.UNICODE_CASE;

		// regular expression built
		bNamePatternValid = false;
		// If compilation fails, namePattern stays null and isNamePatternValid() returns false. The
		// walk calls namePattern.matcher unchecked, so FileSearchThread tests validity before
		// doFileSearch.
		try
		{
			namePattern = Pattern.compile(nameRegExSearchString, nameRegExCompileFlags);
			bNamePatternValid = true;
		}
		catch(PatternSyntaxException pse)
		{
			System.out.println("Syntax Error: " + pse);
			pse.printStackTrace();
		}
		catch(IllegalArgumentException iae)
		{
			System.out.println("Argument Error: " + iae);
			iae.printStackTrace();
		}

		// set bDoContentRegExSearch flag and build contentPattern if needed
		if(contentRegex == null || contentRegex.equals(""))
			// there is no need to do a content search
			bDoContentSearch = false;
		else
			bDoContentSearch = true;

		if(bDoContentSearch)
		{
			// actually need to do a content search
			// check if user wants a Perl/Java style search
			if(bContentRegEx)
			{
				// there is need to do a regular expression search on content
				// and user wants a Perl/Java style search
				bDoContentRegExSearch = true;

				// build contentPattern
				// the regular expression to search for in content and use for contentPattern is contentRegex

				// initialize flags
				int contentRegExCompileFlags = 0; // default

				if(!bContentCaseSensitive)
					contentRegExCompileFlags += Pattern.CASE_INSENSITIVE;
				if(bUnicodeCase)
					contentRegExCompileFlags += Pattern.UNICODE_CASE;

				this.contentRegex = contentRegex;

				if(contentRegex != null)
				{
				    bContentPatternValid = false;
				    try
				    {
					    contentPattern = Pattern.compile(contentRegex, contentRegExCompileFlags);
					    bContentPatternValid = true;
					}
					catch(PatternSyntaxException pse)
					{
						System.out.println("Syntax Error: " + pse);
						pse.printStackTrace();
					}
					catch(IllegalArgumentException iae)
					{
						System.out.println("Argument Error: " + iae);
						iae.printStackTrace();
					}
				}
			}
			else
			{
				// there is no need for a regular expression search on content
				// user wants a UNIX style search on content
				bDoContentRegExSearch = false;
			}
		}
	}

	public boolean isNamePatternValid()
	{
	    return bNamePatternValid;
	}

	public boolean isContentPatternValid()
	{
	    return bContentPatternValid;
	}

	// converts a wildcard pattern into a regular expression
	private String convertWildcardToRegularExpression(String wildcardString)
	{
		String regExString = wildcardString;
		// check if string contains . or * or ? and act accordingly
		boolean bContainsDOT = false;
		boolean bContainsSTAR = false;
		boolean bContainsQUESTION_MARK = false;
		boolean bAddBoundaryMatchers = false;

		if(regExString.indexOf(".") != -1)
			bContainsDOT = true;
		if(regExString.indexOf("*") != -1)
			bContainsSTAR = true;
		if(regExString.indexOf("?") != -1)
			bContainsQUESTION_MARK = true;
		if(bContainsDOT || bContainsSTAR || bContainsQUESTION_MARK)
			bAddBoundaryMatchers = true;
		if(bContainsDOT)
		{
		    // Dots are escaped first so the dots inserted for * and ? below stay wildcards.
		    regExString = regExString.replaceAll("\\.", "\\\\.");
		}
		if(bContainsSTAR)
		{
		    regExString = regExString.replaceAll("\\*", ".*");
		}
		if(bContainsQUESTION_MARK)
		{
		    regExString = regExString.replaceAll("\\?", "\\.");
		}
		if(bAddBoundaryMatchers)
		{
			 // ^ and \z (the very end of the name): a wildcard pattern matches the whole name
			 regExString = "^" + regExString + "\\z";
		}

		return regExString;
	}

	public void setFileSearchDisplay(FileSearchInfoReceiver fsInfoReceiver)
	{
	    this.fsInfoReceiver = fsInfoReceiver;
	}

	public boolean doFileSearch()
	{
		boolean successOrFailure = false; // default to failure

		// reset match count
		this.resetMatchCount();

		// begin search on initialDir
		if(initialDir.isDirectory())
		{
			this.recursiveFileNameSearch(initialDir);
			successOrFailure = true;
		}
		else
			successOrFailure = false;

		return successOrFailure; // tell user what happened
	}

	// recursive directory search
	void recursiveFileNameSearch(File dir)
	{
		if (dir.exists() && dir.isDirectory())
		{
			File [] fileAndDirList = dir.listFiles();
			if(fileAndDirList != null)
			{
			    // check if Cancel button has been pressed
				if(fsInfoReceiver.getCancelSearch())
					return; // stop search

				// the directory listing worked
				for(int i=0; i<fileAndDirList.length; i++)
				{
					// get current entry
					File entry = fileAndDirList[i];
					String entryName = entry.getName();
			        
					// see if this directory list entry matches the filename pattern
					Matcher nameMatcher = namePattern.matcher(entryName);
					// find() matches anywhere in the name unless the pattern is anchored, as
					// converted wildcards are.
					if(nameMatcher.find())
					{
					    // name matched
					    if(bDoContentSearch)
						{
							// perform a content search
							// don't bother content searching directories
							if(!entry.isDirectory())
							{
							    if(this.searchFileContent(entry))
								{
								    // increment matching entry count
									this.incrementMatchCount();
									// got a match!
									// display entry
									this.displayEntryInformation(entry);
								}
							}
					    }
					    else // no content search needed, so display everything
					    {
						    // increment matching entry count
							this.incrementMatchCount();
							// got a match!
							// display entry
							this.displayEntryInformation(entry);
						}
				    }
				}
				// All entries of a directory are reported before any subdirectory is entered.
				// Recursion depth equals tree depth.
				if(bSearchSubdirs)
				{
					for(int i=0; i<fileAndDirList.length; i++)
					{
						File entry = fileAndDirList[i];
						if(entry.isDirectory())
							recursiveFileNameSearch(entry);
					}
				}
			}
			else
			{
				System.out.println("fileAndDirList == null");
			}
			return;
		}
		else
		{
			System.out.println("Error. Directory does not exist: " + dir.getName());
			return;
		}
	}

	void displayEntryInformation(File entry)
	{
	    this.fsInfoReceiver.setFoundEntry(entry);
	}

	/*
	 *  Whether <tt>entry</tt> has <tt>contentRegex</tt> in the content lines.
	 */
	private boolean searchFileContent(File entry)
	{
		boolean contentFoundP = false;

		// open file
		BufferedReader br = null;
		
		// get the search string to lower case if needed
		String contentRegExSearchLowerCaseString = contentRegex.toLowerCase();

		try
		{
			// A file that cannot be opened, or fails while being read, counts as no match.
			br = new BufferedReader(new FileReader(entry));
			try
			{
				// Read line by line looking for the search term in the line.
				String line = br.readLine();
				// Matching is per line, so a term spanning a line break is not found. The loop
				// stops at the first matching line.
				while(line != null)
				{
					// if user wants to use regular expressions
					if(bDoContentRegExSearch)
					{
						Matcher contentMatcher = contentPattern.matcher(line);
						if(contentMatcher.find())
						{
							contentFoundP = true;
							break;
						}
						else
							contentFoundP = false;
					}
					else
					{
						// user wants to do a nomal UNIX search for a wildcard
						// Unless we want a case sensitive match we set the case of the
						// string to be searched to be all lower case
						// If we want a match irrespective of case.
						if(bContentCaseSensitive)
						{
						    if(line.indexOf(contentRegex) != -1)
							    contentFoundP = true;
							else
							    contentFoundP = false;

							if(contentFoundP)
							    break;
						}
						else
						{
							if(line.toLowerCase().indexOf(contentRegExSearchLowerCaseString) != -1)
							    contentFoundP = true;
							else
							    contentFoundP = false;

							if(contentFoundP)
							    break;
						}
					}
          
					line = br.readLine();
				} //end while

			} //end try
			catch (IOException e)
			{
			}
		} //end try
		catch (FileNotFoundException e)
		{
		}

		// Runs whether or not reading succeeded, so an opened reader is always closed.
		try
		{
			// the reader is null when the file could not be opened
			if(br != null)
				br.close();
		}
		catch (IOException e)
		{
		}

		return contentFoundP;
	}

	// synchronized because it reads the totalMatchingEntries variable
	public synchronized int getMatchCount()
	{
		return totalMatchingEntries;
	}

	// synchronized because it changes the totalMatchingEntries variable
	private synchronized void incrementMatchCount()
	{
		totalMatchingEntries++;
	}

	// synchronized because it changes the totalMatchingEntries variable
	private synchronized void resetMatchCount()
	{
		totalMatchingEntries = 0;
	}

}
