/*
 * Stand-in for the browser engine (the engine can't be had): a place where pages are shown. It
 * loads addresses through ContentLoader, keeps the addresses it was sent to for the history and
 * shows the loaded content with the pilot for its kind, inside its own Swing component.
 */
package ice.storm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Viewport {

    private StormBase storm;

    private String id;

    private ViewportGuiParams guiParams;

    private JPanel component = new JPanel(new BorderLayout());

    private Pilot pilot;

    private String location;

    private ContentLoader loader;

    private Vector history = new Vector();

    private int historyIndex = -1;

    Viewport(StormBase storm, String id, ViewportGuiParams guiParams) {
        this.storm = storm;
        this.id = id;
        this.guiParams = guiParams;
    }

    public String getId() {
        return id;
    }

    public ViewportGuiParams getGuiParams() {
        return guiParams;
    }

    public Pilot getPilot() {
        return pilot;
    }

    public StormBase getStormBase() {
        return storm;
    }

    /**
     * The address of the content shown, or being loaded.
     */
    public String getLocation() {
        return location;
    }

    /**
     * The Swing component showing this viewport's content.
     */
    public Component getComponent() {
        return component;
    }

    synchronized void load(String url, String contentType, boolean newEntry) {
        if (loader != null) {
            loader.stop(true);
        }
        if (newEntry) {
            history.setSize(historyIndex + 1);
            history.addElement(url);
            historyIndex++;
        }
        loader = new ContentLoader(this, url, contentType);
        loader.start();
    }

    /**
     * Loads the history entry step places away (0 loads the current one again).
     */
    synchronized void goHistory(int step) {
        int i = historyIndex + step;
        if (i >= 0 && i < history.size()) {
            historyIndex = i;
            load((String) history.elementAt(i), null, false);
        }
    }

    synchronized void stopLoading() {
        if (loader != null) {
            loader.stop(false);
            loader = null;
        }
    }

    /**
     * The loader is connected: its location (after redirects) is now this viewport's.
     */
    synchronized void connected(ContentLoader cl) {
        if (cl == loader) {
            location = cl.getLocation();
            history.setElementAt(location, historyIndex);
            storm.firePropertyChange(this, "location", null, location);
        }
    }

    /**
     * The loader has read all: show it on the event thread.
     */
    void loaded(final ContentLoader cl) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                show(cl);
            }
        });
    }

    private void show(ContentLoader cl) {
        synchronized (this) {
            if (cl != loader) {
                return;
            }
            loader = null;
        }
        Class c = storm.getPilotClass(cl.getContentType());
        boolean newPilot = (pilot == null || pilot.getClass() != c);
        if (newPilot) {
            try {
                pilot = (Pilot) c.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            pilot.setViewport(this);
            component.removeAll();
            component.add(pilot.getComponent(), BorderLayout.CENTER);
            component.revalidate();
            component.repaint();
            storm.firePropertyChange(this, "pilotLoading", null, "end");
        }
        storm.firePropertyChange(this, "contentRendering", null, "connect");
        pilot.render(cl);
        String title = pilot.getTitle();
        if (title == null || title.length() == 0) {
            title = cl.getLocation();
        }
        storm.firePropertyChange(this, "title", null, title);
        storm.firePropertyChange(this, "contentRendering", null, "end");
    }

    // What saving a page asks of a viewport.

    /**
     * The address the shown content's relative links are taken against.
     */
    public String getBaseUrl() {
        return location;
    }

    /**
     * Adds this viewport and the viewports of its frames to v (this stand-in shows no frames).
     */
    public void getViewAndAllChildren(Vector v) {
        v.addElement(this);
    }

    // The encoding setting.

    private String defaultEncoding;

    /**
     * Sets the encoding that content naming no charset is read with (null for UTF-8).
     */
    public void setDefaultEncoding(String encoding) {
        defaultEncoding = encoding;
    }

    public String getDefaultEncoding() {
        return defaultEncoding;
    }
}
