/*
 * Holds the search results table inside a scroll pane with bevel borders. The constructor creates
 * the table with Name, Path, Size and Date headers and no rows. It allows only single-row
 * selection and sets the column widths. addFileToResults and clearTable pass their work straight
 * to the table.
 */
package com.novell.application.filesearch;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class FileSearchResultsPanel extends JPanel implements ActionListener, TableModelListener
{
	FileSearchResultsTable resultsTable;
	FileSearchDisplay fsDisplay;

	public FileSearchResultsPanel(FileSearchDisplay fsDisplay)
	{
		super();
	
		this.fsDisplay = fsDisplay;
		this.setLayout(new BorderLayout());

		this.setBorder(BorderFactory.createRaisedBevelBorder());

		// results table
		createResultsTable();
		JScrollPane jsp = new JScrollPane(resultsTable);
		jsp.setBorder(BorderFactory.createLoweredBevelBorder());

		this.add(jsp, BorderLayout.CENTER);
	}

	private boolean createResultsTable()
	{
		// initialize column names for table display
		Vector columnNames = new Vector();
		// The order must match NAME_COLUMN to DATE_COLUMN (0 to 3), because initColumnSizes looks
		// columns up by those indexes and the table finds its renderers by these header strings.
		columnNames.addElement(FSStrings.NAME);
		columnNames.addElement(FSStrings.PATH);
		columnNames.addElement(FSStrings.SIZE);
		columnNames.addElement(FSStrings.DATE);

		// initialize data vector for table display
		Vector data = new Vector();
		
		// setup table
		resultsTable = new FileSearchResultsTable(data, columnNames, fsDisplay);
		// With auto resize off, the preferred widths are kept, and a row wider than the panel
		// scrolls sideways in the scroll pane.
		resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		resultsTable.setCellSelectionEnabled(false);
		// row selection allowed
		resultsTable.setRowSelectionAllowed(true);
		// no multi-selection
		resultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// add table as a tableModelListener
		resultsTable.getModel().addTableModelListener(this);
		// This must follow the table's creation, because it reads the table's column model.
		this.initColumnSizes();
		return true;
	}

	public void addFileToResults(File f)
	{
		// The table adds the row later on the event thread, so a search thread can call this
		// method.
		this.resultsTable.addFile(f);
	}

 	public void initColumnSizes()
	{
		TableColumn column = null;
		// At this point the view and model column orders are the same, so the model indexes pick
		// the right columns. The preferred widths add up to 740 pixels.
		DefaultTableColumnModel columnModel = (DefaultTableColumnModel)resultsTable.getColumnModel();
		column = columnModel.getColumn(FileSearchResultsTable.NAME_COLUMN);
		column.setMinWidth(75);
		column.setPreferredWidth(200);
		column = columnModel.getColumn(FileSearchResultsTable.PATH_COLUMN);
		column.setMinWidth(75);
		column.setPreferredWidth(350);
		column = columnModel.getColumn(FileSearchResultsTable.SIZE_COLUMN);
		column.setMinWidth(30);
		column.setPreferredWidth(80);
		column = columnModel.getColumn(FileSearchResultsTable.DATE_COLUMN);
		column.setMinWidth(30);
		column.setPreferredWidth(110);
	}

	public void tableChanged(TableModelEvent e)
	{
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		Object source = actionEvent.getSource();
	}	

	public void clearTable()
	{
	    // This empties the model's rows, and the column headers and widths stay as they are.
	    resultsTable.clearTable();
	}
}
