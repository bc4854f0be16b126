package com.novell.application.filebrowser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributeView;
import java.nio.file.attribute.DosFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;

/**
 * File attributes for the File Browser and File Search properties dialogs, as one word of bits
 * (read-only 1, hidden 2, archive 32, and the server-only bits above them). This host's file
 * system is reached through java.io and java.nio: read-only everywhere, hidden and archive where
 * the file system keeps DOS attributes; the other bits are neither reported nor written.
 */
public class FBAttributes
{
    /**
     * True only when running on the NetWare server OS.
     */
    public static boolean NETWARE = "NetWare".equalsIgnoreCase(System.getProperty("os.name"));

    static final int NORMAL = 0;
    static final int RDONLY = 1;
    static final int HIDDEN = 2;
    static final int ARCH   = 32;

    // Not instantiable
    private FBAttributes() { }

    /**
     * The DOS attributes, or null where the file system has POSIX permissions instead (there the
     * DOS view would only keep the bits in extended attributes that nothing else reads).
     */
    private static DosFileAttributeView dosView(File file)
    {
        if(Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class) != null)
            return null;
        return Files.getFileAttributeView(file.toPath(), DosFileAttributeView.class);
    }

    /**
     * Return the attribute bits of the file, NORMAL when they cannot be read.
     */
    public static int getFileAttributes(File file)
    {
        int atts = NORMAL;
        DosFileAttributeView view = dosView(file);

        try
        {
            if(view != null)
            {
                DosFileAttributes dos = view.readAttributes();
                if(dos.isReadOnly())
                    atts |= RDONLY;
                if(dos.isHidden())
                    atts |= HIDDEN;
                if(dos.isArchive())
                    atts |= ARCH;
            }
            else
            {
                // The owner's write permission, not canWrite, which is always true for root.
                if(!Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE))
                    atts |= RDONLY;
                if(file.isHidden())
                    atts |= HIDDEN;
            }
        }
        catch(IOException ioe)
        {
        }

        return atts;
    }

    /**
     * Write the attribute bits this host supports (read-only; hidden and archive where the file
     * system keeps DOS attributes); the others are ignored.
     * @return false when the file could not be changed
     */
    public static boolean setFileAttributes(File file, int atts)
    {
        boolean readOnly = (atts & RDONLY) == RDONLY;
        DosFileAttributeView view = dosView(file);

        if(view != null)
        {
            try
            {
                view.setReadOnly(readOnly);
                view.setHidden((atts & HIDDEN) == HIDDEN);
                view.setArchive((atts & ARCH) == ARCH);
                return true;
            }
            catch(IOException ioe)
            {
                return false;
            }
        }

        if(readOnly)
            return file.setReadOnly();
        else
            return file.setWritable(true);
    }

    /**
     * Return the creation time in milliseconds, -1 when unknown.
     */
    public static long getCreationTime(File file)
    {
        try
        {
            return readBasic(file).creationTime().toMillis();
        }
        catch(IOException ioe)
        {
            return -1;
        }
    }

    /**
     * Return the last access time in milliseconds, -1 when unknown.
     */
    public static long getLastAccessedTime(File file)
    {
        try
        {
            return readBasic(file).lastAccessTime().toMillis();
        }
        catch(IOException ioe)
        {
            return -1;
        }
    }

    private static BasicFileAttributes readBasic(File file) throws IOException
    {
        return Files.readAttributes(file.toPath(), BasicFileAttributes.class);
    }
}
