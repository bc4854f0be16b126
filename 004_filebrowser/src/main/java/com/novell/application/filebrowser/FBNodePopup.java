/*
 * Context menu for file nodes, driven by a host implementing FBNodePopupHost. Item labels come
 * from a static localized array indexed by the public constants. Each item's action command is its
 * label, so performAction maps the label back to its index and routes it to the host or to the
 * frame's table. show hands the items to the host, then places the menu so it stays on screen.
 */
package com.novell.application.filebrowser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FBNodePopup extends JPopupMenu implements ActionListener
{
    public static final int DELETE=0;
    public static final int RENAME=1;
    public static final int CUT=2;
    public static final int COPY=3;
    public static final int PASTE=4;
    public static final int SELECTALL=5;
    public static final int INVSELECT=6;
    public static final int EDITFILE=7;
    public static final int EXECUTE=8;
    public static final int PROPS=9;
    public static final int SEARCH=10;

    /**
     * Filled once by the first constructor and shared by every instance and by the static
     * performAction, which needs a popup to have been built first.
     */
    public static String[] MENUITEMS=null;
    private FBNode currentNode;
    private FBNodePopupHost host;
    private FBFrame frame;

    FBNodePopup(FBNodePopupHost host, FBFrame frame)
    {
        if (MENUITEMS==null)
        {
            MENUITEMS=new String[11];
            MENUITEMS[DELETE]=FBFrame.resources.getString("deleteStr");
            MENUITEMS[RENAME]=FBFrame.resources.getString("renameStr");
            MENUITEMS[CUT]=FBFrame.resources.getString("cutStr");
            MENUITEMS[COPY]=FBFrame.resources.getString("copyStr");
            MENUITEMS[PASTE]=FBFrame.resources.getString("pasteStr");
            MENUITEMS[SELECTALL]=FBFrame.resources.getString("selectAllStr");
            MENUITEMS[INVSELECT]=FBFrame.resources.getString("invertSelStr");
            MENUITEMS[EDITFILE]=FBFrame.resources.getString("editFileStr");
            MENUITEMS[EXECUTE]=FBFrame.resources.getString("executeStr");
            MENUITEMS[PROPS]=FBFrame.resources.getString("propsStr");
            MENUITEMS[SEARCH]=FBFrame.resources.getString("searchStr");
        }

        // Below Java 1.4 the Search item is still added, so positions keep matching MENUITEMS, but
        // it is hidden.
        boolean jvm14Plus = FBFrame.jvmMeetsMinimumVersion(1,4,0,0);
        for (int i=0; i<MENUITEMS.length; i++)
        {
            JMenuItem mItem=new JMenuItem(MENUITEMS[i]);
            mItem.addActionListener(this);
            add(mItem);
            if ((!jvm14Plus)&(i==SEARCH))
            {
                mItem.setVisible(false);
            }
        }

        this.host=host;
        this.frame=frame;
    }

    /**
     * The first show displays and hides the menu once so that getSize returns its laid-out size.
     */
    boolean shownOnce=false;
    public void show(Component c, int x, int y)
    {
        host.setPopupMenuItems(getComponents());
        if (!shownOnce)
        {
            shownOnce=true;
            super.show(c, x, y);
            setVisible(false);
        }
        Dimension size=getSize();
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        Point p=c.getLocationOnScreen();
        int xpos=x+p.x;
        int ypos=y+p.y;
        // Flip upward when the bottom would pass 26 pixels above the screen bottom: on a 768-high
        // screen, a 200-high menu at screen y 600 gives 800 > 742, so y drops by 200.
        if (ypos+size.height>screenSize.height-26)
        {
            y-=size.height;
        }
        // Likewise, open to the left of the point when the right edge would pass the screen width.
        if (xpos+size.width>screenSize.width)
        {
            x-=size.width;
        }
        super.show(c, x, y);
    }

    /**
     * True only when the clipboard contents offer FBNode.FLAVOR; client is passed to getContents
     * as the requestor.
     */
    static boolean showPaste(Object client)
    {
        Clipboard clipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable data=clipboard.getContents(client);
        if ((data!=null)&&(data.isDataFlavorSupported(FBNode.FLAVOR)))
        {
            return(true);
        }
        else
        {
            return(false);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        performAction(ae.getActionCommand(),host,frame);
    }

    public static void performAction(String actionCommand,FBNodePopupHost host,FBFrame frame)
    {
        int selection=-1;
        // An unknown command leaves selection at -1 and falls to the default case; if two
        // localized labels were equal, the lower index would win.
        for (int i=0; i<MENUITEMS.length; i++)
        {
            if (MENUITEMS[i].compareTo(actionCommand)==0)
            {
                selection=i;
                break;
            }
        }

        switch (selection)
        {
            case RENAME:
                // Rename goes through the frame's table, not the host, and only when the table has
                // a selection.
                if (frame.table.getSelectedNodes().length>0)
                {
                    frame.table.renameNode();
                }
                break;
            case COPY:
                host.copyNodes();
                break;
            case CUT:
                host.cutNodes();
                break;
            case PASTE:
                host.pasteNodes();
                break;
            case DELETE:
                host.deleteNodes();
                break;
            case SELECTALL:
                frame.table.selectAll();
                break;
            case INVSELECT:
                frame.table.invertSelection();
                break;
            case EDITFILE:
                frame.table.editFile();
                break;
            case EXECUTE:
                frame.table.executeFile();
                break;
            case PROPS:
                host.showProps();
                break;
            case SEARCH:
                host.startSearch();
                break;
            default:
                // Do Nothing
                break;
        }
    }
}
