/*
 * Editable Swing table of extension and association rows, built over an AssociationTableModel and
 * sorted once when it is constructed. Rows are added, removed and edited in place, and
 * getAssociationNodes copies the rows out in their current order.
 */
package com.novell.application.filebrowser;

import java.util.Vector;

import javax.swing.JTable;

class AssociationTable extends JTable
{
    public AssociationTable(Vector dataVector, Vector columnIdentifiers)
    {
        super(new AssociationTableModel());

        ((AssociationTableModel)getModel()).setDataVector(dataVector,columnIdentifiers);
        ((AssociationTableModel)getModel()).sort();
    }

    public boolean isCellEditable(int row, int col)
    {
        return true;
    }

    public boolean addTableRow()
    {
        // A new row has an empty extension and "%1" as its association; it is appended at the end,
        // not sorted in.
        Object[] newRow = {"","%1"};
        ((AssociationTableModel)getModel()).addRow(newRow);
        return true;
    }

    public boolean removeSelectedRow()
    {
        int index;
        // With no selection, getSelectedRow returns -1 and nothing is removed; the method returns
        // true either way.
        if ((index = getSelectedRow()) != -1)
            ((AssociationTableModel)getModel()).removeRow(index);
        return true;
    }

    boolean checkForExistingExtension(String extension)
    {
        boolean exists = false;
        int nodeCount = getModel().getRowCount();
        for (int i=0; i<nodeCount; i++)
        {
            // The match is exact and case-sensitive, so "TXT" does not match "txt"; the scan stops
            // at the first hit.
            if (((String)getValueAt(i,0)).equals(extension))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public AssociationNode[] getAssociationNodes()
    {
        int nodeCount = getModel().getRowCount();
        AssociationNode[] nodes = new AssociationNode[nodeCount];
        for (int i=0; i<nodeCount; i++)
        {
            String extension = (String)getValueAt(i,0);
            String association = (String)getValueAt(i,1);
            nodes[i] = new AssociationNode(extension,association);
        }
        return nodes;
    }
}
