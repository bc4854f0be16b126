/*
 * Tests the browser's Options dialogs (cache, cookies, proxy, emulation, encoding, fonts, look and
 * feel) against two in-process HTTP servers on 127.0.0.1. The page server echoes each request's
 * User-Agent and Cookie headers, numbers its responses, sets a visit cookie, marks cached.html as
 * cacheable, and serves PAC scripts and an ISO-8859-1 page. The proxy server records every URI it
 * receives and answers "proxied". Each test opens a dialog through the Options menu, drives it
 * with press and type, then checks the effect on page loads and on the stored settings read back
 * by a fresh PropertiesManager. The look and feel, proxy selector and cookie handler in force when
 * the class loads are put back in restore.
 */
package ice.ri.swing;

import static ice.ri.swing.MainTest.onEdt;
import static ice.ri.swing.MainTest.waitFor;
import static ice.ri.swing.MainTest.window;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The Options menu's settings dialogs of the browser Main starts, on pages of 127.0.0.1. */
public class SettingsTest {

    /**
     * proxyBase holds only the proxy's port as text, not a URL, since it is put into the proxy
     * port field and into p.pac.
     */
    static String base, proxyBase;
    static File home;
    static BrowserWindow w;
    static Resources res;
    /**
     * serial numbers every ordinary page response and is also the value of its visit cookie;
     * hitsOfCached counts only requests for /cached.html.
     */
    static AtomicInteger serial = new AtomicInteger(), hitsOfCached = new AtomicInteger();
    /**
     * A Vector because the proxy's handler thread appends while the test thread reads.
     */
    static Vector<String> proxied = new Vector<String>();
    /**
     * These defaults are read when the class loads, before Main runs, and restore puts them back.
     */
    static LookAndFeel look = UIManager.getLookAndFeel();
    static ProxySelector selector = ProxySelector.getDefault();
    static CookieHandler cookies = CookieHandler.getDefault();

    @BeforeClass
    public static void start() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // The default type names UTF-8; only latin.html replaces it, with no charset.
            String p = ex.getRequestURI().getPath(), type = "text/html; charset=UTF-8", body;
            if (p.equals("/cached.html")) {
                // max-age=600 lets the browser answer a repeat load from its cache, so
                // hitsOfCached shows whether the cache was used.
                ex.getResponseHeaders().set("Cache-Control", "max-age=600");
                hitsOfCached.incrementAndGet();
            }
            if (p.equals("/none.pac")) {
                // A length of -1 sends the 404 with no body, so loading this PAC script fails.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            } else if (p.endsWith(".pac")) {
                // p.pac routes any URL containing /via/ to the proxy port and sends the rest
                // DIRECT; the other .pac names get an unterminated function, which fails as a
                // script.
                body = p.equals("/p.pac") ? "function FindProxyForURL(u, h) { return"
                        + " u.indexOf('/via/') > 0 ? 'PROXY 127.0.0.1:" + proxyBase + "' : 'DIRECT'; }"
                        : "function FindProxyForURL(u, h) {";
            } else if (p.equals("/latin.html")) {
                type = "text/html";
                // This body is encoded as ISO-8859-1 below, so é and ï each become a single byte
                // that is not valid UTF-8.
                body = "<html><body>Caf\u00e9 na\u00efve</body></html>";
            } else {
                ex.getResponseHeaders().set("Set-Cookie", "visit=" + serial.incrementAndGet());
                // Each page shows its serial, the User-Agent and the Cookie it was sent, with
                // "null" when no Cookie header came; the pre block gives fontSizes a rule to
                // measure.
                body = "<html><body>" + serial.get() + " UA=" + ex.getRequestHeaders().getFirst("User-Agent")
                        + " Cookie=" + ex.getRequestHeaders().getFirst("Cookie") + "<pre>fixed</pre></body></html>";
            }
            // The charset named in the type decides the encoding, keeping the body bytes in step
            // with the header.
            byte[] b = body.getBytes(type.contains("UTF-8") ? "UTF-8" : "ISO-8859-1");
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
        s.start();
        base = "http://127.0.0.1:" + s.getAddress().getPort();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            proxied.add(ex.getRequestURI().toString());
            byte[] b = "<html><body>proxied</body></html>".getBytes();
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
        proxy.start();
        proxyBase = "" + proxy.getAddress().getPort();
        home = Files.createTempDirectory("settingshome").toFile();
        Main.main(new String[] { "-startpage", base + "/first.html", "-home", home.getPath() });
        w = Main.getWindowManager().getActiveBrowserWindow();
        res = w.res;
        // Only pages from the main server contain "UA=", so this waits for the start page itself
        // to have loaded.
        waitFor(() -> w.getEditorPane() != null && pageText().contains("UA="));
    }

    @AfterClass
    public static void restore() throws Exception {
        onEdt(() -> {
            UIManager.setLookAndFeel(look);
            Main.getWindowManager().updateUI();
            return null;
        });
        ProxySelector.setDefault(selector);
        CookieHandler.setDefault(cookies);
        // The emulation property is set to "none" and the memory cache to 0, so later classes do
        // not inherit what these tests chose.
        System.setProperty("ice.browser.emulation", "none");
        Main.getWindowManager().getProperties().setMemoryCacheSize(0);
    }

    static String pageText() throws Exception {
        JEditorPane p = w.getEditorPane();
        return p.getDocument().getText(0, p.getDocument().getLength());
    }

    /** Loads base + path and gives the page's text. */
    static String load(String path) throws Exception {
        // The wait below relies on each navigation installing a new Document object, so the
        // current one is taken before navigating.
        Object before = onEdt(() -> w.getEditorPane().getDocument());
        // Paths starting with "/" are taken relative to base; anything else is loaded as given.
        onEdt(() -> { w.gotoLocation(path.startsWith("/") ? base + path : path); return null; });
        waitFor(() -> w.getEditorPane().getDocument() != before);
        return onEdt(() -> pageText());
    }

    /** Chooses the Options item of key, and gives the dialog titled title that it opens. */
    static Window open(String key, String title) throws Exception {
        onEdt(() -> {
            JMenu m = w.getJMenuBar().getMenu(0);
            // Scans the menu bar until it reaches the menu whose text is the Options label.
            for (int i = 0; !m.getText().equals(res.str("menu.options")); i++)
                m = w.getJMenuBar().getMenu(i);
            for (int i = 0; i < m.getItemCount(); i++)
                if (m.getItem(i) != null && m.getItem(i).getText().equals(res.str(key)))
                    SwingUtilities.invokeLater(m.getItem(i)::doClick);
            return null;
        });
        return window(title);
    }

    /**
     * Depth-first collection of descendants of c (c itself is not included), appended to into and
     * returned.
     */
    static <T extends Component> List<T> all(Container c, Class<T> type, List<T> into) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k))
                into.add(type.cast(k));
            if (k instanceof Container)
                all((Container) k, type, into);
        }
        return into;
    }

    /**
     * Components are counted in depth-first order; an n past the last match throws.
     */
    static <T extends Component> T nth(Container c, Class<T> type, int n) throws Exception {
        return onEdt(() -> all(c, type, new ArrayList<T>()).get(n));
    }

    /** Presses the button with the text, or the n-th button of that text. */
    static void press(Container c, String text, int n) throws Exception {
        List<AbstractButton> bs = onEdt(() -> all(c, AbstractButton.class, new ArrayList<AbstractButton>()));
        // Keeps only buttons whose text equals text exactly, so n counts among same-text buttons,
        // as with the two Clear buttons.
        bs.removeIf(b -> !text.equals(b.getText()));
        // Posted for later for the same reason as open: an action that shows a dialog must not
        // block the caller.
        SwingUtilities.invokeLater(bs.get(n)::doClick);
    }

    static void type(Container c, int field, String text) throws Exception {
        JTextField f = nth(c, JTextField.class, field);
        onEdt(() -> { f.setText(text); return null; });
    }

    /** Closes the message box titled title, which must show the text. */
    static void closeMessage(String title, String text) throws Exception {
        Window m = window(title);
        List<String> texts = new ArrayList<String>();
        // The expected text may be in a label or in an option pane's message, so both are gathered
        // before the check.
        for (javax.swing.JLabel l : onEdt(() -> all(m, javax.swing.JLabel.class, new ArrayList<javax.swing.JLabel>())))
            texts.add(l.getText());
        for (javax.swing.JOptionPane o : onEdt(() -> all(m, javax.swing.JOptionPane.class, new ArrayList<javax.swing.JOptionPane>())))
            texts.add(String.valueOf(o.getMessage()));
        assertTrue(texts.toString(), texts.contains(text));
        press(m, res.strButtonOk(), 0);
        waitFor(() -> !m.isShowing());
    }

    static PropertiesManager restarted() {
        // A new PropertiesManager over the same home directory; the tests read settings from it to
        // check what OK stored, apart from the live window.
        return new PropertiesManager(System.getProperties(), res, home.getPath(), null, null);
    }

    @Test
    public void cacheKeepsPagesUntilClearedAndTakesItsSizes() throws Exception {
        load("/cached.html");
        load("/cached.html");
        // The second load of cached.html is answered from the cache, so the server counts one
        // request.
        assertEquals(1, hitsOfCached.get());
        Window d = open("menu.options.cache", res.str("cachedialog.title"));
        // Both Clear buttons act at once; Cancel afterwards does not undo them, since the next
        // load reaches the server again.
        press(d, res.str("cachedialog.clear"), 0);
        press(d, res.str("cachedialog.clear"), 1);
        press(d, res.strButtonCancel(), 0);
        waitFor(() -> !d.isShowing());
        load("/cached.html");
        assertEquals(2, hitsOfCached.get());

        // The returned window is ignored; the steps that follow act on d, so the dialog must
        // reopen as that same window.
        open("menu.options.cache", res.str("cachedialog.title"));
        type(d, 0, "12x");
        press(d, res.strButtonOk(), 0);
        closeMessage(res.str("error.title"), res.str("cachedialog.invalidnumber", "12x"));
        // The rejected "12x" leaves the stored memory cache size at 1048576.
        assertEquals(1048576, restarted().getMemoryCacheSize());
        onEdt(() -> {
            // Unchecking every box in the dialog turns off both caches, which sets both stored
            // sizes to 0.
            all(d, JCheckBox.class, new ArrayList<JCheckBox>()).forEach(b -> b.setSelected(false));
            return null;
        });
        press(d, res.strButtonOk(), 0);
        waitFor(() -> !d.isShowing());
        assertEquals(0, restarted().getMemoryCacheSize());
        assertEquals(0, restarted().getFileCacheSize());
        load("/cached.html");
        load("/cached.html");
        // With caching off, both loads reach the server, taking the count from 2 to 4.
        assertEquals(4, hitsOfCached.get());
    }

    @Test
    public void cookiesRefusedAreNotSentBack() throws Exception {
        load("/c.html");
        // The first load sets visit; only the second can send it back.
        assertTrue(load("/c.html").contains("Cookie=visit="));
        Window d = open("menu.options.cookies", res.str("cookiesdialog.title"));
        onEdt(() -> { nth(d, JRadioButton.class, 1).setSelected(true); return null; });
        press(d, res.strButtonOk(), 0);
        waitFor(() -> !d.isShowing());
        // The stored flag is read with a default of true, so false proves the choice was written.
        assertFalse(restarted().getBoolean("document.cookies.enable", true));
        load("/c.html");
        // The refused cookie from the first load is not stored, so the second load sends no Cookie
        // header at all.
        assertTrue(load("/c.html").contains("Cookie=null"));

        open("menu.options.cookies", res.str("cookiesdialog.title"));
        onEdt(() -> { nth(d, JRadioButton.class, 0).setSelected(true); return null; });
        press(d, res.strButtonOk(), 0);
        load("/c.html");
        assertTrue(load("/c.html").contains("Cookie=visit="));
    }

    @Test
    public void proxyManualBypassAndAutomatic() throws Exception {
        Window d = open("menu.options.proxy", res.str("proxydialog.title"));
        // The proxy-type buttons carry no text, so they are picked by index among empty-text
        // buttons, in the order the inline comments give.
        press(d, "", 1); // manual
        type(d, 0, "127.0.0.1");
        type(d, 1, proxyBase);
        // Field 4 gets a host no test page uses, so no request here matches it.
        type(d, 4, "nothing.test");
        press(d, res.strButtonOk(), 0);
        waitFor(() -> !d.isShowing());
        // The JDK's selector never sends the loopback address through a proxy; pages.test is in
        // the tests' hosts file.
        String named = base.replace("127.0.0.1", "pages.test");
        assertEquals("proxied", load(named + "/m.html").trim());
        // The proxy receives the full absolute URL, which shows the request went through it.
        assertEquals(named + "/m.html", proxied.lastElement());

        open("menu.options.proxy", res.str("proxydialog.title"));
        // Field 5 gets the page server's port, taken from after the last ':' of base; after OK the
        // named host's page comes straight from the server, showing "UA=".
        type(d, 5, base.substring(base.lastIndexOf(':') + 1));
        press(d, res.strButtonOk(), 0);
        waitFor(() -> !d.isShowing());
        assertTrue(load(named + "/m.html").contains("UA="));

        open("menu.options.proxy", res.str("proxydialog.title"));
        press(d, "", 2); // automatic
        // Each pair is a PAC path and the message key of the alert that Reload must show for it.
        for (String[] pac : new String[][] { { "/none.pac", "pac.loadingError.message" },
                                             { "/bad.pac", "pac.scriptingError.message" } }) {
            type(d, 6, base + pac[0]);
            press(d, res.str("proxydialog.reload"), 0);
            closeMessage(res.str("alertdialog.title"), res.str(pac[1]));
        }
        type(d, 6, base + "/p.pac");
        press(d, res.strButtonOk(), 0);
        waitFor(() -> !d.isShowing());
        int n = proxied.size();
        assertTrue(load("/m.html").contains("UA="));
        // Only the /via/ path is routed by p.pac, and it adds exactly one entry to proxied.
        assertEquals("proxied", load("/via/m.html").trim());
        assertEquals(n + 1, proxied.size());

        // The proxy type and PAC URL chosen above are read back from the stored settings.
        PropertiesManager again = restarted();
        assertEquals(3, again.getProxyType());
        assertEquals(base + "/p.pac", again.getPacUrl());
        open("menu.options.proxy", res.str("proxydialog.title"));
        press(d, "", 0); // direct
        press(d, res.strButtonOk(), 0);
        waitFor(() -> !d.isShowing());
        // With the direct setting, even a /via/ path reaches the page server.
        assertTrue(load("/via/m.html").contains("UA="));
    }

    @Test
    public void emulationSendsItsUserAgent() throws Exception {
        Window d = open("menu.options.emulation", "Emulation Settings");
        // Index 0 of the emulation combo is the choice expected to send the MSIE 6.0 User-Agent
        // and store "ie".
        onEdt(() -> { nth(d, JComboBox.class, 0).setSelectedIndex(0); return null; });
        press(d, res.strButtonOk(), 0);
        waitFor(() -> !d.isShowing());
        assertTrue(load("/e.html").contains("UA=Mozilla/4.0 (compatible; MSIE 6.0;"));
        assertEquals("ie", restarted().getString("application.emulation"));
    }

    @Test
    public void encodingDecodesThePageAgain() throws Exception {
        // Decoded as UTF-8 by default, the lone é byte comes out as U+FFFD.
        assertTrue(load("/latin.html").contains("Caf\ufffd"));
        Window d = open("menu.options.encoding", res.str("encodingdialog.title"));
        type(d, 0, "no-such-set");
        press(d, res.strButtonOk(), 0);
        closeMessage(res.str("error.title"), res.str("encodingdialog.invalidencoding", "no-such-set"));
        Object before = onEdt(() -> w.getEditorPane().getDocument());
        type(d, 0, "ISO-8859-1");
        press(d, res.strButtonOk(), 0);
        // Choosing an encoding reloads the current page, so the test waits for a new document that
        // shows é and ï correctly.
        waitFor(() -> w.getEditorPane().getDocument() != before && pageText().contains("Caf\u00e9 na\u00efve"));
        assertEquals("ISO-8859-1", restarted().getString("document.encoding"));
        assertTrue(load("/latin.html").contains("Caf\u00e9"));
    }

    /**
     * Returns the editor pane's font size and the size of the font the style sheet gives the pre
     * rule.
     */
    static int[] fontSizes() throws Exception {
        return onEdt(() -> {
            HTMLDocument doc = (HTMLDocument) w.getEditorPane().getDocument();
            return new int[] { w.getEditorPane().getFont().getSize(),
                               doc.getStyleSheet().getFont(doc.getStyleSheet().getRule("pre")).getSize() };
        });
    }

    @Test
    public void fontsShowThePageAndCancelRestoresThem() throws Exception {
        load("/f.html");
        int[] initial = fontSizes();
        Window d = open("menu.options.fonts", res.str("fontdialog.title"));
        type(d, 0, "30");
        type(d, 1, "21");
        // Apply must show the new sizes, 30 and 21, on the page while the dialog stays open.
        press(d, res.strButtonApply(), 0);
        waitFor(() -> fontSizes()[0] == 30 && fontSizes()[1] == 21);
        press(d, res.strButtonCancel(), 0);
        // Cancel after Apply must bring both sizes back to the values read before the dialog
        // opened.
        waitFor(() -> !d.isShowing() && fontSizes()[0] == initial[0] && fontSizes()[1] == initial[1]);

        open("menu.options.fonts", res.str("fontdialog.title"));
        type(d, 0, "30");
        press(d, res.strButtonOk(), 0);
        waitFor(() -> !d.isShowing() && fontSizes()[0] == 30);
        assertEquals(30, restarted().getFont("document.proportionalfont").getSize());
        load("/f.html");
        // A later load still uses the 30 stored by OK.
        assertEquals(30, fontSizes()[0]);
    }

    @Test
    public void lookAndFeelSwitchesTheWindowsAndIsUsedAtStart() throws Exception {
        UIManager.LookAndFeelInfo other = null;
        // Takes the first installed look and feel other than the current one and any GTK one; that
        // name is then chosen in the dialog's list.
        for (UIManager.LookAndFeelInfo i : UIManager.getInstalledLookAndFeels())
            if (other == null && !i.getName().startsWith("GTK")
                    && !i.getClassName().equals(UIManager.getLookAndFeel().getClass().getName()))
                other = i;
        String name = other.getName(), className = other.getClassName();
        Window d = open("menu.options.lookandfeel", res.str("lookandfeeldialog.title"));
        onEdt(() -> { nth(d, JList.class, 0).setSelectedValue(name, false); return null; });
        press(d, res.strButtonOk(), 0);
        waitFor(() -> !d.isShowing());
        assertEquals(className, UIManager.getLookAndFeel().getClass().getName());
        // The menu bar's UI delegate must be the class the new look and feel creates, which shows
        // the open windows were updated.
        assertEquals(UIManager.getUI(w.getJMenuBar()).getClass(), onEdt(() -> w.getJMenuBar().getUI().getClass()));
        assertEquals(className, restarted().getLookAndFeel("application.lookandfeel", null));
    }
}
