import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * The X server setup tool: the video, monitor and input pages as tabs of one frame.
 * <p>
 * Start: <code>java XSetup [folder]</code>. The folder holds nwgfx/ace/etc/boardCache and the
 * .xqa driver files; without one it is java.home.
 */
public class XSetup
{
	static
	{
		// VesaInfo's native methods
		System.loadLibrary("vesainfo");
	}

	/**
	 * Strings of the user interface, by key.
	 */
	static class I18n
	{
		ResourceBundle bundle = ResourceBundle.getBundle("XSetupStrings");

		String getI18nStr(String key)
		{
			return bundle.getString(key);
		}
	}

	static I18n I18nObj = new I18n();
	/** ends with a separator */
	static String javaHome = System.getProperty("java.home") + File.separator;
	/** owner of the dialogs */
	static JFrame frame;

	/* room for the frame around a title */
	static final int TITLE_MARGIN = 30;

	VesaInfo vesaInfo;
	MonitorPanel monitorPanel;
	InputPanel inputPanel;
	VideoPanel videoPanel;
	JTabbedPane tabs;
	boolean updated = false;
	int serverType;

	public XSetup()
	{
		frame = new JFrame(I18nObj.getI18nStr("XSetupFrameStr"));
		vesaInfo = new VesaInfo();
		monitorPanel = new MonitorPanel();
		inputPanel = new InputPanel();
		tabs = new JTabbedPane();
		tabs.addTab(I18nObj.getI18nStr("MonitorTabStr"), monitorPanel);
		tabs.addTab(I18nObj.getI18nStr("InputTabStr"), inputPanel);
		frame.getContentPane().add(tabs);
		try
		{
			videoPanel = new VideoPanel(this);
		}
		catch (NullPointerException e)
		{
			// no readable boardCache: the user has been told, and the video page is left out
			return;
		}
		tabs.insertTab(I18nObj.getI18nStr("VideoTabStr"), null, videoPanel, null, 0);
		tabs.setSelectedIndex(0);
		videoPanel.setDefault();
		monitorPanel.setSupportedRefreshRates(videoPanel.getResolution());
	}

	public static void main(String[] args)
	{
		if (args.length > 0)
		{
			javaHome = args[0];
			if (!javaHome.endsWith(File.separator))
				javaHome = javaHome + File.separator;
		}
		new XSetup();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * @return true when the video card is a virtual machine's
	 */
	boolean isJavaRunningOnVirtualOS()
	{
		return vesaInfo.IsVirtualVesa();
	}

	/**
	 * @return the width a window or titled border needs to show the whole title
	 */
	int GetWindowWidthWithTitle(String title)
	{
		return new JLabel(title).getPreferredSize().width + TITLE_MARGIN;
	}

	/**
	 * Makes the component at least width wide; a window gets it when it is packed.
	 */
	void resizeToIncludeTitle(Component c, int width)
	{
		if (c instanceof Window)
		{
			c.setMinimumSize(new Dimension(width, 0));
			return;
		}
		Dimension d = c.getPreferredSize();
		if (d.width < width)
		{
			d.width = width;
			c.setPreferredSize(d);
		}
	}

	/**
	 * Marks the settings as changed.
	 */
	void set_updated(boolean updated)
	{
		this.updated = updated;
	}

	/**
	 * @param type 0 standard VGA, 1 super VGA, 2 VESA, 3 accelerated (.xqa) driver
	 */
	void setServerType(int type)
	{
		serverType = type;
	}

	/**
	 * The monitor page is used only with an accelerated driver.
	 */
	void setMonitorTab(boolean enabled)
	{
		tabs.setEnabledAt(tabs.indexOfComponent(monitorPanel), enabled);
	}

	/**
	 * @return the entries of first that second holds too, in first's order; null when first is null
	 */
	Vector normalize(Vector first, Vector second)
	{
		if (first == null)
			return null;
		Vector v = new Vector();
		for (int i = 0; i < first.size(); i++)
			if (second.contains(first.elementAt(i)))
				v.addElement(first.elementAt(i));
		return v;
	}

	/*
	 * The dialogs take keys of the string bundle; the message is wrapped by StrFormat.
	 * They return the index of the chosen button, -1 when the dialog was closed.
	 */

	static void showOkDialog(String title, String message, String detail, String button, int defaultButton)
	{
		String text = new StrFormat().formatLine(I18nObj.getI18nStr(message));
		if (detail != null)
			text = text + "\n" + detail;
		showDialog(title, text, new String[] { button }, defaultButton, JOptionPane.ERROR_MESSAGE);
	}

	static void showOkDialog(String title, String message, String button, int defaultButton)
	{
		showOkDialog(title, message, null, button, defaultButton);
	}

	/**
	 * @return 0 for yes
	 */
	static int showYesNoDialog(String title, String message, int defaultButton)
	{
		return showDialog(title, new StrFormat().formatLine(I18nObj.getI18nStr(message)),
			new String[] { "YesButtonStr", "NoButtonStr" }, defaultButton, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * @return 0 for enable
	 */
	static int showEnableDisableDialog(String title, String message, int defaultButton)
	{
		return showDialog(title, new StrFormat().formatLine(I18nObj.getI18nStr(message)),
			new String[] { "EnableButtonStr", "DisableButtonStr" }, defaultButton, JOptionPane.WARNING_MESSAGE);
	}

	static int showDialog(String title, String text, String[] buttons, int defaultButton, int type)
	{
		Object[] options = new Object[buttons.length];
		for (int i = 0; i < buttons.length; i++)
			options[i] = NW_Mnemonic.cleanString(I18nObj.getI18nStr(buttons[i]));
		return JOptionPane.showOptionDialog(frame, text, I18nObj.getI18nStr(title),
			JOptionPane.DEFAULT_OPTION, type, null, options, options[defaultButton]);
	}
}
