package com.novell.application.filesearch;

import java.io.File;

/**
 * One found file or folder, held in the Name column of the results table. The table renders it
 * by toString, which gives the file name.
 */
public class FileSearchNode
{
    File file;

    public FileSearchNode(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    public boolean isDirectory()
    {
        return file.isDirectory();
    }

    public String toString()
    {
        return file.getName();
    }
}
