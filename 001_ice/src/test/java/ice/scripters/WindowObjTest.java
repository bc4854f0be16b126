/*
 * Loads small HTML pages into a StormBase viewport and checks what their scripts print, covering
 * navigator, XMLHttpRequest and script elements. A class-level setup starts two loopback HTTP
 * servers. The first serves bodies from the shared files map, delays "/slow" paths and echoes a
 * header on "/data". The second only counts requests, so a script call that never reaches it
 * leaves hitsOfOther at zero. load registers a page, sends System.out and System.err into one
 * buffer and polls until "done" appears, which is why each script ends its output with 'done'.
 */
package ice.scripters;

import static org.junit.Assert.*;

import ice.storm.StormBase;
import ice.util.Emulation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Page scripts as the engine stand-in runs them, with WindowObj as their global object. */
public class WindowObjTest {

    /**
     * Ends with "/", so page names and the relative URLs that scripts open resolve against the
     * first server's root.
     */
    static String base;
    static String other;
    /**
     * Atomic because the handler increments it on the server's thread while the test thread reads
     * it.
     */
    static AtomicInteger hitsOfOther = new AtomicInteger();
    /**
     * Keyed by request path with its leading slash; tests write it and the handler reads it from
     * another thread.
     */
    static Map<String, String> files = new ConcurrentHashMap<>();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            String body = files.get(p);
            // The prefix also matches "/slower": that path waits 600 ms and the others 200 ms, so
            // an async request is still pending when a script aborts or reopens it.
            if (p.startsWith("/slow")) {
                try {
                    Thread.sleep(p.equals("/slower") ? 600 : 200);
                } catch (InterruptedException e) {
                }
            }
            // Replaces any stored body with "got " plus the X-A request header. A script that sets
            // X-A to 1 and then 2 gets "got 1, 2", showing both values arrive as one header.
            if (p.equals("/data")) {
                body = "got " + ex.getRequestHeaders().getFirst("X-A");
                ex.getResponseHeaders().set("X-B", "b");
            }
            // An unknown path yields an empty body.
            byte[] b = (body == null) ? new byte[0] : body.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html");
            // Length -1 means no body follows. A "/gone" path gets 404 even though it has a body,
            // so a script served from it counts as failed.
            ex.sendResponseHeaders(body == null || p.startsWith("/gone") ? 404 : 200,
                    b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        HttpServer otherServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        otherServer.createContext("/", ex -> {
            hitsOfOther.incrementAndGet();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        otherServer.start();
        // Different port, so a different origin from every page the first server serves.
        other = "http://127.0.0.1:" + otherServer.getAddress().getPort() + "/x";
    }

    /** Loads the page in a new engine and returns the console output, up to "done". */
    static String load(String name, String html) throws Exception {
        files.put("/" + name, html);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out, err = System.err;
        // Autoflush lets the polling loop see output as soon as it is printed; sharing the stream
        // keeps error lines in order with debug output.
        System.setOut(new PrintStream(buf, true));
        System.setErr(System.out);
        try {
            StormBase storm = new StormBase();
            storm.createViewport("v");
            storm.renderContent(base + name, null, "v");
            // 500 rounds of 20 ms cap the wait at about 10 s; on timeout the partial output is
            // returned and the assertion reports it.
            for (int i = 0; i < 500 && !buf.toString().contains("done"); i++) {
                Thread.sleep(20);
            }
        } finally {
            // Restores the real streams even when the engine throws.
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString().trim();
    }

    @Test
    public void navigatorFollowsEmulationAndLocaleListsPilotsAndHidesIceProperties()
            throws Exception {
        // Set before load so the new engine picks it up, and cleared in finally so later tests run
        // without it.
        System.setProperty("ice.browser.emulation", "ie");
        try {
            // The assignment of 'x' has no effect: userAgent still equals Emulation's value, and
            // language follows the default Locale.
            assertEquals(Emulation.getEmulatedUserAgent() + " Microsoft Internet Explorer "
                    + Locale.getDefault() + " 3 HTML 7 HTML text/rtf true false true done",
                    load("nav.html", "<script>var n = navigator; n.userAgent = 'x';"
                    + "n.__ice_debug(n.userAgent, n.appName, n.language, n.plugins.length,"
                    + " n.plugins[0].name, n.mimeTypes.length,"
                    + " n.mimeTypes['text/html'].enabledPlugin.name, n.mimeTypes[1].type,"
                    + " n.javaEnabled(), n.taintEnabled(), n.cookieEnabled, 'done')</script>"));
            // With the properties hidden, __ice_debug is unavailable, so the page reports through
            // a thrown string that reaches the shared error stream.
            System.setProperty("ice.scripters.hideIceProperties", "true");
            String out = load("hidden.html", "<script>throw 'done '"
                    + " + typeof navigator.__ice_debug + typeof navigator.__ice_version</script>");
            assertTrue(out, out.contains("done undefinedundefined"));
        } finally {
            System.clearProperty("ice.browser.emulation");
            System.clearProperty("ice.scripters.hideIceProperties");
        }
    }

    @Test
    public void xmlHttpRequestsGoToThePagesOriginOnly() throws Exception {
        // r is a synchronous GET to /data with X-A set twice, o a synchronous GET to the other
        // origin, and a an asynchronous GET to an unknown path whose state-4 handler prints.
        String out = load("xhr.html", "<script>var r = new XMLHttpRequest(), states = '';"
                + "r.onreadystatechange = function() { states += r.readyState; };"
                + "r.open('GET', 'data', false); r.setRequestHeader('X-A', '1');"
                + "r.setRequestHeader('X-A', '2'); r.send(null);"
                + "var o = new XMLHttpRequest(); o.open('GET', '" + other + "', false); o.send();"
                + "var a = new XMLHttpRequest(); a.onreadystatechange = function() {"
                + " if (a.readyState == 4) navigator.__ice_debug(states, r.status, r.statusText,"
                + " r.responseText, r.getResponseHeader('x-b'), o.readyState, o.status,"
                + " a.status, a.statusText, 'done'); };"
                + "a.open('GET', 'missing', true); a.send(null);</script>");
        // r's handler saw states 1 to 4; o stays at readyState 1 with status -1; a reports 404 Not
        // Found.
        assertEquals("1234 200 OK got 1, 2 b 1 -1 404 Not Found done", out);
        // The cross-origin request never left the engine.
        assertEquals(0, hitsOfOther.get());
    }

    @Test
    public void xmlHttpRequestDecodesUtf8AndEndsAnInvalidRequest() throws Exception {
        // Non-ASCII text, which the server encodes as UTF-8.
        files.put("/utf8.txt", "gr\u00fc\u00dfe \u20ac");
        String out = load("xhrtext.html", "<script>var u = new XMLHttpRequest();"
                + "u.open('GET', 'utf8.txt', false); u.send(null);"
                + "var m = new XMLHttpRequest(), states = '';"
                + "m.onreadystatechange = function() { states += m.readyState; };"
                + "m.open('GE T', 'data', false); m.send(null);"
                + "navigator.__ice_debug(u.responseText, states, m.status, 'done');</script>");
        // The method 'GE T' takes m from state 1 straight to 4 with status -1.
        assertEquals("gr\u00fc\u00dfe \u20ac 14 -1 done", out);
    }

    @Test
    public void xmlHttpRequestStoppedByAbortOrOpenChangesNothingMore() throws Exception {
        files.put("/slow", "slow");
        files.put("/slower", "slower");
        String out = load("xhrstop.html", "<script>var r = new XMLHttpRequest(), states = '';"
                + "r.onreadystatechange = function() { states += r.readyState; };"
                + "r.open('GET', 'slow', true); r.send(null); r.abort();"
                + "var o = new XMLHttpRequest(); o.open('GET', 'slow', true); o.send(null);"
                + "o.open('GET', 'data', false); o.send(null);"
                + "var w = new XMLHttpRequest(); w.onreadystatechange = function() {"
                + " if (w.readyState == 4) navigator.__ice_debug(states, r.readyState,"
                + " r.responseText.length, o.responseText, 'done'); };"
                + "w.open('GET', 'slower', true); w.send(null);</script>");
        // r's handler saw 1 on open and 0 on abort and nothing after, though the slow response
        // arrives during w's 600 ms. Reopening o drops its slow request, and its second send had
        // no X-A, giving "got null".
        assertEquals("10 0 0 got null done", out);
    }

    @Test
    public void scriptElementsRunInOrderWithTheWindowAsGlobal() throws Exception {
        // gone.js is served with a 404, so its body must not run.
        files.put("/lib.js", "var lib = 'from src';");
        files.put("/gone.js", "lib = 'error page';");
        // lib.js runs, gone.js fails, the text/plain script is skipped, and the last script is
        // wrapped in HTML comment markers.
        String out = load("page.html", "<html><head><script src=\"lib.js\"></script>"
                + "<script src=\"gone.js\"></script></head>"
                + "<body><script type=\"text/plain\">lib = 'wrong'</script><script><!--\n"
                + "navigator.__ice_debug(lib, this === window, self.lib === lib, location.href,"
                + " 'done')\n// --></script></body></html>");
        // Output starts with the gone.js error and ends with lib unchanged, this and self both
        // being the window.
        assertTrue(out, out.startsWith("script " + base + "gone.js: java.io.FileNotFoundException")
                && out.endsWith("\nfrom src true true " + base + "page.html done"));
    }
}
