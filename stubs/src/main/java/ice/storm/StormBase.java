/*
 * Stand-in for the browser engine's core (the engine can't be had). It keeps the viewports by id,
 * hands each load to a ContentLoader, shows the result through a Pilot and tells the listeners of
 * a viewport what happens, on the event thread, with the viewport as the source.
 */
package ice.storm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class StormBase {

    private Hashtable viewports = new Hashtable();

    private Hashtable listeners = new Hashtable();

    private HistoryManager historyManager = new HistoryManager(this);

    private WindowSource windowSource;

    /**
     * Sets who opens a window when content is sent to a viewport id that is not known yet.
     */
    public void setWindowSource(WindowSource windowSource) {
        this.windowSource = windowSource;
    }

    /**
     * Creates and registers a top-level viewport with the default window features.
     */
    public Viewport createViewport(String viewportId) {
        Viewport vp = new Viewport(this, viewportId, new ViewportGuiParams());
        viewports.put(viewportId, vp);
        return vp;
    }

    public Viewport getViewport(String viewportId) {
        return (Viewport) viewports.get(viewportId);
    }

    /**
     * Adds a listener for the events of one viewport.
     */
    public void addPropertyChangeListener(PropertyChangeListener l,
            String viewportId) {
        Vector v = (Vector) listeners.get(viewportId);
        if (v == null) {
            v = new Vector();
            listeners.put(viewportId, v);
        }
        v.addElement(l);
    }

    /**
     * Loads url into the viewport viewportId; a viewport id that is not known is asked of the
     * window source.
     *
     * @param contentType the MIME type to show the content as, or null to take the one the
     *        connection reports
     */
    public void renderContent(String url, String contentType, String viewportId) {
        Viewport vp = getViewport(viewportId);
        if (vp == null && windowSource != null) {
            vp = windowSource.newWindow(this, viewportId);
        }
        if (vp != null) {
            vp.load(url, contentType, true);
        }
    }

    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    public void stopLoading(String viewportId) {
        Viewport vp = getViewport(viewportId);
        if (vp != null) {
            vp.stopLoading();
        }
    }

    /**
     * The pilot class that shows content of the given MIME type. Pilots for other kinds of
     * content are chosen here.
     */
    protected Class getPilotClass(String contentType) {
        if ("text/plain".equals(contentType)) {
            return ice.pilots.text.ThePilot.class;
        }
        if (contentType != null && contentType.startsWith("image/")) {
            return ice.pilots.image.ThePilot.class;
        }
        return ice.pilots.html4.ThePilot.class;
    }

    /**
     * Tells the viewport's listeners, later on the event thread. Each event is built here, since
     * PropertyChangeSupport would drop those whose old and new values are equal.
     */
    public void firePropertyChange(Viewport vp, String name, Object oldValue,
            Object newValue) {
        final Vector v = (Vector) listeners.get(vp.getId());
        if (v == null) {
            return;
        }
        final PropertyChangeEvent evt = new PropertyChangeEvent(vp, name,
                oldValue, newValue);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Object[] ls = v.toArray();
                for (int i = 0; i < ls.length; i++) {
                    ((PropertyChangeListener) ls[i]).propertyChange(evt);
                }
            }
        });
    }

    // Credentials for pages that ask for them.

    private java.net.Authenticator authenticator;

    /**
     * Sets who is asked for a user name and password when a server wants them. One authenticator
     * serves every load, since the JDK keeps the credentials it was given per authenticator.
     */
    public void setCredentialsSource(final CredentialsSource source) {
        authenticator = new java.net.Authenticator() {
            protected java.net.PasswordAuthentication getPasswordAuthentication() {
                return source.getCredentials(getRequestingScheme(),
                        getRequestingPrompt(), getRequestingURL());
            }
        };
    }

    /**
     * The authenticator a load hands to its HTTP connection, or null when nobody answers.
     */
    java.net.Authenticator getAuthenticator() {
        return authenticator;
    }

    // The engine's parts that page scripts use.

    private ice.scripters.js.TheScripter scripter;

    private ContentLoaderFactory contentLoaderFactory = new ContentLoaderFactory();

    private PilotFactory pilotFactory = new PilotFactory();

    /**
     * The scripter of the language ("ECMAScript" or "JavaScript"), or null for others.
     */
    public synchronized Object getScripter(String language) {
        if (!language.equalsIgnoreCase("ECMAScript")
                && !language.equalsIgnoreCase("JavaScript")) {
            return null;
        }
        if (scripter == null) {
            scripter = new ice.scripters.js.TheScripter();
        }
        return scripter;
    }

    public ContentLoaderFactory getContentLoaderFactory() {
        return contentLoaderFactory;
    }

    public PilotFactory getPilotFactory() {
        return pilotFactory;
    }
}
