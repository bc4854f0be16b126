package com.novell.application.filesearch;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Model column 0 of every row holds the FileSearchNode that the popup and the double-click read
 * back with getValueAt, wherever the user has moved that column.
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
				this.runAssociatedCommand((FileSearchNode)this.getValueAt(rowNum, convertColumnIndexToView(NAME_COLUMN)), true);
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
				FileSearchNode node = (FileSearchNode)getValueAt(rowNum, convertColumnIndexToView(NAME_COLUMN));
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
		// The extension is taken after the last dot in the file's name. "/a.b/readme" yields "",
		// as does a name with no dot.
		int lastDotPos = absolutePath.lastIndexOf('.');
		if(lastDotPos > absolutePath.lastIndexOf(File.separatorChar))
			extension = absolutePath.substring(lastDotPos+1, absolutePath.length());
		
		// check if the extension has any associated command
		String fileAssociationCommand = fsDisplay.getAssociations().getAssociatedCommand(extension);
		if(fileAssociationCommand != null)
		{
			// The command is split at blanks before the path goes in, so the path stays one
			// argument. Only the first "%1" is replaced. "edit %1" with /x/y.txt runs "edit" with
			// the argument "/x/y.txt". Without "%1", the command runs with no file path.
			String[] commandArgs = fileAssociationCommand.trim().split("\\s+");
			for(int i = 0; i < commandArgs.length; i++)
			{
				int placeToInsertFile = commandArgs[i].indexOf("%1");
				if(placeToInsertFile != -1)
				{
					// we have an "%1" in the argument
					// so substitute the "%1" with the file name
					StringBuffer fileAssociationCommandBuffer = new StringBuffer("");
					fileAssociationCommandBuffer.append(commandArgs[i].substring(0, placeToInsertFile));
					fileAssociationCommandBuffer.append(absolutePath);
					fileAssociationCommandBuffer.append(commandArgs[i].substring(placeToInsertFile+2, commandArgs[i].length()));

					commandArgs[i] = fileAssociationCommandBuffer.toString();
					break;
				}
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
					Process p = rt.exec(commandArgs);
				}
				catch (IOException ioe)
				{
					// the program could not be started: say so, and take the wait cursor back now
					fsDisplay.setErrorMessage(ioe.getMessage());
					if(showWaitCursor)
						this.setCursor(oldCursor);
					showWaitCursor = false;
				}

				// A timer puts the cursor back, so the event thread, which runs a double-click,
				// is not held up meanwhile.
				if(showWaitCursor)
				{
					// to display hourglass cursor for the specified period of time
					final Cursor cursorToRestore = oldCursor;
					Timer restoreCursorTimer = new Timer(ASSOCIATION_WAIT_CURSOR_DISPLAY_TIME, new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							setCursor(cursorToRestore);
						}
					});
					restoreCursorTimer.setRepeats(false);
					restoreCursorTimer.start();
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
		// The system property replaces editor.ncf. Either way, the command is split at spaces and
		// the absolute path follows as one more argument.
		if(filesearchDefaultEditCommandStr != null)
		{
			// custom edit command was found
			// use it to edit file
			editCommand = filesearchDefaultEditCommandStr;
		}
		else
		{
			// default edit command used, this is the conlole edit command
			editCommand = EDIT_COMMAND;
		}
		String[] editWords = editCommand.trim().split("\\s+");
		String[] editArgs = Arrays.copyOf(editWords, editWords.length + 1);
		editArgs[editWords.length] = node.getFile().getAbsolutePath();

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
			Process p = rt.exec(editArgs);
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
