package com.novell.application.filebrowser;

import com.novell.application.filesearch.FileSearchAttributes;
import com.novell.application.filesearch.FileSearchDisplay;
import com.novell.application.filesearch.FileSearchTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The contents of the folder selected in the tree: name (the FBNode), size and date. Folder rows
 * are the tree's own nodes. The name is edited only through editCell, and an edit renames the file.
 */
public class FBTable extends JTable implements FBNodePopupHost, MouseListener
{
    static final int NAME_COLUMN = 0;

    FBFrame frame;
    FBNodePopup popup;
    /** The folder shown. */
    FBNode currentNode;

    public FBTable(FBFrame frame) {
        super(new DefaultTableModel(new Object[] { FBFrame.resources.getString("nameStr"),
                FBFrame.resources.getString("sizeStr"), FBFrame.resources.getString("dateStr") }, 0) {
            public boolean isCellEditable(int row, int col) {
                return col == NAME_COLUMN;
            }
        });
        this.frame = frame;
        for (int i = 0; i < getColumnCount(); i++)
            getColumnModel().getColumn(i).setCellRenderer(new FileSearchTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    if (value instanceof FBNode)
                        setIcon(((FBNode) value).getFile().isDirectory() ? dirIcon : leafIcon);
                    return this;
                }
            });
        getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(200);
        JTextField field = new JTextField();
        // once the edit has the focus, it ends when the focus leaves the table (see editCell)
        field.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            }
        });
        DefaultCellEditor editor = new DefaultCellEditor(field);
        // clicks and typing do not start an edit: a double click opens or runs the row
        editor.setClickCountToStart(Integer.MAX_VALUE);
        getColumnModel().getColumn(NAME_COLUMN).setCellEditor(editor);
        putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setShowGrid(false);
        // leaves the split pane room for the tree at the left
        setPreferredScrollableViewportSize(new Dimension(250, 200));
        addMouseListener(this);
        popup = new FBNodePopup(this, frame);
    }

    /**
     * Never null.
     */
    public FBNode[] getSelectedNodes() {
        int[] rows = getSelectedRows();
        FBNode[] nodes = new FBNode[rows.length];
        for (int i = 0; i < rows.length; i++)
            nodes[i] = (FBNode) getValueAt(rows[i], NAME_COLUMN);
        return nodes;
    }

    public void addRow(FBNode node) {
        File file = node.getFile();
        ((DefaultTableModel) getModel()).addRow(new Object[] { node,
                file.isFile() ? Long.valueOf(file.length()) : null, new Date(file.lastModified()) });
    }

    /**
     * Shows the folders (the node's tree children) and then the files of the node. A new folder
     * starts at the top with no selection; showing the same folder again keeps the selected files.
     */
    public void setTable(FBNode node, boolean bNewFolder) {
        Vector selected = new Vector();
        FBNode[] nodes = getSelectedNodes();
        for (int i = 0; i < nodes.length; i++)
            selected.addElement(nodes[i].getFile());
        if (isEditing())
            getCellEditor().cancelCellEditing();
        currentNode = node;
        ((DefaultTableModel) getModel()).setRowCount(0);
        for (int i = 0; i < node.getChildCount(); i++)
            addRow((FBNode) node.getChildAt(i));
        File[] files = node.getFile() == null ? null : node.getFile().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory())
                    addRow(new FBNode(frame, files[i]));
            }
        }
        for (int i = 0; !bNewFolder && i < getRowCount(); i++) {
            if (selected.contains(((FBNode) getValueAt(i, NAME_COLUMN)).getFile()))
                addRowSelectionInterval(i, i);
        }
        if (bNewFolder && getRowCount() > 0)
            scrollRectToVisible(getCellRect(0, 0, true));
    }

    public void editCell(int row, int col) {
        setRowSelectionInterval(row, row);
        editCellAt(row, col);
        // a closing menu first gives the focus back to the tree or table: that must not end the edit
        putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
        getEditorComponent().requestFocus();
    }

    /**
     * Called with the edited name when the name edit stops: renames the file on disk.
     */
    public void setValueAt(Object value, int row, int col) {
        if (col != NAME_COLUMN)
            return;
        FBNode node = (FBNode) getValueAt(row, NAME_COLUMN);
        String name = ((String) value).trim();
        if (name.length() == 0 || name.equals(node.toString()))
            return;
        File newFile = new File(node.getFile().getParentFile(), name);
        if (newFile.exists() || !node.getFile().renameTo(newFile)) {
            new FBMessageDialog(frame, FBFrame.RENAME, FBFrame.resources.getString("errorRenameStr") + " " + name, FBFrame.OK, 1);
            return;
        }
        node.setUserObject(newFile);
        if (node.getParent() != null) {
            // the folders below keep their old paths: list them again when needed
            DefaultTreeModel model = (DefaultTreeModel) frame.tree.getModel();
            node.removeAllChildren();
            node.explored = false;
            model.nodeStructureChanged(node);
        }
        repaint();
    }

    public void invertSelection() {
        for (int i = 0; i < getRowCount(); i++) {
            if (isRowSelected(i))
                removeRowSelectionInterval(i, i);
            else
                addRowSelectionInterval(i, i);
        }
    }

    File getSelectedFile() {
        FBNode[] nodes = getSelectedNodes();
        return nodes.length == 1 ? nodes[0].getFile() : null;
    }

    /**
     * Runs the default edit command of the associations on the selected file.
     */
    public void editFile() {
        String cmd = frame.getAssociations().getDefaultEditCommand();
        File file = getSelectedFile();
        if (cmd != null && file != null) {
            int i = cmd.indexOf("%1");
            if (i != -1)
                cmd = cmd.substring(0, i) + file.getAbsolutePath() + cmd.substring(i + 2);
            run(cmd);
        }
    }

    /**
     * Runs the command associated with the selected file's extension.
     */
    public void executeFile() {
        File file = getSelectedFile();
        String cmd = file == null ? null : frame.getAssociations().getCompleteCommandToRun(file.getAbsolutePath());
        if (cmd != null)
            run(cmd);
    }

    void run(String cmd) {
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            new FBMessageDialog(frame, FBFrame.resources.getString("executeStr"), e.getMessage(), FBFrame.OK, 1);
        }
    }

    static boolean confirmDelete(FBFrame frame) {
        Object[] options = { FBFrame.YES, FBFrame.NO };
        return JOptionPane.showOptionDialog(frame, FBFrame.resources.getString("confirmDeleteStr"), FBFrame.DELETE,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]) == 0;
    }

    public void deleteNodes() {
        if (confirmDelete(frame))
            deleteFiles(getSelectedNodes());
    }

    void deleteFiles(FBNode[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            if (!delete(nodes[i].getFile()))
                new FBMessageDialog(frame, FBFrame.DELETE, FBFrame.resources.getString("errorDeleteStr") + " " + nodes[i], FBFrame.OK, 1);
        }
        frame.performRefresh();
    }

    /**
     * Deletes a file, or a folder with all it holds. A link is deleted, not what it points to.
     */
    static boolean delete(File file) {
        File[] files = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            delete(files[i]);
        return file.delete();
    }

    /**
     * Copies a file, or a folder with all it holds.
     */
    static boolean copy(File from, File to) {
        try {
            File[] files = Files.isSymbolicLink(from.toPath()) ? null : from.listFiles();
            Files.copy(from.toPath(), to.toPath());
            boolean ok = true;
            for (int i = 0; files != null && i < files.length; i++)
                ok &= copy(files[i], new File(to, files[i].getName()));
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    void toClipboard(FBNode[] nodes, boolean cut) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new FBNode.Selection(nodes, cut), null);
    }

    public void copyNodes() {
        toClipboard(getSelectedNodes(), false);
    }

    public void cutNodes() {
        toClipboard(getSelectedNodes(), true);
    }

    /**
     * Copies or moves the clipboard's files into the folder shown.
     */
    public void pasteNodes() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable data = clipboard.getContents(this);
        File folder = currentNode.getFile();
        if (folder == null || data == null || !data.isDataFlavorSupported(FBNode.FLAVOR))
            return;
        FBNode.Selection selection;
        try {
            selection = (FBNode.Selection) data.getTransferData(FBNode.FLAVOR);
        } catch (Exception e) {
            return;
        }
        for (int i = 0; i < selection.nodes.length; i++) {
            File from = selection.nodes[i].getFile();
            File to = new File(folder, from.getName());
            boolean ok;
            if (to.exists() || to.getPath().startsWith(from.getPath() + File.separator)) {
                ok = false;
            } else if (selection.cut) {
                ok = from.renameTo(to) || (copy(from, to) && delete(from));
                if (ok && selection.nodes[i].getParent() != null)
                    ((DefaultTreeModel) frame.tree.getModel()).removeNodeFromParent(selection.nodes[i]);
            } else {
                ok = copy(from, to);
            }
            if (!ok)
                new FBMessageDialog(frame, FBFrame.PASTE, FBFrame.resources.getString("errorPasteStr") + " " + from.getName(), FBFrame.OK, 1);
        }
        frame.performRefresh();
    }

    public void renameNode() {
        editCell(getSelectedRow(), NAME_COLUMN);
        ((JTextField) getEditorComponent()).selectAll();
    }

    public void setPopupMenuItems(Component[] items) {
        FBNode[] nodes = getSelectedNodes();
        File file = getSelectedFile();
        boolean inFolder = currentNode != null && currentNode.getFile() != null;
        boolean some = nodes.length > 0;
        boolean one = file != null;
        boolean isFile = one && file.isFile();
        boolean rows = getRowCount() > 0;
        boolean edit = isFile && frame.getAssociations().getDefaultEditCommand() != null;
        boolean exec = isFile && frame.getAssociations().getCompleteCommandToRun(file.getAbsolutePath()) != null;
        boolean[] on = { some && inFolder, one && inFolder, some && inFolder, some, inFolder && FBNodePopup.showPaste(this),
                         rows, rows, edit, exec, one, one && file.isDirectory() };
        for (int i = 0; i < on.length; i++)
            items[i].setEnabled(on[i]);
    }

    public void showProps() {
        showProps(getSelectedFile());
    }

    /**
     * Opens the attributes dialog of the file search for the file; the folder is listed again
     * afterwards, since its Name field may have renamed the file.
     */
    void showProps(File file) {
        FileSearchAttributes attributes = new FileSearchAttributes(frame, file);
        frame.setChildLocation(attributes);
        attributes.setModal(true);
        attributes.show();
        frame.performRefresh(currentNode);
    }

    public void startSearch() {
        startSearch(getSelectedFile());
    }

    /**
     * Opens the file search on the folder. Its window closes without ending the browser.
     */
    void startSearch(File folder) {
        FileSearchDisplay search = new FileSearchDisplay(folder.getAbsolutePath());
        WindowListener[] listeners = search.getWindowListeners();
        for (int i = 0; i < listeners.length; i++)
            search.removeWindowListener(listeners[i]);
        search.setDefaultCloseOperation(FileSearchDisplay.DISPOSE_ON_CLOSE);
    }

    void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            int row = rowAtPoint(e.getPoint());
            if (row < 0)
                clearSelection();
            else if (!isRowSelected(row))
                setRowSelectionInterval(row, row);
            requestFocus();
            popup.show(this, e.getX(), e.getY());
        }
    }

    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    /**
     * A double click opens a folder in the tree and runs a file's associated command.
     */
    public void mouseClicked(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        if (e.getClickCount() == 2 && row >= 0 && !e.isPopupTrigger()) {
            FBNode node = (FBNode) getValueAt(row, NAME_COLUMN);
            if (node.getParent() != null)
                frame.tree.setSelectionPath(new TreePath(node.getPath()));
            else
                executeFile();
        }
    }

    public void mouseEntered(MouseEvent e) {
        frame.setMouseInFBTable(true);
    }

    public void mouseExited(MouseEvent e) {
        frame.setMouseInFBTable(false);
    }
}
