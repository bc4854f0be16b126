/*
 * Holds the File Search program's settings locations and its user-visible text as static
 * constants, filled once when the class is first used. The two settings locations are built from
 * the running JVM's java.home, and each is paired with a bare file name that serves as the source
 * name when a missing file is restored from the jar. Every text constant is read from the
 * FileSearchStrings resource bundle for the default locale at that moment, so a later change of
 * default locale does not alter them.
 */
package com.novell.application.filesearch;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Static fields initialize in textual order, so the resources field sits above every constant that
 * reads it. ResourceBundle.getString throws MissingResourceException for an absent key, and a
 * throw in any of these initializers makes the class fail to initialize, so every key named here
 * must exist in the bundle.
 */
public class FSStrings
{
    // ----------------------------------------------------------------------
    // Applicaton - wide settings
    //
    
    public static final String FA_ASSOCIATION_FILE_PATH
        = System.getProperty("java.home") + "/lib/FBAssociations.properties";

    /**
     * Passed to FBAssociations.restoreAssociationFileFromJarFile as the source name; with no
     * leading slash it is looked up beside FBAssociations in the filebrowser package, not in this
     * package, and its lines are copied to FA_ASSOCIATION_FILE_PATH.
     */
    public static final String FA_ASSOCIATION_FILE_NAME = "FBAssociations.properties";

    /**
     * Depends on the java.home of whichever JVM runs the program, so a different JVM reads and
     * restores a different file; FileSearchDisplay checks that it exists, restores it from the jar
     * when absent and then loads it.
     */
    static final String FILE_SEARCH_SETTINGS_FILE_PATH
        = System.getProperty("java.home") + "/lib/FSSettings.properties";

    /**
     * Source name handed to FileSearchSettings.restoreSettingsFileFromJarFile when the file at
     * FILE_SEARCH_SETTINGS_FILE_PATH is absent.
     */
    static final String FILE_SEARCH_SETTINGS_FILE_NAME = "FSSettings.properties";

    static final String FILE_SEARCH_SETTINGS_PROPERTIES_TITLE = "Default settings for File Search application";

  
    // ----------------------------------------------------------------------
    // Resource bundle 
    //

    static ResourceBundle resources 
        = ResourceBundle.getBundle("com.novell.application.filesearch.FileSearchStrings",
                                   Locale.getDefault());

   
    // ----------------------------------------------------------------------
    //  Common strings
    //

    static final String OK = resources.getString("okStr");
    /**
     * Used both as the Help menu item text and as the about dialog's title.
     */
    static final String ABOUT = resources.getString("aboutStr");
      
    // ----------------------------------------------------------------------
    //  Menu strings
    //

    static final String FILE = resources.getString("fileStr");
    static final String EXIT = resources.getString("exitStr");

    static final String OPTIONS = resources.getString("optionsStr");
    /**
     * Reads the same key as SEARCH_OPTIONS, so the Options menu item and that label show the same
     * text; giving them different text needs a second key.
     */
    static final String DEFAULT_SETTINGS = resources.getString("searchOptionsStr");

    static final String HELP = resources.getString("helpStr");

    // ----------------------------------------------------------------------
    // Frame and about dialog strings
    //

    static final String TITLE = resources.getString("titleStr");

    /**
     * FileSearchDisplay appends its version number to this text with no separator, so a bundle
     * value of "Version " gives "Version 1.0"; any space must be part of the bundle entry.
     */
    static final String VERSION = resources.getString("versionStr");

    
    static final String COPYRIGHT_LINE_ONE = resources.getString("copyrightLineOneStr");
    static final String COPYRIGHT_LINE_TWO = resources.getString("copyrightLineTwoStr");
    
    // ----------------------------------------------------------------------
    // FileSearchInputPanel strings
    //

    static final String SEARCHING = resources.getString("searchingStr");

    static final String NAME_CONTAINS      = resources.getString("nameContainsStr");
    static final String INITIAL_FOLDER     = resources.getString("initialFolderStr");
    static final String CONTENT_CONTAINS   = resources.getString("contentContainsStr");

    static final String BROWSE = resources.getString("browseStr");
    static final String FIND = resources.getString("findStr");
    static final String SEARCH_OPTIONS = resources.getString("searchOptionsStr");
    static final String INVALID_PATTERN = resources.getString("invalidPatternStr");

    
    // ----------------------------------------------------------------------
    // FileSearchOptionsDialog strings
    //

    static final String CASE_SENSITIVE     = resources.getString("caseSensitiveStr");
    static final String REGULAR_EXPRESSIONS = resources.getString("regularExpressionsStr");
    static final String SEARCH_SUBDIRECTORIES = resources.getString("searchSubdirectoriesStr");

    static final String CANCEL = resources.getString("cancelStr");

    static final String SELECT_DIRECTORY_TITLE 
        = resources.getString("selectDirectoryTitleStr");

    static final String OPTIONS_DIALOG_TITLE
        = resources.getString("optionsDialogTitleStr");

 
    // -----------------------------------------------------------------------
    // FileSearchResultsPanel strings
    //

    static final String NAME_SEARCH
        = resources.getString("nameSearchStr");

    static final String INITIAL_DIRECTORY
        = resources.getString("initialDirectoryStr");

    static final String CONTENT_SEARCH
        = resources.getString("contentSearchStr");

    static final String OPEN                = resources.getString("openStr");
    static final String EDIT                = resources.getString("editStr");
    static final String EDIT_FILE           = resources.getString("editFileStr");
    static final String RENAME              = resources.getString("renameStr");
    static final String DELETE              = resources.getString("deleteStr");
    static final String PROPERTIES          = resources.getString("propertiesStr");
    static final String OPEN_FOLDER         = resources.getString("openFolderStr");
    static final String DELETE_FOLDER       = resources.getString("deleteFolderStr");

    static final String NAME                = resources.getString("nameStr");
    static final String PATH                = resources.getString("pathStr");
    static final String SIZE                = resources.getString("sizeStr");
    static final String DATE                = resources.getString("dateStr");

    // -----------------------------------------------------------------------
    // FileSearchMessagePanel strings
    //

    static final String NUMBER_OF_FILES_FOUND
        = resources.getString("numberOfFilesFoundStr");

    static final String DIRECTORY_DOES_NOT_EXIST
        = resources.getString("directoryDoesNotExistStr");


    // -----------------------------------------------------------------------
    // FileAttributesDialog strings
    //
    
    static final String FAD_NAME              = resources.getString("nameStr");
    /**
     * Several FAD_ constants read the same keys as constants above: nameStr as NAME, sizeStr as
     * SIZE, okStr as OK and cancelStr as CANCEL, so editing one bundle entry changes the text in
     * both places.
     */
    static final String FAD_LOCATION          = resources.getString("locationStr");
    static final String FAD_SIZE              = resources.getString("sizeStr");
    static final String FAD_CREATED           = resources.getString("createdStr");
    static final String FAD_NOT_AVAILABLE     = resources.getString("notAvailableStr");
    static final String FAD_MODIFIED          = resources.getString("modifiedStr");
    static final String FAD_ACCESSED          = resources.getString("accessedStr");
    static final String FAD_OK                = resources.getString("okStr");
    static final String FAD_CANCEL            = resources.getString("cancelStr");
    static final String FAD_APPLY             = resources.getString("applyStr");
    static final String FAD_PROPS             = resources.getString("propsStr");
    static final String FAD_TB                = resources.getString("tbStr");
    static final String FAD_GB                = resources.getString("gbStr");
    static final String FAD_MB                = resources.getString("mbStr");
    static final String FAD_KB                = resources.getString("kbStr");
    static final String FAD_BYTES             = resources.getString("bytesStr");
    static final String FAD_ATTRIBUTES        = resources.getString("attributesStr");
    static final String FAD_READ_ONLY         = resources.getString("readOnlyStr");
    static final String FAD_SHAREABLE         = resources.getString("shareableStr");
    static final String FAD_NO_RENAME         = resources.getString("noRenameStr");
    static final String FAD_ARCHIVE           = resources.getString("archiveStr");
    static final String FAD_TRANSACTIONAL     = resources.getString("transactionalStr");
    static final String FAD_NO_DELETE         = resources.getString("noDeleteStr");
    static final String FAD_HIDDEN            = resources.getString("hiddenStr");
    static final String FAD_IMMEDIATE_PURGE   = resources.getString("immPurgeStr");
    static final String FAD_NO_COPY           = resources.getString("noCopyStr");
    static final String FAD_DONT_COMPRESS     = resources.getString("dontCompressStr");
    static final String FAD_IMMEDIATE_COMPRESS = resources.getString("immCompressStr");
    static final String FAD_ERROR_RENAME      = resources.getString("errorRenameStr");
			   
    // Not instantiable
    private FSStrings() { /* nothing to do */ }
}
