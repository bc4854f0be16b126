/*
 * Stand-in for the browser engine (the engine can't be had): makes the loaders that the engine's
 * parts drive themselves (getURLConnection, getInputStream), apart from a viewport's page load.
 */
package ice.storm;

import java.net.URL;

public class ContentLoaderFactory {

    ContentLoaderFactory() {
    }

    /**
     * A loader for url, on behalf of viewport (or null).
     */
    public ContentLoader createContentLoader(URL url, Viewport viewport) {
        return new ContentLoader(url, viewport);
    }
}
