/*
 * Stand-in for the browser engine's network helpers (the engine can't be had): resolves an
 * address against the address of the page it is written in.
 */
package ice.util.net;

import java.net.MalformedURLException;
import java.net.URL;

public class URLResolver {

    /**
     * The absolute form of url, read relative to base (which may be null).
     */
    public static String resolve(String base, String url) throws MalformedURLException {
        return new URL(base == null ? null : new URL(base), url).toExternalForm();
    }
}
