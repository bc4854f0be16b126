/*
 * Modal dialog for editing file associations. It loads the rows from FBAssociations into an
 * AssociationTable and marks itself modified on any table model event. applyChanges writes every
 * row back when Apply is pressed, or when OK is pressed with pending changes. The Apply button is
 * enabled only while such changes are pending.
 */
package com.novell.application.filebrowser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class FBAssociationsDialog extends JDialog implements ActionListener, TableModelListener
{
    AssociationTable assocTable;
    FBAssociations fbAssociations;
    JButton addButton, deleteButton, okButton, cancelButton, applyButton;
    /**
     * True when the table model has changed since construction or since the last applyChanges; the
     * Apply button's enabled state always matches it.
     */
    boolean bModified;

    public FBAssociationsDialog(JFrame parent, FBAssociations associations)
    {
        super(parent,FBFrame.FA_TITLE,true);

        fbAssociations = associations;
        getContentPane().setLayout(new BorderLayout());
        JPanel jp = new JPanel(new BorderLayout());
        jp.setBorder(BorderFactory.createRaisedBevelBorder());
        createAndPopulateAssociationTable();
        JComponent jc = new JScrollPane(assocTable);
        jc.setBorder(BorderFactory.createLoweredBevelBorder());
        jp.add(jc,"Center");
        addButton = new JButton(FBFrame.FA_ADD);
        addButton.addActionListener(this);
        deleteButton = new JButton(FBFrame.FA_REMOVE);
        deleteButton.addActionListener(this);
        // Four columns with blank labels at both ends keep Add and Remove in the middle two cells.
        JPanel panel = new JPanel(new GridLayout(0,4));
        panel.setBorder(BorderFactory.createEmptyBorder(10,4,10,4));
        panel.add(new JLabel(""));
        panel.add(addButton);
        panel.add(deleteButton);
        panel.add(new JLabel(""));
        jp.add(panel,"South");

        getContentPane().add(jp,"Center");

        okButton = new JButton(FBFrame.FA_OK);
        okButton.addActionListener(this);
        cancelButton = new JButton(FBFrame.FA_CANCEL);
        cancelButton.addActionListener(this);
        applyButton = new JButton(FBFrame.FA_APPLY);
        applyButton.addActionListener(this);
        panel = new JPanel(new GridLayout(0,3));
        panel.setBorder(BorderFactory.createEmptyBorder(10,4,10,4));
        panel.add(okButton);
        panel.add(cancelButton);
        panel.add(applyButton);
        getContentPane().add(panel,"South");
        setSize(400,300);

        // This call must come after applyButton is created, because setModified enables or
        // disables that button.
        setModified(false);
    }

    private boolean createAndPopulateAssociationTable()
    {
        Vector name = new Vector(); // get names of columns
        name.addElement(FBFrame.FA_FILE_EXTENSION);
        name.addElement(FBFrame.FA_COMMAND_TO_EXECUTE);

        Vector dataVector = fbAssociations.getDataAsVector();
        assocTable = new AssociationTable(dataVector,name);
        assocTable.setCellSelectionEnabled(false);
        assocTable.setRowSelectionAllowed(true);
        assocTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener is added only after the data is loaded and sorted, so those first model
        // events never reach tableChanged, which would call setModified before applyButton exists.
        assocTable.getModel().addTableModelListener(this);
        initColumnSizes();
        return true;
    }

    public void initColumnSizes()
    {
        DefaultTableColumnModel columnModel = (DefaultTableColumnModel)assocTable.getColumnModel();
        TableColumn column = null;
        column = columnModel.getColumn(0);
        column.setMinWidth(50);
        column.setPreferredWidth(75);
    }

    private void setModified(boolean bModified)
    {
        this.bModified = bModified;
        applyButton.setEnabled(bModified);
    }

    private boolean getModified()
    {
        return(bModified);
    }

    public void showDialog()
    {
        // The dialog is modal, so this call returns only after the dialog is closed.
        show();
    }

    void applyChanges()
    {
        // The whole association set is replaced: it is cleared, refilled from the table rows in
        // their current order, then stored.
        fbAssociations.clear();
        AssociationNode[] nodes = assocTable.getAssociationNodes();
        for (int i=0; i<nodes.length; i++)
        {
            fbAssociations.addAssociation(nodes[i].getExtension(),nodes[i].getAssociation());
        }
        fbAssociations.storeProperties();
        ((AssociationTableModel)assocTable.getModel()).sort();
        // Sorting moves rows and fires model events that set the flag again, so the flag is
        // cleared only after the sort.
        setModified(false);
    }

    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        if (source==addButton)
        {
            assocTable.addTableRow();
        }
        else if (source==deleteButton)
        {
            assocTable.removeSelectedRow();
        }
        else if (source==okButton)
        {
            // With nothing changed, OK skips applyChanges, so FBAssociations is not cleared and
            // refilled.
            if (getModified())
            {
                applyChanges();
            }
            dispose();
        }
        else if (source==cancelButton)
        {
            dispose();
        }
        else if (source==applyButton)
        {
            applyChanges();
        }
    }

    public void tableChanged(TableModelEvent e)
    {
        setModified(true);
    }
}
