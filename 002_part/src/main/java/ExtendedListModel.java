import java.util.BitSet;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;

/**
 * The size field is counted once here, so elements added later are never covered by
 * disableAccelerated or enableAccelerated.
 */
class ExtendedListModel
	extends DefaultListModel
	implements ComboBoxModel
{
	/*
	 * Extended class for JList control
	 * this class added support for disabling and enabling 
	 * elements of the JList and also support for ComboBox model 
	 */
	BitSet disabledBits;
	Object comboBoxSelection;
	int size;
	
	ExtendedListModel(Vector setList)
	{
		size = setList.size();
		disabledBits = new BitSet(setList.size());
		for (int i = 0; i < setList.size(); i++)
		{
			disabledBits.clear(i);
			addElement(setList.elementAt(i));
		}
	}

	boolean isElementEnabled(int index)
	{
		// indexOf returns -1 for an item not in the list, and such an item counts as enabled.
		if (index >= 0)
			return !disabledBits.get(index);
		else // element is not in the list
			return true;
	}
	
	void setElementEnabled(int index, boolean enabled)
	{
		if (enabled)
			disabledBits.clear(index);
		else
			disabledBits.set(index);
		fireContentsChanged(this, index, index);
	}
	
	public void setSelectedItem(Object anItem)
	{
		// A disabled item is ignored, and the previous selection stays.
		if( isElementEnabled(indexOf(anItem)) == true
		) {
			comboBoxSelection = anItem;
			fireContentsChanged(this, -1, -1);
		}
	}

	public Object getSelectedItem()
	{
		return comboBoxSelection;
	}
	
	public void disableAccelerated()
	{
		int i;
		/*
		 * disable all modes except the last one!
		 */
		for (i = 0; i < size; i++)
			setElementEnabled(i, false);
		// After the loop i equals size, so this re-enables index size-1. An empty list has none.
		if (i > 0)
			setElementEnabled(--i, true);
	}

	public void enableAccelerated()
	{
		for (int i = 0; i < size; i++)
			setElementEnabled(i, true);
	}
}
