/*
 * Stand-in for the browser engine (the engine can't be had): moves a viewport through the
 * addresses it has loaded.
 */
package ice.storm;

public class HistoryManager {

    private StormBase storm;

    HistoryManager(StormBase storm) {
        this.storm = storm;
    }

    public void goBack(String viewportId) {
        go(viewportId, -1);
    }

    public void goForward(String viewportId) {
        go(viewportId, 1);
    }

    public void reload(String viewportId) {
        go(viewportId, 0);
    }

    private void go(String viewportId, int step) {
        Viewport vp = storm.getViewport(viewportId);
        if (vp != null) {
            vp.goHistory(step);
        }
    }
}
