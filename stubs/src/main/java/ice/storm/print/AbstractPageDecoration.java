/*
 * Stand-in for the browser engine's printing (the engine can't be had): a text printed in the
 * header or footer of every page, placed by a vertical (TOP, BOTTOM) and a horizontal (LEFT,
 * CENTER, RIGHT) alignment.
 */
package ice.storm.print;

public abstract class AbstractPageDecoration {

    public static final int TOP = 1;

    public static final int BOTTOM = 2;

    public static final int LEFT = 3;

    public static final int CENTER = 4;

    public static final int RIGHT = 5;

    private String name;

    private int verticalAlignment;

    private int horizontalAlignment;

    protected AbstractPageDecoration(String name, int verticalAlignment,
            int horizontalAlignment) {
        this.name = name;
        this.verticalAlignment = verticalAlignment;
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * The kind of decoration, e.g. "title" or "pageNumber".
     */
    public String getName() {
        return name;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * The text printed on the page with the given number (1 for the first page).
     */
    public abstract String getText(int pageNumber);
}
