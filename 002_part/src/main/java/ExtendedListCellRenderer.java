/*
 * Renders each row with the default Swing renderer, then greys it out when the list is disabled
 * or, for an ExtendedListModel, when the model reports that row's index disabled.
 */
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Draws the rows that an ExtendedListModel marks disabled greyed out.
 */
class ExtendedListCellRenderer
	extends DefaultListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		boolean enabled = list.isEnabled();
		if (list.getModel() instanceof ExtendedListModel)
			enabled = enabled && ((ExtendedListModel) list.getModel()).isElementEnabled(index);
		setEnabled(enabled);
		return this;
	}
}
