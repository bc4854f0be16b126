/*
 * Stand-in for the browser engine's JavaScript scripter (the engine can't be had): runs a page's
 * scripts with Rhino. Each page shown in a viewport gets a new window object, the class
 * ice.scripters.WindowObj (found by name), as the global object of its scripts; the window of the
 * page before is unlinked. Scripts see each DynamicObject through a Rhino object that asks it for
 * its properties and methods; names it does not answer are kept by the Rhino object.
 */
package ice.scripters.js;

import ice.storm.ContentLoader;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.net.URLResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class TheScripter {

    /** The page of each viewport that has one: Viewport to Page. */
    private Hashtable pages = new Hashtable();

    /**
     * A page is shown in the viewport: unlinks the window of the page before and runs the
     * page's scripts in order with a new window object as their global object.
     *
     * @param scripts a String[] {src, text} for each script element: the script at src
     *        (relative to the page) when src is not null, else the text
     */
    public void runPage(Viewport viewport, Vector scripts) {
        Page old = (Page) pages.remove(viewport);
        if (old != null) {
            old.window.unlinkAllSlots();
        }
        Class c = Defs.getClass("ice.scripters.WindowObj");
        if (c == null) {
            return;
        }
        DynamicObject window;
        try {
            window = (DynamicObject) c.getConstructor(Viewport.class).newInstance(viewport);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Page page = new Page(window);
        pages.put(viewport, page);
        for (int i = 0; i < scripts.size(); i++) {
            String[] script = (String[]) scripts.elementAt(i);
            String name = viewport.getLocation();
            String text = script[1];
            try {
                if (script[0] != null) {
                    name = URLResolver.resolve(name, script[0]);
                    text = load(viewport, name);
                }
            } catch (IOException e) {
                System.err.println("script " + name + ": " + e);
                continue;
            }
            page.run(null, text, name, null);
        }
    }

    /**
     * Calls the script function f in the scope of the viewport's page, as the page's scripts
     * run: one at a time.
     */
    public Object evalFunction(Viewport viewport, Function f, Object[] args) {
        Page page = (Page) pages.get(viewport);
        return (page == null) ? null : page.run(f, null, null, args);
    }

    private String load(Viewport viewport, String url) throws IOException {
        ContentLoader loader = viewport.getStormBase().getContentLoaderFactory()
                .createContentLoader(new URL(url), viewport);
        InputStream in = loader.getURLConnection().getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) >= 0) {
            out.write(b, 0, n);
        }
        in.close();
        String type = loader.getURLConnection().getContentType();
        int p = (type == null) ? -1 : type.toLowerCase().indexOf("charset=");
        return out.toString(p < 0 ? "UTF-8" : type.substring(p + 8).split(";")[0].trim());
    }

    /**
     * A page's scripts: their global object and the Rhino object of each DynamicObject.
     */
    private static class Page extends DynEnv {

        DynamicObject window;

        Peer global;

        private Hashtable peers = new Hashtable();

        Page(DynamicObject window) {
            this.window = window;
            Context cx = enter();
            try {
                global = new Peer(this, window);
                cx.initSafeStandardObjects(global);
                global.setPrototype(ScriptableObject.getObjectPrototype(global));
                peers.put(window, global);
            } finally {
                Context.exit();
            }
        }

        /**
         * Runs the text, or calls f, telling script errors on standard error.
         */
        synchronized Object run(Function f, String text, String name, Object[] args) {
            Context cx = enter();
            try {
                if (f != null) {
                    return f.call(cx, global, global, args);
                }
                return cx.evaluateString(global, text, name, 1, null);
            } catch (RhinoException e) {
                System.err.println("script error: " + e.getMessage());
                return null;
            } finally {
                Context.exit();
            }
        }

        private static Context enter() {
            Context cx = Context.enter();
            cx.setLanguageVersion(Context.VERSION_ES6);
            return cx;
        }

        /**
         * The script value of a value a DynamicObject gives.
         */
        Object toScript(Object value) {
            if (value instanceof DynamicObject) {
                synchronized (peers) {
                    Object peer = peers.get(value);
                    if (peer == null) {
                        peer = new Peer(this, (DynamicObject) value);
                        peers.put(value, peer);
                    }
                    return peer;
                }
            }
            if (value == null || value instanceof String || value instanceof Number
                    || value instanceof Boolean || value instanceof Scriptable
                    || value instanceof Undefined) {
                return value;
            }
            // No Java object is handed to the page's scripts.
            return value.toString();
        }

        public Object wrapMethod(DynamicObject obj, String name) {
            return new Method(this, obj, name);
        }

        public Object wrapBoolean(boolean value) {
            return Boolean.valueOf(value);
        }

        public Object wrapInt(int value) {
            return Integer.valueOf(value);
        }

        public Object wrapVoid() {
            return Undefined.instance;
        }

        public Object onNotImplemented() {
            return Undefined.instance;
        }

        public Object notFound() {
            return Scriptable.NOT_FOUND;
        }

        public String toStr(Object value) {
            return Context.toString(value);
        }

        public boolean toBoolean(Object value) {
            return Context.toBoolean(value);
        }
    }

    /**
     * What scripts see of a DynamicObject.
     */
    private static class Peer extends ScriptableObject {

        private Page page;

        private DynamicObject obj;

        Peer(Page page, DynamicObject obj) {
            this.page = page;
            this.obj = obj;
            if (page.global != null) {
                setParentScope(page.global);
                setPrototype(getObjectPrototype(page.global));
            }
        }

        public String getClassName() {
            return obj.getClassName();
        }

        public Object get(String name, Scriptable start) {
            Object value = obj.getDynamicValue(name, page);
            return (value == NOT_FOUND) ? super.get(name, start) : page.toScript(value);
        }

        public boolean has(String name, Scriptable start) {
            return obj.getDynamicValue(name, page) != NOT_FOUND || super.has(name, start);
        }

        public void put(String name, Scriptable start, Object value) {
            if (obj.setDynamicValue(name, value, page) == 0) {
                super.put(name, start, value);
            }
        }

        public Object get(int index, Scriptable start) {
            Object value = obj.getDynamicValue(Integer.toString(index), page);
            return (value == NOT_FOUND) ? super.get(index, start) : page.toScript(value);
        }

        public boolean has(int index, Scriptable start) {
            return obj.getDynamicValue(Integer.toString(index), page) != NOT_FOUND
                    || super.has(index, start);
        }

        public void put(int index, Scriptable start, Object value) {
            if (obj.setDynamicValue(Integer.toString(index), value, page) == 0) {
                super.put(index, start, value);
            }
        }
    }

    /**
     * A method of a DynamicObject, as a script function; "new" on it makes what it returns.
     */
    private static class Method extends BaseFunction {

        private Page page;

        private DynamicObject obj;

        private String name;

        Method(Page page, DynamicObject obj, String name) {
            super(page.global, getFunctionPrototype(page.global));
            this.page = page;
            this.obj = obj;
            this.name = name;
        }

        public String getFunctionName() {
            return name;
        }

        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            return page.toScript(obj.execDynamicMethod(name, args, page));
        }

        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            Object value = call(cx, scope, null, args);
            if (value instanceof Scriptable) {
                return (Scriptable) value;
            }
            throw Context.reportRuntimeError(name + " is not a constructor");
        }
    }
}
