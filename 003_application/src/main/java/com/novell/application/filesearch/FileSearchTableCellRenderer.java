/*
 * Draws each cell of a file search results table. getTableCellRendererComponent sets the font,
 * picks a background from row selection and table focus, and makes the label opaque only when that
 * background differs from the table's. It then passes the value to setValue, which turns dates and
 * Long values into text. Last, it gives FileSearchNode cells a folder or leaf icon.
 */
package com.novell.application.filesearch;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class FileSearchTableCellRenderer extends DefaultTableCellRenderer
		   implements TableCellRenderer {
    protected Icon dirIcon;
    protected Icon leafIcon;
    protected Icon serverIcon;
    protected Icon volumeIcon;
    protected DefaultMetalTheme theme;

	public  FileSearchTableCellRenderer() {
		super();
		dirIcon         = UIManager.getIcon("Tree.closedIcon");
		leafIcon        = UIManager.getIcon("Tree.leafIcon");
        theme           = new DefaultMetalTheme();
        setBorder(noFocusBorder);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
						       boolean isSelected,
						       boolean hasFocus, int row, int column) {
		setFont(table.getFont());

		// Selected rows get the Metal theme's highlight color while the table has focus, and its
		// control color otherwise.
		if (!table.isRowSelected(row))
			setBackground(table.getBackground());
		else if (table.hasFocus())
			setBackground(theme.getTextHighlightColor());
		else
			setBackground(theme.getControl());

		setValue(value);

		Color back = getBackground();
		boolean colorMatch = (back != null) && back.equals(table.getBackground()) &&
					table.isOpaque();
		// A cell that matches an opaque table's background stays transparent, so the table paints
		// beneath it.
		setOpaque(!colorMatch);

		// Icon and alignment are set afresh for every cell, since this renderer is reused.
		setIcon(null);
		setHorizontalAlignment(SwingConstants.LEADING);
		if (value instanceof FileSearchNode) {
			if (((FileSearchNode)value).isDirectory())
				setIcon(dirIcon);
			else
				setIcon(leafIcon);
		} else if (value instanceof Long) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		return this;
	}

	public void setValue(Object value)	{	
		if (value instanceof java.util.Date) {
			super.setValue(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format((java.util.Date)value));
		} else if (value instanceof Long) {
			// Uses default-locale grouping, e.g. 1234567 becomes "1,234,567" in a US locale; three
			// trailing spaces keep right-aligned sizes off the cell edge.
			super.setValue(NumberFormat.getInstance().format(((Long)value).longValue()) + "   ");
		} else
			super.setValue(value);
	}
}
