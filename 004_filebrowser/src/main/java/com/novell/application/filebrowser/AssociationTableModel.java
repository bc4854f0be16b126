/*
 * Table model with all cells editable, plus an in-place case-insensitive sort on the extension
 * column.
 */
package com.novell.application.filebrowser;

import javax.swing.table.DefaultTableModel;

class AssociationTableModel extends DefaultTableModel
{
    public boolean isCellEditable(int row, int col)
    {
        return true;
    }

    public void sort()
    {
        boolean sorted = true;
        int endLoop = getRowCount();
        // Bubble sort: "sorted" means a swap happened, so passes repeat until one makes none;
        // moveRow(i+1,i+1,i) turns "txt","DOC" into "DOC","txt".
        while (sorted)
        {
            sorted = false;
            for (int i=0; i<endLoop-1; i++)
            {
                if (((String)getValueAt(i,0)).compareToIgnoreCase(((String)getValueAt(i+1,0))) > 0)
                {
                    moveRow(i+1,i+1,i);
                    sorted = true;
                }
            }
        }
    }
}
