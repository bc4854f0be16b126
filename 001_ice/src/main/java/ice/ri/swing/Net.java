package ice.ri.swing;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Address helpers of the browser.
 */
final class Net {

    private Net() {
    }

    /**
     * The URL that str names: a full address, a path of an existing file, or a host and path
     * taken as http. Null when it names none of them (an http, https or ftp address needs a
     * host); the caller tells the user.
     */
    static URL checkURL(String str, Resources res) {
        if (str == null || str.trim().length() == 0)
            return null;
        String s = str.trim();
        try {
            URL u = new URL(s);
            if (u.getHost().length() > 0 || !u.getProtocol().matches("https?|ftp"))
                return u;
        } catch (MalformedURLException e) {
        }
        File f = new File(s);
        if (f.exists()) {
            try {
                return new URL(fileToUrlString(f));
            } catch (MalformedURLException e) {
            }
        }
        try {
            if (s.indexOf("://") < 0 && s.indexOf(' ') < 0)
                return new URL("http://" + s);
        } catch (MalformedURLException e) {
        }
        return null;
    }

    static String fileToUrlString(File file) {
        return file.getAbsoluteFile().toURI().toString();
    }

    /**
     * The extension of the url's file name without its dot, or "" when it has none.
     */
    static String getExtension(URL url) {
        String name = getFile(url);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The last part of the url's path, or "" for a path that ends in '/'.
     */
    static String getFile(URL url) {
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
