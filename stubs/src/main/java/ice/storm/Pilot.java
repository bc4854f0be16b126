/*
 * Stand-in for the browser engine (the engine can't be had): shows one kind of content in a
 * viewport. A viewport keeps its pilot while the content stays of the same kind.
 */
package ice.storm;

import java.awt.Component;

public abstract class Pilot {

    protected Viewport viewport;

    void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    /**
     * The Swing component that shows the content.
     */
    public abstract Component getComponent();

    /**
     * Shows what the loader has read; called on the event thread.
     */
    public abstract void render(ContentLoader loader);

    /**
     * The title of the shown content, or null when it has none.
     */
    public abstract String getTitle();

    /**
     * The engine the pilot's viewport belongs to.
     */
    public StormBase getStorm() {
        return viewport.getStormBase();
    }
}
