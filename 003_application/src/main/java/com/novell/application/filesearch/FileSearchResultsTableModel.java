package com.novell.application.filesearch;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the search results. Cells are not editable, since the table reads the
 * FileSearchNode of column 0 back from the model.
 */
public class FileSearchResultsTableModel extends DefaultTableModel
{
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    /**
     * Removes every row; the columns stay.
     */
    public void clearTable()
    {
        setRowCount(0);
    }
}
