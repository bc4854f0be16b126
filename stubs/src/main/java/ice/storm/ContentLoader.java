/*
 * Stand-in for the browser engine (the engine can't be had): loads one address for a viewport on
 * its own thread through the JDK's URLConnection, telling the viewport's listeners how it goes
 * ("contentLoading" connect/begin/end/error with this loader as the old value, and
 * "contentLoadingProgress" with each decoded chunk).
 */
package ice.storm;

import ice.net.URLNotFoundException;
import ice.pilots.html4.ProgressDetail;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class ContentLoader implements Runnable {

    private Viewport viewport;

    private String location;

    private String contentType;

    private String encoding = "UTF-8";

    private IOException exception;

    private int count;

    private StringBuffer text = new StringBuffer();

    private volatile boolean stopped;


    private volatile InputStream in;

    ContentLoader(Viewport viewport, String location, String contentType) {
        this.viewport = viewport;
        this.location = location;
        this.contentType = contentType;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Why the load failed, or null.
     */
    public IOException getException() {
        return exception;
    }

    /**
     * The MIME type of the content, without parameters.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * The content read so far, decoded.
     */
    public String getText() {
        return text.toString();
    }

    void start() {
        Thread t = new Thread(this, "ContentLoader " + location);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Stops the load; unless quietly, the listeners are told it ended.
     */
    void stop(boolean quietly) {
        stopped = true;
        if (!quietly) {
            // Told at once: the thread may still wait for the server before it sees the stop.
            viewport.getStormBase().firePropertyChange(viewport, "contentLoading", this, "end");
        }
        final InputStream stream = in;
        if (stream != null) {
            // Closed on its own thread: a stream that is being read waits for its reader.
            Thread closer = new Thread("Stop " + location) {
                public void run() {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            };
            closer.setDaemon(true);
            closer.start();
        }
    }

    private void fire(String name, Object value) {
        fire(name, this, value);
    }

    private void fire(String name, Object oldValue, Object value) {
        if (!stopped) {
            viewport.getStormBase().firePropertyChange(viewport, name, oldValue,
                    value);
        }
    }

    public void run() {
        fire("contentLoading", "connect");
        try {
            URL url;
            try {
                url = new URL(location);
            } catch (MalformedURLException e) {
                throw new URLNotFoundException(location);
            }
            URLConnection conn = url.openConnection();
            setUp(conn);
            if (conn instanceof java.net.HttpURLConnection
                    && viewport.getStormBase().getAuthenticator() != null) {
                ((java.net.HttpURLConnection) conn).setAuthenticator(
                        viewport.getStormBase().getAuthenticator());
            }
            in = conn.getInputStream();
            location = conn.getURL().toExternalForm();
            String type = contentType;
            if (type == null) {
                type = conn.getContentType();
            }
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(location);
            }
            if (type == null) {
                type = "text/html";
            }
            int p = type.toLowerCase().indexOf("charset=");
            if (p >= 0) {
                String cs = type.substring(p + 8).split(";")[0].replace('"', ' ').trim();
                if (Charset.isSupported(cs)) {
                    encoding = cs;
                }
            }
            contentType = type.split(";")[0].trim().toLowerCase();
            viewport.connected(this);
            fire("contentLoading", "begin");
            read(conn.getContentLength());
            in.close();
            if (stopped) {
                throw new IOException("stopped");
            }
            fire("contentLoading", "end");
            viewport.loaded(this);
        } catch (IOException e) {
            failed(e);
        } catch (RuntimeException e) {
            failed(new IOException(e));
        }
    }

    private void failed(IOException e) {
        // A stopped load just ends.
        if (!stopped) {
            exception = e;
            viewport.failed(this);
            fire("contentLoading", "error");
        }
    }

    /**
     * Reads the content, decoding it chunk by chunk; progress is given in bytes.
     */
    private void read(int total) throws IOException {
        CharsetDecoder dec = Charset.forName(encoding).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        byte[] b = new byte[8192];
        ByteBuffer bb = ByteBuffer.allocate(b.length + 32);
        CharBuffer cb = CharBuffer.allocate(2 * b.length + 64);
        int n;
        while ((n = in.read(b)) >= 0) {
            count += n;
            bb.put(b, 0, n);
            bb.flip();
            dec.decode(bb, cb, false);
            bb.compact();
            char[] chunk = take(cb);
            fire("contentLoadingProgress", new ProgressDetail(chunk, encoding),
                    viewport.getId() + " " + count + " " + total);
        }
        bb.flip();
        dec.decode(bb, cb, true);
        dec.flush(cb);
        take(cb);
    }

    private char[] take(CharBuffer cb) {
        cb.flip();
        char[] chunk = new char[cb.remaining()];
        cb.get(chunk);
        cb.clear();
        text.append(chunk);
        return chunk;
    }

    // A loader driven by its caller (ContentLoaderFactory): connects and reads when asked.

    private URLConnection connection;

    ContentLoader(URL url, Viewport viewport) {
        this(viewport, url.toExternalForm(), null);
    }

    /**
     * The connection to the location, opened on the first call; it may still be set up until
     * getInputStream is called.
     */
    public synchronized URLConnection getURLConnection() throws IOException {
        if (connection == null) {
            connection = new URL(location).openConnection();
            setUp(connection);
        }
        return connection;
    }

    /**
     * Connects and returns the stream of the content; for an HTTP error, the content that came
     * with the error.
     */
    public InputStream getInputStream() throws IOException {
        URLConnection conn = getURLConnection();
        try {
            in = conn.getInputStream();
        } catch (IOException e) {
            if (!(conn instanceof java.net.HttpURLConnection)
                    || ((java.net.HttpURLConnection) conn).getResponseCode() < 400) {
                throw e;
            }
            in = ((java.net.HttpURLConnection) conn).getErrorStream();
            if (in == null) {
                in = new java.io.ByteArrayInputStream(new byte[0]);
            }
        }
        return in;
    }

    /**
     * The value of the nth header field of the response (for HTTP, field 0 is the status line),
     * or null.
     */
    public String getHeaderField(int n) {
        return connection.getHeaderField(n);
    }

    /**
     * The name of the nth header field of the response, or null.
     */
    public String getHeaderFieldKey(int n) {
        return connection.getHeaderFieldKey(n);
    }

    // What the engine's settings give each load.

    /**
     * Sends the User-Agent of the browser emulated (ice.util.Emulation); content that names no
     * charset is read with the viewport's default encoding.
     */
    private void setUp(URLConnection conn) {
        conn.setRequestProperty("User-Agent", ice.util.Emulation.getEmulatedUserAgent());
        if (viewport != null && viewport.getDefaultEncoding() != null) {
            encoding = viewport.getDefaultEncoding();
        }
    }
}
