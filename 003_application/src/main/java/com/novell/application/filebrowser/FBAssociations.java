package com.novell.application.filebrowser;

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
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Class to manage the Associations file.
 * A Properties object is used here to easily associate the
 * extension with the command to run.  For example, the entry
 * TXT=NOTEPAD %1 would allow the File Browser to launch the
 * Notepad app whenever the user pressed Enter on a file ending
 * in .TXT.
 *<p>
 * There should only be one instance of this class per association
 * file, but that is not enforced at the time of construction.
 */
public class FBAssociations
{
    /**
     * This key shares the map and the file with the extension keys. Being upper case, it is found
     * by getAssociatedCommand, which upper-cases its argument.
     */
    public static final String DEFAULT_EDIT_KEY = "DEFAULT_EDIT_COMMAND";

    Properties associations;
    String propertiesFileName;

    /**
     * Set once by the constructor. It is false when the file was missing or could not be read, and
     * later stores never change it.
     */
    boolean bIsValid;


    // ------------------------------------------------------------------------

    /**
    * Constructor.
    * @param fileName Name of the properties file to be used.
    */
    public FBAssociations(String fileName)
    {
        propertiesFileName = fileName;

        associations = new Properties();

        // If loading fails, the map keeps whatever entries were read before the error, often none.
        bIsValid = loadProperties();
    }


    // ------------------------------------------------------------------------

    private boolean loadProperties()
    {
        boolean rv = true;
        BufferedInputStream propsFileIS = null;

        try
        {
            propsFileIS = new BufferedInputStream(new FileInputStream(propertiesFileName));

            associations.load(propsFileIS);

            propsFileIS.close();
        }
        catch(Exception e)
        {
            rv = false;
            // closed here too, so a file that fails to load is not kept open
            if(propsFileIS != null)
                try {propsFileIS.close();} catch(IOException ioe) {}
        }

        return(rv);
    }


    // ------------------------------------------------------------------------

    /**
     * Store elements from the hashtable out to disk.
     * @return false when the file could not be written
     */
    public boolean storeProperties()
    {
        BufferedOutputStream propsFileOS = null;
        boolean rv = false;

        try
        {
            propsFileOS = new BufferedOutputStream(
                          new FileOutputStream(propertiesFileName));

            // Rewrites the whole file from the map. Comments and entry order from the loaded file
            // are not kept, and a date line follows the header.
            associations.store(propsFileOS, "File Browser Associations");
            propsFileOS.close();
            rv = true;
        }
        catch(Exception e)
        {
            // closed here too, so a failed store does not keep the file open
            if(propsFileOS != null)
                try {propsFileOS.close();} catch(IOException ioe) {}
        }

        return(rv);
    }


    // ------------------------------------------------------------------------

    /**
     * Retrieve an associated command from the associations based on  
     * a key which is a file extension.
     */
    public String getAssociatedCommand(String ext)
    {
        // Keys are stored upper-cased, so lookups ignore case, using the default locale's rules. A
        // null extension throws NullPointerException.
        return associations.getProperty(ext.toUpperCase());
    }


    // ------------------------------------------------------------------------

    /**
     * Add an association to the associations using the specified
     * extension and command.
     */
    public void addAssociation(String ext, String cmd)
    {
        // Properties is a Hashtable, so a null command throws NullPointerException. An existing
        // key is overwritten.
        associations.put(ext.toUpperCase(), cmd);
    }


    // ------------------------------------------------------------------------

    /**
     * Update an existing association.
     * This method just replaces the existing association with the new one.
     */
    public void updateAssociation(String ext, String cmd)
    {
        addAssociation(ext,cmd);
    }


    // ------------------------------------------------------------------------

    /**
     * Delete an association.
     */
    public void removeAssociation(String ext)
    {
        associations.remove(ext.toUpperCase());
    }


    // ------------------------------------------------------------------------

    /**
     * Clear the entries from the hashtable.
     */
    public void clear()
    {
        // Only the in-memory map is cleared; the file changes only on storeProperties.
        associations.clear();
    }


    // ------------------------------------------------------------------------

    /**
     * Load the associations into a vector of vectors to be used to load a 
     * table data model.
     */
    public Vector getDataAsVector()
    {
        String key;
        String value;

        Vector rows = null;
        Vector row = null;

        Enumeration keys;

        rows = new Vector();
        
        // Hashtable enumeration order is unspecified, so the row order is too. The
        // DEFAULT_EDIT_COMMAND entry is included as an ordinary row of [key, command].
        keys = associations.keys();

        while(keys.hasMoreElements())
        {
            key = (String)keys.nextElement();

            value = (String)associations.get(key);

            row = new Vector();
            
            row.addElement(key);
            row.addElement(value);

            rows.addElement(row);
        }

        return(rows);
    }


    // ------------------------------------------------------------------------

    /**
     * Return the complete fully parsed command to run given the current
     * association file and a fully qualified file name.
     * For example, if the extension is txt, the association file contains
     * TXT=NOTEPAD %1, and txt file name is /temp/test.txt, the string
     * "NOTEPAD /temp/test.txt" should be returned by this function.
     */
    public String getCompleteCommandToRun(String fullName)
    {
        String extension = "";
        String rv = null;

        int i;
        
        // The last dot of the file's name wins, so "a.tar.gz" gives "GZ". A name without a dot
        // (a dot in a folder's name does not count), or ending in a dot, looks up the empty
        // extension.
        i = fullName.lastIndexOf('.');

        if(i > fullName.lastIndexOf(File.separatorChar))
        {
            extension = fullName.substring((i+1),fullName.length());
        }

        rv = getAssociatedCommand(extension);

        if(rv != null)
        {
            // Only the first "%1" is replaced, and the name is inserted unquoted. For example,
            // "EDIT %1 /R" with "/temp/a.txt" gives "EDIT /temp/a.txt /R". A command without "%1"
            // is returned as is, without the file name.
            i = rv.indexOf("%1");
        
            if(i != -1)
            {
                StringBuffer s = new StringBuffer("");
    
                s.append(rv.substring(0,i));
                s.append(fullName);
                s.append(rv.substring((i+2),rv.length()));
    
                rv = s.toString();
            }
        }

        // Null when the extension has no association.
        return(rv);
    }


    /**
     * Get the default edit command.
     */
    public String getDefaultEditCommand()
    {
        return(getAssociatedCommand(DEFAULT_EDIT_KEY));
    }


    /**
     * Set the default edit command.
     */
    public void setDefaultEditCommand(String cmd)
    {
        addAssociation(DEFAULT_EDIT_KEY,cmd);
    }


    /**
     * Return the state of the constructed object.
     */
    public boolean getIsValid()
    {
        return(bIsValid);
    }


    /**
     * Restore the File Browser association settings (as if they were loaded
     * for the first time ever).
     * @param srcFileName Name of the source file to load one time from.
     */
    public static boolean restoreAssociationFileFromJarFile(String srcFileName,
                                                            String dstFileName)
    {
        boolean rv = true;
        InputStream srcIS;

        BufferedReader srcReader = null;
        BufferedWriter dstWriter = null;

        String strInputLine;

        // A name without a leading slash resolves against this class's package directory in the
        // jar.
        srcIS = FBAssociations.class.getResourceAsStream(srcFileName);

        // a resource missing from the jar leaves nothing to copy
        if(srcIS == null)
            return(false);

        try
        {
            srcReader = new BufferedReader(new InputStreamReader(srcIS));
            dstWriter = new BufferedWriter(new FileWriter(dstFileName));

            // Copies text line by line. Every line ends with "\n" whatever the source used, and
            // both sides use the platform default charset.
            strInputLine = srcReader.readLine();
            while(strInputLine != null)
            {
                dstWriter.write(strInputLine);
                dstWriter.write("\n");

                strInputLine = srcReader.readLine();
            }

            try {srcReader.close();} catch(IOException ioe) {}
            try {dstWriter.close();} catch(IOException ioe) {}
        }
        catch(IOException ioe)
        {
            // The destination may be left partly written. Both files are closed here too.
            rv = false;
            try {srcReader.close();} catch(IOException e) {}
            if(dstWriter != null)
                try {dstWriter.close();} catch(IOException e) {}
        }

        return(rv);
    }


    public static boolean associationFileExists(String filePathName)
    {
        boolean rv = false;

        // True for any existing path, including a directory.
        File f = new File(filePathName);

        rv = f.exists();

        return(rv);
    }
}
