/*
 * Dispatches menu choices to browser actions. Each instance adds itself as listener to one menu
 * item when constructed, and on a click switches on its fixed id. The call then goes to the owning
 * window, to its WindowManager's Dialogs, or to the storm engine's history and loading calls for
 * the window's viewport. Popup instances also hold a MouseManager and read its popup link at the
 * time of the click. Instances made without one see a null link.
 */
package ice.ri.swing;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;

/**
 * Binds a menu item to one of the browser's actions, named by its number. The link actions
 * (200 and up) act on the link of the MouseManager's popup.
 */
final class ActionHelper implements ActionListener {
    /**
     * Ids only need to be distinct; numbers with no case below do nothing when fired.
     */
    static final int BACK = 1;
    static final int FORWARD = 2;
    static final int RELOAD = 3;
    static final int STOP = 4;
    static final int PRINT = 5;
    static final int HOME = 6;
    static final int NEW_WINDOW = 7;
    static final int OPEN_FILE = 8;
    static final int CLOSE = 9;
    static final int EXIT = 10;
    static final int FONTS = 11;
    static final int LOOK_AND_FEEL = 12;
    static final int SAVE = 13;
    static final int ENCODING = 14;
    static final int CACHE = 15;
    static final int SOURCE = 16;
    static final int COOKIES = 17;
    static final int PROXY = 18;
    static final int EMULATION = 19;
    static final int ABOUT = 20;
    static final int MANAGE_BOOKMARKS = 21;
    static final int ADD_BOOKMARK = 23;
    static final int DOM = 31;
    static final int COPY = 34;
    static final int PASTE = 35;
    static final int PAGE_SETUP = 36;
    /**
     * From here on the actions use the link taken from MouseManager.popup_link rather than the
     * page shown.
     */
    static final int OPEN_LINK = 200;
    static final int SAVE_LINK = 201;
    static final int BOOKMARK_LINK = 202;
    static final int COPY_LINK = 203;
    static final int OPEN_LINK_IN_NEW_WINDOW = 204;

    private final int id;
    private final BrowserWindow window;
    private final MouseManager mouseManager;

    /**
     * No MouseManager is kept, so link is null in actionPerformed for items bound this way.
     */
    ActionHelper(int id, JMenuItem item, BrowserWindow window) {
        this(id, item, window, null);
    }

    private ActionHelper(int id, JMenuItem item, BrowserWindow window, MouseManager mouseManager) {
        this.id = id;
        this.window = window;
        this.mouseManager = mouseManager;
        // The item's listener list holds the helper, so callers may drop the returned object.
        item.addActionListener(this);
    }

    /**
     * Binds an item of the link popup; the link is read from the manager when the item is chosen.
     */
    static ActionHelper forPopup(int id, MouseManager mouseManager, JMenuItem item) {
        // The window comes from the manager, so the action works on the window that owns the
        // popup.
        return new ActionHelper(id, item, mouseManager.browserWindow, mouseManager);
    }

    public void actionPerformed(ActionEvent e) {
        WindowManager wm = window.windowManager;
        Dialogs dialogs = wm.dialogs;
        String viewportId = window.mainview.getId();
        // Read on every click, so the link is the one from the most recent popup, not from when
        // the item was bound.
        String link = mouseManager != null ? mouseManager.popup_link : null;
        JEditorPane pane = window.getEditorPane();

        switch (id) {
        case BACK: wm.storm.getHistoryManager().goBack(viewportId); break;
        case FORWARD: wm.storm.getHistoryManager().goForward(viewportId); break;
        case RELOAD: wm.storm.getHistoryManager().reload(viewportId); break;
        case STOP: wm.storm.stopLoading(viewportId); break;
        case PRINT: window.print(); break;
        case PAGE_SETUP: window.pageSetup(); break;
        case HOME:
            String home = wm.getProperties().getString("home.location", "");
            // A blank or whitespace-only home address does nothing; otherwise the trimmed text is
            // loaded, so "  a  " goes to "a".
            if (home.trim().length() > 0)
                window.gotoLocation(home.trim());
            break;
        // The home property is passed as stored, which is the empty string when it is unset.
        case NEW_WINDOW: wm.newWindow(wm.getProperties().getString("home.location", "")); break;
        case OPEN_FILE: dialogs.showOpenFile(window); break;
        case CLOSE: wm.closeWindow(window); break;
        // Ends the JVM at once; windows are not closed through the WindowManager first.
        case EXIT: System.exit(0); break;
        case FONTS: dialogs.showFonts(window); break;
        case LOOK_AND_FEEL: dialogs.showLookAndFeel(window); break;
        case SAVE: dialogs.showSaveAs(window); break;
        case ENCODING: dialogs.showEncoding(window); break;
        case CACHE: dialogs.showCache(window); break;
        case SOURCE: window.showSource(); break;
        case COOKIES: dialogs.showCookies(window); break;
        case PROXY: dialogs.showProxy(window); break;
        case EMULATION: dialogs.showEmulation(window); break;
        case ABOUT: dialogs.showAbout(window); break;
        case MANAGE_BOOKMARKS: dialogs.showBookmarkManager(window); break;
        case ADD_BOOKMARK:
            // Needs a loaded page; getPageTitle falls back to the address when no title event has
            // arrived.
            if (window.getPageLocation() != null)
                window.addBookmark(window.getPageTitle(), window.getPageLocation());
            break;
        case DOM: window.showDOM(); break;
        case COPY:
            if (pane != null)
                pane.copy();
            break;
        case PASTE:
            // Focus first, then select all, so the paste replaces the whole address text instead
            // of inserting at the caret.
            window.locationField.requestFocusInWindow();
            window.locationField.selectAll();
            window.locationField.paste();
            break;
        case OPEN_LINK: window.gotoLocation(link); break;
        case SAVE_LINK: dialogs.showSaveURL(window, link); break;
        // The link serves as both the bookmark's title and its address.
        case BOOKMARK_LINK: window.addBookmark(link, link); break;
        case COPY_LINK:
            StringSelection s = new StringSelection(link);
            // The StringSelection is passed as its own ClipboardOwner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
            break;
        case OPEN_LINK_IN_NEW_WINDOW: wm.newWindow(link); break;
        }
    }
}
