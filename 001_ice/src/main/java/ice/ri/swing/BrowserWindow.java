/*
 * A browser frame around one storm viewport. The constructor creates the viewport under the given
 * id, builds the address field, menus and status bar, and then registers for the engine's property
 * events for that id. Those events update the title, address field and status bar. They also
 * capture page source: characters from "contentLoadingProgress" go into the loading buffer, which
 * is renewed on "begin" and becomes the source when rendering connects. Once an HTML pilot has
 * loaded, the window receives the page's "contextmenu" DOM events. handleEvent finds the link
 * under the pointer and passes it to the MouseManager. Menu items reach this class's package
 * methods through ActionHelper.
 */
package ice.ri.swing;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.ProgressDetail;
import ice.pilots.html4.ThePilot;
import ice.ri.common.print.PrintUtilities;
import ice.ri.common.print.swing.PageSetupDialog;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * One browser window: menus, the address field, the page of its viewport and a status bar. It
 * listens to its viewport's events and hands the page's context menu events to its MouseManager.
 */
public class BrowserWindow extends JFrame implements PropertyChangeListener, EventListener {
    /**
     * Package-private so ActionHelper can read windowManager, mainview and locationField directly.
     */
    Resources res;
    JPanel browserContainer;
    StatusBar statusBar;
    Viewport mainview;
    WindowManager windowManager;
    MouseManager mouseManager;
    JTextField locationField;
    JMenu bookmarksMenu;

    private PropertiesManager properties;
    /**
     * Null until setEncoding is called; getEncoding then falls back to the "document.encoding"
     * property.
     */
    private String encoding;
    /**
     * source backs Show Source; loading collects the characters of the load in progress, and
     * propertyChange swaps the two.
     */
    private StringBuffer source = new StringBuffer(), loading = new StringBuffer();
    /**
     * Null until the engine sends a "title" event.
     */
    private String title;
    /**
     * Kept across Page Setup and Print so both use the same format.
     */
    private StormPageFormat pageFormat = new StormPageFormat();

    public BrowserWindow(WindowManager windowManager, String viewportId) {
        this.windowManager = windowManager;
        this.properties = windowManager.getProperties();
        this.res = properties.res;
        setTitle(res.str("application.title"));
        // The close button does nothing by itself; File > Close closes through
        // WindowManager.closeWindow.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        mainview = windowManager.storm.createViewport(viewportId);
        // encoding is still null here, so the property default is applied.
        mainview.setDefaultEncoding(getEncoding());
        browserContainer = new JPanel(new BorderLayout());
        browserContainer.add(mainview.getComponent(), BorderLayout.CENTER);
        statusBar = new StatusBar();

        locationField = new JTextField();
        locationField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Net.checkURL gives null for text it rejects; then an error is shown and
                    // nothing loads, otherwise the URL's external form is loaded.
                    URL u = Net.checkURL(locationField.getText(), res);
                    if (u != null)
                        gotoLocation(u.toExternalForm());
                    else
                        res.displayError("location.malformed", locationField.getText());
                }
            });
        JPanel locationPanel = new JPanel(new BorderLayout(5, 0));
        locationPanel.add(new JLabel(" " + res.str("location.label")), BorderLayout.WEST);
        locationPanel.add(locationField, BorderLayout.CENTER);

        getContentPane().add(locationPanel, BorderLayout.NORTH);
        getContentPane().add(browserContainer, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        // Menus need res and properties, which are set above; resetBookmarks needs the properties
        // field.
        setJMenuBar(createMenuBar());

        // Created before the engine listener is added, so no event finds mouseManager null.
        mouseManager = new MouseManager(this);
        windowManager.storm.addPropertyChangeListener(this, viewportId);
        setSize(800, 600);
        setLocationByPlatform(true);
    }

    /**
     * Each item gets its own ActionHelper with the given id.
     */
    private JMenuItem item(JMenu menu, String key, int id) {
        JMenuItem item = new JMenuItem(res.str(key));
        menu.add(item);
        new ActionHelper(id, item, this);
        return item;
    }

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();

        JMenu file = new JMenu(res.str("menu.file"));
        item(file, "menu.file.newwindow", ActionHelper.NEW_WINDOW);
        item(file, "menu.file.open", ActionHelper.OPEN_FILE);
        item(file, "long.save", ActionHelper.SAVE);
        item(file, "menu.file.pagesetup", ActionHelper.PAGE_SETUP);
        item(file, "long.printpilot", ActionHelper.PRINT);
        file.addSeparator();
        item(file, "menu.file.close", ActionHelper.CLOSE);
        item(file, "menu.file.exit", ActionHelper.EXIT);
        bar.add(file);

        JMenu edit = new JMenu(res.str("menu.edit"));
        item(edit, "long.copy", ActionHelper.COPY);
        item(edit, "long.paste", ActionHelper.PASTE);
        bar.add(edit);

        JMenu view = new JMenu(res.str("menu.view"));
        item(view, "long.reload", ActionHelper.RELOAD);
        item(view, "menu.view.stop", ActionHelper.STOP);
        view.addSeparator();
        item(view, "long.source", ActionHelper.SOURCE);
        item(view, "long.dom", ActionHelper.DOM);
        bar.add(view);

        JMenu go = new JMenu(res.str("menu.go"));
        item(go, "long.back", ActionHelper.BACK);
        item(go, "long.forward", ActionHelper.FORWARD);
        item(go, "menu.go.home", ActionHelper.HOME);
        bar.add(go);

        bookmarksMenu = new JMenu(res.str("menu.bookmarks"));
        resetBookmarks();
        bar.add(bookmarksMenu);

        JMenu options = new JMenu(res.str("menu.options"));
        item(options, "menu.options.fonts", ActionHelper.FONTS);
        item(options, "menu.options.encoding", ActionHelper.ENCODING);
        item(options, "menu.options.lookandfeel", ActionHelper.LOOK_AND_FEEL);
        item(options, "menu.options.emulation", ActionHelper.EMULATION);
        options.addSeparator();
        item(options, "menu.options.cache", ActionHelper.CACHE);
        item(options, "menu.options.cookies", ActionHelper.COOKIES);
        item(options, "menu.options.proxy", ActionHelper.PROXY);
        bar.add(options);

        JMenu help = new JMenu(res.str("menu.help"));
        item(help, "menu.help.about", ActionHelper.ABOUT);
        bar.add(help);
        return bar;
    }

    /**
     * Fills the bookmarks menu: Add, Manage, then one item for each stored bookmark.
     */
    void resetBookmarks() {
        // Clears and rebuilds the menu, so calling it again after bookmarks change does not
        // duplicate items.
        bookmarksMenu.removeAll();
        item(bookmarksMenu, "menu.bookmark.add", ActionHelper.ADD_BOOKMARK);
        item(bookmarksMenu, "menu.bookmark.manage", ActionHelper.MANAGE_BOOKMARKS);
        Vector<Bookmark> v = properties.bookmarks();
        // A separator is added only when at least one bookmark follows.
        if (!v.isEmpty())
            bookmarksMenu.addSeparator();
        for (int i = 0; i < v.size(); i++) {
            // final so the listener can capture it; b.url is read when the item is clicked.
            final Bookmark b = v.elementAt(i);
            // Same title-else-address rule as Bookmark.toString.
            JMenuItem item = new JMenuItem(b.title.length() > 0 ? b.title : b.url);
            item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        gotoLocation(b.url);
                    }
                });
            bookmarksMenu.add(item);
        }
    }

    /**
     * Shows the address in the address field and loads it.
     */
    public void gotoLocation(String location) {
        // The address field changes before loading starts; a later "location" event may overwrite
        // it.
        locationField.setText(location);
        // A null content type leaves the type to the engine.
        windowManager.storm.renderContent(location, null, mainview.getId());
    }

    /**
     * The address of the page shown, or null.
     */
    String getPageLocation() {
        return mainview.getLocation();
    }

    /**
     * The title of the page shown, else its address.
     */
    String getPageTitle() {
        return title != null ? title : getPageLocation();
    }

    /**
     * The HTML page's editor pane, or null when the page is of another kind.
     */
    JEditorPane getEditorPane() {
        Pilot p = mainview.getPilot();
        // Only ThePilot provides an editor pane.
        return (p instanceof ThePilot) ? ((ThePilot) p).getEditorPane() : null;
    }

    /**
     * The character encoding the page is read with.
     */
    public String getEncoding() {
        // Falls back to "UTF-8" when the property is unset too.
        return encoding != null ? encoding : properties.getString("document.encoding", "UTF-8");
    }

    /**
     * Reads the page again with the given encoding.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
        // The viewport keeps this as the default for later pages, and the current page is reloaded
        // with a forced charset. For example, "ISO-8859-1" gives "text/html; charset=ISO-8859-1".
        // With no page loaded, nothing is reloaded.
        mainview.setDefaultEncoding(encoding);
        if (getPageLocation() != null)
            windowManager.storm.renderContent(getPageLocation(), "text/html; charset=" + encoding,
                                              mainview.getId());
    }

    public boolean isSelectionActive() {
        JEditorPane pane = getEditorPane();
        // False for non-HTML pages and for an empty selection, where start equals end.
        return pane != null && pane.getSelectionStart() != pane.getSelectionEnd();
    }

    /**
     * Shows the page in the user's fonts: the proportional one for text, the fixed one for
     * preformatted text and code.
     */
    void updateUserFonts() {
        JEditorPane pane = getEditorPane();
        if (pane != null) {
            // Lets the pane's font below act as the document's default text font.
            pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            pane.setFont(properties.getFont("document.proportionalfont"));
            // Adds a rule to the current document's style sheet. For a 12 pt fixed font of family
            // F, the rule is "pre, tt, code, kbd, samp { font-family: F; font-size: 12pt }". It is
            // re-run after each render so each new document gets the rule.
            if (pane.getDocument() instanceof HTMLDocument) {
                Font f = properties.getFont("document.fixedfont");
                ((HTMLDocument) pane.getDocument()).getStyleSheet().addRule(
                    "pre, tt, code, kbd, samp { font-family: " + f.getFamily() + "; font-size: "
                    + f.getSize() + "pt }");
            }
        }
    }

    void addBookmark(String title, String location) {
        URL u = Net.checkURL(location, res);
        // A location that checkURL rejects adds no bookmark.
        if (u == null)
            return;
        // Appended, saved, then the WindowManager rebuilds bookmark menus.
        properties.bookmarks().addElement(new Bookmark(title, u));
        properties.saveBookmarks();
        windowManager.resetBookmarks();
    }

    /**
     * Shows the source of the page, as it was loaded.
     */
    void showSource() {
        // Shows what propertyChange captured from the last load; this is empty if no progress
        // characters arrived.
        JTextArea text = new JTextArea(source.toString());
        text.setEditable(false);
        text.setFont(properties.getFont("document.fixedfont"));
        showInFrame(res.str("source.title", getPageLocation()), new JScrollPane(text));
    }

    /**
     * Shows the element tree of the HTML page.
     */
    void showDOM() {
        Pilot p = mainview.getPilot();
        // Non-HTML pages show no tree.
        if (!(p instanceof ThePilot))
            return;
        DDocument doc = ((ThePilot) p).getDDocument();
        // The root is labelled with the page address; its children are the document's top-level
        // nodes.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(getPageLocation());
        for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling())
            root.add(treeNode(n));
        JTree tree = new JTree(root);
        // Expanding a row adds rows below it, and getRowCount is read again on each pass, so the
        // loop expands the whole tree.
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        showInFrame(res.str("dom.title", getPageLocation()), new JScrollPane(tree));
    }

    private static DefaultMutableTreeNode treeNode(Node n) {
        String label = n.getNodeName();
        // Text nodes show their trimmed value in quotes; whitespace-only text children are skipped
        // below.
        if (n.getNodeType() == Node.TEXT_NODE)
            label = "\"" + n.getNodeValue().trim() + "\"";
        DefaultMutableTreeNode t = new DefaultMutableTreeNode(label);
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() != Node.TEXT_NODE || c.getNodeValue().trim().length() > 0)
                t.add(treeNode(c));
        }
        return t;
    }

    private void showInFrame(String frameTitle, java.awt.Component c) {
        // A separate frame; its default close operation only hides it.
        JFrame f = new JFrame(frameTitle);
        f.getContentPane().add(c);
        f.setSize(600, 450);
        f.setLocationRelativeTo(this);
        f.setVisible(true);
    }

    /**
     * Edits the page format in the Page Setup dialog; OK keeps the edited one for printing.
     */
    void pageSetup() {
        // Whatever showDialog returns becomes the format used by later prints.
        pageFormat = new PageSetupDialog(this, mainview, pageFormat).showDialog();
    }

    /**
     * Prints the page with the page format, its title, URL and date decorations brought up to date.
     */
    void print() {
        // With no pilot there is nothing to print.
        if (mainview.getPilot() == null)
            return;
        // Title, URL and date decorations are refreshed before every print, not only in Page
        // Setup.
        PageSetupDialog.refreshPageDecoration(mainview, pageFormat);
        try {
            PrintUtilities.print(mainview, pageFormat);
        } catch (java.awt.print.PrinterException e) {
            // The printer's message is shown in the error dialog.
            res.displayError("print.error", e.getMessage());
        } catch (java.io.IOException e) {
            // I/O failures are reported the same way as printer failures.
            res.displayError("print.error", e.getMessage());
        }
    }

    // engine events

    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        Object v = evt.getNewValue();
        if (name.equals("title")) {
            title = (String) v;
            // For a page titled T, the frame reads "T - " followed by the application title.
            setTitle(title + " - " + res.str("application.title"));
        } else if (name.equals("location")) {
            locationField.setText((String) v);
        } else if (name.equals("statusLine")) {
            statusBar.setStatusText((String) v);
        } else if (name.equals("contentLoadingProgress")) {
            // For this event the ProgressDetail is carried in the old value.
            Object d = evt.getOldValue();
            if (d instanceof ProgressDetail) {
                char[] c = new char[((ProgressDetail) d).getNumCharacters()];
                ((ProgressDetail) d).copyCharacters(c);
                // Each chunk is appended in arrival order to the load in progress.
                loading.append(c);
            }
        } else if (name.equals("contentLoading")) {
            if ("connect".equals(v)) {
                statusBar.setStatusText(res.str("status.connecting"));
            } else if ("begin".equals(v)) {
                // A fresh buffer per load, so the source of the page shown stays intact while a
                // new one loads.
                loading = new StringBuffer();
                statusBar.setStatusText(res.str("status.loading"));
            } else if ("end".equals(v)) {
                statusBar.setStatusText(res.str("status.done"));
            } else if ("error".equals(v)) {
                // On error the old value is the ContentLoader. The address field goes back to its
                // location, and the reason is empty when there is no exception.
                ContentLoader cl = (ContentLoader) evt.getOldValue();
                if (cl != null)
                    locationField.setText(cl.getLocation());
                String why = (cl != null && cl.getException() != null)
                             ? cl.getException().toString() : "";
                statusBar.setStatusText(res.str("status.error", why));
            }
        } else if (name.equals("contentRendering") && "connect".equals(v)) {
            // The buffer itself is shared, not copied, so characters that arrive later still reach
            // source until the next "begin".
            source = loading;
        } else if (name.equals("contentRendering") && "end".equals(v)) {
            // Fonts are applied again once rendering ends, so they are applied to the new
            // document.
            updateUserFonts();
        } else if (name.equals("pilotLoading") && "end".equals(v)) {
            Pilot p = mainview.getPilot();
            if (p instanceof ThePilot) {
                ((ThePilot) p).addPersistentDOMEventListener("contextmenu", this, true);
                updateUserFonts();
            }
        }
    }

    /**
     * A context menu event of the page: the link popup on a link, the page popup elsewhere.
     */
    public void handleEvent(Event evt) {
        // Only context menu mouse events are handled; others are ignored.
        if (!"contextmenu".equals(evt.getType()) || !(evt instanceof MouseEvent))
            return;
        HTMLAnchorElement anchor = null;
        Object target = evt.getTarget();
        // Walks from the target up through its parents and stops at the first anchor with a
        // non-empty href. A right-click on a span inside a linked element finds that element,
        // while an anchor with empty href is passed over.
        for (Node n = (target instanceof Node) ? (Node) target : null; n != null && anchor == null;
             n = n.getParentNode()) {
            if (n instanceof HTMLAnchorElement && ((HTMLAnchorElement) n).getHref().length() > 0)
                anchor = (HTMLAnchorElement) n;
        }
        // A null anchor means the pointer was not on a link.
        mouseManager.onContextMenu(mainview.getComponent(), (MouseEvent) evt, anchor);
    }
}
