/*
 * Serves test pages from a local HTTP server, including two areas behind basic authentication,
 * writes settings and bookmarks into a temporary home, and starts Main once. The tests share the
 * window manager, the first browser window and its resources. They drive the browser through
 * menus, context popups and dialogs found by localized resource strings, always on the event
 * thread via onEdt. waitFor polls until titles or status texts show a result. A latch holds the
 * slow page open until the stop test releases it.
 */
package ice.ri.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import ice.storm.StormBase;

/** Drives the browser as Main starts it, against pages served from 127.0.0.1. */
public class MainTest {

    static String base;
    static File home;
    static WindowManager wm;
    static BrowserWindow w;
    static Resources res;
    static AtomicInteger hitsOfB = new AtomicInteger();
    /**
     * Holds the slow response open. Once the stop test counts it down, any later slow request
     * finishes at once.
     */
    static CountDownLatch slowGate = new CountDownLatch(1);

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    @BeforeClass
    public static void start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves the root and both protected areas.
        com.sun.net.httpserver.HttpHandler pages = ex -> {
            String p = ex.getRequestURI().getPath();
            if (p.equals("/b.html"))
                hitsOfB.incrementAndGet();
            // Sends only the opening markup, then waits for the latch, capped at 10 seconds,
            // before closing without the rest.
            if (p.equals("/slow.html")) {
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write("<html><head><title>Slow</title>".getBytes());
                ex.getResponseBody().flush();
                try {
                    slowGate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                ex.close();
                return;
            }
            // Any other path gets a title made of its first letter in upper case and the path as
            // body: "/h.html" gives H, "/secret/x.html" gives S.
            String body = p.equals("/a.html") ? page("A", "Text of A <a href=\"b.html\">bee</a>")
                    : page(p.substring(1, 2).toUpperCase(), p);
            // The header needs the byte count, so the length is taken from the UTF-8 bytes, not
            // from the string.
            byte[] b = body.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        };
        server.createContext("/", pages);
        // Each area requires credentials, and only joe with pw passes; its realm name is the area
        // name.
        for (final String realm : new String[] { "secret", "other" }) {
            server.createContext("/" + realm + "/", pages)
                  .setAuthenticator(new BasicAuthenticator(realm) {
                      public boolean checkCredentials(String u, String pw) {
                          return u.equals("joe") && pw.equals("pw");
                      }
                  });
        }
        server.start();
        // No trailing slash here, so every path below starts with one.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        home = Files.createTempDirectory("swinghome").toFile();
        // Home page is h.html, title H. One bookmark, Seeded, points at s.html.
        Files.write(new File(home, "settings.properties").toPath(),
                    ("home.location=" + base + "/h.html\n").getBytes());
        Files.write(new File(home, "bookmarks.properties").toPath(),
                    ("bookmark.0.title=Seeded\nbookmark.0.url=" + base + "/s.html\n").getBytes());

        Main.main(new String[] { "-startpage", base + "/a.html", "-home", home.getPath() });
        wm = Main.getWindowManager();
        w = wm.getActiveBrowserWindow();
        res = wm.getProperties().res;
        waitFor(() -> "A".equals(w.getPageTitle()));
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(c)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Runs directly when already on the event thread, since invokeAndWait cannot be called from
     * it. Checked exceptions are wrapped in a RuntimeException, which invokeAndWait reports as an
     * InvocationTargetException.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        if (SwingUtilities.isEventDispatchThread())
            return c.call();
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    static void load(BrowserWindow bw, String path, String title) throws Exception {
        // The status is cleared first, so a page already shown does not count as loaded.
        onEdt(() -> { bw.statusBar.label.setText(""); bw.gotoLocation(base + path); return null; });
        waitFor(() -> title.equals(bw.getPageTitle()) && "Done".equals(bw.statusBar.label.getText()));
    }

    /** Clicks the menu item with the text of key later, so a modal dialog may open. */
    static void clickMenu(BrowserWindow bw, String key) throws Exception {
        // Searches only the items of the top-level menus, matching the localized text of the key.
        JMenuItem item = onEdt(() -> {
            for (int i = 0; i < bw.getJMenuBar().getMenuCount(); i++) {
                JMenu m = bw.getJMenuBar().getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++)
                    if (m.getItem(j) != null && m.getItem(j).getText().equals(res.str(key)))
                        return m.getItem(j);
            }
            return null;
        });
        assertNotNull(key, item);
        SwingUtilities.invokeLater(item::doClick);
    }

    /**
     * With a null text, any component of the type matches; otherwise it must be a button with that
     * exact text. The search is depth-first.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || (k instanceof AbstractButton
                    && text.equals(((AbstractButton) k).getText()))))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** The window showing with that title. */
    static Window window(String title) throws Exception {
        // Waits until a showing dialog or frame has that title, and keeps the last one found.
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window x : Window.getWindows()) {
                String t = x instanceof Dialog ? ((Dialog) x).getTitle()
                         : x instanceof Frame ? ((Frame) x).getTitle() : null;
                if (x.isShowing() && title.equals(t))
                    found[0] = x;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void click(Container c, String text) throws Exception {
        // Looked up on the event thread but clicked later with invokeLater, so a modal dialog it
        // opens does not block the test.
        AbstractButton b = onEdt(() -> find(c, AbstractButton.class, text));
        assertNotNull(text, b);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Right-clicks the page at text offset, and returns the item named key of the popup shown. */
    static JMenuItem popupItem(int offset, String key) throws Exception {
        return onEdt(() -> {
            JEditorPane pane = w.getEditorPane();
            Rectangle r = pane.modelToView2D(offset).getBounds();
            // A right-button press with the popup trigger flag set is expected to open the context
            // menu at once. The first element of the menu selection path is then that popup.
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0,
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 1, r.y + 2, 1, true, MouseEvent.BUTTON3));
            JPopupMenu m = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            // The popup is hidden before its item is returned. The item can still be clicked
            // afterwards.
            m.setVisible(false);
            return find(m, JMenuItem.class, res.str(key));
        });
    }

    /**
     * Offset of the first occurrence of the string in the document's text, or -1 if it is absent.
     */
    static int offsetOf(String s) throws Exception {
        return onEdt(() -> {
            JEditorPane pane = w.getEditorPane();
            return pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(s);
        });
    }

    @Test
    public void badOptionPrintsUsageInTheChosenLanguageAndExits1() throws Exception {
        // The classpath is rebuilt from the locations of the classes of Main, the engine and the
        // script library, so the child JVM can start Main.
        String cp = "";
        for (Class<?> c : new Class<?>[] { Main.class, StormBase.class,
                                          org.mozilla.javascript.Context.class })
            cp += new File(c.getProtectionDomain().getCodeSource().getLocation().toURI())
                  + File.pathSeparator;
        // Stderr is merged into stdout, and all output is read before waitFor, so the child cannot
        // stall on a full pipe. An unknown option must give exit code 1 and the usage text in
        // German.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "ice.ri.swing.Main", "-language", "de", "-region", "AT", "-bogus", "x")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertTrue(out, out.startsWith("Aufruf: java ice.ri.swing.Main"));
    }

    @Test
    public void addressBackForwardReloadStopAndHome() throws Exception {
        load(w, "/a.html", "A");
        // Types the address and sends Enter to the field, as a user would.
        onEdt(() -> { w.locationField.setText(base + "/b.html"); w.locationField.postActionEvent(); return null; });
        waitFor(() -> "B".equals(w.getPageTitle()));
        waitFor(() -> res.str("status.done").equals(w.statusBar.label.getText()));
        clickMenu(w, "long.back");
        waitFor(() -> "A".equals(w.getPageTitle()));
        clickMenu(w, "long.forward");
        waitFor(() -> "B".equals(w.getPageTitle()));
        // Read before Reload, so one more hit proves the page was fetched again.
        int hits = hitsOfB.get();
        clickMenu(w, "long.reload");
        waitFor(() -> hitsOfB.get() == hits + 1);
        clickMenu(w, "menu.go.home");
        waitFor(() -> "H".equals(w.getPageTitle()));

        // Starts the stalled load; the status must show loading before Stop is chosen.
        onEdt(() -> { w.gotoLocation(base + "/slow.html"); return null; });
        waitFor(() -> res.str("status.loading").equals(w.statusBar.label.getText()));
        clickMenu(w, "menu.view.stop");
        // The window is back on the page it shows: its address, source, title and history.
        waitFor(() -> res.str("status.done").equals(w.statusBar.label.getText())
                && w.locationField.getText().equals(base + "/h.html"));
        // Releases the server thread, then gives a late response 300 ms to arrive, to check it
        // does not replace H.
        slowGate.countDown();
        Thread.sleep(300);
        assertEquals("H", onEdt(() -> w.getPageTitle()));
        clickMenu(w, "long.source");
        // The source window's title carries the address of the page it shows.
        JFrame f = (JFrame) window(res.str("source.title", base + "/h.html"));
        assertTrue(find(f.getContentPane(), JTextArea.class, null).getText().contains("<title>H</title>"));
        f.dispose();
        // History before the slow load is A, B, H, so Back giving B shows the stopped load added
        // no entry.
        clickMenu(w, "long.back");
        waitFor(() -> "B".equals(w.getPageTitle()));
    }

    /** The open browser windows, oldest first. */
    static List<BrowserWindow> windows() {
        List<BrowserWindow> l = new ArrayList<BrowserWindow>();
        // Disposed frames are still returned by getFrames, so isDisplayable filters them out.
        for (Frame f : Frame.getFrames())
            if (f instanceof BrowserWindow && f.isDisplayable())
                l.add((BrowserWindow) f);
        return l;
    }

    @Test
    public void newWindowAndOpenLinkInNewWindow() throws Exception {
        load(w, "/a.html", "A");
        int n = windows().size();
        clickMenu(w, "menu.file.newwindow");
        // The new window opens on the home page H and is counted after the existing ones, at index
        // n.
        waitFor(() -> windows().size() == n + 1 && "H".equals(windows().get(n).getPageTitle()));
        JMenuItem open = popupItem(offsetOf("bee"), "popup.newwindow");
        SwingUtilities.invokeLater(open::doClick);
        // Opening the link "bee" in a new window loads B into one more window.
        waitFor(() -> windows().size() == n + 2 && "B".equals(windows().get(n + 1).getPageTitle()));
        // Both windows are closed through the window manager, so later counts start from the same
        // set.
        onEdt(() -> {
            for (BrowserWindow b : windows().subList(n, n + 2))
                wm.closeWindow(b);
            return null;
        });
    }

    @Test
    public void openFileShowsTheChosenFile() throws Exception {
        File f = new File(home, "local.html");
        Files.write(f.toPath(), page("Local", "on disk").getBytes());
        clickMenu(w, "menu.file.open");
        Window d = window(res.str("openfiledialog.title"));
        onEdt(() -> {
            JFileChooser ch = find(d, JFileChooser.class, null);
            ch.setSelectedFile(f);
            ch.approveSelection();
            return null;
        });
        waitFor(() -> "Local".equals(w.getPageTitle()));
        // A chosen file is expected to load under a file: address.
        assertTrue(w.getPageLocation().startsWith("file:"));
    }

    @Test
    public void bookmarksAreAddedManagedStoredAndReadAgain() throws Exception {
        load(w, "/a.html", "A");
        clickMenu(w, "menu.bookmark.add");
        waitFor(() -> w.bookmarksMenu.getItem(w.bookmarksMenu.getItemCount() - 1).getText().equals("A"));
        // The seeded bookmark sits at index 3, after the menu's first three items.
        assertEquals("Seeded", onEdt(() -> w.bookmarksMenu.getItem(3).getText()));

        clickMenu(w, "menu.bookmark.manage");
        Window d = window(res.str("bookmarkdialog.title"));
        click(d, res.str("bookmarkdialog.down"));      // Seeded, A -> A, Seeded
        // The selection follows the entry moved down, to index 1.
        waitFor(() -> find(d, JList.class, null).getSelectedIndex() == 1);
        click(d, res.str("bookmarkdialog.new"));
        // New clears the selection, so Add makes a new entry.
        waitFor(() -> find(d, JList.class, null).getSelectedIndex() == -1);
        click(d, res.str("bookmarkdialog.add"));       // http:// names no host
        click(window(res.str("error.title")), res.strButtonOk());
        onEdt(() -> {
            JTextField title = find(d, JTextField.class, null);
            title.setText("New one");
            // The location field is found by layout: two parents up from the title field, then the
            // third child.
            JTextField loc = find((Container) title.getParent().getParent().getComponent(2), JTextField.class, null);
            loc.setText(base + "/n.html");
            return null;
        });
        click(d, res.str("bookmarkdialog.add"));
        waitFor(() -> find(d, JList.class, null).getModel().getSize() == 3);
        click(d, res.strButtonOk());
        waitFor(() -> !d.isShowing());

        // A fresh PropertiesManager reads the same home, proving the new order and the added entry
        // were stored.
        PropertiesManager again = new PropertiesManager(System.getProperties(), res, home.getPath(), null, null);
        assertEquals("[A, Seeded, New one]", again.bookmarks().toString());
        assertEquals(base + "/n.html", again.bookmarks().elementAt(2).url);
        // Three fixed items plus three bookmarks put the new one at index 5.
        assertEquals("New one", onEdt(() -> w.bookmarksMenu.getItem(5).getText()));
    }

    @Test
    public void contextMenusCopyTheLinkAndShowSourceAndTree() throws Exception {
        load(w, "/a.html", "A");
        JMenuItem copyLink = popupItem(offsetOf("bee"), "popup.copylink");
        onEdt(() -> { copyLink.doClick(); return null; });
        // Copy Link puts the link's absolute address on the system clipboard.
        assertEquals(base + "/b.html", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        JMenuItem copy = popupItem(offsetOf("Text"), "long.copy");
        // Copy is disabled with no selection and enabled once the four letters "Text" are
        // selected.
        assertFalse(copy.isEnabled());
        int text = offsetOf("Text");
        onEdt(() -> { w.getEditorPane().select(text, text + 4); return null; });
        copy = popupItem(offsetOf("Text"), "long.copy");
        assertTrue(copy.isEnabled());

        JMenuItem source = popupItem(offsetOf("Text"), "long.source");
        onEdt(() -> { source.doClick(); return null; });
        JFrame f = (JFrame) window(res.str("source.title", base + "/a.html"));
        assertTrue(find(f.getContentPane(), JTextArea.class, null).getText().contains("<title>A</title>"));
        f.dispose();

        JMenuItem dom = popupItem(offsetOf("Text"), "long.dom");
        onEdt(() -> { dom.doClick(); return null; });
        // The DOM window lists the tree row by row: address, elements and quoted text nodes, in
        // document order.
        JFrame t = (JFrame) window(res.str("dom.title", base + "/a.html"));
        JTree tree = find(t.getContentPane(), JTree.class, null);
        String rows = "";
        for (int i = 0; i < tree.getRowCount(); i++)
            rows += tree.getPathForRow(i).getLastPathComponent() + " ";
        assertEquals(base + "/a.html HTML HEAD TITLE \"A\" BODY \"Text of A\" A \"bee\" ", rows);
        t.dispose();
    }

    @Test
    public void aboutProductButtonOpensTheProductAddress() throws Exception {
        clickMenu(w, "menu.help.about");
        Window d = window(res.str("aboutdialog.title"));
        // The product button loads its address into this browser window, then OK closes the
        // dialog.
        click(d, res.str("aboutdialog.product"));
        waitFor(() -> w.locationField.getText().equals(res.str("aboutdialog.product.url")));
        click(d, res.strButtonOk());
        waitFor(() -> !d.isShowing());
    }

    @Test
    public void authenticationAsksAndLoadsOrGivesTheError() throws Exception {
        // The protected page asks for credentials in a dialog; joe and pw load it with title S.
        onEdt(() -> { w.gotoLocation(base + "/secret/x.html"); return null; });
        Window d = window(res.str("authdialog.title"));
        onEdt(() -> {
            find(d, JTextField.class, null).setText("joe");
            find(d, JPasswordField.class, null).setText("pw");
            return null;
        });
        click(d, res.strButtonOk());
        waitFor(() -> "S".equals(w.getPageTitle()));
        onEdt(() -> { w.statusBar.label.setText(""); return null; });
        clickMenu(w, "long.reload");                   // not asked again
        waitFor(() -> res.str("status.done").equals(w.statusBar.label.getText()));

        // Cancelling in the second area leaves the browser with the server's 401, shown in the
        // status.
        onEdt(() -> { w.gotoLocation(base + "/other/x.html"); return null; });
        click(window(res.str("authdialog.title")), res.strButtonCancel());
        waitFor(() -> w.statusBar.label.getText().contains("401"));
    }
}
