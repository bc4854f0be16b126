/*
 * Builds one browser window's Swing panel around a StormBase viewport, with menus, a toolbar, an
 * address bar, a CardLayout that swaps between the rendered page and three fixed error pages, and
 * a status bar with a busy indicator. Input from the address bar, menu items and toolbar buttons
 * goes through Action objects in the commands table to StormBase render, history and stop calls
 * for this panel's viewport id. StormBase reports back through propertyChange, which updates the
 * title, address, status text, busy state and a growing copy of the page source used by View
 * Source. The servers and bookmarks tables are static, so all Shell instances share them: the
 * first instance fills them, and later instances rebuild their menus from the cached entries.
 * Bookmarks are read from and written back to the browser settings as a small XML document.
 */
package com.novell.application.webbrowser;

import ice.net.URLNotFoundException;
import ice.pilots.html4.ProgressDetail;
import ice.pilots.html4.ThePilot;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.ViewportGuiParams;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.JToolBar;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Listens to the address bar through AddressChangeListener, to viewport events from StormBase
 * through PropertyChangeListener, and runs as the status updater thread that addNotify starts.
 */
class Shell extends JPanel implements AddressChangeListener,
        PropertyChangeListener, Runnable {
    // Static members for private resources and selection controls

    public static ResourceBundle resources;
    public static ResourceBundle nonL10NResources;
    public Shell theShell;

    static {
        // we need to load the message resources
        try {
            // This bundle is required because every label, menu layout and image path below is
            // looked up in it, so a missing bundle ends the process with exit code 1 before any
            // Shell can be built.
            resources = ResourceBundle.getBundle(
                    "com.novell.application.webbrowser.Shell", Locale
                    .getDefault());
        } catch (java.util.MissingResourceException mre) {
            System.err.println("Shell.properties not found.");
            System.exit(1);
        }

        try {
            // This bundle is optional; when it is missing, nonL10NResources stays null.
            nonL10NResources = ResourceBundle.getBundle(
                    "com.novell.application.webbrowser.NonLocalized", Locale
                    .getDefault());
        } catch (java.util.MissingResourceException mre) {
            System.err.println("NonLocalized.properties not found.");
        }

    }

    private JFrame theFrame;

    private StormBase stormbase;

    /**
     * The viewport this panel displays; its id is cached in viewportid, which is the key for every
     * StormBase call made here.
     */
    private Viewport viewport;

    /**
     * Decides which bars buildUI adds and the window geometry that checkViewportProperties sets; a
     * default object is used when the viewport supplies none.
     */
    private ViewportGuiParams vpParams;

    private String viewportid;

    private JPanel mainPanel;

    private JPanel unknownHostErrorPanel;

    private JPanel htmlParseErrorPanel;

    private JPanel unknownErrorPanel;

    private JPanel rendererPanel;

    /**
     * Cards in mainPanel are "RENDERER" plus the three error names below; propertyChange switches
     * between them.
     */
    private CardLayout mainLayout;

    private Tooltip tooltip;

    /**
     * Static, so only the first Shell with JNDI available starts the server lookup; later shells
     * reuse what it found.
     */
    private static boolean serversSearched = false;

    private static ServerLocator serverLocator;

    /**
     * Server display name to location, shared by all shells; ServerAction maps a clicked name back
     * to its location here.
     */
    private static Hashtable servers;

    /**
     * Bookmark title to location, shared by all shells; the keys are also the menu item labels.
     */
    private static Hashtable bookmarks;

    private JMenu serversMenu;

    /**
     * Instance variables.
     */
    private Hashtable commands;

    /**
     * Menu items by their resource key, filled by createMenuItem and read by getMenuItem.
     */
    private Hashtable menuItems;

    private JMenu bookmarksMenu;

    private JMenuBar menubar;

    private JToolBar toolbar;

    private AddressBar addressbar;

    private BusyIndicator busyIndicator;

    private StatusBar statusbar;

    /**
     * Loop condition for run; addNotify sets it and removeNotify clears it so the thread ends.
     */
    private boolean doStats = false;

    /**
     * True between the "connect" and "end" or "error" loading events; while true, run sets the
     * indicator busy again every second.
     */
    private boolean busyState = false;

    private Thread statusUpdater;

    /**
     * The three finished flags start true so a new window shows the idle cursor; the cursor and
     * indicator go idle only when all three are true.
     */
    private boolean contentLoadingFinished = true;

    private boolean contentRenderingFinished = true;

    private boolean imageDownloadFinished = true;

    private static boolean bookmarksLoaded = false;

    /**
     * Characters of the current page as they arrive in contentLoadingProgress events, joined in
     * order; resetSource empties it.
     */
    private char[] sourceBuffer;

    private String sourceEnc;

    /**
     * Progress count of the last accepted chunk; a report with the same count is not appended
     * again.
     */
    private int lastProgress = 0;

    /**
     * Static counter appended to the viewport id by NewAction, so each New uses an id this counter
     * has not produced before, such as "main0", then "main1".
     */
    private static int newviewguid = 0;

    /**
     * Created on the first Open and then reused, so the chooser keeps its current directory
     * between opens.
     */
    protected JFileChooser fileDialog;

    /**
     * Manage error panels
     */
    public static final String UNKNOWN_HOST_ERROR = "UNKNOWN_HOST_ERROR";

    public static final String HTML_PARSE_ERROR = "HTML_PARSE_ERROR";

    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";

    /**
     * To add the icon, add the action name and an "Image" suffix to
     * Shell.properties. For example, to associate the image new.gif with the
     * new action, you would add the following line to Shell.properties:
     * "newImage", "images/new.gif".
     */
    public final static String imageSuffix = "Image";

    /**
     * Resource keys are built as command plus suffix, for example "backLabel", "backAction" and
     * "backTooltip" for the back command.
     */
    public final static String labelSuffix = "Label";

    public final static String actionSuffix = "Action";

    public final static String tipSuffix = "Tooltip";

    /**
     * Action support. All actions should have String constants for command
     * names. Use this command name to add an action to a menu or toolbar.
     */
    public final static String openAction = "open";

    public final static String newAction = "new";

    public final static String saveAction = "save";

    public final static String viewSourceAction = "viewsource";

    public final static String exitAction = "exit";

    public final static String backAction = "back";

    public final static String forwardAction = "forward";

    public final static String stopAction = "stop";

    public final static String refreshAction = "refresh";

    public final static String addBookmarkAction = "addBookmark";

    public final static String delBookmarkAction = "delBookmark";

    public final static String aboutAction = "show-about";

    /**
     * Created once per Shell as inner-class instances, so each action works on this shell's
     * StormBase, viewport id and frame.
     */
    private Action[] defaultActions = { new NewAction(), new OpenAction(),
            new ViewSourceAction(), new ExitAction(), new BackAction(),
            new ForwardAction(), new StopAction(), new RefreshAction(),
            new AddBookmarkAction(), new DelBookmarkAction(),
            new AboutAction() };

    public Shell(JFrame theFrame, StormBase stormbase, Viewport viewport) {
        // Requests a double-buffered panel.
        super(true);
        try {
            // Any failure setting the icon, such as a missing IdleImage entry, is swallowed so the
            // window still opens without one.
            theFrame.setIconImage(new ImageIcon(getResource("IdleImage"))
                    .getImage());
        } catch (Exception e) {
        }
        this.theFrame = theFrame;
        this.theFrame.setTitle(resources.getString("Title"));
        this.stormbase = stormbase;
        this.viewport = viewport;
        // Events are later filtered by comparing their viewport id with this cached value.
        viewportid = viewport.getId();
        vpParams = viewport.getGuiParams();
        if (vpParams == null) {
            vpParams = new ViewportGuiParams();
        }
        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new BorderLayout());

        // Set the action table
        commands = new Hashtable();
        // The table must be filled before buildUI, because createMenubar and createToolbar look
        // actions up by name and disable entries that have none.
        Action[] actions = defaultActions;
        for (int i = 0; i < actions.length; i++) {
            Action a = actions[i];
            commands.put(a.getValue(Action.NAME), a);
        }
        buildUI();
        // Registered last, after every component exists, because propertyChange writes to the
        // address bar, status bar and busy indicator.
        this.stormbase.addPropertyChangeListener(this, viewportid);
    }

    /**
     * Build the JPanel contents.
     */
    public void buildUI() {
        // Heavyweight popups keep menus from being drawn behind any heavyweight AWT components in
        // the window.
        JPopupMenu
                .setDefaultLightWeightPopupEnabled(false);
        // Must exist before createMenubar, since createMenuItem stores every item here.
        menuItems = new Hashtable();
        // createMenubar also sets serversMenu and bookmarksMenu, which the server and bookmark
        // loading at the end of this method uses.
        menubar = createMenubar();
        busyIndicator = new BusyIndicator(new ImageIcon(getResource("IdleImage")),
                new ImageIcon(getResource("BusyImage")));
        JPanel menus = new JPanel();
        menus.setLayout(new BorderLayout());
        menus.add("Center", menubar);
        menus.setBorder(BorderFactory.createEtchedBorder());

        toolbar = createToolbar();
        addressbar = new AddressBar(resources.getString("AddressPrompt"),
                Browser.getInitialURL());
        // Entering an address calls addressChange, which starts the load.
        addressbar.addAddressChangeListener(this);
        addressbar.setBorder(BorderFactory.createEtchedBorder());

        mainPanel = new JPanel();
        mainLayout = new CardLayout();
        mainPanel.setLayout(mainLayout);

        rendererPanel = new JPanel();
        rendererPanel.setLayout(new BorderLayout());
	// Added first, so CardLayout shows the renderer card until propertyChange switches to an error
	// card.
	mainPanel.add("RENDERER", rendererPanel);

        unknownHostErrorPanel = new JPanel();
	unknownHostErrorPanel.setLayout(new BorderLayout());

	// The same icon URL is embedded in all three error pages.
	URL infoImage = getResource("infoImage");
	JTextPane uhep = new JTextPane();
	uhep.setEditable(false);
	uhep.setContentType("text/html");
	// The error pages are fixed HTML built once from resource strings; they do not include the
	// failing address.
	uhep.setText ("<html><body><h1>" + "<img src='" +
		infoImage.toExternalForm() + "'>" +
		resources.getString("UnknownHostErrorHeader") +
		"</h1>" + resources.getString("UnknownHostErrorBody") +
		"</body></html>");
	unknownHostErrorPanel.add("Center", uhep);

        htmlParseErrorPanel = new JPanel();
	htmlParseErrorPanel.setLayout(new BorderLayout());

        JTextPane hpep = new JTextPane();
	hpep.setEditable(false);
	hpep.setContentType("text/html");
	hpep.setText ("<html><body><h1>" + "<img src='" +
		infoImage.toExternalForm() + "'>" +
		resources.getString("HtmlParseErrorHeader") + "</h1>" +
		resources.getString("HtmlParseErrorBody") +
		"</body></html>");
	htmlParseErrorPanel.add("Center", hpep);

        unknownErrorPanel = new JPanel();
	unknownErrorPanel.setLayout(new BorderLayout());

        JTextPane uep = new JTextPane();
	uep.setEditable(false);
	uep.setContentType("text/html");
	uep.setText ("<html><body><h1>" + "<img src='" +
		infoImage.toExternalForm() + "'>" +
		resources.getString("UnknownErrorHeader") + "</h1>" +
		resources.getString("UnknownErrorBody") +
		"</body></html>");
	unknownErrorPanel.add("Center", uep);

        // The card names match the constants that propertyChange passes to show.
        mainPanel.add(UNKNOWN_HOST_ERROR, unknownHostErrorPanel);
        mainPanel.add(HTML_PARSE_ERROR, htmlParseErrorPanel);
        mainPanel.add(UNKNOWN_ERROR, unknownErrorPanel);

        statusbar = new StatusBar(resources.getString("DefaultStatus"));
        JPanel statusBarPane = new JPanel();
        statusBarPane.setLayout(new BorderLayout(3, 8));
        statusBarPane.add("West", busyIndicator);
        statusBarPane.add("Center", statusbar);
        JPanel top = new JPanel();
        // One grid row per enabled bar; with the menubar and location on but no toolbar this gives
        // 2 rows. With none enabled rows is 0, which GridLayout accepts with one column, and the
        // panel stays empty.
        int rows = ((vpParams.menubar ? 1 : 0) + (vpParams.toolbar ? 1
                : 0));
        rows += (vpParams.location ? 1 : 0);
        top.setLayout(new GridLayout(rows, 1));
        if (vpParams.menubar) {
            top.add(menus);
        }
        if (vpParams.toolbar) {
            top.add(toolbar);
        }
        if (vpParams.location) {
            top.add(addressbar);
        }
        this.add("North", top);
        this.add("Center", mainPanel);
        // The status bar is updated by propertyChange even when it is not added here.
        if (vpParams.status) {
            this.add("South", statusBarPane);
        }

        // The locator calls addServerMenuItem back on this shell to fill the shared table; later
        // shells already rebuilt their servers menu from that table in createMenubar, so they only
        // set its enabled state here.
        if (!serversSearched && Browser.hasJndi) {
            servers = new Hashtable();
            Browser.serverLocator.buildServerMenu(this);
            serversSearched = true;
        } else {
            // serversMenu is null only when "servers" is not among the menubar keys.
            if (serversMenu != null) {
                if (serversMenu.getItemCount() > 0)
                    serversMenu.setEnabled(true);
                else
                    serversMenu.setEnabled(false);
            }
        }
        // Only the first Shell parses the stored bookmarks; later shells rebuilt their bookmark
        // items from the cached table in createMenubar.
        if (!bookmarksLoaded) {
            bookmarks = new Hashtable();
            // The shared reader gets a handler bound to this shell before parsing.
            Browser.xmlReader.setContentHandler(new BookmarkHandler(this));
            try {
                // Grab the bookmarks from the settings and parse them.
                // The BookmarkHandler will create bookmark menu items as
                // it parses the list of bookmarks from the settings.
                String bookmarkxml = Browser.settings.getBookmarks();
                Browser.xmlReader.parse(new InputSource(new StringReader(
                        bookmarkxml)));
            } catch (SAXException se) {
                // Don't worry about bad XML on startup, just ignore the
                // bookmarks
                System.err.println("Shell SAXException");
                System.err.println(se.getMessage());
            } catch (java.io.IOException ioe) {
                System.err.println("Shell IOException");
                System.err.println(ioe);
            } catch (Exception e) {
            }
            // Set even when parsing failed, so bad stored XML is not parsed again and bookmarks
            // stays an empty table.
            bookmarksLoaded = true;
        }
    }

    /**
     * Configure the window from the viewport's GUI parameters.
     */
    public void checkViewportProperties() {
        // Configure my size
        if ((vpParams.width != 0) && (vpParams.height != 0)) {
            // Both width and height must be nonzero; a zero in either falls back to the Browser
            // defaults for both.
            theFrame.setSize(vpParams.width, vpParams.height);
        } else {
            theFrame.setSize(Browser.width, Browser.height);
        }

        // Configure my position
        if ((vpParams.left != 0) && (vpParams.top != 0)) {
            // Position follows the same rule, so left 0 with top 50 uses Browser.left and
            // Browser.top.
            theFrame.setLocation(vpParams.left, vpParams.top);
        } else {
            theFrame.setLocation(Browser.left, Browser.top);
        }

        // Configure my resizability (yes/no)
        theFrame.setResizable(vpParams.resizable);
    }

    /**
     * Called from the server locator to add menu items for available servers.
     *
     * @param name
     */
    public void addServerMenuItem(String name, String location) {
        // Duplicate names are ignored and the first location is kept.
        if (servers.containsKey(name)) {
            // We already have this server name, so its already
            // in the menu.
            return;
        }
        servers.put(name, location);
        JMenuItem jmi = new JMenuItem(name);
        // The action command is the server name, which ServerAction turns back into a location
        // through servers.
        jmi.setActionCommand(name);
        Action action = new ServerAction(name);
        jmi.addActionListener(action);
        // Keeps the item's text and enabled state in step with its action.
        action.addPropertyChangeListener(createActionChangeListener(jmi));
        serversMenu.add(jmi);
        if (serversMenu.getItemCount() > 0)
            serversMenu.setEnabled(true);
    }

    /**
     * Add a menu item for a new bookmark.
     */
    public void addBookmarkMenuItem(String name, String loc) {
        // put returns the previous location, so a menu item is made only for a new name; for an
        // existing name the table takes the new location and no item is added or changed.
        if (bookmarks.put(name, loc) == null) { // name doesn't already exist
            JMenuItem jmi = new JMenuItem(name);
            // The action command holds the location, which BookmarkAction renders when the item is
            // chosen.
            jmi.setActionCommand(loc);
            Action action = new BookmarkAction(loc);
            jmi.addActionListener(action);
            action
                    .addPropertyChangeListener(createActionChangeListener(jmi));
            bookmarksMenu.add(jmi);
        }
        // Saves on every call, including duplicate names and the calls createMenubar makes while
        // rebuilding the menu.
        saveBookmarks();
    }

    /**
     * Deletes a bookmark menu item. NOTE: this method currently removes ALL
     * menu items whose text is name.
     */
    public void delBookmarkMenuItem(String name) {
        bookmarks.remove(name);
        for (int i = 3; i < bookmarksMenu.getItemCount(); i++) {
            JMenuItem current = bookmarksMenu.getItem(i);
            if (current.getText() == name) {
                bookmarksMenu.remove(current);
            }
        }
        // Saves after the removal so the stored bookmarks follow the table.
        saveBookmarks();
    }

    public void setTooltip(Tooltip tooltip) {
        // The tooltip is attached to a page when its pilotLoading "end" event arrives, so one set
        // later is used from the next page on.
        this.tooltip = tooltip;
    }

    public Container getRendererPane() {
        // Returns the "RENDERER" card of mainPanel.
        return rendererPanel;
    }

    /**
     * Start a thread to keep the status bar up to date.
     */
    public void addNotify() {
        // Each call starts a new updater thread; removeNotify clears doStats, and the thread ends
        // after its current sleep of up to one second.
        super.addNotify();
        doStats = true;
        statusUpdater = new Thread(this, "Status Updater");
        // Runs just above minimum priority so the once-a-second check does not compete with the
        // event thread.
        statusUpdater.setPriority(Thread.MIN_PRIORITY + 1);
        statusUpdater.start();
    }

    /**
     * Get rid of the stats updater
     */
    public void removeNotify() {
        doStats = false;
        super.removeNotify();
    }

    /**
     * Thread to keep the status bar up to date.
     */
    public void run() {
        // Only ever sets the indicator busy; clearing it is left to propertyChange and StopAction.
        while (doStats) {
            if (busyState) {
                busyIndicator.setBusy(true);
            }
            try {
                // Interruptions are ignored; the loop ends only when doStats is false.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param s
     *            the content referred to by this string should be rendered in
     *            the renderer panel
     * @see AddressChangeListener
     */
    public void addressChange(String s) {
        // The bar is only rewritten when the address differs, so a change that came from the bar
        // itself leaves its text alone.
        if (!s.equals(addressbar.getAddress()))
            addressbar.setAddress(s);
        // Busy is shown at once, before StormBase sends any loading events.
        busyIndicator.setBusy(true);
        // Loads into this shell's viewport; the later "location" event sets the address bar to the
        // final location.
        stormbase.renderContent(s, null, viewportid);
    }

    /**
     * Called at load "begin" and on errors so View Source never mixes two pages; lastProgress is
     * reset so the next page's first chunk is accepted.
     */
    private void resetSource() {
        sourceBuffer = null;
        sourceEnc = null;
        lastProgress = 0;
    }

    /**
     * Property change listener
     *
     * @param evt
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // The source is cast to Viewport; title, location, begin and progress-source handling act
        // only when its id matches this shell's, while status text and loading flags react to any
        // viewport.
        Viewport vp = (Viewport) evt.getSource();
        boolean thisviewport = vp.getId().equals(viewportid);
        String propName = evt.getPropertyName();
        // A "hint" event changes nothing but still reaches the cursor update at the end.
        if (propName == "hint") {
        } else if (propName == "title") {
            if (thisviewport) {
                String title = (String) evt.getNewValue();
                // The title gets the suffix " - " plus Title, which AddBookmarkAction later
                // strips.
                theFrame.setTitle(title + " - " + resources.getString("Title"));
            }
        } else if (propName == "location") {
            // Needs both a matching id and the very same viewport object.
            if (thisviewport && vp == viewport) {
                String location = (String) evt.getNewValue();
                // A successful navigation switches back from any error card to the renderer.
                mainLayout.show(mainPanel, "RENDERER");
                addressbar.setAddress(location);
            }
        } else if (propName == "statusLine") {
            String status = (String) evt.getNewValue();
            // Only status lines starting with "http" are shown and an empty one clears the bar;
            // any other text is dropped.
            if (status.startsWith("http")) {
                statusbar.setStatusString(status);
            } else if (status.equals("")) {
                statusbar.setStatusString("");
            }
        } else if (propName == "contentLoadingProgress") {
            String lpstr = (String) evt.getNewValue();
            int progress = 0;
            try {
                // The value is read as three space-separated fields: for "x 2048 8192", p1 is 1
                // and p2 is 6, so progress is 2048 and total is 8192, and the first field is
                // ignored.
                int p1 = lpstr.indexOf(' ');
                int p2 = lpstr.indexOf(' ', p1 + 1);
                progress = Integer.parseInt(lpstr.substring(p1 + 1, p2));
                int total = Integer.parseInt(lpstr.substring(p2 + 1));
                statusbar.setStatusString(resources.getString("loading") + " "
                        + progress + " " + total);
            } catch (Exception e) {
                // On a parse failure progress stays 0 and the status text is unchanged.
                e.printStackTrace();
            }
            // A chunk is added only when the count has moved since the last accepted one.
            if (thisviewport && progress != lastProgress) {
                lastProgress = progress;
                // The old value carries the characters that arrived with this report.
                ProgressDetail progressDetail = (ProgressDetail) evt
                        .getOldValue();
                if (progressDetail != null) {
                    char[] chunk = new char[progressDetail.getNumCharacters()];
                    progressDetail.copyCharacters(chunk);
                    // Each chunk overwrites the encoding, so the last reported one is used for
                    // View Source.
                    sourceEnc = progressDetail.getEncoding();
                    if (sourceBuffer == null) {
                        sourceBuffer = chunk;
                    } else {
                        int bufferedLength = sourceBuffer.length;
                        int chunkLength = chunk.length;
                        // The buffer comes first, then the chunk: 100 buffered characters plus a
                        // 50-character chunk give a 150-character array.
                        char[] joined = new char[bufferedLength + chunkLength];
                        System.arraycopy(sourceBuffer, 0, joined, 0, bufferedLength);
                        System.arraycopy(chunk, 0, joined, bufferedLength, chunkLength);
                        sourceBuffer = joined;
                    }
                }
            }
        } else if (propName == "outstandingImages") {
            String imgnum = (String) evt.getNewValue();
            // A count of "0" means no images are still loading.
            if (imgnum.equals("0")) {
                imageDownloadFinished = true;
                statusbar.setStatusString(resources.getString("loadingimages")
                        + " " + resources.getString("done"));
            } else {
                imageDownloadFinished = false;
                statusbar.setStatusString(resources.getString("loadingimages")
                        + " " + imgnum + " "
                        + resources.getString("remaining"));
            }
        } else if (propName == "contentLoading") {
            String v = (String) evt.getNewValue();
            // An error marks all three stages finished so the cursor below returns to idle.
            if (v == "error") {
                busyState = false;
                contentLoadingFinished = true;
                contentRenderingFinished = true;
                imageDownloadFinished = true;
                // The old value carries the loader, which holds the failing location and its
                // exception.
                ContentLoader cl = (ContentLoader) evt.getOldValue();
                statusbar.setStatusString(resources.getString("loadingerror"));
                if (cl != null) {
                    addressbar.setAddress(cl.getLocation());
                    theFrame.setTitle(resources.getString("ErrorTitle") + " - "
                            + resources.getString("Title"));
                    IOException ioe = cl.getException();
                    resetSource();
                    // Unknown host, missing file and URL-not-found failures show the unknown-host
                    // card; any other failure, including a null exception, shows the generic card.
                    if ((ioe instanceof UnknownHostException)
                            || (ioe instanceof FileNotFoundException)
                            || (ioe instanceof URLNotFoundException)) {
                        mainLayout.show(mainPanel, Shell.UNKNOWN_HOST_ERROR);
                    } else {
                        mainLayout.show(mainPanel, Shell.UNKNOWN_ERROR);
                    }
                } else {
                    // Without a loader the address is cleared and the current card stays.
                    addressbar.setAddress("");
                }
            } else if (thisviewport && v == "begin") {
                // Begin clears the stored source only for this viewport, and only when the event
                // is not an error.
                resetSource();
            }
            // End and connect are checked separately from the error and begin cases and apply to
            // events from any viewport.
            if (v == "end") {
                contentLoadingFinished = true;
                busyState = false;
                statusbar.setStatusString(resources.getString("loading") + " "
                        + resources.getString("done"));
            } else if (v == "connect") {
                contentLoadingFinished = false;
                busyState = true;
                statusbar.setStatusString(resources.getString("loading"));
            }
        } else if (propName == "pilotLoading") {
            String v = (String) evt.getNewValue();
            // When the HTML pilot has finished loading, the tooltip listens for mouseover and
            // mouseout DOM events; other pilot types get no tooltip.
            if (v == "end") {
                if (tooltip != null) {
                    Pilot p = vp.getPilot();
                    if (p instanceof ThePilot) {
                        ThePilot hp = (ThePilot) p;
                        hp.addPersistentDOMEventListener("mouseover", tooltip,
                                true);
                        hp.addPersistentDOMEventListener("mouseout", tooltip,
                                true);
                    }
                }
            }
        } else if (propName == "contentRendering") {
            String v = (String) evt.getNewValue();
            // Rendering state is tracked only through the "connect" and "end" values.
            if ("end".equals(v)) {
                contentRenderingFinished = true;
            } else if ("connect".equals(v)) {
                contentRenderingFinished = false;
            }
        }

        // Set the gui cursor appropriately.
        if (contentLoadingFinished && contentRenderingFinished
                && imageDownloadFinished) {
            // Runs after every event, including ignored names, so the indicator and cursor always
            // reflect the three finished flags.
            busyIndicator.setBusy(false);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            busyIndicator.setBusy(true);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    // Save self's bookmarks in an XML readable format.
    private void saveBookmarks() {
        // Walk through the bookmarks table and get the bookmarks
        String bookmarkxml = "<?xml version=\"1.0\"?><NWBM>";
        Enumeration e = bookmarks.keys();
        while (e.hasMoreElements()) {
            String title = (String) e.nextElement();
            String loc = (String) bookmarks.get(title);
            bookmarkxml += ("<A HREF=\"" + escapeXml(loc) + "\">" + escapeXml(title) + "</A>");
        }
        bookmarkxml += "</NWBM>";

        // Store bookmarks to settings
        Browser.settings.storeBookmarks(bookmarkxml);
    }

    // Escape the characters that would break the bookmark XML.
    private static String escapeXml(String s) {
        // A null string is returned unchanged.
        if (s == null) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each character is escaped in a single pass, so "&" produced for one character is
            // never escaped again. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                // Single quotes are left as they are; saveBookmarks puts the location in a
                // double-quoted attribute, so only the double quote needs escaping there.
                sb.append("&quot;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Create the menubar for the app. By default this pulls the definition of
     * the menu from the associated resource file.
     */
    protected JMenuBar createMenubar() {
        JMenuBar mb = new JMenuBar();
        // The "menubar" resource lists menu keys separated by whitespace; a missing key gives an
        // empty bar through tokenize.
        String[] menuKeys = tokenize(getResourceString("menubar"));
        for (int i = 0; i < menuKeys.length; i++) {
            JMenu m = createMenu(menuKeys[i]);
            if (m != null) {
                if (menuKeys[i].equals("servers")) {
                    serversMenu = m;
                    // The servers menu starts disabled; addServerMenuItem enables it once it holds
                    // an item.
                    serversMenu.setEnabled(false);
                    if (serversSearched) {
                        // If servers has already been searched by another
                        // Shell instance, then the info is cached in the
                        // servers hashtable.
                        Hashtable stored = (Hashtable) servers.clone();
                        servers.clear();

                        String server;
                        Enumeration e = stored.keys();
                        while (e.hasMoreElements()) {
                            server = (String) e.nextElement();
                            addServerMenuItem(server, (String) stored
                                    .get(server));
                        }
                    } else if (!Browser.hasJndi) {
                        // Without JNDI the servers menu is left off the bar, though serversMenu
                        // still refers to it.
                        m = null; // servers is a noop
                    }
                } else if (menuKeys[i].equals("bookmarks")) {
                    bookmarksMenu = m;
                    if (bookmarksLoaded) {
                        // Cleared for the same reason as servers, since addBookmarkMenuItem only
                        // adds an item for a new name; each re-added bookmark also saves the table
                        // again.
                        Hashtable stored = (Hashtable) bookmarks.clone();
                        bookmarks.clear();

                        String bookmark;
                        Enumeration e = stored.keys();
                        while (e.hasMoreElements()) {
                            bookmark = (String) e.nextElement();
                            addBookmarkMenuItem(bookmark, (String) stored
                                    .get(bookmark));
                        }
                    }
                }
                if (m != null) {
                    mb.add(m);
                }
            }
        }
        return mb;
    }

    /**
     * Create a menu for the app. By default this pulls the definition of the
     * menu from the associated resource file.
     */
    protected JMenu createMenu(String key) {
        // The key's resource lists item keys, where "-" becomes a separator; the menu title comes
        // from key plus "Label", for example "fileLabel".
        String[] itemKeys = tokenize(getResourceString(key));
        JMenu menu = new JMenu(getResourceString(key + labelSuffix));
        for (int i = 0; i < itemKeys.length; i++) {
            if (itemKeys[i].equals("-")) {
                menu.addSeparator();
            } else {
                JMenuItem mi = createMenuItem(itemKeys[i]);
                menu.add(mi);
            }
        }
        return menu;
    }

    /**
     * This is the hook through which all menu items are created.
     */
    protected JMenuItem createMenuItem(String cmd) {
        // For the key "back" this reads "backLabel" for the text, "backImage" for an optional icon
        // and "backAction" for the action name, using "back" itself when that key is missing.
        JMenuItem mi = new JMenuItem(getResourceString(cmd + labelSuffix));
        URL url = getResource(cmd + imageSuffix);
        if (url != null) {
            mi.setHorizontalTextPosition(JButton.RIGHT);
            mi.setIcon(new ImageIcon(url));
        }
        String actionName = getResourceString(cmd + actionSuffix);
        if (actionName == null) {
            actionName = cmd;
        }
        mi.setActionCommand(actionName);
        Action a = getAction(actionName);
        // The item starts with the action's enabled state and follows its later changes; an item
        // with no action is disabled.
        if (a != null) {
            mi.addActionListener(a);
            a.addPropertyChangeListener(createActionChangeListener(mi));
            mi.setEnabled(a.isEnabled());
        } else {
            mi.setEnabled(false);
        }
        // Stored under the resource key, not under the action name.
        menuItems.put(cmd, mi);
        return mi;
    }

    /**
     * Fetch a menu item that was created during menubar construction. This is a
     * convenience method for manipulating a menu item after it has been
     * constructed.
     */
    protected JMenuItem getMenuItem(String cmd) {
        return (JMenuItem) menuItems.get(cmd);
    }

    /**
     * Fetch the action associated with the given command string
     */
    protected Action getAction(String cmd) {
        return (Action) commands.get(cmd);
    }

    /**
     * Fetch a resource string for the given key. The resource string is a
     * fragment that represents some part of the UI, although this can be
     * manipulated by some types of look-and-feels. Since the character string
     * comes from the current ResourceBundle it is already localized.
     */
    protected String getResourceString(String txt) {
        String txt2 = null;
        try {
            // A missing key returns null instead of throwing; callers treat null as not
            // configured.
            txt2 = Shell.resources.getString(txt);
        } catch (MissingResourceException e) {
        }
        return txt2;
    }

    /**
     * Fetch a user interface element resource.
     *
     * @param key
     *            indicates the specific resource
     * @return the corresponding URL, or null if no resource name is
     *         configured for the key.
     */
    protected java.net.URL getResource(String key) {
        String name = getResourceString(key);
        if (name != null) {
            // The name is resolved relative to this class's package unless it starts with "/", and
            // the result is null when no such resource exists.
            return this.getClass().getResource(name);
        }
        return null;
    }

    /**
     * Create the toolbar.
     */
    private JToolBar createToolbar() {
        toolbar = new JToolBar();
        // A "-" key becomes a 5-pixel gap, and the trailing glue takes the spare width so the
        // buttons sit to the left.
        toolbar.setFloatable(false);
        String[] toolKeys = tokenize(getResourceString("toolbar"));
        for (int i = 0; i < toolKeys.length; i++) {
            if (toolKeys[i].equals("-")) {
                toolbar.add(Box.createHorizontalStrut(5));
            } else {
                toolbar.add(createTool(toolKeys[i]));
            }
        }
        toolbar.add(Box.createHorizontalGlue());
        return toolbar;
    }

    /**
     * Hook through which every toolbar item is created.
     */
    protected Component createTool(String key) {
        return createToolbarButton(key);
    }

    /**
     * Create a button to go inside of the toolbar. By default this will load an
     * image resource. The image filename is relative to the classpath
     * (including the '.' directory if its a part of the classpath), and may
     * either be in a JAR file or a separate file.
     *
     * @param key
     *            The key in the resource file to serve as the basis of lookups.
     */
    protected JButton createToolbarButton(String key) {
        URL url = getResource(key + imageSuffix);
        JButton b = null;
        try {
            // The fixed 0.5 vertical alignment lines up buttons of different heights in the
            // toolbar's box layout.
            b = new JButton(new ImageIcon(url)) {
                public float getAlignmentY() {
                    return 0.5f;
                }
            };

            // Clicking a button does not take keyboard focus, so focus stays where it was, such as
            // in the address bar.
            b.setRequestFocusEnabled(false);
            b.setMargin(new Insets(1, 1, 1, 1));
        } catch (Exception e) {
            // Couldn't find the icon.
            System.err
                    .println("exeception caught in Shell.createToolbarButton. key="
                    + key);

        }
        // The action is found the same way as for menu items; the tooltip text is optional.
        String actionName = getResourceString(key + actionSuffix);
        if (actionName == null) {
            actionName = key;
        }
        Action a = getAction(actionName);
        if (a != null) {
            b.setActionCommand(actionName);
            b.addActionListener(a);
        } else {
            b.setEnabled(false);
        }
        // Get tip (if there is any)
        String tip = getResourceString(key + tipSuffix);
        if (tip != null) {
            b.setToolTipText(tip);
        }
        return b;
    }

    /**
     * Take the given string and chop it up into a series of strings on
     * whitespace boundries. This is useful for trying to get an array of
     * strings out of the resource file.
     */
    protected String[] tokenize(String input) {
        // A null input, as from a missing resource, yields an empty array; "file - help" yields
        // three tokens.
        if (input == null) {
            input = "";
        }
        Vector v = new Vector();
        StringTokenizer t = new StringTokenizer(input);
        String cmd[];

        while (t.hasMoreTokens()) {
            v.addElement(t.nextToken());
        }
        cmd = new String[v.size()];
        for (int i = 0; i < cmd.length; i++) {
            cmd[i] = (String) v.elementAt(i);
        }

        return cmd;
    }

    /**
     * Create a configured property change listener for Actions.
     */
    protected PropertyChangeListener createActionChangeListener(JMenuItem b) {
        // Returns a listener that copies an action's name and enabled changes onto the given menu
        // item.
        return new ActionChangedListener(b);
    }

    private class ActionChangedListener implements PropertyChangeListener {
        JMenuItem menuItem;

        ActionChangedListener(JMenuItem mi) {
            super();
            this.menuItem = mi;
        }

        public void propertyChange(java.beans.PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            // Only the name and "enabled" properties are copied; other action property changes are
            // ignored.
            if (e.getPropertyName().equals(Action.NAME)) {
                String text = (String) e.getNewValue();
                menuItem.setText(text);
            } else if (propertyName.equals("enabled")) {
                Boolean enabledState = (Boolean) e.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            }
        }
    }

    // Menu Actions
    class OpenAction extends NewAction {
        /**
         * Extends NewAction only to use its name constructor; actionPerformed is replaced, so Open
         * loads into this viewport instead of a new one.
         */
        OpenAction() {
            super(openAction);
        }

        public void actionPerformed(ActionEvent e) {
            if (fileDialog == null) {
                fileDialog = new JFileChooser();
            }
            // Nothing happens unless the user approves, and an unreadable file is skipped without
            // a message.
            if (fileDialog.showOpenDialog(theFrame) == JFileChooser.APPROVE_OPTION) {
                try {
                    File f = fileDialog.getSelectedFile();
                    if (f != null) {
                        if (f.canRead()) {
                            String filename = f.getCanonicalPath();
                            filename = "file:///" + filename;
                            stormbase.renderContent(filename, null,
                                    viewportid);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure is printed and the action ends.
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }

    class NewAction extends AbstractAction {
        NewAction() {
            super(newAction);
        }

        NewAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // Renders the current address into a viewport id made of this id and the counter, so
            // "main" with the counter at 2 gives "main2"; the counter is static and shared by all
            // shells.
            stormbase.renderContent(addressbar.getAddress(), null,
                    viewportid + String.valueOf(newviewguid));
            newviewguid++;
        }
    }

    class ViewSourceAction extends AbstractAction {
        ViewSourceAction() {
            super(viewSourceAction);
        }

        ViewSourceAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // The stored page source is written to "tmpibsrc" in the working directory and then
            // opened with the command "editor".
            String fn = "tmpibsrc";
            File f = new File(fn);
            OutputStreamWriter fw = null;
            try {
                // Uses the page's reported encoding when one was recorded, otherwise the platform
                // default through FileWriter.
                if (sourceEnc == null) {
                    fw = new FileWriter(f);
                } else {
                    FileOutputStream fos = new FileOutputStream(f);
                    fw = new OutputStreamWriter(fos, sourceEnc);
                }
                fw.write(sourceBuffer, 0, sourceBuffer.length);
                fw.flush();
                fw.close();
            } catch (UnsupportedEncodingException ue) {
                System.out.println("Unsupported encoding: " + sourceEnc
                        + ". Saving with default encoding.");
            } catch (Exception ex1) {
                System.out.println("Could not save file...");
            } finally {
                try {
                    if (fw != null) {
                        // A second close after the one in the try has no effect on a stream that
                        // is already closed.
                        fw.close();
                    }
                } catch (IOException ioe) {
                }
            }
            try {
                // The command string is split on whitespace into "editor" and the file name; it
                // runs even when writing failed.
                Runtime.getRuntime().exec("editor " + fn);
            } catch (IOException ieo) {
                System.out.println("Could not start editor...");
            }
        }
    }

    class ExitAction extends AbstractAction {
        ExitAction() {
            super(exitAction);
        }

        public void actionPerformed(ActionEvent e) {
            // Hides and disposes only this frame; it does not end the process itself.
            theFrame.setVisible(false);
            theFrame.dispose();
        }
    }

    class BackAction extends AbstractAction {
        BackAction() {
            super(backAction);
        }

        public void actionPerformed(ActionEvent e) {
            // History is kept per viewport id, so Back, Forward and Refresh act on this window
            // only.
            stormbase.getHistoryManager().goBack(viewportid);
        }
    }

    class ForwardAction extends AbstractAction {
        ForwardAction() {
            super(forwardAction);
        }

        public void actionPerformed(ActionEvent e) {
            stormbase.getHistoryManager().goForward(viewportid);
        }
    }

    class StopAction extends AbstractAction {
        StopAction() {
            super(stopAction);
        }

        public void actionPerformed(ActionEvent e) {
            stormbase.stopLoading(viewportid);
            // The indicator is cleared at once but the finished flags and busyState are left as
            // they are, so run or the next event can set it busy again.
            busyIndicator.setBusy(false);
        }
    }

    class RefreshAction extends AbstractAction {
        RefreshAction() {
            super(refreshAction);
        }

        public void actionPerformed(ActionEvent e) {
            stormbase.getHistoryManager().reload(viewportid);
        }
    }

    class AddBookmarkAction extends AbstractAction {
        AddBookmarkAction() {
            super(addBookmarkAction);
        }

        public void actionPerformed(ActionEvent e) {
            String fluff = " - " + resources.getString("Title");
            String title = theFrame.getTitle();
            // The " - " + Title suffix added in propertyChange is cut off, so "Home - Web Browser"
            // becomes "Home". Before the window's first page title it shows the plain Title, which
            // is kept as the name.
            if (title.endsWith(fluff)) {
                title = title.substring(0, title.length() - fluff.length());
            }
            // The location is the address bar's current text, which may differ from the loaded
            // page if the user has edited it.
            addBookmarkMenuItem(title, addressbar.getAddress());
        }
    }

    class DelBookmarkAction extends AbstractAction {
        DelBookmarkAction() {
            super(delBookmarkAction);
        }

        public void actionPerformed(ActionEvent e) {
            // The dialog receives the shared bookmarks table; its removal list is read once show
            // returns.
            ManageBookmarksDialog mbd = new ManageBookmarksDialog(theFrame,
                    bookmarks);
            mbd.show();
            if (mbd.getButtonPressed() == 0) {
                // Each name goes through delBookmarkMenuItem, which saves the bookmarks after
                // every removal.
                Enumeration e2 = mbd.getRemoveList();
                while (e2.hasMoreElements()) {
                    String bookmark = (String) e2.nextElement();
                    delBookmarkMenuItem(bookmark);
                }
            }
        }
    }

    class BookmarkAction extends AbstractAction {
        BookmarkAction(String url) {
            // The location doubles as the action name; actionPerformed uses the item's action
            // command, which addBookmarkMenuItem sets to the same location.
            super(url);
        }

        public void actionPerformed(ActionEvent e) {
            stormbase.renderContent(e.getActionCommand(), null,
                    viewportid);
        }
    }

    class ServerAction extends AbstractAction {
        ServerAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // The clicked name, carried as the action command, is looked up in the shared servers
            // table to get the location to render.
            stormbase.renderContent((String) servers.get(e.getActionCommand()),
                    null, viewportid);
        }
    }

    class AboutAction extends AbstractAction {
        AboutAction() {
            super(aboutAction);
        }

        public void actionPerformed(ActionEvent e) {
            AboutBox about = new AboutBox(theFrame);
            Dimension msize = about.getPreferredSize();
            Dimension size = theFrame.getSize();
            Point loc = theFrame.getLocation();
            // Centres the box on the frame: a frame at (100, 50) sized 800x600 with a 300x200 box
            // gives x 350 and y 250.
            int x = loc.x + ((size.width - msize.width) / 2);
            int y = loc.y + ((size.height - msize.height) / 2);
            about.setLocation(x, y);
            // Made modal before show, so show blocks until the box is closed.
            about.setModal(true);
            about.show();
        }
    }

}
