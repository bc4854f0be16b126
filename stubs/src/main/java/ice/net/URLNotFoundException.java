/*
 * Stand-in for the browser engine's network layer (the engine can't be had): an address that
 * names nothing that can be loaded.
 */
package ice.net;

import java.io.IOException;

public class URLNotFoundException extends IOException {

    public URLNotFoundException(String message) {
        super(message);
    }
}
