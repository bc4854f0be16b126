/*
 * A settings dialog with a tree of page titles on the left and a card panel of pages in the
 * centre. Selecting a node shows the card at the same position.
 */
package ice.ri.common.dialog.swing;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A settings dialog with a tree of the pages on the left; selecting a node shows its page.
 */
public class JTreeSettingsDialog extends AbstractJSettingsDialog
        implements TreeSelectionListener {

    private CardLayout cards = new CardLayout();

    private JPanel pagePanel = new JPanel(cards);

    private DefaultMutableTreeNode root = new DefaultMutableTreeNode();

    private DefaultTreeModel model = new DefaultTreeModel(root);

    private JTree tree = new JTree(model);

    public JTreeSettingsDialog(JFrame parent, String title, int width,
                               int height) {
        super(parent, title, width, height);
        // With the root hidden, the page nodes are the visible rows, so row i is the i-th page
        // added.
        tree.setRootVisible(false);
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        getContentPane().add(new JScrollPane(tree), BorderLayout.WEST);
        getContentPane().add(pagePanel, BorderLayout.CENTER);
    }

    protected void addPage(AbstractJSettingsDialogPanel page) {
        // The card name is the child count before insertion: "0" for the first page and "1" for
        // the second, matching the row that page's node gets.
        String name = String.valueOf(root.getChildCount());
        pagePanel.add(page, name);
        model.insertNodeInto(new DefaultMutableTreeNode(page.getTitle()), root,
                root.getChildCount());
        tree.expandPath(new TreePath(root));
        if (root.getChildCount() == 1) {
            // Selecting the first row fires valueChanged, which shows card "0".
            tree.setSelectionRow(0);
        }
    }

    public void valueChanged(TreeSelectionEvent e) {
        // The row is -1 when nothing is selected, and then the shown card stays as it is.
        int row = tree.getMinSelectionRow();
        if (row >= 0) {
            cards.show(pagePanel, String.valueOf(row));
        }
    }
}
