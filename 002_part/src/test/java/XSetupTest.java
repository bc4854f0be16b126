/*
 * Drives XSetup end to end on sample board data and on temporary folders. It checks the video
 * page's board list, its depth and resolution buttons, its dialogs, and the monitor and input tabs
 * the page updates. start points XSetup.javaHome at a folder and builds a new XSetup, whose
 * constructor may open modal dialogs. answer runs a background thread that waits for such a
 * dialog, records its message and presses a chosen button. A test starts it before the blocking
 * action and joins it afterwards. Every window is disposed after each test so no dialog or frame
 * reaches the next one.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The video setup tool as XSetup starts it, on the sample data in stubs/sample/video.
 */
public class XSetupTest
{
	/**
	 * Resolved against the working directory; ends with a separator because XSetup appends paths
	 * to javaHome directly.
	 */
	static final String SAMPLE = new File("../stubs/sample/video").getAbsolutePath() + File.separator;

	/**
	 * vp stays null when XSetup leaves the video page out.
	 */
	XSetup xs;
	VideoPanel vp;

	void start(String folder)
	{
		XSetup.javaHome = folder;
		xs = new XSetup();
		vp = xs.videoPanel;
	}

	@After
	public void closeWindows()
	{
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Presses button b of the next option dialog; join the thread, then read message[0]. */
	static Thread answer(final int b, final String[] message)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				// 600 rounds of 50 ms give about 30 s; the thread then gives up silently, leaving
				// message[0] as it was.
				for (int n = 0; n < 600; n++)
				{
					for (Window w : Window.getWindows())
					{
						// Only an unanswered option pane qualifies, so a dialog already answered
						// but still closing is not pressed twice.
						if (w instanceof JDialog && w.isShowing()
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane
							&& ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getValue() == JOptionPane.UNINITIALIZED_VALUE)
						{
							final JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
							message[0] = String.valueOf(p.getMessage());
							// the pane clears its value when its "shown" event comes: answer after it
							try
							{
								// Sleeping and then draining the event queue lets the shown event
								// be handled first; otherwise the pane would reset the value and
								// lose the press.
								Thread.sleep(200);
								SwingUtilities.invokeAndWait(() -> { });
							}
							catch (Exception e)
							{
								return;
							}
							// Setting the value to option b closes the dialog, and
							// showOptionDialog returns b's index.
							SwingUtilities.invokeLater(() -> p.setValue(p.getOptions()[b]));
							return;
						}
					}
					try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				}
			}
		};
		t.start();
		return t;
	}

	/**
	 * Depth-first search. When text is given, the match is cast to AbstractButton, so callers
	 * looking for other types pass null.
	 */
	static Component find(Container c, Class type, String text)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return k;
			Component found = k instanceof Container ? find((Container) k, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Chooses a row the way a mouse click does. */
	void choose(int row)
	{
		// The adjusting flag goes on and then off, so listeners get a final, non-adjusting
		// selection event, as when a click ends.
		vp.listbox.setValueIsAdjusting(true);
		vp.listbox.setSelectedIndex(row);
		vp.listbox.setValueIsAdjusting(false);
	}

	/** The action commands of the enabled buttons: the resolution, or the depth in bits. */
	static String enabled(AbstractButton[] buttons)
	{
		String s = "";
		for (AbstractButton b : buttons)
			if (b.isEnabled())
				s += b.getActionCommand() + " ";
		return s.trim();
	}

	boolean rendersEnabled(int row)
	{
		// Gets the component the list would paint for the row, unselected and unfocused; its
		// enabled flag is what ExtendedListCellRenderer set.
		return vp.listbox.getCellRenderer().getListCellRendererComponent(
			vp.listbox, vp.model.getElementAt(row), row, false, false).isEnabled();
	}

	@Test
	public void cardListGreysAcceleratedRowsUntilEnabled() throws Exception
	{
		start(SAMPLE);
		assertEquals(4, vp.model.getSize());
		assertEquals("Orbit Graphics 3D Pro", vp.model.getElementAt(1));
		assertEquals("VESA Super VGA", vp.model.getElementAt(3));
		// Row 0 renders greyed until the accelerated boards are enabled.
		assertFalse(rendersEnabled(0));
		assertTrue(rendersEnabled(2));
		assertTrue(rendersEnabled(3));

		String[] msg = new String[1];
		// Declining with the second button leaves the toggle off and row 0 grey.
		Thread t = answer(1, msg);
		vp.enableButton.doClick();
		t.join();
		assertNotNull(msg[0]);
		assertFalse(vp.enableButton.isSelected());
		assertFalse(rendersEnabled(0));

		// The first button accepts, and both accelerated rows render enabled.
		t = answer(0, msg);
		vp.enableButton.doClick();
		t.join();
		assertTrue(vp.enableButton.isSelected());
		assertTrue(rendersEnabled(0));
		assertTrue(rendersEnabled(1));
	}

	@Test
	public void choosingBoardsRebuildsDepthsAndResolutions()
	{
		start(SAMPLE);
		// the default: svga.xqa, limited to the card's 8-bit VESA modes up to 1024 wide
		assertEquals("Super VGA", vp.getVideoBoard());
		assertEquals("svga.xqa", vp.getVideoDriver());
		assertEquals("8", vp.getDepth());
		assertEquals("800x600", vp.getResolution());
		// 56 Hz heads MonitorPanel's 800x600 rates.
		assertEquals("56 Hz", xs.monitorPanel.refreshBox.getItemAt(0));
		assertEquals("640x480 800x600 1024x768", enabled(vp.resolutionButton));
		assertEquals("8", enabled(vp.colorButton));
		assertFalse(xs.updated);

		vp.enableUnsupportedDriversView();
		choose(0);
		// Choosing a board marks the settings changed.
		assertTrue(xs.updated);
		assertEquals("acmevelo.xqa", vp.getVideoDriver());
		assertEquals("8 24 32", enabled(vp.colorButton));
		// the monitor can't show 1600x1200
		assertEquals("640x480 800x600 1024x768 1152x864 1280x1024", enabled(vp.resolutionButton));
		// Five rates fit only 800x600 in MonitorPanel's table, so the resolution stayed 800x600.
		assertEquals(5, xs.monitorPanel.refreshBox.getItemCount());
		assertTrue(xs.tabs.isEnabledAt(xs.tabs.indexOfComponent(xs.monitorPanel)));
		assertTrue(xs.inputPanel.emulate3Button.isSelected());
		// 3 is the accelerated driver type, which also enables the monitor tab and selects
		// three-button emulation.
		assertEquals(3, xs.serverType);

		vp.colorButton[1].doClick();
		assertEquals("24", vp.getDepth());
		// At 24 bits the driver drops 1152x864.
		assertEquals("640x480 800x600 1024x768 1280x1024", enabled(vp.resolutionButton));
		vp.resolutionButton[2].doClick();
		assertEquals("1024x768", vp.getResolution());
		// 60 Hz heads the 1024x768 rates.
		assertEquals("60 Hz", xs.monitorPanel.refreshBox.getItemAt(0));

		// the card's own modes: 2 MB hold 24-bit modes up to 800x600, and no 32-bit mode
		choose(3);
		assertEquals("VESA Super VGA", vp.getVideoDriver());
		assertEquals("8 24", enabled(vp.colorButton));
		assertEquals("640x480 800x600", enabled(vp.resolutionButton));
		// 1024x768 is not offered by the card at these depths, so the page settles on 640x480.
		assertEquals("640x480", vp.getResolution());
		assertFalse(xs.tabs.isEnabledAt(xs.tabs.indexOfComponent(xs.monitorPanel)));
		assertFalse(xs.inputPanel.emulate3Button.isSelected());
		// 2 is the VESA type; the monitor tab and emulation switch back off.
		assertEquals(2, xs.serverType);
	}

	@Test
	public void missingDriverFileDisablesTheButtons() throws Exception
	{
		File dir = Files.createTempDirectory("xsetup").toFile();
		new File(dir, "nwgfx/ace/etc").mkdirs();
		FileWriter w = new FileWriter(new File(dir, "nwgfx/ace/etc/boardCache"));
		// Names a driver file that does not exist in the folder.
		w.write("gone.xqa Gone Board\n");
		w.close();
		// no Super VGA to start on: the first board is chosen
		String[] msg = new String[1];
		// Started before start because the constructor blocks on the dialog.
		Thread t = answer(0, msg);
		start(dir.getPath() + File.separator);
		t.join();
		assertTrue(msg[0].startsWith("The driver file"));
		// With no readable driver file, no depth or resolution button is enabled.
		assertEquals("", enabled(vp.resolutionButton));
		assertEquals("", enabled(vp.colorButton));
	}

	@Test
	public void letterKeySkipsDisabledBoards() throws Exception
	{
		File dir = Files.createTempDirectory("xsetup").toFile();
		File etc = new File(dir, "nwgfx/ace/etc");
		etc.mkdirs();
		for (String f : new String[] { "acmevelo.xqa", "svga.xqa" })
			Files.copy(new File(SAMPLE, "nwgfx/ace/etc/" + f).toPath(), new File(etc, f).toPath());
		FileWriter w = new FileWriter(new File(etc, "boardCache"));
		// Two boards, then the page adds its own rows after them.
		w.write("acmevelo.xqa Velocity 128\nsvga.xqa Super VGA\n");
		w.close();
		start(dir.getPath() + File.separator);
		assertEquals("svga.xqa", vp.getVideoDriver());
		// "v" typed in the list: the list moves to VESA Super VGA, the disabled Velocity 128 is passed
		long now = System.currentTimeMillis();
		// Events go straight to each listener, so no focused window is needed.
		for (KeyListener l : vp.listbox.getKeyListeners())
		{
			l.keyPressed(new KeyEvent(vp.listbox, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_V, 'v'));
			l.keyTyped(new KeyEvent(vp.listbox, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, 'v'));
			l.keyReleased(new KeyEvent(vp.listbox, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_V, 'v'));
		}
		assertEquals("VESA Super VGA", vp.getVideoDriver());
		// Index 2 is the first row after the two boards from boardCache.
		assertEquals(2, vp.listbox.getSelectedIndex());
	}

	String dialogText(JDialog d)
	{
		// The first text area in the dialog holds its text.
		return ((JTextArea) find(d.getContentPane(), JTextArea.class, null)).getText();
	}

	@Test
	public void detailsShowTheBoardsXqaFields()
	{
		start(SAMPLE);
		vp.enableUnsupportedDriversView();
		choose(1);
		((AbstractButton) find(vp, AbstractButton.class, "Details...")).doClick();
		String s = dialogText(vp.detailDialog);
		assertTrue(s, s.contains("Vendor: Orbit Graphics"));
		assertTrue(s, s.contains("Graphics chip: Orbit 3D"));
		assertTrue(s, s.contains("RAMDAC: Unknown"));
		assertTrue(s, s.contains("Video memory: 4096 KB"));

		choose(3);
		((AbstractButton) find(vp, AbstractButton.class, "Details...")).doClick();
		assertTrue(dialogText(vp.detailDialog).contains("KDrive VESA"));
	}

	@Test
	public void probeShowsVesaInfoAndBiosAfterWarning() throws Exception
	{
		start(SAMPLE);
		AbstractButton probe = (AbstractButton) find(vp, AbstractButton.class, "Probe");
		String[] msg = new String[1];
		// Declining the warning opens no probe dialog.
		Thread t = answer(1, msg);
		probe.doClick();
		t.join();
		assertNull(vp.probeDialog);

		t = answer(0, msg);
		probe.doClick();
		t.join();
		String s = dialogText(vp.probeDialog);
		assertTrue(s, s.contains("Manufacturer: Acme VESA BIOS"));
		assertTrue(s, s.contains("VESA version: 2.0"));
		assertTrue(s, s.contains("Total memory (KB): 2048"));
		// The last two checks read the BIOS dump, once as hex bytes and once as text.
		assertTrue(s, s.contains("55 aa 01 00"));
		assertTrue(s, s.contains("Acme.VESA.BIOS"));
	}

	/**
	 * The timeout ends the run if a dialog is never answered and the constructor blocks.
	 */
	@Test(timeout = 60000)
	public void missingOrUnreadableBoardCacheShowsMessageInsteadOfThePage() throws Exception
	{
		File dir = Files.createTempDirectory("xsetup").toFile();
		String[] msg = new String[1];
		// An empty folder has no boardCache.
		Thread t = answer(0, msg);
		start(dir.getPath() + File.separator);
		t.join();
		assertNull(vp);
		// Only the monitor and input tabs remain.
		assertEquals(2, xs.tabs.getTabCount());
		String[] lines = msg[0].split("\n");
		assertTrue(msg[0], lines.length > 2);
		// StrFormat wraps the message, so its first line stays under MAX_LENGTH; the last line is
		// the missing file's path.
		assertTrue(lines[0].length() < StrFormat.MAX_LENGTH);
		assertEquals(dir.getPath() + "/nwgfx/ace/etc/boardCache", lines[lines.length - 1]);

		// one whose read fails is left out alike, after its own message
		new File(dir, "nwgfx/ace/etc").mkdirs();
		// The link makes boardCache exist, yet reading it fails, so the read step rather than the
		// open is exercised.
		Files.createSymbolicLink(new File(dir, "nwgfx/ace/etc/boardCache").toPath(), new File("/proc/self/mem").toPath());
		t = answer(0, msg);
		start(dir.getPath() + File.separator);
		t.join();
		assertNull(vp);
		assertEquals(2, xs.tabs.getTabCount());
		// The read failure has its own message, distinct from the missing-file one.
		assertTrue(msg[0], msg[0].startsWith("The list of video boards could not be read"));
	}
}
