package com.novell.application.filebrowser;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * One file or folder of the browser. The user object is the File; the root node has none and its
 * children are the file system roots. Folder nodes are shared by the tree and the table.
 */
public class FBNode extends DefaultMutableTreeNode {
    /** Clipboard flavor of cut or copied nodes; the transfer data is an FBNode.Selection. */
    public static DataFlavor FLAVOR = new DataFlavor(Selection.class, "FBNode");

    FBFrame frame;
    /** True once FBTree.refreshNode has listed the folders of this node. */
    boolean explored = false;

    public FBNode(FBFrame frame) {
        this.frame = frame;
    }

    public FBNode(FBFrame frame, File file) {
        super(file);
        this.frame = frame;
    }

    public File getFile() {
        return (File) getUserObject();
    }

    public boolean isExpanded() {
        return frame.tree != null && frame.tree.isExpanded(new TreePath(getPath()));
    }

    /**
     * Folders not yet listed show an expand handle; files never do.
     */
    public boolean isLeaf() {
        if (explored)
            return getChildCount() == 0;
        return getFile() != null && !getFile().isDirectory();
    }

    /**
     * Adds a new folder to an already listed parent through the tree model; files are not tree
     * nodes, and an unlisted parent finds the folder when it is listed.
     */
    public void addChild(FBNode parent, FBNode child) {
        if (parent.explored && child.getFile().isDirectory()) {
            ((DefaultTreeModel) frame.tree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
        }
    }

    public String toString() {
        File file = getFile();
        if (file == null)
            return "";
        // file system roots have no name, only a path
        return file.getName().length() > 0 ? file.getName() : file.getPath();
    }

    /**
     * Cut or copied nodes on the clipboard.
     */
    static class Selection implements Transferable {
        FBNode[] nodes;
        boolean cut;

        Selection(FBNode[] nodes, boolean cut) {
            this.nodes = nodes;
            this.cut = cut;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { FLAVOR };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return FLAVOR.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor))
                throw new UnsupportedFlavorException(flavor);
            return this;
        }
    }
}
