/*
 * Stand-in for the browser engine's HTML document tree (the engine can't be had): the document
 * of the page an HTML pilot shows.
 */
package ice.pilots.html4;

public class DDocument {

    private ThePilot pilot;

    DDocument(ThePilot pilot) {
        this.pilot = pilot;
    }

    /**
     * The text of the page's TITLE element, or an empty string when it has none.
     */
    public String getTitle() {
        String title = pilot.getTitle();
        return title == null ? "" : title;
    }
}
