/*
 * Builds a titled panel with two vertically stacked checkboxes whose labels come from the XSetup
 * bundle. Each label has its '&' marker removed, and the letter after the marker becomes the
 * mnemonic. Callers switch the mouseless box's enabled state and the emulation box's selection
 * through the public methods; the panel adds no listeners of its own.
 */
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The input tab: mouseless operation and the emulation of a third mouse button.
 */
public class InputPanel extends JPanel
{
	JCheckBox mouselessButton;
	JCheckBox emulate3Button;

	public InputPanel()
	{
		setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),
			XSetup.I18nObj.getI18nStr("InputPanelStr")));
		mouselessButton = newCheckBox("MouselessStr");
		emulate3Button = newCheckBox("Emulate3ButtonStr");
		Box box = Box.createVerticalBox();
		box.add(mouselessButton);
		box.add(emulate3Button);
		add(box);
	}

	JCheckBox newCheckBox(String key)
	{
		String label = XSetup.I18nObj.getI18nStr(key);
		JCheckBox b = new JCheckBox(NW_Mnemonic.cleanString(label));
		char mn = NW_Mnemonic.getMnemonic(label);
		// '\0' means the label had no marker or ended with it, so no mnemonic is set.
		if (mn != '\0')
			b.setMnemonic(mn);
		return b;
	}

	public void disableMouselessButton()
	{
		mouselessButton.setEnabled(false);
	}

	public void enableMouselessButton()
	{
		mouselessButton.setEnabled(true);
	}

	public void toggleEmulate3Button(boolean on)
	{
		emulate3Button.setSelected(on);
	}
}
