/*
 * Builds the right-click menus for one browser window: a page menu and a link menu, both created
 * once in the constructor. onContextMenu chooses between them by whether an anchor was hit. Before
 * showing either menu, it refreshes the copy items from the current selection and records the
 * link's href and target in the popup_ fields. The link menu's actions are given this manager
 * through ActionHelper.forPopup, so the fields set just before a menu opens are what those actions
 * can reach. updateUI must be called after a look-and-feel change, because hidden popups are
 * outside the window's component tree.
 */
package ice.ri.swing;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.html.HTMLAnchorElement;

final class MouseManager {
    BrowserWindow browserWindow;
    Resources res;

    private JPopupMenu linkPopup;
    private JPopupMenu normalPopup;
    /**
     * Holds the copy items whose enabled state follows the selection. In this code only the page
     * menu adds one.
     */
    private Vector copyMenus = new Vector(2, 1);

    /**
     * These three fields describe the link under the last context click; all are reset to null
     * when the click was not on a link.
     */
    String popup_link;
    String popup_targetFrame;
    String popup_outputString;

    public MouseManager(BrowserWindow browserWindow) {
        this.browserWindow = browserWindow;
        this.res = browserWindow.res;

        normalPopup = createPopup();
        linkPopup = createOnLinkPopup();
    }

    private JPopupMenu createPopup() {
        JPopupMenu popup = new JPopupMenu(res.str("popup.title"));
        // The browser container is set as invoker so both menus are tied to the window's content
        // area.
        popup.setInvoker(browserWindow.browserContainer);

        JMenuItem backMenu = new JMenuItem(res.str("long.back"));
        JMenuItem forwardMenu = new JMenuItem(res.str("long.forward"));
        JMenuItem reloadMenu = new JMenuItem(res.str("long.reload"));
        JMenuItem copyMenu = new JMenuItem(res.str("long.copy"));
        JMenuItem bookmarkMenu = new JMenuItem(res.str("menu.bookmark.add"));
        JMenuItem saveMenu = new JMenuItem(res.str("long.save"));
        JMenuItem sourceMenu = new JMenuItem(res.str("long.source"));
        JMenuItem domMenu = new JMenuItem(res.str("long.dom"));
        copyMenus.add(copyMenu);
        JMenuItem pasteMenu = new JMenuItem(res.str("long.paste"));
        JMenuItem printMenu = new JMenuItem(res.str("long.printpilot"));

        popup.add(backMenu);
        popup.add(forwardMenu);
        popup.add(reloadMenu);

        popup.addSeparator();

        popup.add(copyMenu);
        popup.add(pasteMenu);

        popup.addSeparator();

        popup.add(bookmarkMenu);
        popup.add(saveMenu);
        popup.add(printMenu);

        popup.addSeparator();

        popup.add(sourceMenu);
        popup.add(domMenu);

        // Each ActionHelper binds an action to its item on construction; the returned objects are
        // not kept.
        new ActionHelper(ActionHelper.BACK, backMenu, browserWindow);
        new ActionHelper(ActionHelper.FORWARD, forwardMenu, browserWindow);
        new ActionHelper(ActionHelper.RELOAD, reloadMenu, browserWindow);
        new ActionHelper(ActionHelper.COPY, copyMenu, browserWindow);
        new ActionHelper(ActionHelper.PASTE, pasteMenu, browserWindow);
        new ActionHelper(ActionHelper.ADD_BOOKMARK, bookmarkMenu, browserWindow);
        new ActionHelper(ActionHelper.SAVE, saveMenu, browserWindow);
        new ActionHelper(ActionHelper.SOURCE, sourceMenu, browserWindow);
        new ActionHelper(ActionHelper.DOM, domMenu, browserWindow);
        new ActionHelper(ActionHelper.PRINT, printMenu, browserWindow);

        return popup;
    }

    private JPopupMenu createOnLinkPopup() {
        JPopupMenu popup = new JPopupMenu(res.str("popup.title"));
        popup.setInvoker(browserWindow.browserContainer);

        JMenuItem open = new JMenuItem(res.str("popup.open"));
        JMenuItem save = new JMenuItem(res.str("popup.save"));
        JMenuItem book = new JMenuItem(res.str("popup.bookmark"));
        JMenuItem copy = new JMenuItem(res.str("popup.copylink"));
        JMenuItem newwnd = new JMenuItem(res.str("popup.newwindow"));

        popup.add(open);
        popup.add(newwnd);

        popup.addSeparator();

        popup.add(book);
        popup.add(save);
        popup.add(copy);

        ActionHelper.forPopup(ActionHelper.OPEN_LINK, this, open);
        ActionHelper.forPopup(ActionHelper.SAVE_LINK, this, save);
        ActionHelper.forPopup(ActionHelper.BOOKMARK_LINK, this, book);
        ActionHelper.forPopup(ActionHelper.COPY_LINK, this, copy);
        ActionHelper.forPopup(ActionHelper.OPEN_LINK_IN_NEW_WINDOW, this, newwnd);

        return popup;
    }

    /**
     * Does nothing while either menu is already showing, so a second context event cannot move the
     * open menu or overwrite the stored link. The menu is placed at the DOM event's client
     * coordinates relative to c.
     */
    void onContextMenu(Component c, MouseEvent event, HTMLAnchorElement anchor) {
        if (linkPopup.isVisible() || normalPopup.isVisible())
            return;

        Enumeration enumeration = copyMenus.elements();
        // Runs before choosing a menu, so the copy item reflects the selection as of this click.
        while (enumeration.hasMoreElements())
            setCopyMenusStatus(enumeration.nextElement());

        if (anchor == null) {
            popup_link = null;
            popup_targetFrame = null;
            popup_outputString = null;

            normalPopup.show(c, event.getClientX(), event.getClientY());
        } else {
            popup_link = anchor.getHref();
            popup_targetFrame = anchor.getTarget();
            // Cleared on every open so no output string from an earlier popup carries over.
            popup_outputString = null;
            linkPopup.show(c, event.getClientX(), event.getClientY());
        }
    }

    private void setCopyMenusStatus(Object target) {
        // Assumes every entry in copyMenus is a JMenuItem. setEnabled is called only when the
        // state actually changes.
        boolean enableCopy = browserWindow.isSelectionActive();
        JMenuItem menu = (JMenuItem) target;

        if (menu.isEnabled() != enableCopy)
            menu.setEnabled(enableCopy);
    }

    // Update methods

    void updateUI() {
        // Both menus are updated explicitly because hidden popups are not reached when the
        // window's own tree is updated.
        SwingUtilities.updateComponentTreeUI(normalPopup);
        SwingUtilities.updateComponentTreeUI(linkPopup);
    }
}
