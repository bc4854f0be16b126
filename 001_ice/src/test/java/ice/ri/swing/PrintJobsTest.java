/*
 * Drives the browser window that Main starts through File > Page Setup and File > Print, using
 * HTML pages written into a temporary directory. start writes the pages, launches Main on the long
 * page and points MainTest's shared fields at the active window, so the static helpers imported
 * from MainTest act on it. pageSetup opens the setup dialog; print sends the job through the save
 * chooser into a PostScript file, then reads that file back as a page count followed by the text
 * it draws. The tests compare that text, the raw PostScript and screen pixels against the chosen
 * format and the page content.
 */
package ice.ri.swing;

import static ice.ri.swing.MainTest.*;
import static org.junit.Assert.*;

import ice.ri.common.dialog.swing.DecimalJTextField;
import ice.ri.common.print.swing.PageSetupDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** File > Page Setup and File > Print of the window Main starts, printing PostScript into a file. */
public class PrintJobsTest {

    /**
     * Temporary directory that holds the test pages and every PostScript file print writes.
     */
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("print").toFile();
        // 150 paragraphs make the page span several printed pages, and the yellow body background
        // lets print check that backgrounds are left out of the output.
        StringBuilder html = new StringBuilder("<html><head><title>Print Test</title>"
                + "<style>body { background: #ffff00 }</style></head><body>");
        for (int i = 0; i < 150; i++)
            html.append("<p>Paragraph ").append(i).append("</p>");
        String[][] files = { { "page.html", html.append("</body></html>").toString() },
            { "frames.html", "<html><head><title>Frames</title></head><frameset cols=\"50%,50%\">"
                + "<frame src=\"left.html\"><frame src=\"right.html\"></frameset></html>" },
            { "left.html", "<html><body>Left frame</body></html>" },
            { "right.html", "<html><body>Right frame</body></html>" } };
        for (String[] f : files)
            Files.write(new File(dir, f[0]).toPath(), f[1].getBytes());
        // -home points at the same temporary directory, so the browser's home folder stays inside
        // it.
        Main.main(new String[] { "-startpage", new File(dir, "page.html").toURI().toString(), "-home", dir.getPath() });
        // MainTest's helpers read these static fields, so they must be set before any helper runs.
        MainTest.base = "";
        MainTest.w = Main.getWindowManager().getActiveBrowserWindow();
        MainTest.res = Main.getWindowManager().getProperties().res;
        waitFor(() -> "Print Test".equals(w.getPageTitle()));
    }

    /** Opens File > Page Setup and returns its dialog. */
    static Window pageSetup() throws Exception {
        clickMenu(w, "menu.file.pagesetup");
        // The dialog is found by its title, which comes from the print message bundle.
        return window(ResourceBundle.getBundle("ice.ri.common.print.resources.MessageBundlePrint").getString("pagesetup.title"));
    }

    /** Prints the page with File > Print into a file and returns the text the PostScript shows. */
    static String print(String name) throws Exception {
        clickMenu(w, "long.printpilot");
        // Print to file goes through a save chooser, found by the look and feel's default
        // save-dialog title.
        Window d = window(UIManager.getString("FileChooser.saveDialogTitleText"));
        File ps = new File(dir, name);
        onEdt(() -> { JFileChooser ch = find(d, JFileChooser.class, null); ch.setSelectedFile(ps); ch.approveSelection(); return null; });
        waitFor(() -> ps.length() > 0);   // the print runs on the event thread
        // ISO-8859-1 maps each byte to exactly one char, so binary PostScript survives as a string
        // for the regex and page count.
        String out = new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1");
        assertTrue(out.startsWith("%!PS") && !out.contains("1.0 1.0 0.0 "));   // no yellow background
        // Pages are counted as occurrences of "showpage". split drops trailing empty strings, so
        // the count holds only while some text follows the last showpage.
        StringBuilder text = new StringBuilder(out.split("showpage").length - 1 + " pages ");
        // Matches each hex string drawn with the S operator and decodes it two digits per char, so
        // "<5061> ..." adds "Pa"; the result is the page count followed by all drawn text in file
        // order.
        Matcher m = Pattern.compile("<(\\p{XDigit}+)> \\S+ \\S+ \\S+ S\n").matcher(out);
        while (m.find())
            for (int i = 0; i < m.group(1).length(); i += 2)
                text.append((char) Integer.parseInt(m.group(1).substring(i, i + 2), 16));
        return text.toString();
    }

    /**
     * Paints the editor pane into an image as wide as the pane and 400 pixels tall, and returns
     * its RGB pixels so a later call can be compared with this one.
     */
    static int[] shot() throws Exception {
        return onEdt(() -> {
            JEditorPane p = w.getEditorPane();
            BufferedImage i = new BufferedImage(p.getWidth(), 400, BufferedImage.TYPE_INT_RGB);
            p.paint(i.getGraphics());
            return i.getRGB(0, 0, i.getWidth(), i.getHeight(), null, 0, i.getWidth());
        });
    }

    @Test
    public void pageSetupGivesTheFormatPrintUses() throws Exception {
        load(w, new File(dir, "page.html").toURI().toString(), "Print Test");
        // Millimetres on the Advanced tab, 20 in each margin, the title at the top left, OK.
        Window d = pageSetup();
        onEdt(() -> {
            // Takes the first combo on the second tab of the dialog's tabbed pane.
            all(find(d, JTabbedPane.class, null).getComponentAt(1), JComboBox.class).get(0).setSelectedIndex(1);
            for (DecimalJTextField f : all(d, DecimalJTextField.class))
                f.setText("20");
            // The decoration combo is recognised only by having exactly five items; the selected
            // item is the display string for the title decoration.
            all(d, JComboBox.class).stream().filter(c -> c.getItemCount() == 5).findFirst().get()
                .setSelectedItem(PageSetupDialog.getDecorationTitle(PageSetupDialog.DECORATION_TITLE));
            return null;
        });
        click(d, "OK");
        // Opened again it shows millimetres; an edit then Cancel keeps the format.
        Window again = pageSetup();
        // The top field is taken to be the first DecimalJTextField in component order; it must
        // show the 20 saved by OK, and is then set to 5 so that Cancel can be shown to discard it.
        assertEquals("20.0", onEdt(() -> { DecimalJTextField top = all(again, DecimalJTextField.class).get(0);
            String shown = top.getText(); top.setText("5"); return shown; }));
        click(again, "Cancel");

        // Screen pixels are captured before printing so the test can show that printing leaves the
        // on-screen layout unchanged.
        int[] before = shot();
        String text = print("page.ps");
        // Expects a single-digit page count from 3 to 9, the title before the first paragraph, and
        // all 150 paragraphs in order.
        assertTrue(text, text.matches("[3-9] pages Print Test.*Paragraph 0.*Paragraph 149.*"));
        assertArrayEquals("the page on screen is unchanged", before, shot());
        // Worked: 20 mm / 25.4 × 300 = 236.22047, so both margins of 20 reach the PostScript at
        // that scale.
        assertTrue(new String(Files.readAllBytes(new File(dir, "page.ps").toPath())).contains(" 236.22047 236.22047]"));   // 20 mm at 300 dpi
    }

    @Test
    public void aFramesetPrintsItsFramesAsLaidOut() throws Exception {
        load(w, new File(dir, "frames.html").toURI().toString(), "Frames");
        // Each child of the frameset's editor pane must be a Container holding a JEditorPane; the
        // wait ends once both frame documents hold more than one character.
        waitFor(() -> { int n = 0;
            for (Component k : w.getEditorPane().getComponents())
                n += find((Container) k, JEditorPane.class, null).getDocument().getLength() > 1 ? 1 : 0;
            return n == 2; });
        String text = print("frames.ps");
        assertTrue(text, text.contains("Left frame") && text.contains("Right frame"));
    }

    /**
     * Depth-first search that includes c itself, so a window or tab can be matched when it is
     * itself of the wanted type.
     */
    static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                found.addAll(all(k, type));
        return found;
    }
}
