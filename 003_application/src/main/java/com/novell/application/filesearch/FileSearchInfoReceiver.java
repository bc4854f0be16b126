package com.novell.application.filesearch;

import java.io.File;

/**
 * Interface to make all of the data in the File Search Display
 * visible to the rest of the application for GUI updates, etc.
 */
public interface FileSearchInfoReceiver
{
    /**
     * Add a found file to the results.
     */
    public void setFoundEntry(File fileFound);


    /**
     * Get the current state of the cancel search boolean in the 
     * File Search Display
     */
    public boolean getCancelSearch();


    /**
     * Set the state of the cancel search boolean in the
     * File Search Display
     */
    public void setCancelSearch(boolean toSet);


}
