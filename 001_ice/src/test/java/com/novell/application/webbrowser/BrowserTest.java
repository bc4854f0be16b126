/*
 * Starts a local HTTP server and a temporary home with stored settings and a server list, launches
 * Browser.main once, and lets every test drive that single window. Tests reach the browser through
 * its Shell actions, its address field and its menus, always on the event thread through onEdt.
 * They then poll the frame title or status bar with waitFor until the page is in. All tests share
 * the window, the server and the hit counter, so each one loads the page it needs first rather
 * than relying on what an earlier test left.
 */
package com.novell.application.webbrowser;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Drives the web browser as Browser.main starts it, against a server on 127.0.0.1. */
public class BrowserTest {

    /**
     * Server root address with a trailing slash, so page names append directly.
     */
    static String base;
    static File home;
    static JFrame frame;
    static Shell shell;
    /**
     * Counts requests for b.html, so a test can tell a real reload from a page shown again.
     */
    static AtomicInteger hitsOfB = new AtomicInteger();

    /**
     * Page A has two links to the same target with different titles, so the tooltip test can tell
     * which link the mouse is over.
     */
    static final String A = "<html><head><title>Page A</title></head><body>"
            + "<a href=\"b.html\" title=\"To B\">bee</a> <a href=\"b.html\" title=\"Again\">bee</a>"
            + "</body></html>";
    static final String B = "<html><head><title>Page B</title></head><body>"
            + "<a href=\"a.html\">Page A</a></body></html>";

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when base is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            // Only a.html and b.html have bodies; any other path except slow.html gets a 404 with
            // no body.
            String body = p.equals("/a.html") ? A : p.equals("/b.html") ? B : null;
            if (p.equals("/b.html")) {
                hitsOfB.incrementAndGet();
            }
            // The slow page sends its opening markup, flushes, then stalls 1.5 seconds before
            // finishing. A length of 0 makes the response chunked, so the browser sees a load in
            // progress.
            if (p.equals("/slow.html")) {
                ex.sendResponseHeaders(200, 0);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write("<html><head><title>Slow</title>".getBytes());
                    o.flush();
                    Thread.sleep(1500);
                    o.write("</head></html>".getBytes());
                } catch (Exception e) {
                }
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "text/html");
            // A length of -1 sends no body. The page strings are ASCII, so their char length
            // equals the byte count.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
            if (body != null) {
                ex.getResponseBody().write(body.getBytes());
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        home = Files.createTempDirectory("browser").toFile();
        // Set before Browser.main starts, so the files written below sit in the home the browser
        // is given.
        System.setProperty("user.home", home.getPath());
        // The backslash escapes the equals sign inside the value in properties syntax. The stored
        // bookmark named Stored points at b.html.
        Files.writeString(new File(home, ".webbrowser.properties").toPath(),
                "bookmarks=<NWBM><A HREF\\=\"" + base + "b.html\">Stored</A></NWBM>\n");
        File list = new File(home, "servers");
        Files.writeString(list.toPath(), "Alpha server=" + base + "b.html\n");
        // JNDI settings: the initial context factory class and, as provider URL, the server list
        // file, which names one entry, Alpha server, pointing at b.html.
        System.setProperty("java.naming.factory.initial", "directory.ServerListContextFactory");
        System.setProperty("java.naming.provider.url", list.getPath());
        Browser.main(new String[] {base + "a.html"});
        // The frame field is still null here, so otherFrame returns the first showing frame that
        // holds a Shell.
        frame = onEdt(() -> otherFrame());
        shell = find(frame, Shell.class);
        waitFor("start page", () -> frame.getTitle().equals("Page A - Web Browser"));
    }

    /**
     * Runs the callable on the event thread with invokeAndWait. The one-element arrays carry its
     * result and any checked exception out of the lambda, and the exception is rethrown in the
     * calling thread.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        Exception[] x = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                x[0] = e;
            }
        });
        if (x[0] != null) {
            throw x[0];
        }
        return (T) r[0];
    }

    /**
     * Polls every 50 ms, evaluating the condition on the event thread, and fails with the
     * description once 10 seconds have passed.
     */
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!(Boolean) onEdt(c)) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search in component order; returns the first match or null.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return (T) k;
            }
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A showing browser window other than the main one. */
    static JFrame otherFrame() {
        // Skips the main frame and frames that are hidden or have no Shell, so after New it finds
        // the new window.
        for (Frame f : Frame.getFrames()) {
            if (f != frame && f.isShowing() && find(f, Shell.class) != null) {
                return (JFrame) f;
            }
        }
        return null;
    }

    /** The text of the page or error card in view. */
    static String shown(Container c) {
        for (Component k : c.getComponents()) {
            // Only a showing pane counts, so a hidden page or error card is passed over.
            if (k instanceof JEditorPane && k.isShowing()) {
                return ((JEditorPane) k).getText();
            }
            String s = (k instanceof Container) ? shown((Container) k) : null;
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /**
     * Invokes a Shell action with a null event, as a menu click would, and waits for it to return.
     */
    static void act(String cmd) throws Exception {
        onEdt(() -> {
            shell.getAction(cmd).actionPerformed(null);
            return null;
        });
    }

    static void type(String address, String title) throws Exception {
        onEdt(() -> {
            // The title is cleared first. Otherwise loading a page with the title already shown
            // would satisfy the wait at once.
            frame.setTitle("");
            JTextField f = find(find(shell, AddressBar.class), JTextField.class);
            f.setText(address);
            f.postActionEvent();
            return null;
        });
        waitFor(title, () -> frame.getTitle().equals(title + " - Web Browser"));
    }

    /**
     * Waits until a showing window either is of the type or contains one, and returns the last
     * such window found.
     */
    static Window dialogOf(Class<?> type) throws Exception {
        Window[] w = new Window[1];
        waitFor(type.getName(), () -> {
            for (Window d : Window.getWindows()) {
                if (d.isShowing() && (type.isInstance(d) || find(d, type) != null)) {
                    w[0] = d;
                }
            }
            return w[0] != null;
        });
        return w[0];
    }

    @Test
    public void typedAddressIsShown() throws Exception {
        type(base + "b.html", "Page B");
        waitFor("idle", () -> find(shell, StatusBar.class).getText().equals("Loading done"));
        assertEquals(base + "b.html", find(shell, AddressBar.class).getAddress());
        // "Page A" is the link text on page B, so this checks the page body, not just the title.
        assertTrue(shown(shell).contains("Page A"));
        // The busy indicator and cursor must both be back to idle once loading is done.
        assertTrue(find(shell, BusyIndicator.class).getIcon().toString().endsWith("idle.gif"));
        assertEquals(Cursor.DEFAULT_CURSOR, shell.getCursor().getType());
    }

    @Test
    public void errorCardsThenPageAgain() throws Exception {
        type(base + "none.html", "Error");
        assertTrue(shown(shell).contains("Page not found"));
        // A host under .invalid never resolves, and it is expected to give the same card as a 404.
        // A refused connection on port 1 gives a different card.
        type("http://nohost.invalid/", "Error");
        assertTrue(shown(shell).contains("Page not found"));
        type("http://127.0.0.1:1/", "Error");
        assertTrue(shown(shell).contains("Page could not be loaded"));
        type(base + "a.html", "Page A");
        assertTrue(shown(shell).contains("bee"));
        type(base + "b.html", "Page B");
        type(base + "none.html", "Error");
        // From a card, Refresh asks for the failed address again and Back shows the page before it.
        onEdt(() -> { frame.setTitle(""); return null; });
        act("refresh");
        waitFor("refresh", () -> frame.getTitle().startsWith("Error"));
        act("back");
        waitFor("back", () -> frame.getTitle().startsWith("Page B"));
        assertTrue(shown(shell).contains("Page A"));
    }

    @Test
    public void backForwardRefreshStop() throws Exception {
        type(base + "a.html", "Page A");
        type(base + "b.html", "Page B");
        onEdt(() -> { frame.setTitle(""); return null; });
        act("back");
        waitFor("back", () -> frame.getTitle().startsWith("Page A"));
        act("forward");
        waitFor("forward", () -> frame.getTitle().startsWith("Page B"));
        // Read before Refresh, so one more hit proves the page was fetched again from the server.
        int hits = hitsOfB.get();
        act("refresh");
        waitFor("refresh", () -> hitsOfB.get() == hits + 1);
        onEdt(() -> {
            find(find(shell, AddressBar.class), JTextField.class).setText(base + "slow.html");
            find(find(shell, AddressBar.class), JTextField.class).postActionEvent();
            return null;
        });
        // Waits until the status shows a load with a number, meaning the slow response has begun.
        waitFor("slow page begun", () -> find(shell, StatusBar.class).getText().matches("Loading \\d+ .*"));
        act("stop");
        // Longer than the server's 1.5 second stall, so a load that Stop failed to end would have
        // shown the title Slow by now.
        Thread.sleep(2000);
        assertTrue(onEdt(() -> frame.getTitle()).toString().startsWith("Page B"));
        assertEquals(Cursor.DEFAULT_CURSOR, shell.getCursor().getType());
    }

    @Test
    public void newOpensAWindowAndExitClosesIt() throws Exception {
        type(base + "b.html", "Page B");
        act("new");
        waitFor("new window", () -> otherFrame() != null);
        JFrame other = onEdt(() -> otherFrame());
        waitFor("page in new window", () -> other.getTitle().equals("Page B - Web Browser"));
        Shell s = find(other, Shell.class);
        onEdt(() -> {
            s.getAction("exit").actionPerformed(null);
            return null;
        });
        // Exit in the second window disposes only that window; the main frame keeps showing.
        assertFalse(other.isDisplayable());
        assertTrue(frame.isShowing());
    }

    @Test
    public void openShowsChosenFile() throws Exception {
        File f = new File(home, "local.html");
        Files.writeString(f.toPath(), "<html><head><title>Local</title></head></html>");
        // invokeLater rather than onEdt, because the file chooser is modal and would block the
        // event thread until closed.
        SwingUtilities.invokeLater(() -> shell.getAction("open").actionPerformed(null));
        JFileChooser fc = find((Container) dialogOf(JFileChooser.class), JFileChooser.class);
        onEdt(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
            return null;
        });
        waitFor("file page", () -> frame.getTitle().equals("Local - Web Browser"));
    }

    @Test
    public void viewSourceWritesThePage() throws Exception {
        type(base + "a.html", "Page A");
        // View Source is expected to write the page into this file in the working directory, byte
        // for byte as served. The finally block removes it even when the check fails.
        File src = new File("tmpibsrc");
        try {
            act("viewsource");
            assertEquals(A, Files.readString(src.toPath()));
        } finally {
            src.delete();
        }
    }

    /** The text of the tooltip showing, or null. */
    static String tipShown() {
        // Scans all showing windows, since a tooltip may appear in its own window.
        for (Window w : Window.getWindows()) {
            JToolTip t = w.isShowing() ? find(w, JToolTip.class) : null;
            if (t != null && t.isShowing()) {
                return t.getTipText();
            }
        }
        return null;
    }

    @Test
    public void linkTitleShowsAsTooltipUntilTheMouseLeavesThePage() throws Exception {
        type(base + "a.html", "Page A");
        JEditorPane pane = onEdt(() -> find(frame, JEditorPane.class));
        // Two characters before the end of the document is taken to lie in the second link's text.
        // The point is moved 2 pixels down into the glyph box.
        Rectangle r = onEdt(() -> pane.modelToView(pane.getDocument().getLength() - 2));
        SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new MouseEvent(pane,
                MouseEvent.MOUSE_MOVED, 0, 0, r.x, r.y + 2, 0, false)));
        // The tooltip must be the second link's title, and the status must show its target.
        waitFor("the second link's title", () -> "Again".equals(tipShown()));
        assertEquals(base + "b.html", find(shell, StatusBar.class).getText());
        SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new MouseEvent(pane,
                MouseEvent.MOUSE_EXITED, 0, 0, r.x, r.y + 2, 0, false)));
        // Leaving the page must remove the tooltip and put the status back to Ready.
        waitFor("no tooltip", () -> tipShown() == null);
        assertEquals("Ready", find(shell, StatusBar.class).getText());
    }

    @Test
    public void bookmarksAreReadAddedStoredAndRemoved() throws Exception {
        JMenu menu = onEdt(() -> menu("Bookmarks"));
        File settings = new File(home, ".webbrowser.properties");
        // The bookmark from the settings file written in start is read when the browser starts.
        waitFor("stored bookmark read at start", () -> itemNamed(menu, "Stored") != null);
        type(base + "a.html", "Page A");
        act("addBookmark");
        assertNotNull(itemNamed(menu, "Page A"));
        // Checked without waiting, so adding a bookmark is expected to write the settings file
        // before the action returns.
        assertTrue(Files.readString(settings.toPath()).contains(">Page A</A>"));
        onEdt(() -> {
            frame.setTitle("");
            itemNamed(menu, "Stored").doClick();
            return null;
        });
        waitFor("bookmark loaded", () -> frame.getTitle().equals("Page B - Web Browser"));
        // invokeLater, since the manage dialog is modal.
        SwingUtilities.invokeLater(() -> shell.getAction("delBookmark").actionPerformed(null));
        Window d = dialogOf(ManageBookmarksDialog.class);
        onEdt(() -> {
            // Selects the Stored entry and confirms with OK in one event-thread task.
            for (AbstractButton b : new AbstractButton[] {button(d, "Stored"), button(d, "OK")}) {
                b.doClick();
            }
            return null;
        });
        waitFor("removed", () -> itemNamed(menu, "Stored") == null);
        // Removal must reach the file as well as the menu, and the bookmark added earlier must
        // stay.
        assertFalse(Files.readString(settings.toPath()).contains("Stored"));
        assertTrue(Files.readString(settings.toPath()).contains(">Page A</A>"));
    }

    @Test
    public void addBookmarkWhileTheFirstPageOfAWindowLoads() throws Exception {
        // New takes the address typed in the current field, so the new window's first page is the
        // slow one.
        onEdt(() -> {
            find(find(shell, AddressBar.class), JTextField.class).setText(base + "slow.html");
            shell.getAction("new").actionPerformed(null);
            return null;
        });
        JFrame other = onEdt(() -> otherFrame());
        Shell s = find(other, Shell.class);
        try {
            waitFor("address", () -> find(s, AddressBar.class).getAddress().equals(base + "slow.html"));
            // While its first page still loads, the window has only the plain title, and the
            // bookmark takes that as its name.
            assertEquals("Web Browser", onEdt(() -> other.getTitle()));
            onEdt(() -> {
                s.getAction("addBookmark").actionPerformed(null);
                return null;
            });
            assertTrue(Files.readString(new File(home, ".webbrowser.properties").toPath())
                    .contains("slow.html\">Web Browser</A>"));
        } finally {
            // Closed in all cases; a window left open would be found by otherFrame in the other
            // tests.
            onEdt(() -> {
                s.getAction("exit").actionPerformed(null);
                return null;
            });
        }
    }

    /**
     * Finds a top-level menu of the main window by its label, or null.
     */
    static JMenu menu(String label) {
        JMenuBar bar = find(shell, JMenuBar.class);
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (bar.getMenu(i).getText().equals(label)) {
                return bar.getMenu(i);
            }
        }
        return null;
    }

    static AbstractButton itemNamed(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            // getItem gives null for separators, so those entries are skipped.
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a button with exactly that text, or null.
     */
    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            AbstractButton b = (k instanceof Container) ? button((Container) k, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void serversMenuLoadsTheListedServer() throws Exception {
        // The Servers menu lists the entry from the server list file, and choosing it loads the
        // address it names.
        JMenu servers = onEdt(() -> menu("Servers"));
        type(base + "a.html", "Page A");
        onEdt(() -> {
            frame.setTitle("");
            itemNamed(servers, "Alpha server").doClick();
            return null;
        });
        waitFor("server page", () -> frame.getTitle().equals("Page B - Web Browser"));
    }

    @Test
    public void aboutShowsAndCloses() throws Exception {
        // invokeLater because the About box is modal; the test checks it is modal, then closes it
        // with OK.
        SwingUtilities.invokeLater(() -> shell.getAction("show-about").actionPerformed(null));
        Window about = dialogOf(AboutBox.class);
        assertTrue(((AboutBox) about).isModal());
        onEdt(() -> {
            button(about, "OK").doClick();
            return null;
        });
        assertFalse(about.isShowing());
    }
}
