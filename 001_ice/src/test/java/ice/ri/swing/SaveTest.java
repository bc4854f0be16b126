package ice.ri.swing;

import static ice.ri.swing.MainTest.*;
import static org.junit.Assert.*;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.ThePilot;
import ice.storm.Viewport;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

/** Save As and Save link of the browser Main starts, on pages served from 127.0.0.1. */
public class SaveTest {

    /**
     * Base URL of the served pages, ending in /p/, so page names can be appended directly.
     */
    static String site;
    static File dir;
    /**
     * notes is 200000 bytes, filled with 'n' in start, so a download of it has a clear halfway
     * point.
     */
    static byte[] gif, png, notes = new byte[200000];
    /**
     * Each latch releases the second half of one stalled response; it is counted down once, so
     * later requests for that file are not held.
     */
    static CountDownLatch slowGate = new CountDownLatch(1), notesGate = new CountDownLatch(1);

    /**
     * Encodes a blank 4×4 RGB image in the given ImageIO format, giving real image bytes for the
     * server to return.
     */
    static byte[] image(String type) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), type, b);
        return b.toByteArray();
    }

    @BeforeClass
    public static void start() throws Exception {
        gif = image("gif");
        png = image("png");
        // Shared by both frame pages, so the frameset save has to write the style sheet for each
        // frame.
        String css = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\">";
        // page.html loads one.gif twice and two.png with a query string, and links to an in-page
        // anchor, another page, a feed and notes.txt, so one save covers duplicate files, queries
        // and links that must not be copied.
        String[][] files = {
            { "page.html", "<html><head><title>Save Me</title><link rel=\"stylesheet\" href=\"style.css\">"
                + "<link rel=\"alternate\" type=\"application/rss+xml\" href=\"feed.xml\"><script type=\"text/javascript\" src=\"code.js\">"
                + "</script></head><body><img src=\"one.gif\"><img src=\"two.png?v=2\"><img src=\"one.gif\">"
                + "<a href=\"#part\">jump</a> <a href=\"other.html\">other</a> <a href=\"notes.txt\">notes</a>"
                + "<p><a name=\"part\">here</a></body></html>" },
            { "frames.html", "<html><head><title>Frames</title></head><frameset cols=\"50%,50%\">"
                + "<frame src=\"left.html\"><frame src=\"right.html\"></frameset></html>" },
            { "left.html", "<html><head>" + css + "</head><body><img src=\"one.gif\">L</body></html>" },
            { "right.html", "<html><head>" + css + "</head><body><img src=\"one.gif\">R</body></html>" },
            { "slow.html", page("Slow", "<img src=\"slow.gif\"><img src=\"two.png\">") },
            { "values.html", page("Values", "<img alt='say \"hi\" &amp; go' src=\"one.gif\"><img src=\"data:image/gif;base64,"
                + Base64.getEncoder().encodeToString(gif) + "\">") },
            { "style.css", "body { color: red }" }, { "code.js", "var x = 1;" } };
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p/", ex -> {
            // Drops the leading "/p/". getPath leaves out the query, so "two.png?v=2" is served as
            // two.png.
            String name = ex.getRequestURI().getPath().substring(3);
            // Image bytes are chosen by suffix, then a listed file of the same name replaces them,
            // which is how page and script names get their text.
            byte[] b = name.endsWith(".gif") ? gif : name.endsWith(".png") ? png : name.equals("notes.txt") ? notes : null;
            for (String[] f : files)
                if (f[0].equals(name))
                    b = f[1].getBytes("UTF-8");
            // The response length is sent in full but only half the body is written, so the
            // client's progress and cancel can be observed at exactly the halfway point.
            if (name.equals("slow.gif") || name.equals("notes.txt"))
                try {   // the first half now, the rest when the test opens the gate
                    ex.sendResponseHeaders(200, b.length);
                    ex.getResponseBody().write(b, 0, b.length / 2);
                    ex.getResponseBody().flush();
                    (name.equals("slow.gif") ? slowGate : notesGate).await(10, TimeUnit.SECONDS);
                    ex.getResponseBody().write(b, b.length / 2, b.length - b.length / 2);
                    ex.close();
                    return;
                } catch (InterruptedException e) {
                }
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html" : "application/octet-stream");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
        server.start();
        // Port 0 lets the OS pick a free port, read back here to build site.
        site = "http://127.0.0.1:" + server.getAddress().getPort() + "/p/";
        dir = Files.createTempDirectory("saved").toFile();
        Arrays.fill(notes, (byte) 'n');
        Main.main(new String[] { "-startpage", site + "page.html", "-home", dir.getPath() });
        MainTest.base = "";
        MainTest.w = Main.getWindowManager().getActiveBrowserWindow();
        MainTest.res = Main.getWindowManager().getProperties().res;
        waitFor(() -> "Save Me".equals(w.getPageTitle()));
    }

    /** Chooses file in the save chooser and returns the file it proposed. */
    static File choose(File file) throws Exception {
        // choose reads the proposed file before replacing it, so tests can check the name the
        // browser suggested.
        Window d = window(res.str("savefiledialog.title"));
        return onEdt(() -> {
            JFileChooser ch = find(d, JFileChooser.class, null);
            File proposed = ch.getSelectedFile();
            ch.setSelectedFile(file);
            ch.approveSelection();
            return proposed;
        });
    }

    /** The file the attribute of the element names in the page shown, which must exist. */
    static File local(Viewport v, String tag, int nth, String attr) throws Exception {
        DDocument d = ((ThePilot) v.getPilot()).getDDocument();
        NodeList l = ((DElement) d.getFirstChild()).getElementsByTagName(tag);
        String src = ((DElement) l.item(nth)).getAttribute(attr);
        assertFalse(src, src.contains(":"));
        File f = new File(new URL(d.resolveUrl(src)).toURI());
        assertTrue(src, f.isFile());
        return f;
    }

    static File saveAs(File to) throws Exception {
        // The status text is cleared first, so a later wait for the saved status cannot be
        // satisfied by an earlier save.
        onEdt(() -> { w.statusBar.setStatusText(""); return null; });
        clickMenu(w, "long.save");
        return choose(to);
    }

    /** The viewports of the page shown once its frames are shown too. */
    static Vector<Viewport> frames(String scheme) throws Exception {
        Vector<Viewport> all = new Vector<Viewport>();
        waitFor(() -> { all.clear(); w.mainview.getViewAndAllChildren(all);
            return all.size() == 3 && all.get(2).getLocation().startsWith(scheme)
                && all.get(1).getPilot() != null && all.get(2).getPilot() != null; });
        return all;
    }

    @Test
    public void saveAsWritesThePageItsFilesAndItsFrames() throws Exception {
        // A file already at the target path makes the browser ask before overwriting, which the
        // test answers with Yes.
        File to = new File(dir, "Save_Me.html");
        Files.write(to.toPath(), "old".getBytes());
        // The proposed name comes from the title: "Save Me" becomes Save_Me.html.
        assertEquals("Save_Me.html", saveAs(to).getName());
        Window qd = window(res.str("question.title"));
        JOptionPane q = onEdt(() -> find(qd, JOptionPane.class, null));
        assertEquals(res.str("save.exists", to.getAbsolutePath()), q.getMessage());
        onEdt(() -> { q.setValue(JOptionPane.YES_OPTION); return null; });
        waitFor(() -> res.str("status.saved").equals(w.statusBar.label.getText()));
        // one.gif, used twice, is stored once (checked below by both IMG elements resolving to the
        // same file), and feed.xml is not copied.
        assertEquals(4, new File(dir, "Save_Me_files").list().length);   // css, js, gif, png

        load(w, to.toURI().toString(), "Save Me");
        String saved = new String(Files.readAllBytes(to.toPath()), "UTF-8");
        // The in-page anchor stays relative, while links to pages that were not saved are
        // rewritten to absolute addresses on the server.
        assertTrue(saved.contains("href=\"#part\"") && saved.contains("href=\"" + site + "other.html\"")
            && saved.contains("href=\"" + site + "feed.xml\""));
        assertArrayEquals(gif, Files.readAllBytes(local(w.mainview, "IMG", 0, "src").toPath()));
        assertArrayEquals(png, Files.readAllBytes(local(w.mainview, "IMG", 1, "src").toPath()));
        assertEquals(local(w.mainview, "IMG", 0, "src"), local(w.mainview, "IMG", 2, "src"));
        assertEquals("body { color: red }", new String(Files.readAllBytes(local(w.mainview, "LINK", 0, "href").toPath())));
        assertEquals("var x = 1;", new String(Files.readAllBytes(local(w.mainview, "SCRIPT", 0, "src").toPath())).trim());

        load(w, site + "frames.html", "Frames");
        frames("http:");
        File fr = new File(dir, "Frames.html");
        assertEquals(fr, saveAs(fr));   // in the folder of the last save
        waitFor(() -> res.str("status.saved").equals(w.statusBar.label.getText()));
        assertEquals(5, new File(dir, "Frames_files").list().length);   // two pages, css twice, gif
        load(w, fr.toURI().toString(), "Frames");
        Vector<Viewport> all = frames("file:");
        // Indices 1 and 2 are the two frames; each must load one.gif from the saved files folder.
        for (int i = 1; i < 3; i++)
            assertArrayEquals(gif, Files.readAllBytes(local(all.get(i), "IMG", 0, "src").toPath()));
    }

    @Test
    public void saveAsKeepsQuotedValuesAndAddressesItCannotCopy() throws Exception {
        load(w, site + "values.html", "Values");
        File to = new File(dir, "values.html");
        saveAs(to);
        Window d = window(res.str("downloadwindow.title"));
        // The page file is only checked after the download window has closed.
        waitFor(() -> !d.isShowing());
        assertTrue(to.exists());
        load(w, to.toURI().toString(), "Values");
        NodeList l = ((DElement) ((ThePilot) w.mainview.getPilot()).getDDocument().getFirstChild()).getElementsByTagName("IMG");
        // The quotes and the &amp; entity in alt must come back as the same text after the saved
        // copy is parsed again.
        assertEquals("say \"hi\" & go", ((DElement) l.item(0)).getAttribute("alt"));
        // The data URL stays in src as it was, since there is no remote file to copy for it.
        assertEquals("data:image/gif;base64," + Base64.getEncoder().encodeToString(gif), ((DElement) l.item(1)).getAttribute("src"));
    }

    @Test(timeout = 30000)
    public void cancelStopsTheSave() throws Exception {
        load(w, site + "slow.html", "Slow");
        saveAs(new File(dir, "slow.html"));
        Window d = window(res.str("downloadwindow.title"));
        click(d, res.strButtonCancel());
        // Polling here, off the event thread, leaves that thread free to finish cancelling the
        // save.
        while (d.isShowing())   // not on the event thread: it waits for the save to end
            Thread.sleep(50);
        // Opening the gate lets the stalled server handler finish its response instead of waiting
        // out its 10 seconds.
        slowGate.countDown();
        waitFor(() -> new File(dir, "slow.html").exists());
        // After a cancel the status bar is expected to show a single space rather than the saved
        // message.
        assertEquals(" ", onEdt(() -> w.statusBar.label.getText()));
        assertEquals(1, new File(dir, "slow_files").list().length);   // not two.png
    }

    @Test
    public void saveLinkDownloadsTheTargetWithAProgressBar() throws Exception {
        load(w, site + "page.html", "Save Me");
        // The popup is opened at the document offset of the link text "notes"; the click is posted
        // for later so the chooser can open while this thread waits for it.
        JMenuItem save = popupItem(offsetOf("notes"), "popup.save");
        SwingUtilities.invokeLater(save::doClick);
        Window d = window(res.str("savefiledialog.title"));
        assertEquals(res.str("filefilter.description", "TXT"), onEdt(() -> find(d, JFileChooser.class, null).getFileFilter().getDescription()));
        File to = new File(dir, "notes.txt");
        assertEquals("notes.txt", choose(to).getName());
        JProgressBar bar = find(window(res.str("downloadwindow.title")), JProgressBar.class, null);
        // The bar's maximum is the sent length of 200000 and its value stops at 100000, because
        // the server holds the second half.
        waitFor(() -> bar.getMaximum() == notes.length && bar.getValue() == notes.length / 2);
        // The status already reads saved while the download is still stalled halfway.
        assertEquals(res.str("status.saved"), onEdt(() -> w.statusBar.label.getText()));
        notesGate.countDown();
        // The wait ends only when the progress window is gone and all 200000 bytes are on disk.
        waitFor(() -> !bar.isShowing() && to.length() == notes.length);
        assertArrayEquals(notes, Files.readAllBytes(to.toPath()));
    }
}
