package com.novell.application.filesearch;

import java.io.File;
import java.text.MessageFormat;

public class FileSearchThread extends Thread {
	String startDir;
	String nameExpression;
	String contentExpression;
	boolean bUnicodeCase = true; // only unicode case

	boolean bNameCaseSensitive;    // whether the case of the file name will be sensitive
	boolean bNameRegEx;            // whether the file name should be interpreted as a regx
	boolean bSearchSubdirs;        // whether the subdirectories should be searched or not
	boolean bContentCaseSensitive; // whether the case of the file content will be sensitive
	boolean bContentRegEx;         // whether the file content should be interpreted as a regx

	FileSearchDisplay controlModule;

	public FileSearchThread (
					String startDir, 
					String nameExpression, 
					String contentExpression, 
					boolean bNameCaseSensitive,
					boolean bNameRegEx,
					boolean bSearchSubdirs,
					boolean bContentCaseSensitive,
					boolean bContentRegEx,
					FileSearchDisplay controlModule)
	{
		this.startDir               = startDir;
		this.nameExpression         = nameExpression;
		this.contentExpression      = contentExpression;

		this.bNameCaseSensitive     = bNameCaseSensitive;
		this.bNameRegEx             = bNameRegEx;
		this.bSearchSubdirs         = bSearchSubdirs;
		this.bContentCaseSensitive  = bContentCaseSensitive;
		this.bContentRegEx          = bContentRegEx;

		this.controlModule          = controlModule;
	}

	/**
	 * Once started, the search runs on this thread, so the calls into controlModule below come
	 * from it and not from the Swing event thread.
	 */
	public void run ()
	{
		File startingDir = new File(startDir);
		// A path that does not exist or names a plain file gets an error message, and no search
		// starts.
		if (startingDir.exists() && startingDir.isDirectory()) {
			FileSearchSearchEngine searchEngine = new FileSearchSearchEngine(
															 startingDir, 
															 nameExpression, 
															 contentExpression,
															 bNameCaseSensitive,
															 bNameRegEx,
															 bSearchSubdirs,
															 bContentCaseSensitive,
															 bContentRegEx,
															 bUnicodeCase,
															 controlModule);
			// A pattern that did not compile ends the search with a message.
			if (!searchEngine.isNamePatternValid() || (searchEngine.bDoContentRegExSearch && !searchEngine.isContentPatternValid())) {
				controlModule.setErrorMessage (FSStrings.INVALID_PATTERN);
				controlModule.setSearchDoneStates();
				return;
			}
			searchEngine.doFileSearch();
			// The match count is boxed for MessageFormat; a count of 12 becomes the first argument
			// of NUMBER_OF_FILES_FOUND.
			String searchDoneMessage = MessageFormat.format (FSStrings.NUMBER_OF_FILES_FOUND, new Object[] { new Integer(searchEngine.getMatchCount())});
			controlModule.setMessage (searchDoneMessage);
		} else
			controlModule.setErrorMessage (FSStrings.DIRECTORY_DOES_NOT_EXIST);

		// Reached on both paths, so the display is told the search ended whether or not it ran.
		controlModule.setSearchDoneStates();
	}
}
