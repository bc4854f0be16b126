/*
 * A Swing file chooser filter that shows every directory and any file whose name ends, ignoring
 * case, with one configured extension. Its description comes from Resources, with the filter name
 * passed along.
 */
package ice.ri.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class MinimumFileFilter extends FileFilter {
    final String name;
    final Resources res;
    final String extension;

    public MinimumFileFilter(String name, Resources res, String extension) {
        this.name = name;
        this.res = res;
        // One leading dot is stripped, so ".HTML" and "html" both become "html". A null extension
        // throws NullPointerException here.
        this.extension = extension.startsWith(".")
                         ? extension.substring(1).toLowerCase()
                         : extension.toLowerCase();
    }

    public boolean accept(File f) {
        String toCompare = f.getName();

        if (f.isDirectory())
            return true;
        if (toCompare.length() <= extension.length()  - 2)
            return false;
        // Compares the name's tail to the extension ignoring case. For "Page.Html" with extension
        // "html", the offset is 9-4=5 and "Html" matches. The dot before the extension is not
        // checked.
        return toCompare.regionMatches(true, toCompare.length() - extension.length(),
                                       extension, 0, extension.length());
    }

    public String getDescription() {
        return res.str("filefilter.description", name);
    }
}
