/*
 * Stand-in for the browser engine's printing (the engine can't be had): a header or footer that
 * prints the same text on every page.
 */
package ice.storm.print;

public class StringPageDecoration extends AbstractPageDecoration {

    private String text;

    public StringPageDecoration(String name, String text,
            int verticalAlignment, int horizontalAlignment) {
        super(name, verticalAlignment, horizontalAlignment);
        this.text = text;
    }

    public String getText(int pageNumber) {
        return text;
    }
}
