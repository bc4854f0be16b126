import java.awt.BorderLayout;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The monitor tab: the resolutions the monitor can show, and the refresh rates it offers at
 * the resolution chosen on the video page.
 */
public class MonitorPanel extends JPanel
{
	/*
	 * resolution, refresh rates in Hz
	 */
	static final String[][] monitorModes = {
		{ "640x480", "60 72 75 85" },
		{ "800x600", "56 60 72 75 85" },
		{ "1024x768", "60 70 75 85" },
		{ "1152x864", "70 75" },
		{ "1280x1024", "60 75" } };

	JLabel resolutionLabel;
	JComboBox refreshBox;

	public MonitorPanel()
	{
		setLayout(new BorderLayout(10, 10));
		setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),
			XSetup.I18nObj.getI18nStr("MonitorPanelStr")));
		resolutionLabel = new JLabel(XSetup.I18nObj.getI18nStr("ResolutionStr"));
		refreshBox = new JComboBox();
		JPanel ratePanel = new JPanel();
		ratePanel.add(new JLabel(XSetup.I18nObj.getI18nStr("RefreshRateStr")));
		ratePanel.add(refreshBox);
		add(resolutionLabel, BorderLayout.NORTH);
		add(ratePanel, BorderLayout.CENTER);
	}

	/**
	 * @return the resolutions the monitor can show, e.g. "800x600"
	 */
	public Vector getSupportedResolutions()
	{
		Vector v = new Vector();
		for (int i = 0; i < monitorModes.length; i++)
			v.addElement(monitorModes[i][0]);
		return v;
	}

	/**
	 * Offers the refresh rates of the given resolution; none when the monitor can't show it.
	 */
	public void setSupportedRefreshRates(String resolution)
	{
		resolutionLabel.setText(XSetup.I18nObj.getI18nStr("ResolutionStr") + resolution);
		refreshBox.removeAllItems();
		for (int i = 0; i < monitorModes.length; i++)
		{
			if (monitorModes[i][0].equalsIgnoreCase(resolution))
			{
				StringTokenizer t = new StringTokenizer(monitorModes[i][1]);
				while (t.hasMoreTokens())
					refreshBox.addItem(t.nextToken() + " Hz");
			}
		}
	}
}
