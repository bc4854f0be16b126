package com.novell.application.filesearch;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Column 0 of every row holds the FileSearchNode that the popup and the double-click read back
 * with getValueAt.
 */
public class FileSearchResultsTable extends JTable implements MouseListener
{
	/**
	 * These are model column indices. They must match the column-name order built in
	 * FileSearchResultsPanel.
	 */
	public static int NAME_COLUMN = 0;
	public static int PATH_COLUMN = 1;
	public static int SIZE_COLUMN = 2;
	public static int DATE_COLUMN = 3;

	// this is how long the hourglass cursor will be displayed while the file association is being run.
	static final int ASSOCIATION_WAIT_CURSOR_DISPLAY_TIME = 3000;	// three seconds

	static final String EDIT_COMMAND = "editor.ncf";
	static final String OPEN_FOLDER_COMMAND = "filebrowser.ncf";

	String NAME_STR = FSStrings.NAME;
	String PATH_STR = FSStrings.PATH;
	String SIZE_STR = FSStrings.SIZE;
	String DATE_STR = FSStrings.DATE;

	FileSearchDisplay fsDisplay;

	public FileSearchResultsTable(Vector data, Vector columnNames, FileSearchDisplay fsDisplay)
	{
		super(new FileSearchResultsTableModel());
		((FileSearchResultsTableModel)getModel()).setDataVector(data, columnNames);
		this.fsDisplay = fsDisplay;
		// getColumn looks columns up by header value and throws IllegalArgumentException if no
		// name matches.
		getColumn(NAME_STR).setCellRenderer(new FileSearchTableCellRenderer());
		getColumn(PATH_STR).setCellRenderer(new FileSearchTableCellRenderer());
		getColumn(SIZE_STR).setCellRenderer(new FileSearchTableCellRenderer());
		getColumn(DATE_STR).setCellRenderer(new FileSearchTableCellRenderer());
		this.addMouseListener(this);
	}

	/**
	 * Row layout: node, parent path (null for a root), size in bytes or null when not a plain
	 * file, and last-modified date (epoch when unknown).
	 */
	public void addFile(File file)
	{
		Vector newRow = new Vector();
		newRow.addElement(new FileSearchNode(file));
		newRow.addElement(file.getParent());
		if(file.isFile())
			newRow.addElement(new Long(file.length()));
		else
			newRow.addElement(null);
		newRow.addElement(new Date(file.lastModified()));
		this.addTableRow(newRow);
	}

	/**
	 * This may be called off the event thread. The row appears later, on the event thread, after
	 * this returns true.
	 */
	public boolean addTableRow(final Vector newRow)
	{
		// for thread-safe GUI updates
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					((FileSearchResultsTableModel)getModel()).addRow(newRow);
				}
			}
		);
	 	return true;
	}
	
	public boolean removeSelectedRow()
	{
		int selectedRow = this.getSelectedRow();
		// -1 means nothing is selected, and then no row is removed.
		if(selectedRow != -1)
		{
			((FileSearchResultsTableModel)this.getModel()).removeRow(selectedRow);
		}

		return true;
	}
	
	public void clearTable()
	{
		((FileSearchResultsTableModel)this.getModel()).clearTable();
	}

	public void mouseClicked(MouseEvent mouseEvent)
	{
		int rowNum;
		int colNum;

		if(mouseEvent.getClickCount()==2)
		{
			colNum = this.columnAtPoint(mouseEvent.getPoint());
			rowNum = this.rowAtPoint(mouseEvent.getPoint());
			// rowAtPoint gives -1 for a click below the last row.
			if(rowNum >= 0)
			{
				this.runAssociatedCommand((FileSearchNode)this.getValueAt(rowNum, NAME_COLUMN), true);
			}
		}
	}

	public void mousePressed(MouseEvent event)
	{
		int rowNum;
		int colNum;

		if(event.isPopupTrigger())
		{
			colNum = this.columnAtPoint(event.getPoint());
			rowNum = this.rowAtPoint(event.getPoint());
			// ignore clicks outside of any row
			if(rowNum >= 0)
			{
				FileSearchNode node = (FileSearchNode)getValueAt(rowNum, NAME_COLUMN);
				FileSearchPopup p = new FileSearchPopup(node, this);
				// A new popup is built for each trigger, so its hidden sizing show happens every
				// time.
				p.show(this, event.getX(), event.getY());
			}
		}
	}
	public void mouseReleased(MouseEvent event) 
	{ 
	}
	public void mouseExited(MouseEvent event) 
	{ 
	}
	public void mouseEntered(MouseEvent event) 
	{ 
	}

	public void runAssociatedCommand(FileSearchNode node, boolean showWaitCursor)
	{
		// first get the file extension for the node
		String absolutePath = node.getFile().getAbsolutePath();

		String extension = "";
		// The extension is taken after the last dot in the whole absolute path. "/a.b/readme"
		// yields "b/readme"; a path with no dot yields "".
		int lastDotPos = absolutePath.lastIndexOf('.');
		if(lastDotPos > -1)
			extension = absolutePath.substring(lastDotPos+1, absolutePath.length());
		
		// check if the extension has any associated command
		String fileAssociationCommand = fsDisplay.getAssociations().getAssociatedCommand(extension);
		if(fileAssociationCommand != null)
		{
			// Only the first "%1" is replaced. "edit %1" with /x/y.txt becomes "edit /x/y.txt".
			// Without "%1", the command runs with no file path.
			int placeToInsertFile = fileAssociationCommand.indexOf("%1");
			if(placeToInsertFile != -1)
			{
				// we have an "%1" in the string
				// so substitute the "%1" with the file name
				StringBuffer fileAssociationCommandBuffer = new StringBuffer("");
				fileAssociationCommandBuffer.append(fileAssociationCommand.substring(0, placeToInsertFile));
				fileAssociationCommandBuffer.append(absolutePath);
				fileAssociationCommandBuffer.append(fileAssociationCommand.substring(placeToInsertFile+2, fileAssociationCommand.length()));
				
				fileAssociationCommand = fileAssociationCommandBuffer.toString();
			}

			// now run the command if there is one
			if(fileAssociationCommand != null && !fileAssociationCommand.trim().equals(""))
			{
				Cursor waitCursor;
				Cursor oldCursor = null;
				if(showWaitCursor)
				{
					// display hourglass cursor
					waitCursor = new Cursor(Cursor.WAIT_CURSOR);
					oldCursor = this.getCursor();
					this.setCursor(waitCursor);
				}

				Runtime rt = Runtime.getRuntime();
				try
				{
					// Runtime.exec(String) splits the command on whitespace. Launch failures are
					// ignored here.
					Process p = rt.exec(fileAssociationCommand);
				}
				catch (IOException ioe)
				{
				}

				// The sleep blocks the calling thread for 3000 ms. A double-click calls this
				// method on the event thread.
				if(showWaitCursor)
				{
					try
					{
						// to display hourglass cursor for the specified period of time
						Thread.sleep(ASSOCIATION_WAIT_CURSOR_DISPLAY_TIME);
					}
					catch (InterruptedException ie)
					{
					}
					this.setCursor(oldCursor);
				}
			}
		}

	}

	public void runEditCommand(FileSearchNode node, boolean showWaitCursor)
	{
		Cursor waitCursor;
		Cursor oldCursor = null;

		String editCommand = null;

		// check for a "filesearch.default.edit.command" system property
		String filesearchDefaultEditCommandStr = System.getProperty("filesearch.default.edit.command");
		// The system property replaces editor.ncf. Either way, the absolute path is appended after
		// one space.
		if(filesearchDefaultEditCommandStr != null)
		{
			// custom edit command was found
			// use it to edit file
			editCommand = filesearchDefaultEditCommandStr + " " + (node).getFile().getAbsolutePath();
		}
		else
		{
			// default edit command used, this is the conlole edit command
			editCommand = EDIT_COMMAND + " " + (node).getFile().getAbsolutePath();
		}

		if(showWaitCursor)
		{
			// display hourglass cursor
			waitCursor = new Cursor(Cursor.WAIT_CURSOR);
			oldCursor = this.getCursor();
			this.setCursor(waitCursor);
		}

		Runtime rt = Runtime.getRuntime();
		try
		{
			Process p = rt.exec(editCommand);
		}
		catch (IOException ioe)
		{
			System.err.println(ioe);
		}

		if(showWaitCursor)
		{
			try
			{
				// to display hourglass cursor for the specified period of time
				Thread.sleep(ASSOCIATION_WAIT_CURSOR_DISPLAY_TIME);
			}
			catch (InterruptedException ie)
			{
			}
			this.setCursor(oldCursor);
		}
	}

	public void showFileSearchAttributesDialog(FileSearchNode node)
	{
		FileSearchAttributes attributes = new FileSearchAttributes(null, node.getFile());	
		Dimension dlgSize = attributes.getPreferredSize();
		Dimension frmSize = fsDisplay.getSize(); 
		Point loc = fsDisplay.getLocation();
		// Centers the dialog on fsDisplay. Example: frame 800x600 at (100,50), dialog 300x200,
		// gives location (350,250).
		attributes.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		attributes.setModal(true);
		attributes.show();
		// the Name field may have renamed the file
		node.file = attributes.files[0];
		repaint();
	}
}
