package ice.ri.swing;

import ice.storm.CredentialsSource;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.WindowSource;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Owns the engine and the browser windows. The engine asks it for a window when content goes to
 * a viewport it doesn't know, and for credentials when a server wants them.
 */
public class WindowManager implements WindowSource, CredentialsSource {
    StormBase storm;
    Dialogs dialogs;

    private PropertiesManager properties;
    private Vector<BrowserWindow> windows = new Vector<BrowserWindow>();
    private BrowserWindow active;
    private int count;

    public WindowManager(PropertiesManager properties) {
        this.properties = properties;
        storm = new StormBase();
        storm.setWindowSource(this);
        storm.setCredentialsSource(this);
        dialogs = new Dialogs(this);
        properties.setUpEngine();
    }

    public PropertiesManager getProperties() {
        return properties;
    }

    /**
     * Opens a browser window and loads url in it (nothing when url is null or empty).
     */
    public BrowserWindow newWindow(final String url) {
        if (!SwingUtilities.isEventDispatchThread()) {
            final BrowserWindow[] w = new BrowserWindow[1];
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            w[0] = newWindow(url);
                        }
                    });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return w[0];
        }
        BrowserWindow w = openWindow("window" + (++count));
        if (url != null && url.trim().length() > 0)
            w.gotoLocation(url.trim());
        return w;
    }

    /**
     * The engine wants a window for viewportId (a link's target, say).
     */
    public Viewport newWindow(StormBase storm, String viewportId) {
        return openWindow(viewportId).mainview;
    }

    private BrowserWindow openWindow(String viewportId) {
        final BrowserWindow w = new BrowserWindow(this, viewportId);
        windows.addElement(w);
        active = w;
        w.addWindowListener(new WindowAdapter() {
                public void windowActivated(WindowEvent e) {
                    active = w;
                }

                public void windowClosing(WindowEvent e) {
                    closeWindow(w);
                }
            });
        w.setVisible(true);
        return w;
    }

    /**
     * Closes a window; the browser ends with its last window.
     */
    void closeWindow(BrowserWindow w) {
        storm.stopLoading(w.mainview.getId());
        windows.removeElement(w);
        if (active == w)
            active = windows.isEmpty() ? null : windows.lastElement();
        w.dispose();
        if (windows.isEmpty())
            System.exit(0);
    }

    /**
     * The window the user last worked in.
     */
    public BrowserWindow getActiveBrowserWindow() {
        return active;
    }

    /**
     * Rebuilds every window's bookmarks menu from the stored bookmarks.
     */
    public void resetBookmarks() {
        for (int i = 0; i < windows.size(); i++)
            windows.elementAt(i).resetBookmarks();
    }

    public void updateUserFonts() {
        for (int i = 0; i < windows.size(); i++)
            windows.elementAt(i).updateUserFonts();
    }

    /**
     * Gives every window, its popups and the dialogs the look and feel now installed.
     */
    public void updateUI() {
        for (int i = 0; i < windows.size(); i++) {
            BrowserWindow w = windows.elementAt(i);
            SwingUtilities.updateComponentTreeUI(w);
            w.updateUserFonts();
            w.mouseManager.updateUI();
        }
        dialogs.updateUI();
    }

    /**
     * Asks the user on the event thread; called by the engine on the loading thread.
     */
    public PasswordAuthentication getCredentials(final String scheme, final String realm,
                                                 final URL url) {
        final String[][] answer = new String[1][];
        Runnable ask = new Runnable() {
                public void run() {
                    answer[0] = dialogs.showAuthentification(scheme == null ? "" : scheme,
                                                             realm, url);
                }
            };
        try {
            if (SwingUtilities.isEventDispatchThread())
                ask.run();
            else
                SwingUtilities.invokeAndWait(ask);
        } catch (Exception e) {
            return null;
        }
        String[] credentials = answer[0];
        if (credentials == null)
            return null;
        // NTLM names the domain before the user.
        String user = (credentials[0] != null && credentials[0].length() > 0)
                      ? credentials[0] + "\\" + credentials[1] : credentials[1];
        return new PasswordAuthentication(user, credentials[3].toCharArray());
    }
}
