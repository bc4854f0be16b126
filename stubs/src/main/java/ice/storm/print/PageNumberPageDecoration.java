/*
 * Stand-in for the browser engine's printing (the engine can't be had): a header or footer that
 * prints the number of the page.
 */
package ice.storm.print;

public class PageNumberPageDecoration extends AbstractPageDecoration {

    public PageNumberPageDecoration(String name, int verticalAlignment,
            int horizontalAlignment) {
        super(name, verticalAlignment, horizontalAlignment);
    }

    public String getText(int pageNumber) {
        return String.valueOf(pageNumber);
    }
}
