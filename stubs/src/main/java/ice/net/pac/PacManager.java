/*
 * Stand-in for the browser engine's proxy auto-configuration (the engine can't be had): a
 * ProxySelector that runs the FindProxyForURL function of a PAC script with Rhino.
 */
package ice.net.pac;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public class PacManager extends ProxySelector {

    /** The PAC helper functions a script may call, in plain JavaScript. */
    private static final String HELPERS =
        "function isPlainHostName(h) { return h.indexOf('.') < 0; }\n"
        + "function dnsDomainIs(h, d) { return h.length >= d.length"
        + " && h.substring(h.length - d.length) == d; }\n"
        + "function shExpMatch(s, p) { return new RegExp('^' + p.replace(/[.+^${}()|\\[\\]\\\\]/g,"
        + " '\\\\$&').replace(/\\*/g, '.*').replace(/\\?/g, '.') + '$').test(s); }\n";

    private Scriptable scope;

    private Function findProxy;

    /**
     * Loads and runs the script at location; its FindProxyForURL decides from then on.
     *
     * @throws JavaScriptException when the script fails
     */
    public synchronized void setPacLocation(URL location) throws IOException {
        InputStream in = location.openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) >= 0) {
                out.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        Context cx = Context.enter();
        try {
            Scriptable s = cx.initStandardObjects();
            cx.evaluateString(s, HELPERS + out.toString("ISO-8859-1"),
                    location.toExternalForm(), 0, null);
            Object f = s.get("FindProxyForURL", s);
            scope = s;
            findProxy = (f instanceof Function) ? (Function) f : null;
        } catch (JavaScriptException e) {
            throw e;
        } catch (RhinoException e) {
            // A script that doesn't compile or fails is a script error to the caller too.
            throw new JavaScriptException(e.details(), e.sourceName(), e.lineNumber());
        } finally {
            Context.exit();
        }
    }

    /**
     * The proxies the script names for uri ("PROXY host:port" entries, in order), or a direct
     * connection.
     */
    public synchronized List select(URI uri) {
        List result = new ArrayList();
        if (findProxy != null && uri.getHost() != null) {
            Context cx = Context.enter();
            try {
                String answer = Context.toString(findProxy.call(cx, scope, scope,
                        new Object[] { uri.toString(), uri.getHost() }));
                String[] entries = answer.split(";");
                for (int i = 0; i < entries.length; i++) {
                    String[] words = entries[i].trim().split("\\s+");
                    if (words.length == 2 && words[0].equalsIgnoreCase("PROXY")) {
                        int colon = words[1].lastIndexOf(':');
                        String host = colon < 0 ? words[1] : words[1].substring(0, colon);
                        int port = colon < 0 ? 80 : Integer.parseInt(words[1].substring(colon + 1));
                        result.add(new Proxy(Proxy.Type.HTTP,
                                InetSocketAddress.createUnresolved(host, port)));
                    } else if (words[0].equalsIgnoreCase("DIRECT")) {
                        result.add(Proxy.NO_PROXY);
                    }
                }
            } finally {
                Context.exit();
            }
        }
        if (result.isEmpty()) {
            result.add(Proxy.NO_PROXY);
        }
        return result;
    }

    public void connectFailed(URI uri, SocketAddress sa, IOException e) {
    }
}
