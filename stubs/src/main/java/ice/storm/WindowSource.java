/*
 * Stand-in for the browser engine (the engine can't be had): the hook through which the program
 * opens a window for a viewport id the engine does not know.
 */
package ice.storm;

public interface WindowSource {

    /**
     * Opens a window for viewportId and returns its viewport (made with
     * StormBase.createViewport), or null to drop the content.
     */
    Viewport newWindow(StormBase storm, String viewportId);
}
