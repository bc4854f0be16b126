package ice.ri.common.print;

import static org.junit.Assert.*;

import ice.ri.common.dialog.swing.DecimalJTextField;
import ice.ri.common.print.swing.PageSetupDialog;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.PageNumberPageDecoration;
import ice.storm.print.StormPageFormat;
import ice.storm.print.StringPageDecoration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Page Setup and Print, as the browser window runs them on its viewport. */
public class PrintJobsTest {

    @Test(timeout = 30000)
    public void pageSetupEditsAndKeepsTheFormat() throws Exception {
        Viewport vp = new StormBase().createViewport("main");
        StormPageFormat original = new StormPageFormat();

        // Millimetres on the Advanced tab, 20 in each margin, OK.
        whenShown(d -> {
            JTabbedPane tabs = find(d, JTabbedPane.class).get(0);
            find((Container) tabs.getComponentAt(1), JComboBox.class).get(0)
                    .setSelectedIndex(1);
            for (DecimalJTextField f : find(d, DecimalJTextField.class)) {
                f.setText("20");
            }
            click(d, "OK");
        });
        StormPageFormat edited = new PageSetupDialog(null, vp, original).showDialog();
        for (int side = 1; side <= 4; side++) {
            assertEquals(56.69, Math.round(edited.getMargin(side) * 100) / 100.0, 0);
            assertEquals(36.0, original.getMargin(side), 0);
        }

        // Opened again it shows millimetres; an edit then Cancel keeps the format.
        String[] shown = new String[1];
        whenShown(d -> {
            DecimalJTextField top = find(d, DecimalJTextField.class).get(0);
            shown[0] = top.getText();
            top.setText("5");
            click(d, "Cancel");
        });
        StormPageFormat cancelled = new PageSetupDialog(null, vp, edited).showDialog();
        assertEquals("20.0", shown[0]);
        assertEquals(56.69, Math.round(cancelled.getMargin(1) * 100) / 100.0, 0);
    }

    @Test(timeout = 30000)
    public void printDrawsPagesWithHeaderAndFooter() throws Exception {
        File dir = Files.createTempDirectory("print").toFile();
        StringBuilder html = new StringBuilder("<html><head><title>Print Test</title></head><body>");
        for (int i = 0; i < 150; i++) {
            html.append("<p>Paragraph ").append(i).append("</p>");
        }
        File page = new File(dir, "page.html");
        Files.write(page.toPath(), html.append("</body></html>").toString().getBytes());
        StormBase storm = new StormBase();
        Viewport vp = storm.createViewport("main");
        CountDownLatch shown = new CountDownLatch(1);
        storm.addPropertyChangeListener(e -> {
            if ("contentRendering".equals(e.getPropertyName()) && "end".equals(e.getNewValue())) {
                shown.countDown();
            }
        }, "main");
        storm.renderContent(page.toURI().toString(), null, "main");
        assertTrue(shown.await(10, TimeUnit.SECONDS));

        StormPageFormat format = new StormPageFormat();
        format.addDecoration(new StringPageDecoration(PageSetupDialog.DECORATION_TITLE, "old",
                AbstractPageDecoration.TOP, AbstractPageDecoration.LEFT));
        format.addDecoration(new PageNumberPageDecoration(PageSetupDialog.DECORATION_PAGE_NUMBER,
                AbstractPageDecoration.BOTTOM, AbstractPageDecoration.RIGHT));
        PageSetupDialog.refreshPageDecoration(vp, format);
        assertEquals("Print Test", ((AbstractPageDecoration) format.getDecoration().get(0)).getText(1));

        BufferedImage img = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        int[] pages = new int[1];
        File ps = new File(dir, "page.ps");
        SwingUtilities.invokeAndWait(() -> {
            try {
                Printable p = PrintUtilities.getPrintable(vp, format);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.white);
                g.fillRect(0, 0, img.getWidth(), img.getHeight());
                assertEquals(Printable.PAGE_EXISTS, p.print(g, format, 0));
                BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
                while (p.print(scratch.createGraphics(), format, pages[0]) == Printable.PAGE_EXISTS) {
                    pages[0]++;
                }
                PrintUtilities.printToFile(vp, format, ps);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        int x = 36, y = 36, w = img.getWidth() - 72, h = img.getHeight() - 72;
        assertFalse("top margin is blank", dark(img, 0, 0, img.getWidth(), y));
        assertTrue("title at top left", dark(img, x, y, w / 2, 12));
        assertFalse("nothing at top right", dark(img, x + w / 2, y, w / 2, 12));
        assertTrue("page content", dark(img, x, y + 20, w, h / 2));
        assertTrue("page number at bottom right", dark(img, x + w - 20, y + h - 12, 20, 12));
        assertTrue("150 paragraphs take several pages: " + pages[0], pages[0] > 2);

        String out = new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1");
        assertTrue(out.startsWith("%!PS"));
        assertEquals(pages[0], out.split("showpage").length - 1);
    }

    private static boolean dark(BufferedImage img, int x0, int y0, int w, int h) {
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                if (new Color(img.getRGB(x, y)).getRed() < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs action on the event thread once the Page Setup dialog shows. */
    private static void whenShown(Consumer<JDialog> action) {
        String title = ResourceBundle.getBundle(
                "ice.ri.common.print.resources.MessageBundlePrint").getString("pagesetup.title");
        new Thread(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()
                                && title.equals(((JDialog) w).getTitle())) {
                            SwingUtilities.invokeAndWait(() -> action.accept((JDialog) w));
                            return;
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static void click(Container c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        fail("no button " + text);
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
