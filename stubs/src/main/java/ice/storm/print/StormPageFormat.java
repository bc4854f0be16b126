/*
 * Stand-in for the browser engine's printing (the engine can't be had): the page format a page is
 * printed with. Besides the paper and orientation of java.awt.print.PageFormat it keeps the
 * margins of the page (held as the paper's imageable area), the scale, the header and footer
 * decorations with their font, and the options of the print: background, smart paging, frames.
 */
package ice.storm.print;

import ice.util.unit.AbstractUnit;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Vector;

public class StormPageFormat extends PageFormat {

    /**
     * Names of the paper sizes, in the order of PAPER_SIZES.
     */
    public static final String[] PAPER_DISPLAY_NAMES = {"Letter", "Legal",
        "Executive", "A3", "A4", "A5", "B5"};

    /**
     * Width and height of each paper size, in points.
     */
    private static final double[][] PAPER_SIZES = {{612, 792}, {612, 1008},
        {522, 756}, {841.89, 1190.55}, {595.28, 841.89}, {419.53, 595.28},
        {498.9, 708.66}};

    public static final int MARGIN_TOP = 1;

    public static final int MARGIN_LEFT = 2;

    public static final int MARGIN_BOTTOM = 3;

    public static final int MARGIN_RIGHT = 4;

    /**
     * Margins of the page in points, indexed by MARGIN_TOP to MARGIN_RIGHT.
     */
    private double[] margins = {0, 36, 36, 36, 36};

    private double scale = 1.0;

    private boolean scaleToFit;

    private Font headerFooterFont = new Font("SansSerif", Font.PLAIN, 10);

    private Vector decorations = new Vector();

    private boolean backgroundVisible;

    private boolean htmlSmartPaging = true;

    private int framePrintFormat = 3;

    private int pageSetupDialogUnit;

    public StormPageFormat() {
        setPageSize(0);
    }

    /**
     * The index in PAPER_DISPLAY_NAMES of the paper size with the given width and height in whole
     * points, or 0 when none has it.
     */
    public static int findPageSize(Dimension size) {
        for (int i = 0; i < PAPER_SIZES.length; i++) {
            if ((int) PAPER_SIZES[i][0] == size.width
                    && (int) PAPER_SIZES[i][1] == size.height) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Sets the paper to the size at index in PAPER_DISPLAY_NAMES, keeping the margins.
     */
    public void setPageSize(int index) {
        Paper paper = getPaper();
        paper.setSize(PAPER_SIZES[index][0], PAPER_SIZES[index][1]);
        setPaper(paper);
        updateImageableArea();
    }

    /**
     * Width of the paper in points, as held in portrait.
     */
    public double getPageWidth() {
        return getPaper().getWidth();
    }

    /**
     * Height of the paper in points, as held in portrait.
     */
    public double getPageHeight() {
        return getPaper().getHeight();
    }

    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        updateImageableArea();
    }

    /**
     * The margin of the given side (MARGIN_TOP, MARGIN_LEFT, MARGIN_BOTTOM, MARGIN_RIGHT) of the
     * page as printed, in points.
     */
    public double getMargin(int side) {
        return margins[side];
    }

    public void setMargin(AbstractUnit margin, int side) {
        margins[side] = margin.getPoints();
        updateImageableArea();
    }

    /**
     * Puts the page's margins on the paper: in landscape the page's top is the paper's left
     * edge and the page's left is the paper's bottom edge.
     */
    private void updateImageableArea() {
        Paper paper = getPaper();
        double left = margins[MARGIN_LEFT];
        double top = margins[MARGIN_TOP];
        double right = margins[MARGIN_RIGHT];
        double bottom = margins[MARGIN_BOTTOM];
        if (getOrientation() == LANDSCAPE) {
            left = margins[MARGIN_TOP];
            top = margins[MARGIN_RIGHT];
            right = margins[MARGIN_BOTTOM];
            bottom = margins[MARGIN_LEFT];
        } else if (getOrientation() == REVERSE_LANDSCAPE) {
            left = margins[MARGIN_BOTTOM];
            top = margins[MARGIN_LEFT];
            right = margins[MARGIN_TOP];
            bottom = margins[MARGIN_RIGHT];
        }
        paper.setImageableArea(left, top, paper.getWidth() - left - right,
                paper.getHeight() - top - bottom);
        setPaper(paper);
    }

    /**
     * The factor the content is printed at (1.0 is its size on screen).
     */
    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Whether content wider than the page is shrunk to the page's width.
     */
    public boolean isScaleToFitEnabled() {
        return scaleToFit;
    }

    public void setScaleToFitEnabled(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    public Font getHeaderFooterFont() {
        return headerFooterFont;
    }

    public void setHeaderFooterFont(Font font) {
        headerFooterFont = font;
    }

    /**
     * The header and footer decorations (AbstractPageDecoration), the list itself.
     */
    public Vector getDecoration() {
        return decorations;
    }

    public void addDecoration(AbstractPageDecoration decoration) {
        decorations.addElement(decoration);
    }

    public boolean isBackgroundVisible() {
        return backgroundVisible;
    }

    public void setBackgroundVisible(boolean visible) {
        backgroundVisible = visible;
    }

    /**
     * Whether HTML pages are broken between lines of text rather than through them.
     */
    public boolean isHtmlSmartPagingEnabled() {
        return htmlSmartPaging;
    }

    public void setHtmlSmartPaging(boolean enabled) {
        htmlSmartPaging = enabled;
    }

    /**
     * How a frameset is printed: 1 each frame on its own pages, 3 the frames as laid out.
     */
    public int getFramePrintFormat() {
        return framePrintFormat;
    }

    public void setFramePrintFormat(int format) {
        framePrintFormat = format;
    }

    /**
     * The unit the page setup dialog shows the margins in: 0 points, 1 mm, 2 inches.
     */
    public int getPageSetupDialogUnit() {
        return pageSetupDialogUnit;
    }

    public void setPageSetupDialogUnit(int unit) {
        pageSetupDialogUnit = unit;
    }

    /**
     * A copy with its own margins and its own list of decorations.
     */
    public Object clone() {
        StormPageFormat f = (StormPageFormat) super.clone();
        f.margins = margins.clone();
        f.decorations = new Vector(decorations);
        return f;
    }
}
