/*
 * Stand-in for the browser engine (the engine can't be had): a place where pages are shown. It
 * loads addresses through ContentLoader, keeps the addresses it has shown or failed to load for
 * the history and shows the loaded content with the pilot for its kind, inside its own Swing
 * component.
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

    // Where the load under way goes in the history once it is shown or has failed: a new entry,
    // else loadIndex.
    private boolean loadNew;

    private int loadIndex;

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
     * The address of the content shown.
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
        loadNew = newEntry;
        loader = new ContentLoader(this, url, contentType);
        loader.start();
    }

    /**
     * Loads the history entry step places away (0 loads the current one again).
     */
    synchronized void goHistory(int step) {
        int i = historyIndex + step;
        if (i >= 0 && i < history.size()) {
            loadIndex = i;
            load((String) history.elementAt(i), null, false);
        }
    }

    /**
     * Stops the load under way: the content shown, its location and the history stay.
     */
    synchronized void stopLoading() {
        if (loader != null) {
            loader.stop(false);
            loader = null;
            storm.firePropertyChange(this, "location", null, location);
        }
    }

    /**
     * The loader is connected: the listeners are told its location (after redirects).
     */
    synchronized void connected(ContentLoader cl) {
        if (cl == loader) {
            storm.firePropertyChange(this, "location", null, cl.getLocation());
        }
    }

    /**
     * The loader failed: its address still takes its place in the history, so that loading the
     * current entry again tries it and Back goes to the page shown before it.
     */
    synchronized void failed(ContentLoader cl) {
        if (cl == loader) {
            enter(cl.getLocation());
        }
    }

    private void enter(String url) {
        if (loadNew) {
            history.setSize(++historyIndex);
            history.addElement(url);
        } else {
            history.setElementAt(url, historyIndex = loadIndex);
        }
    }

    /**
     * The loader has read all: show it on the event thread, its location then being this
     * viewport's and its history entry the current one.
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
            location = cl.getLocation();
            enter(location);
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
        setFrames(new Vector());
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
     * Adds this viewport and the viewports of its frames, and of theirs, to v.
     */
    public void getViewAndAllChildren(Vector v) {
        v.addElement(this);
        Vector f = frames;
        for (int i = 0; i < f.size(); i++) {
            ((Viewport) f.elementAt(i)).getViewAndAllChildren(v);
        }
    }

    // Frames: a frameset page's frames each have a child viewport.

    private Vector frames = new Vector();

    /**
     * Gives this viewport one child viewport for each frame address, in order, each loading its
     * address; the children of the page shown before are stopped and dropped.
     */
    public void setFrames(Vector urls) {
        for (int i = 0; i < frames.size(); i++) {
            ((Viewport) frames.elementAt(i)).stopLoading();
        }
        Vector f = new Vector();
        for (int i = 0; i < urls.size(); i++) {
            Viewport child = new Viewport(storm, id + "_" + (i + 1), guiParams);
            child.location = (String) urls.elementAt(i);
            f.addElement(child);
            child.load(child.location, null, true);
        }
        frames = f;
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
