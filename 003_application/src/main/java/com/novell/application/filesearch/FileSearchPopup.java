/*
 * Builds the right-click menu for one search result row and places it on screen. Files get Open,
 * Edit File and Properties items, while directories get only Properties, so openMenuItem and
 * editFileMenuItem stay null for a directory. Every item reports back to this object through its
 * action command, and actionPerformed hands the node to the results table. show first measures the
 * popup, then flips it above or to the left of the click point when it would run past the bottom
 * or right edge of the screen.
 */
package com.novell.application.filesearch;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class FileSearchPopup extends JPopupMenu implements ActionListener
{
	JMenuItem openMenuItem;
	JMenuItem editFileMenuItem;
	JMenuItem propertiesMenuItem;

	private FileSearchNode			node;
	private FileSearchResultsTable	table;
	boolean shownOnce = false;
	
	FileSearchPopup (FileSearchNode node, FileSearchResultsTable table)
	{
		this.node = node;
		this.table = table;

		// Directory nodes skip these two items, so those fields are never assigned for them.
		if(!node.isDirectory())
		{
			this.openMenuItem = new JMenuItem(FSStrings.OPEN);
			this.openMenuItem.setActionCommand("acOpen");
			openMenuItem.addActionListener(this);
			this.add(openMenuItem);

			this.editFileMenuItem = new JMenuItem(FSStrings.EDIT_FILE);
			this.editFileMenuItem.setActionCommand("acEditFile");
			this.editFileMenuItem.addActionListener(this);
			this.add(editFileMenuItem);
		}

		this.propertiesMenuItem = new JMenuItem(FSStrings.PROPERTIES);
		this.propertiesMenuItem.setActionCommand("acProperties");
		this.propertiesMenuItem.addActionListener(this);
		this.add(propertiesMenuItem);
	}

	public void show(Component invoker, int x, int y) 
	{
		// show once so the popup gets a real size
		if (!shownOnce) 
		{
			// shownOnce belongs to this instance, and the table builds a new popup on each popup
			// trigger, so every popup takes this hidden first show.
			shownOnce = true;
			super.show(invoker, x, y);
			this.setVisible(false);
		}

		// Get the size of this popup.
		Dimension popupSize = this.getSize();
		
		// Get the size of this screen.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		// Get the location of the parent component and where to display the popup.
		Point parentLocation = invoker.getLocationOnScreen();
		// x and y are relative to the invoker, so adding its screen location gives screen
		// coordinates to compare with the screen size.
		int displayX = x + parentLocation.x;
		int displayY = y + parentLocation.y;
		
		// Check bottom and right borders.
		int x_adj = x;
		int y_adj = y;
		// fudge factor leaves room for a startbar at the bottom.
		int fudgeFactor = 26;
		// With a 768-pixel-high screen, a 60-pixel popup and displayY 700, 760 > 742, so the popup
		// moves up by its own height and its bottom sits at the click point.
		if (displayY+popupSize.height > screenSize.height - fudgeFactor)
			y_adj = y - popupSize.height;
		if (displayX+popupSize.width > screenSize.width)
			x_adj = x - popupSize.width;

		super.show(invoker, x_adj, y_adj);
	}

	public void actionPerformed(ActionEvent e) 
	{
		String actionCommand = e.getActionCommand();
		// These strings must match the action commands set in the constructor.
		if(actionCommand.equals("acOpen"))
		{
			// The command is deferred, so setVisible(false) below runs first and the menu is gone
			// before the program starts.
			SwingUtilities.invokeLater
			(
				new Runnable()
				{
					public void run()
					{
						table.runAssociatedCommand(node, false);
					}
				}
			);
		}
		else if(actionCommand.equals("acEditFile"))
		{
			SwingUtilities.invokeLater
			(
				new Runnable()
				{
					public void run()
					{
						table.runEditCommand(node, false);
					}
				}
			);
		}
		else if(actionCommand.equals("acProperties"))
		{
			// This call is not deferred; the attributes dialog is modal, so it returns only after
			// the dialog closes.
			table.showFileSearchAttributesDialog(node);
		}
		
		this.setVisible(false);
	}
}
