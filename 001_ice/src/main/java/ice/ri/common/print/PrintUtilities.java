package ice.ri.common.print;

import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.StormPageFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Printing of the page a viewport shows, through java.awt.print, with a StormPageFormat: the
 * content page after page, scaled as the format says, with its header and footer decorations.
 */
public class PrintUtilities {

    /**
     * Whether the viewport shows a frameset, that is whether its frames have viewports of their
     * own.
     */
    public static boolean isFrameset(Viewport viewport) {
        Vector views = new Vector();
        viewport.getViewAndAllChildren(views);
        return views.size() > 1;
    }

    /**
     * The Printable that draws the viewport's content with the page format. The decorations
     * are printed as they are: PageSetupDialog.refreshPageDecoration brings title, URL and date
     * up to date beforehand.
     */
    public static Printable getPrintable(Viewport viewport,
                                         StormPageFormat pageFormat) {
        return new ViewportPrintable(viewport, pageFormat);
    }

    /**
     * Prints the viewport's page on a printer chosen in the print dialog. When the machine has
     * no printer, the page is printed to a PostScript file chosen by the user.
     */
    public static void print(Viewport viewport, StormPageFormat pageFormat)
            throws PrinterException, IOException {
        PrinterJob job = PrinterJob.getPrinterJob();
        if (job.getPrintService() == null) {
            JFileChooser chooser = new JFileChooser();
            chooser.setSelectedFile(new File("page.ps"));
            if (chooser.showSaveDialog(viewport.getComponent())
                    == JFileChooser.APPROVE_OPTION) {
                printToFile(viewport, pageFormat, chooser.getSelectedFile());
            }
            return;
        }
        job.setPrintable(getPrintable(viewport, pageFormat), pageFormat);
        if (job.printDialog()) {
            job.print();
        }
    }

    /**
     * Prints the viewport's page as PostScript into file, through the JDK's stream print
     * service.
     */
    public static void printToFile(Viewport viewport,
                                   StormPageFormat pageFormat, File file)
            throws PrinterException, IOException {
        StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.
                lookupStreamPrintServiceFactories(
                        DocFlavor.SERVICE_FORMATTED.PRINTABLE,
                        "application/postscript");
        if (factories.length == 0) {
            throw new PrinterException("No PostScript print service");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(factories[0].getPrintService(out));
            job.setPrintable(getPrintable(viewport, pageFormat), pageFormat);
            job.print();
        } finally {
            out.close();
        }
    }

    /**
     * The component that shows a viewport's content at its full size: the view of the pilot's
     * scroll pane, or the pilot's component itself.
     */
    private static Component getContent(Viewport viewport) {
        Pilot pilot = viewport.getPilot();
        if (pilot == null) {
            return null;
        }
        Component c = pilot.getComponent();
        if (c instanceof JScrollPane) {
            c = ((JScrollPane) c).getViewport().getView();
        }
        return c;
    }

    /**
     * Draws the content of a viewport (or, for a frameset printed frame by frame, of each of
     * its frames) page after page. The pages are worked out when the first is drawn.
     */
    static class ViewportPrintable implements Printable {

        private Viewport viewport;

        private StormPageFormat format;

        /**
         * One entry a page: {Component, Double scale, Integer top, Integer bottom}, the part of
         * the component (in its own pixels) the page shows.
         */
        private Vector pages;

        private double headerHeight;

        private double footerHeight;

        ViewportPrintable(Viewport viewport, StormPageFormat format) {
            this.viewport = viewport;
            this.format = format;
        }

        public int print(Graphics g, PageFormat pf, int pageIndex) {
            FontMetrics fm = g.getFontMetrics(format.getHeaderFooterFont());
            if (pages == null) {
                layout(fm, pf);
            }
            if (pageIndex >= pages.size()) {
                return NO_SUCH_PAGE;
            }
            Graphics2D g2 = (Graphics2D) g.create();
            g2.translate(pf.getImageableX(), pf.getImageableY());
            drawDecorations(g2, fm, pf, pageIndex + 1);

            Object[] page = (Object[]) pages.elementAt(pageIndex);
            Component c = (Component) page[0];
            double scale = ((Double) page[1]).doubleValue();
            int top = ((Integer) page[2]).intValue();
            int bottom = ((Integer) page[3]).intValue();
            g2.translate(0, headerHeight);
            g2.scale(scale, scale);
            g2.clipRect(0, 0, c.getWidth(), bottom - top);
            g2.translate(0, -top);
            boolean opaque = c.isOpaque();
            if (!format.isBackgroundVisible() && c instanceof JComponent) {
                ((JComponent) c).setOpaque(false);
            }
            setScrollMode(c, JViewport.SIMPLE_SCROLL_MODE);
            try {
                c.printAll(g2);
            } finally {
                setScrollMode(c, JViewport.BLIT_SCROLL_MODE);
                if (c instanceof JComponent) {
                    ((JComponent) c).setOpaque(opaque);
                }
                g2.dispose();
            }
            return PAGE_EXISTS;
        }

        /**
         * Sets the scroll mode of the viewports in c, such as a frameset's frames: a viewport
         * prints its view only in the simple mode.
         */
        private static void setScrollMode(Component c, int mode) {
            if (c instanceof JViewport) {
                ((JViewport) c).setScrollMode(mode);
            }
            if (c instanceof Container) {
                for (Component child : ((Container) c).getComponents()) {
                    setScrollMode(child, mode);
                }
            }
        }

        /**
         * Splits the content into pages of the imageable area less the header and footer lines.
         */
        private void layout(FontMetrics fm, PageFormat pf) {
            headerHeight = hasDecoration(AbstractPageDecoration.TOP)
                    ? fm.getHeight() + 4 : 0;
            footerHeight = hasDecoration(AbstractPageDecoration.BOTTOM)
                    ? fm.getHeight() + 4 : 0;
            double width = pf.getImageableWidth();
            double height = pf.getImageableHeight() - headerHeight - footerHeight;

            Vector parts = new Vector();
            if (isFrameset(viewport) && format.getFramePrintFormat() == 1) {
                Vector all = new Vector();
                viewport.getViewAndAllChildren(all);
                for (Enumeration e = all.elements(); e.hasMoreElements();) {
                    Viewport v = (Viewport) e.nextElement();
                    if (!isFrameset(v) && getContent(v) != null) {
                        parts.addElement(getContent(v));
                    }
                }
            } else if (getContent(viewport) != null) {
                parts.addElement(getContent(viewport));
            }

            pages = new Vector();
            for (Enumeration e = parts.elements(); e.hasMoreElements();) {
                Component c = (Component) e.nextElement();
                double scale = format.isScaleToFitEnabled() ? 1.0 : format.getScale();
                // A frameset as laid out prints the pane on screen, its frames where they stand.
                if (c instanceof JEditorPane
                        && (c != getContent(viewport) || !isFrameset(viewport))) {
                    c = reflow((JEditorPane) c, (int) (width / scale),
                               format.isBackgroundVisible());
                } else if (c.getWidth() <= 0 || c.getHeight() <= 0) {
                    c.setSize(c.getPreferredSize());
                }
                if (format.isScaleToFitEnabled() && c.getWidth() > width) {
                    scale = width / c.getWidth();
                }
                int pageHeight = Math.max(1, (int) (height / scale));
                int top = 0;
                do {
                    int bottom = Math.min(top + pageHeight, c.getHeight());
                    if (bottom < c.getHeight() && format.isHtmlSmartPagingEnabled()
                            && c instanceof JTextComponent) {
                        bottom = lineBreak((JTextComponent) c, top, bottom);
                    }
                    pages.addElement(new Object[] {c, Double.valueOf(scale),
                                     Integer.valueOf(top), Integer.valueOf(bottom)});
                    top = bottom;
                } while (top < c.getHeight());
            }
        }

        /**
         * A second view of the pane's document, laid out at the width of the page (or wider, when
         * the document can't be narrower), so the page on screen is left as it is: the second
         * view puts the pane's font settings into the document again. Without the background its
         * BODY paints none.
         */
        private static JEditorPane reflow(JEditorPane pane, int width,
                                          boolean background) {
            JEditorPane copy = new JEditorPane();
            copy.setEditorKit(background || !(pane.getEditorKit() instanceof HTMLEditorKit)
                    ? (EditorKit) pane.getEditorKit().clone() : new BacklessKit());
            copy.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES,
                    pane.getClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES));
            copy.setFont(pane.getFont());
            copy.setDocument(pane.getDocument());
            copy.setSize(width, Short.MAX_VALUE);
            width = Math.max(width, copy.getMinimumSize().width);
            copy.setSize(width, Short.MAX_VALUE);
            copy.setSize(width, copy.getPreferredSize().height);
            return copy;
        }

        /**
         * Moves a page break up to the top of the line of text it would cut through, unless that
         * line starts the page.
         */
        private static int lineBreak(JTextComponent c, int top, int bottom) {
            try {
                int pos = c.viewToModel2D(new Point2D.Double(c.getInsets().left,
                                                             bottom));
                Rectangle2D line = c.modelToView2D(pos);
                if (line != null && line.getY() < bottom
                        && line.getMaxY() > bottom && (int) line.getY() > top) {
                    return (int) line.getY();
                }
            } catch (Exception e) {
                // The break stays where it is.
            }
            return bottom;
        }

        private boolean hasDecoration(int verticalAlignment) {
            for (Enumeration e = format.getDecoration().elements();
                 e.hasMoreElements();) {
                Object d = e.nextElement();
                if (d instanceof AbstractPageDecoration
                        && ((AbstractPageDecoration) d).getVerticalAlignment()
                        == verticalAlignment) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Draws the decorations on the top and bottom lines of the imageable area.
         */
        private void drawDecorations(Graphics2D g2, FontMetrics fm,
                                     PageFormat pf, int pageNumber) {
            g2.setFont(format.getHeaderFooterFont());
            g2.setColor(Color.black);
            double width = pf.getImageableWidth();
            for (Enumeration e = format.getDecoration().elements();
                 e.hasMoreElements();) {
                Object o = e.nextElement();
                if (!(o instanceof AbstractPageDecoration)) {
                    continue;
                }
                AbstractPageDecoration d = (AbstractPageDecoration) o;
                String text = d.getText(pageNumber);
                if (text == null || text.length() == 0) {
                    continue;
                }
                double x = 0;
                if (d.getHorizontalAlignment() == AbstractPageDecoration.CENTER) {
                    x = (width - fm.stringWidth(text)) / 2;
                } else if (d.getHorizontalAlignment()
                           == AbstractPageDecoration.RIGHT) {
                    x = width - fm.stringWidth(text);
                }
                double y = fm.getAscent();
                if (d.getVerticalAlignment() == AbstractPageDecoration.BOTTOM) {
                    y = pf.getImageableHeight() - fm.getDescent();
                }
                g2.drawString(text, (float) x, (float) y);
            }
        }
    }

    /**
     * The HTML kit whose BODY paints its content but not its box: no background.
     */
    static class BacklessKit extends HTMLEditorKit {

        public ViewFactory getViewFactory() {
            return new HTMLFactory() {
                public View create(Element e) {
                    if (e.getAttributes().getAttribute(StyleConstants.NameAttribute)
                            != HTML.Tag.BODY) {
                        return super.create(e);
                    }
                    return new BlockView(e, View.Y_AXIS) {
                        public void paint(Graphics g, Shape a) {
                            Rectangle r = a.getBounds();
                            for (int i = 0; i < getViewCount(); i++) {
                                paintChild(g, new Rectangle(
                                        r.x + getLeftInset() + getOffset(X_AXIS, i),
                                        r.y + getTopInset() + getOffset(Y_AXIS, i),
                                        getSpan(X_AXIS, i), getSpan(Y_AXIS, i)), i);
                            }
                        }
                    };
                }
            };
        }
    }
}
