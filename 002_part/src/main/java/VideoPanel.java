/*
 * Shows a Swing panel where the user picks a video board, a screen resolution and a color depth,
 * and keeps those choices consistent with what the chosen driver supports. The constructor reads
 * the board cache file through readBoardCacheFile into two index-parallel vectors: xqaVec holds
 * driver ids and videoVec holds display names. It then builds the board list, the resolution and
 * color radio groups, and the Probe and Details buttons. Mouse, key and setVideoBoard changes
 * update listString and then call validateRadioButtons. That method enables depths and resolutions
 * for the driver kind and sends server type, monitor tab and refresh-rate updates to the owning
 * XSetup. The getters read the current choices back from listString, resString and colorString.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VideoPanel extends JPanel
				implements XSetupPath, ListSelectionListener
{
	/**
	 * Opened in the constructor on the board cache file; readBoardCacheFile closes it after
	 * reading.
	 */
	FileReader 	in;
	/**
	 * Driver ids, one per list row. Index i here matches index i in videoVec and row i of listbox.
	 */
	Vector		xqaVec;
	/**
	 * Display names shown in the list; the ExtendedListModel is built from this vector.
	 */
	Vector		videoVec;
	/**
	 * Resolutions the last-read xqa file gives for the current depth. Returned by
	 * getSupportedResolutions, and can be null after validateRadioButtons reads an xqa file.
	 */
	Vector		xqaSupportedResolutions;
	Vector		xqaSupportedDepths;
	ReadXqaFile	xqafile;
	/**
	 * Length of the longest board name as built in readBoardCacheFile, before trimming, so it
	 * counts the trailing space.
	 */
	int		maxLenBoardString;
	JList		listbox;
	JRadioButton[]	resolutionButton;
	JRadioButton[]	colorButton;
	/**
	 * Driver id of the selected row: "Standard VGA", "Super VGA", "VESA Super VGA" or an xqa file
	 * name. validateRadioButtons branches on it.
	 */
	String		listString;
	/**
	 * Current depth as a colorChoices action command such as "8"; getDepth and getNumberOfColors
	 * both return it.
	 */
	String          colorString;
	/**
	 * Current resolution as "WIDTHxHEIGHT", for example "1600x1200" right after construction.
	 */
	String		resString;
	JDialog         probeDialog = null;
	JDialog		detailDialog = null;
	/**
	 * Static, so these flags are shared by every VideoPanel, while the dialog fields they guard
	 * belong to one instance.
	 */
	static boolean	probeDialogActive = false;
	static boolean	detailDialogActive = false;
	/**
	 * Keeps an enabled flag per row; disabled rows are never reported as selected by the custom
	 * selection model.
	 */
	ExtendedListModel model;
	/**
	 * Last name passed to setVideoBoard; DriversAction reselects it after hiding the accelerated
	 * entries.
	 */
	String		videoBoard;
	XSetup		xisetup;
	JCheckBox	enableButton;

	/**
	 * Labels and action commands of the resolution buttons, in button order; the constructor
	 * selects the last entry by default.
	 */
	static final String[] resolutionsArray = {
								"640x480",
								"800x600",
								"1024x768",
								"1152x864",
								"1280x1024",
								"1600x1200"
							};

	/**
	 * Each row holds a button label and its depth string. The depth is the button's action command
	 * and the value stored in colorString. The labels of rows 1 and 2 are replaced with localized
	 * text in the constructor.
	 */
	String[][] colorChoices  = {
								{
								"256",
								"8"
								 },
								 {
									"True Color",
									"24"
								 },
								 {
								    "True Color",
								    "32"
								 }
							};
	/**
	 * Depth strings in button order, so element i describes colorButton[i]; setSupportedDepths
	 * depends on that alignment.
	 */
	Vector colorDepths;

	/**
	 * Upper limits passed to vesaInfo.GetResolutionList. MAX_1024 is used for Super VGA and
	 * svga.xqa drivers, MAX_1280 for VESA Super VGA.
	 */
	static final int MAX_1024 = 1024;
	static final int MAX_1280 = 1280;


  /**
   * The constructor throws NullPointerException on purpose when the board cache cannot be opened
   * or read, so callers must be ready to catch it. On FileFormatException it returns early,
   * leaving the panel without widgets.
   */
  public VideoPanel(XSetup xisetup) throws NullPointerException
  {

    this.xisetup = xisetup;
    // Since colorChoices is a string array whose values are initialized
	// outside of the I18nObj's scope, their values must be set here.

	colorChoices[1][0] = new String(XSetup.I18nObj.getI18nStr("TrueColor") + "(24)");
	colorChoices[2][0] = new String(XSetup.I18nObj.getI18nStr("TrueColor") + "(32)");
	colorDepths = new Vector();
    setBorder(new EmptyBorder(0, 0, 0, 0));
    listString = "";
    resString = "";
    colorString = "";
    xqafile = new ReadXqaFile();
    xqaSupportedResolutions = new Vector();
    xqaSupportedDepths = new Vector();


    maxLenBoardString = 0;

    // The path is built by plain concatenation, so XSetup.javaHome must already end with a path
    // separator.
    try
    {
        in = new FileReader(XSetup.javaHome + "nwgfx/ace/etc/boardCache");
    }
    catch (FileNotFoundException e)
    {

	  XSetup.showOkDialog("XAcceleratedFrameStr",
			"FileNotFoundErrorStr",
			(XSetup.javaHome + "nwgfx/ace/etc/boardCache"),
			"OKDialogButtonStr",
			0);
        // Aborts construction after the user has seen the error dialog.
        throw new NullPointerException();  // dont want to continue
        }

    try
    {
        readBoardCacheFile(in);
        // Index 0 always exists, because readBoardCacheFile always appends "VESA Super VGA". The
        // defaults are therefore the first driver, depth "8" and the highest resolution
        // "1600x1200".
        listString = 	(String)xqaVec.elementAt(0);
		colorString = colorChoices[0][1];
		resString = 	resolutionsArray[resolutionsArray.length - 1];
    }
    catch (FileFormatException e)
    {
		XSetup.showOkDialog("XAcceleratedFrameStr",
			"FileFormatErrorStr",
			"OKDialogButtonStr",
			0);
		return;
    }
    catch (IOException e)
    {
            	XSetup.showOkDialog("XAcceleratedFrameStr",
		"IOExceptionErrorStr",
			"OKDialogButtonStr",
			0);
        throw new NullPointerException();
    }

    JPanel videoPanel = new JPanel();
    videoPanel.setBorder(
   	          new TitledBorder(LineBorder.createBlackLineBorder(),
			XSetup.I18nObj.getI18nStr("VideoCardsPanelStr")));

    JPanel listWidgetPanel = new JPanel();
    listWidgetPanel.setLayout(new BorderLayout());


	// The checkbox label is the localized string with its mnemonic marker removed.
	// NW_Mnemonic.getMnemonic returns '\0' when there is no mnemonic, so none is set in that case.
	enableButton = new JCheckBox(
                NW_Mnemonic.cleanString(
                XSetup.I18nObj.getI18nStr("enabledUnsupportedDriversStr")));

    enableButton.addActionListener(new DriversAction());
	char mn = NW_Mnemonic.getMnemonic(
                XSetup.I18nObj.getI18nStr("enabledUnsupportedDriversStr"));
    if (mn != '\0')
	enableButton.setMnemonic(mn);

	listWidgetPanel.add(enableButton,BorderLayout.WEST);
	listWidgetPanel.add(new JPanel(),BorderLayout.CENTER);
	JButton detailButton = new JButton(
			XSetup.I18nObj.getI18nStr("Details"));

    detailButton.addActionListener(new DetailAction());



	listWidgetPanel.add(detailButton,BorderLayout.EAST);



    /**
      * create model first
      */
    model = new ExtendedListModel(videoVec);
    // The list starts with the accelerated entries disabled. They become selectable only through
    // the checkbox or enableUnsupportedDriversView.
    model.disableAccelerated();
    listbox = new JList(model);


    ExtendedListCellRenderer extendedRenderer =
	new ExtendedListCellRenderer();
    listbox.setCellRenderer (extendedRenderer);

    // Reports a disabled row as unselected even when the user clicks it, so disabled boards never
    // show as chosen.
    DefaultListSelectionModel selectionModel = new DefaultListSelectionModel()
	{
		public boolean isSelectedIndex(int index)
 		{
			if (model.isElementEnabled(index))
			{
				return super.isSelectedIndex(index);
			}
			else
			{
				return false;
			}
		}

		public boolean isSelectionEmpty()
 		{
			return super.isSelectionEmpty();
		}
	};
    listbox.setSelectionModel(selectionModel);

    JScrollPane listEditor = new JScrollPane(listbox);

    listbox.addListSelectionListener(this);

    listbox.addKeyListener(new ListboxKeyAdapter());

    listbox.addMouseListener(new VideoPanelMouseListener());


    listEditor.setSize(listEditor.getMinimumSize());
    videoPanel.setLayout(new BorderLayout());
    // On a virtual OS the checkbox and Details row is left out, and the list gets a fixed 300x300
    // preferred size instead.
    if (!xisetup.isJavaRunningOnVirtualOS())
        videoPanel.add(listWidgetPanel, BorderLayout.NORTH);
    else
        videoPanel.setPreferredSize(new Dimension(300, 300));
    videoPanel.add(listEditor, BorderLayout.CENTER);
    videoPanel.setSize(videoPanel.getPreferredSize());

    JPanel resPanel = new JPanel();
    resPanel.setBorder(
		new TitledBorder(LineBorder.createBlackLineBorder(),
			XSetup.I18nObj.getI18nStr("ResolutionsPanelStr")));

    // One ButtonGroup keeps a single resolution selected. The action command equals the label, so
    // ResListener can store it directly in resString.
    resolutionButton = new JRadioButton [resolutionsArray.length];
    ResListener reslistener = new ResListener();
    Box resBox = Box.createVerticalBox();
    ButtonGroup group = new ButtonGroup();
    for (int i=0; i<resolutionsArray.length; i++)
    {
        resolutionButton[i] = new JRadioButton(resolutionsArray[i]);
        resolutionButton[i].addActionListener(reslistener);
        resolutionButton[i].setActionCommand(resolutionsArray[i]);
        resolutionButton[i].setEnabled(true);
        group.add(resolutionButton[i]);
        resBox.add(resolutionButton[i]);
    }
    resolutionButton[resolutionsArray.length - 1].setSelected(true);
    resPanel.add(resBox);
    // Width needed to show the resolutions panel title; it feeds panelWidth below.
    int resWidth = xisetup.GetWindowWidthWithTitle(XSetup.I18nObj.getI18nStr("ResolutionsPanelStr"));
    // Put up the colors.
    JPanel colorPanel = new JPanel();
    colorButton = new JRadioButton [colorChoices.length];
    ColorListener colorListener = new ColorListener();
    colorPanel.setBorder(
		new TitledBorder(LineBorder.createBlackLineBorder(),
			XSetup.I18nObj.getI18nStr("NumberOfColorsPanelStr")));
    Box colorBox = Box.createVerticalBox();
    group = new ButtonGroup();
    // Each color button shows the label but carries the depth string as its action command, and
    // colorDepths records that depth at the same index.
    for (int i=0; i<colorChoices.length; i++)
    {
        colorButton[i] = new JRadioButton(colorChoices[i][0]);
        colorButton[i].addActionListener(colorListener);
        colorButton[i].setActionCommand(colorChoices[i][1]);
        group.add(colorButton[i]);
        colorBox.add(colorButton[i]);
		/*
		 * keep track of all the color depths offered
		 * by the color buttons.
		 */
		colorDepths.addElement(colorChoices[i][1]);
    }
    colorButton[0].setSelected(true);
    colorPanel.add(colorBox);
    // Resize both resPanel and colorPanel by making them the same width.
    int panelWidth = Math.max(Math.max(Math.max(resWidth, xisetup.GetWindowWidthWithTitle(XSetup.I18nObj.getI18nStr("NumberOfColorsPanelStr"))),
                                                        resPanel.getPreferredSize().width),
                                                        colorPanel.getPreferredSize().width);
    xisetup.resizeToIncludeTitle(resPanel, panelWidth);
    resPanel.invalidate();
    xisetup.resizeToIncludeTitle(colorPanel, panelWidth);
    colorPanel.invalidate();
    Box probeBox = Box.createHorizontalBox();
    JButton probeButton = new JButton(NW_Mnemonic.cleanString(
					XSetup.I18nObj.getI18nStr("ProbeButtonStr")));
    probeButton.addActionListener(new ProbeAction());
	mn =NW_Mnemonic.getMnemonic(
		XSetup.I18nObj.getI18nStr("ProbeButtonStr"));
	if (mn != '\0')
		probeButton.setMnemonic(mn);
    probeBox.add(probeButton);
    Box controlsBox = Box.createVerticalBox();
    controlsBox.add(resPanel);
    controlsBox.add(Box.createVerticalGlue());
    controlsBox.add(colorPanel);
    controlsBox.add(Box.createVerticalGlue());
    controlsBox.add(probeBox);
    controlsBox.add(Box.createVerticalGlue());
    controlsBox.add(Box.createVerticalGlue());
    // Adds a 10-pixel margin to the width of the resolution and color panels.
    controlsBox.setSize(panelWidth + 10, controlsBox.getPreferredSize().height);
    setLayout(new BorderLayout(15,15));
    add(videoPanel, BorderLayout.WEST);
    add(controlsBox, BorderLayout.CENTER);
    Dimension cd = videoPanel.getSize();
    Dimension bd = controlsBox.getSize();
    // Width is the sum of the two parts plus 10, and height is the taller of the two.
    this.setSize(cd.width + bd.width + 10, cd.height > bd.height ? cd.height : bd.height);
    invalidate();
    repaint();
  }

  class ProbeAction implements ActionListener
  {
	/**
	 * The probe runs only when the warning dialog returns 0. Any open probe dialog is disposed
	 * first, since ProbeDialog replaces the probeDialog field.
	 */
	public void actionPerformed(ActionEvent e)
	{
            if (XSetup.showYesNoDialog("ProbeWarningFrameStr",
				       "ProbeWarningDialogStr",
				       1) == 0)
            {
                if (probeDialogActive)
                    probeDialog.dispose();
                new ProbeDialog();
                probeDialogActive = true;
            }
	}
   }

  /**
   * Picks the default from the JVM version: on a 1.1 JVM, Standard VGA at 640x480; otherwise Super
   * VGA at 800x600. If that name is not in the list, setVideoBoard changes no selection.
   */
  public void setDefault()
  {

	Vector deflist = new Vector();
	String jvmversion = System.getProperty ("java.version");
	if (jvmversion.indexOf ("1.1.") == -1)
	{
		deflist.addElement("800x600");
		setVideoBoard("Super VGA");
	}
	else
	{
		deflist.addElement("640x480");
		setVideoBoard("Standard VGA");
	}
	setResolution(deflist);
   }


  public String getVideoBoard()
  {
    // Needs a selected row; with none, sel is empty and sel[0] throws
    // ArrayIndexOutOfBoundsException.
    int sel[] = listbox.getSelectedIndices();

    return new String((String)videoVec.elementAt(sel[0]));
  }

  public String getVideoDriver()
  {
    // Also refreshes listString from the current selection as a side effect; it has the same
    // selection precondition as getVideoBoard.
    int sel[] = listbox.getSelectedIndices();

    listString = 	(String)xqaVec.elementAt(sel[0]);
    return listString;
  }


  /**
   * Returns the driver id and the board name separated by one space.
   */
  public String getVideoInfo()
  {
    return (new String(getVideoDriver() + " " +
	getVideoBoard()));
  }

  public String getNumberOfColors()
  {
    return colorString;
  }

  public String getDepth()
  {
	  return colorString;
  }
  public String getResolution()
  {
    return resString;
  }

  public Vector getSupportedResolutions()
  {
    return xqaSupportedResolutions;
  }

  /**
   * JCheckBox.setSelected fires no ActionEvent, so this shows the accelerated entries without the
   * confirmation dialog that DriversAction would show.
   */
  public void enableUnsupportedDriversView()
  {
	enableButton.setSelected(true);
	model.enableAccelerated();
   }


  /**
   * Finds the first row whose display name equals the argument exactly. It force-enables that row,
   * sets listString and selects it. A programmatic selection is not adjusting, so valueChanged
   * ignores it; validateRadioButtons is therefore called here directly, even when no name matched.
   */
  public void setVideoBoard(String newVideoBoard)
  {
	int i;
	videoBoard = new String(newVideoBoard);

    for(i = 0; i< videoVec.size(); i++)
	{
		if (((String)videoVec.elementAt(i)).
			compareTo(videoBoard) == 0)
		{
			model.setElementEnabled(i,true);
			listString =
			(String)xqaVec.elementAt(i);
			listbox.setSelectedIndex(i);
			break;
		}
	}
	validateRadioButtons();
	listbox.ensureIndexIsVisible(listbox.getSelectedIndex());
  }

  public void setResolution(Vector reslist)
  {
	int i;
	// Only the first element is used, and an empty vector throws. resString takes the value even
	// when no button matches; matching ignores case.
	String resolution = (String)reslist.elementAt(0);
	resString = resolution;
    for(i = 0; i< resolutionsArray.length; i++)
	{
		if ( (resolutionButton[i].getActionCommand().toLowerCase().
			compareTo(resolution.toLowerCase())==0) )
		{
			resolutionButton[i].setSelected(true);
			break;
		}
	}
  }

  public void setResolution(String resolution)
  {
	int i;
	// Same as the Vector form: resString is set even when no button matches, for example
	// "2048x1536".
	resString = resolution;
    for(i = 0; i< resolutionsArray.length; i++)
	{
		if ( (resolutionButton[i].getActionCommand().toLowerCase().
			compareTo(resolution.toLowerCase())==0) )
		{
			resolutionButton[i].setSelected(true);
			break;
		}
	}
  }

  /**
   * A depth that is not among colorChoices falls back to "8"; for example, "16" becomes "8". The
   * xqa resolutions are then reloaded for that depth from the last file read.
   */
  public void setDepth(String colorChoice)
  {
  	int i;
	String newcolorString;
	boolean gotmatch = false;

	for (i = 0; i < colorChoices.length; i++)
	{
		if (colorChoice.compareTo(colorChoices[i][1])
			== 0)
		{
			gotmatch = true;
		}
	}
	if (gotmatch == false)
	{
		newcolorString = new String("8");
	}
	else
	{
		newcolorString = colorChoice;
	}
	setSelectedDepth(newcolorString);

	xqaSupportedResolutions = xqafile.getResolutions(newcolorString);
  }

  public void enableDepth(String color)
  {
  	int i;

	// Enables the first button whose depth string equals color and logs each comparison to
	// standard output.
	for (i = 0; i < colorChoices.length; i++)
	{
		System.out.println("Comparing: " + color + "   to: " + colorChoices[i][1]);

		if (color.compareTo(colorChoices[i][1]) == 0)
		{
			colorButton[i].setEnabled(true);
			break;
		}
	}
  }

  /**
   * Enables every button, then disables each one whose depth is missing from cd. For example, cd
   * of {"8","24"} leaves only the 32-bit button disabled. The selection and colorString are not
   * touched.
   */
  public void setSupportedDepths(Vector cd)
  {
	  int i = 0;
	  int j = 0;
	  boolean gotmatch = false;
	  String color;

	  /*
	   * Enable all the colors
	   */
	  for (i = 0; i < colorButton.length; i++)
	  	colorButton[i].setEnabled(true);

	  /*
	   * Disable all the colors that are not in the
	   * given list of depths
	   */
	  for (i = 0; i < colorDepths.size(); i++)
	  {
		  gotmatch = false;
		  color = (String)colorDepths.elementAt(i);
		  for (j = 0; j < cd.size(); j++)
		  {
			if (color.equals(cd.elementAt(j)) == true)
			{
			   gotmatch = true;
			   break;
			}
		  }

	  	if (gotmatch == false)
			colorButton[i].setEnabled(false);
	  }
 }

/*
 * This will deselect all the color radiobuttons.
 */
 public void clearSelectedDepth()
 {
	int i;
	for (i = 0; i < colorButton.length; i++)
	{
		colorButton[i].setSelected(false);
	}
}


 /*
  * Select the given color depth if its button is enabled
  */

 public void setSelectedDepth(String currcolor)
 {
	// Selects currcolor only if its button is enabled. For example, "24" with the 24 button
	// disabled changes neither the selection nor colorString.
	int i;

	clearSelectedDepth();
	for (i = 0; i < colorChoices.length; i++)
	{
		if ((currcolor.compareTo(colorChoices[i][1]) == 0) &&
                    (colorButton[i].isEnabled() == true))
		{
			colorButton[i].setSelected(true);
			colorString = new String(currcolor);
			break;
		}
	}

  }

 /**
  * Returns the depth string of the first selected button, or null when none is selected.
  */
 public String getSelectedDepth()
 {
    for (int i = 0; i < colorChoices.length; i++)
        if (colorButton[i].isSelected() == true)
            return colorChoices[i][1];

    return null;
 }

  /**
   * Enables only the listed resolutions that match a button, ignoring case. It keeps the current
   * resString if the list has it, otherwise selects the first recognised entry.
   */
  public void setSupportedResolutions(Vector resolutionList)
  {
	int i;
	int defaultSeen = -1;

   for(i = 0; i< resolutionButton.length; i++)
   {
   		resolutionButton[i].setEnabled(false);
	 	resolutionButton[i].setSelected(false);
   }


	// indexOf compares exactly, against the lowercased resString. If no entry matches, -1 means
	// the first recognised entry will be selected.
	defaultSeen = resolutionList.indexOf(
			resString.toLowerCase());

	for(i = 0; i< resolutionList.size(); i++)
	{
		String resolution = (String)resolutionList.elementAt(i);
		for (int j = 0; j < resolutionsArray.length; j++)
		{
			if (resolution.toLowerCase().
			equals(resolutionsArray[j].toLowerCase()))
			{
				resolutionButton[j].setEnabled(true);
				// Setting defaultSeen to -2 stops any later selection. For example, list
				// {"640x480","800x600"} with resString "1600x1200" selects 640x480, and resString
				// becomes "640x480".
				if ((defaultSeen == -1) ||
					(defaultSeen == i))
				{
					defaultSeen = -2;
					resolutionButton[j].setSelected(true);
					resString = resolution;
				}
				break;
			}
		}
	}
  }

  class ResListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
	// Stores the chosen resolution, marks the setup changed, and has the monitor panel offer
	// refresh rates for it.
	resString = e.getActionCommand();
      xisetup.set_updated(true);
      xisetup.monitorPanel.setSupportedRefreshRates(resString);
    }
  }

  class ColorListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
	// Revalidating is needed because an xqa driver's resolution list depends on the chosen depth.
	colorString = e.getActionCommand();
      validateRadioButtons();
      xisetup.set_updated(true);
    }
  }


  /**
   * Each nonblank line is a driver id token followed by the board name. For example, "foo.xqa
   * Acme  Card 2" gives id "foo.xqa" and name "Acme Card 2". A line holding only whitespace adds
   * an empty id and name.
   */
  void readBoardCacheFile(FileReader in) throws IOException,
							FileFormatException
  {
    videoVec = new Vector();
    xqaVec = new Vector();

    String jvmversion = System.getProperty ("java.version");
	boolean genVgaOk = true;
	// genVgaOk is true only on a 1.1 JVM. It decides both whether Generic VGA lines are kept and
	// whether Standard VGA is added.
	if (jvmversion.indexOf ("1.1.") == -1)
	  genVgaOk = false;

    maxLenBoardString = 0;

    BufferedReader reader = new BufferedReader(in);

    for (;;)
    {
      String line = reader.readLine();
      if (line == null)
        break;

      if (line.length() == 0)
        continue;

	 StringTokenizer t = new StringTokenizer(line);


	 boolean parsedXQA = false;


	 StringBuffer xqaName = new StringBuffer();
	 StringBuffer videoName = new StringBuffer();

	 while (t.hasMoreTokens())
	 {
		if (parsedXQA)
		{
			videoName.append(t.nextToken());
			videoName.append(" ");
		}
		else
		{
			xqaName.append(t.nextToken());
		}
		// Set after every token, so only the first token goes into xqaName and the rest are joined
		// with single spaces.
		parsedXQA = true;

	}

	String videoStr = videoName.toString();

	if ((genVgaOk==false) && (videoStr.indexOf ("Generic VGA") != -1))
	{
		continue;
	}

        xqaVec.addElement(xqaName.toString());

	videoVec.addElement(videoStr.trim());

	if (videoName.length() > maxLenBoardString)
	    maxLenBoardString = videoName.length();

    }

    reader.close();

    in.close();

   // After the file lines, on a 1.1 JVM only, a Standard VGA row is added, with the same string as
   // both name and driver id.
   if (genVgaOk == true) {
        videoVec.addElement("Standard VGA");
        xqaVec.addElement("Standard VGA");
   }

   // On a virtual OS everything read so far is thrown away, so the list holds only the VESA Super
   // VGA row.
   if (xisetup.isJavaRunningOnVirtualOS())
   {
       videoVec = new Vector();
       xqaVec = new Vector();
   }
   // Always appended last, so both vectors are never empty.
   videoVec.addElement ("VESA Super VGA");
   xqaVec.addElement ("VESA Super VGA");

  }

  class FileFormatException extends Exception
  {
    public FileFormatException(String s)
    {
      super(s);
    }
  }


  class ListboxKeyAdapter extends KeyAdapter
  {
    /**
     * Acts on whatever row the key left selected, and does nothing when that row is disabled.
     */
    public void keyTyped(KeyEvent event)
    {
      int i = listbox.getSelectedIndex();
      if (!model.isElementEnabled(i))
          return;

      listString = (String)xqaVec.elementAt(i);
      xisetup.set_updated(true);
	validateRadioButtons();
    }

    /**
     * Arrow and page keys have already moved the selection. A letter key jumps to the first enabled
     * board whose name starts with that letter, ignoring case.
     */
    public void keyReleased(KeyEvent event)
    {
      int i = listbox.getSelectedIndex();
      if (!model.isElementEnabled(i))
          return;

      int keyCode = event.getKeyCode();

      // The navigation keys have already moved the selection, so only the driver id and buttons
      // need refreshing.
      if (keyCode == KeyEvent.VK_UP   ||
          keyCode == KeyEvent.VK_DOWN ||
          keyCode == KeyEvent.VK_PAGE_UP||
          keyCode == KeyEvent.VK_PAGE_DOWN   )
      {
        listString = (String)xqaVec.elementAt(i);
        xisetup.set_updated(true);
	   validateRadioButtons();
      }

      // The search starts from row 0 each time, so pressing the same letter again always goes back
      // to its first enabled match.
      if (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z)
      {
        for (i=0; i<xqaVec.size(); i++)
        {
          String s = (String)videoVec.elementAt(i);

          if (model.isElementEnabled(i) && s.toLowerCase().
		startsWith(String.valueOf(event.getKeyChar()).toLowerCase()))
          {
            listString = (String)xqaVec.elementAt(i);
            listbox.setSelectedIndex(i);
            listbox.ensureIndexIsVisible(i);
            xisetup.set_updated(true);
		validateRadioButtons();
            break;
          }
        }
      }
    }
  }

  /**
   * Handles only events with valueIsAdjusting set, as a mouse press or drag produces; final events
   * and programmatic selections are ignored. That is why the key handlers and setVideoBoard
   * refresh the buttons themselves.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting() == false)
        return;

    if (e.getFirstIndex() == -1)
        return;

    int id = listbox.getSelectedIndex();
    if (!model.isElementEnabled(id))
        return;

    listString = (String)xqaVec.elementAt(id);

    validateRadioButtons();
    xisetup.set_updated(true);
  }

  /**
   * Sets up the buttons for listString in four cases. The three built-in drivers set depths and
   * resolutions directly and mark videoDriverSelected. The xqa case instead fills
   * supportedResolutions, which the common block at the end applies.
   */
  void validateRadioButtons()
  {
    Vector supportedResolutions = new Vector();
    boolean videoDriverSelected = false;

    xisetup.inputPanel.disableMouselessButton();

	xisetup.inputPanel.toggleEmulate3Button(false);
	   // Standard VGA means server type 0 and no monitor tab. "4" is not a button depth, so all
	   // color buttons are disabled, none is selected and colorString stays as it was.
	   if (listString.compareTo("Standard VGA") == 0)
       {
	        videoDriverSelected = true;
            xisetup.inputPanel.enableMouselessButton();
            xisetup.setServerType(0);
            xisetup.setMonitorTab(false);  // Disable monitor tab
		    Vector r = new Vector();
		    Vector depths = new Vector();
		    r.addElement("640x480");
		    depths.addElement("4");
		    setSupportedDepths(depths);
		    setSelectedDepth("4");
		    setSupportedResolutions(r);
        }
	else if (listString.compareTo("Super VGA") == 0)
        {
	      videoDriverSelected = true;
          xisetup.inputPanel.enableMouselessButton();
          // Super VGA means server type 1, 8-bit depth only, and the VESA resolutions up to
          // MAX_1024, formatted as "WIDTHxHEIGHT".
          xisetup.setServerType(1);
          xisetup.setMonitorTab(false); // disable monitor tab.
	      VesaInfo vesaInfo = xisetup.vesaInfo;
              ResObject resObj = new ResObject();
	      Vector resList = new Vector();
	      Vector depths = new Vector();
	      depths.addElement("8");

              Vector vectorResAll = new Vector();

	      /*
	       * limit Super VGA to 8 bit resolutions up to MAX_1024
	       */
              vectorResAll = vesaInfo.GetResolutionList(8, MAX_1024);

              if (!vectorResAll.isEmpty())
              {
                  for (int ii = 0; ii < vectorResAll.size(); ii++)
                  {
                      resObj = (ResObject)vectorResAll.elementAt(ii);
        	          resList.addElement(resObj.GetWidthString() + "x" + resObj.GetHeightString());
              }
    	      }
	      setSupportedDepths(depths);
	      setSelectedDepth("8");
	      setSupportedResolutions(resList);
        }
	else if (listString.compareTo("VESA Super VGA") == 0)
        {
	      videoDriverSelected = true;
              xisetup.inputPanel.enableMouselessButton();
              xisetup.setServerType(2);
              xisetup.setMonitorTab(false);

	      VesaInfo vesaInfo = xisetup.vesaInfo;
              ResObject resObj = new ResObject();
	      Vector resList = new Vector();
	      Vector depths = new Vector();

	      /*
	       * Make sure to use only the color depths provided
	       * by the driver.
	       */
	      if (vesaInfo.IsColorDepthValid(8))
                depths.addElement("8");
              if (vesaInfo.IsColorDepthValid(24))
                depths.addElement("24");
	      if (vesaInfo.IsColorDepthValid(32))
                depths.addElement("32");

              Vector vectorResAll = new Vector();

              String colorDepth = getSelectedDepth();

              // Uses the selected depth when it is 8, 24 or 32. Otherwise it uses the current VESA
              // depth and tries to select it. Enabled states checked there come from the previous
              // validation, because setSupportedDepths runs only afterwards.
              if (colorDepth != null && (colorDepth.equals("32") ||
                                         colorDepth.equals("24") ||
                                         colorDepth.equals("8"))) {
                  int dd = Integer.parseInt(colorDepth);

                  vectorResAll = vesaInfo.GetResolutionList(dd, MAX_1280);
              }
              else {

                  int dd = vesaInfo.GetCurrentDepth();
                  vectorResAll = vesaInfo.GetResolutionList(dd, MAX_1280);
                  setSelectedDepth(String.valueOf(dd));
              }

              if (!vectorResAll.isEmpty())
              {
                  for (int ii = 0; ii < vectorResAll.size(); ii++)
                  {
                      resObj = (ResObject)vectorResAll.elementAt(ii);
        	         resList.addElement(resObj.GetWidthString() + "x" + resObj.GetHeightString());
                  }

              }

	      setSupportedDepths(depths);
	      setSupportedResolutions(resList);
        }
	else
	{
		/*
		 * Special handling for xqa files.
		 */
            xisetup.inputPanel.enableMouselessButton();
	     xisetup.inputPanel.toggleEmulate3Button(true);

            xisetup.setMonitorTab(true);
            xisetup.setServerType(3);

	    // The driver id is used as the xqa file name. If reading fails, every resolution and color
	    // button is disabled and nothing else changes.
	    if (xqafile.readXqaFile(listString) == false)
	    {

		 XSetup.showOkDialog("XAcceleratedFrameStr",
			"XQAFileNotFoundErrorStr",
		       "OKDialogButtonStr",
			0);
		for(int i = 0; i< resolutionButton.length; i++)
	        {
			resolutionButton[i].setEnabled(false);
		}


		   /*
	 	    * Disable all color buttons.
	 	    */

	 	    for (int i = 0; i < colorButton.length; i++)
	             colorButton[i].setEnabled(false);


		return;

	    }


	xqaSupportedDepths = xqafile.getDepths();
        clearSelectedDepth();
	 setSupportedDepths(xqaSupportedDepths);

         // Keeps the current depth if the file supports it, otherwise switches to the file's first
         // depth. For example, file depths {"24","32"} with colorString "8" change colorString to
         // "24".
         if (!xqaSupportedDepths.isEmpty())
         {
            boolean depthFound = false;

             for (int g = 0; g < xqaSupportedDepths.size(); g++)
             {
                 String sd = (String)xqaSupportedDepths.elementAt(g);

                 if (sd.equals(colorString))
                 {
                    depthFound = true;
                    setSelectedDepth(colorString);
                    break;
                 }
             }

             if (!depthFound)
             {
                colorString = (String)xqaSupportedDepths.elementAt(0);
                setSelectedDepth(colorString);
              }
          }

	  xqaSupportedResolutions = xqafile.getResolutions(colorString);

          // For svga.xqa drivers the file's list is passed through xisetup.normalize with the
          // 8-bit VESA modes up to MAX_1024.
          if (listString.endsWith ("svga.xqa")) {
              VesaInfo vesaInfo = xisetup.vesaInfo;
              ResObject resObj = new ResObject();
              Vector resList = new Vector();
              Vector depths = new Vector();
              depths.addElement("8");

              Vector vectorResAll = new Vector();

              vectorResAll = vesaInfo.GetResolutionList(8, MAX_1024);

              if (!vectorResAll.isEmpty())
              {
                  for (int ii = 0; ii < vectorResAll.size(); ii++)
                  {
                      resObj = (ResObject)vectorResAll.elementAt(ii);
                      resList.addElement(
                        resObj.GetWidthString() + "x" + resObj.GetHeightString());
                  }
              }
              xqaSupportedResolutions = xisetup.normalize (xqaSupportedResolutions, resList);
          }

        // Without resolutions this driver is unusable. The buttons are disabled, and the row is
        // disabled so the selection model reports it unselected.
        if (xqaSupportedResolutions == null)
         {
		for(int i = 0; i< resolutionButton.length; i++)
	        {
			resolutionButton[i].setEnabled(false);
		}


		   /*
	 	    * Disable all color buttons.
	 	    */

	 	    for (int i = 0; i < colorButton.length; i++)
	             colorButton[i].setEnabled(false);


            	  int i = listbox.getSelectedIndex();
		  if (i != -1)
	             model.setElementEnabled(i,false);

		return;
	  }

	  // The resolutions applied below come from normalizing the driver's list with the monitor
	  // panel's list.
	  supportedResolutions = xisetup.normalize (xqaSupportedResolutions, xisetup.monitorPanel.getSupportedResolutions());

	  /*
	   * Enable the color buttons supported by the xqa file
	   */

	   setSupportedDepths(xqafile.getDepths());

	  // No choice has the action command "NONE", and the button group refuses to deselect, so the
	  // current depth stays selected and colorString unchanged.
	  setSelectedDepth("NONE");

	}
	// Only the xqa branch reaches here with a non-empty list. It keeps the refresh rates for the
	// current resolution if the list still has it, otherwise uses the first entry.
	// setSupportedResolutions then follows the same rule for the buttons.
	String oldRes = resString;
      if (!supportedResolutions.isEmpty())
      {
	   	/*
		 * See if the video driver supports
		 * the same resolution again. If it dosent then
		 * set the first resolution of the monitor.
		 * Also update the monitor panel refresh rates accordingly.
		 */


	        if (videoDriverSelected == false)
			if (supportedResolutions.contains(oldRes))
       		    	xisetup.monitorPanel.setSupportedRefreshRates(oldRes);
			else
		    		xisetup.monitorPanel.setSupportedRefreshRates
			      ((String)supportedResolutions.firstElement());

	   	setSupportedResolutions(supportedResolutions);


	}


  }


  class DriversAction implements ActionListener
  {
      public void actionPerformed (ActionEvent event)
      {

	// Checking the box asks for confirmation, and return value 0 shows the accelerated rows.
	// Declining or unchecking hides them and reselects videoBoard, which runs validateRadioButtons
	// again. setSelected(false) here fires no new ActionEvent.
	if (((JCheckBox) event.getSource()).isSelected())
        {
        	 if (XSetup.showEnableDisableDialog(
			    "unsupportedDriverFrameStr",
			    "unsupportedDriverDialogStr",
			    1) == 0)
	        	model.enableAccelerated();
	     	else
		{
			((JCheckBox) event.getSource()).setSelected(false);
			model.disableAccelerated();
		        setVideoBoard(videoBoard);
		}
	}
 	else
        {
			((JCheckBox) event.getSource()).setSelected(false);
			model.disableAccelerated();
		        setVideoBoard(videoBoard);
        }


	}
    }

  class DetailAction implements ActionListener
  {
      public void actionPerformed (ActionEvent e)
      {
        // Opens details only for an enabled row, after disposing any open details dialog.
        int i = listbox.getSelectedIndex();
        if (!model.isElementEnabled(i))
            return;

        if (detailDialogActive)
           detailDialog.dispose();
        new DetailDialog();
        detailDialogActive = true;
      }
  }
  class ProbeDialog
  {

      /**
       * Shows the VESA information, or the localized unknown text when VESA is unavailable,
       * followed by a hex dump of the video BIOS bytes.
       */
      ProbeDialog()
      {

          byte[] vBIOS;
          VesaInfo vesaInfo = xisetup.vesaInfo;
          vBIOS = vesaInfo.GetVideoBIOS();

	  String mf, ms, vv;

	  if (vesaInfo.IsVesaAvailable() == true)
	  {
           	mf = vesaInfo.GetOEMString();
		ms = new String(String.valueOf(vesaInfo.GetMemSize()));
		vv = vesaInfo.GetVesaVersion();
	  }
	  else
	  {
          	mf = new String(XSetup.I18nObj.getI18nStr("UnknownStr"));
		ms = new String(XSetup.I18nObj.getI18nStr("UnknownStr"));
		vv = new String(XSetup.I18nObj.getI18nStr("UnknownStr"));
	  }


      String vesaMF = new String(
				XSetup.I18nObj.getI18nStr("ManufacturerStr") + mf);
      String vesaVV = new String(
				XSetup.I18nObj.getI18nStr("VesaVersionStr") + vv);
      String vesaMS = new String(
				XSetup.I18nObj.getI18nStr("TotalMemoryStr") + ms);
      String vesaInfoStr = new String(
				XSetup.I18nObj.getI18nStr("VesaInfoStr"));
      String videoBIOS   = new String(
				XSetup.I18nObj.getI18nStr("VideoBIOSStr"));
      String cr = new String("\n");
      String rs = new String("\t");


      String [] msgText = {cr,vesaInfoStr, cr, rs,vesaMF,cr,rs,vesaVV,cr,rs,vesaMS,cr,cr,videoBIOS,cr
              };

      // 67 columns fit one dump line: 16 bytes at 3 characters each, a 2-character gap and 16
      // characters, 66 in all.
      JTextArea textArea = new JTextArea(10, 67);

      textArea.setBorder(BorderFactory.createLoweredBevelBorder());
      Font font = new Font(Font.MONOSPACED,
	   	Font.PLAIN, 14);
      textArea.setFont(font);

      for(int i = 0; i<msgText.length; i++)
      {
	      textArea.append(msgText[i]);
      }

      int i, j;

      // Only whole 16-byte rows are dumped; for example, len 100 dumps 96 bytes and leaves out the
      // last 4.
      int len = vBIOS.length;

      // Hex dump of the video BIOS, 16 bytes per line, followed by the printable characters.
      for (i = 0; i < len/16*16; i += 16)
      {
          StringBuffer line = new StringBuffer();
          for (j = 0; j < 16; j++)
          {
              // Masking with 0xff makes each byte 0 to 255, so -1 prints as "ff" and 10 prints as
              // "0a" after padding.
              StringBuffer hex = new StringBuffer(Integer.toHexString(vBIOS[i + j] & 0xff));
              if (hex.length() == 1)
              {
                  line.append("0"); line.append(hex);
              }
              else
              {
                  hex.setLength(2);
                  line.append(hex);
              }
              line.append(" ");


          }

          line.append("  ");

          char printable[] = new char[1];

          for (j = 0; j < 16; j++)
          {
              byte v = vBIOS[i + j];

              // Only bytes from '0' through '~' are shown as themselves. Space, punctuation below
              // '0' and negative bytes, which are 0x80 and above, print as '.'.
              if (v >= '0' && v <= '~')
              {
                  printable[0] = (char)v;
                  line.append(new String(printable));
              }
              else
              {
                  line.append(".");
              }
          }

          textArea.append(new String(line));
          textArea.append("\n");
      }

      textArea.setEditable (false);

      textArea.setCaretPosition(0);
 	  int tWidth = xisetup.GetWindowWidthWithTitle(XSetup.I18nObj.getI18nStr("ProbeResultsDialogStr"));

      JScrollPane scrollPane = new JScrollPane(textArea);
      // The dialog is stored in the panel's field so that ProbeActionListener and the next
      // ProbeAction can dispose it.
      probeDialog = new JDialog(XSetup.frame, XSetup.I18nObj.getI18nStr("ProbeResultsDialogStr"));
      probeDialog.getContentPane().add(scrollPane);

      JPanel backPanel = new JPanel();
      JButton okButton = new JButton(NW_Mnemonic.cleanString(XSetup.I18nObj.getI18nStr("OKButtonStr")));
      backPanel.add(okButton);
      okButton.addActionListener(new ProbeActionListener());
      probeDialog.getContentPane().add(BorderLayout.SOUTH, backPanel);
 	  xisetup.resizeToIncludeTitle(probeDialog, tWidth + 40);
      probeDialog.pack();
      probeDialog.show();
      }

  }

  class ProbeActionListener implements ActionListener
  {
      public void actionPerformed(ActionEvent e)
      {
          // Closes the probe dialog and clears the shared flag, so the next probe does not try to
          // dispose it again.
          probeDialog.dispose();
          probeDialogActive = false;
      }
  }

  class DetailDialog
  {

      /**
       * Builds a details text for the selected driver, using the same selection precondition as
       * getVideoDriver. The three built-in ids get a fixed vendor line. Any other id is read from
       * its xqa file, with each missing field shown as the localized unknown text.
       */
      DetailDialog()
      {
	String vendor = null;
	String board = null;
	String chip = null;
	String ramdac = null;
	String memorySize = null;
	XSetup.I18nObj.getI18nStr("VideoBoardInformation");

	String id = getVideoDriver();
	if (id == null)
	{
		return;
	}
	else if (id.compareTo("Standard VGA") == 0)
	{
		StringBuffer line = new StringBuffer();
		line.append(XSetup.I18nObj.getI18nStr("Vendor"));
		line.append(": ");
		line.append(XSetup.I18nObj.
		getI18nStr("XFree86StandardVGAdriver"));
		line.append("\n");
		vendor = new String(line.toString());
	}
	else if (id.compareTo("Super VGA") == 0)
	{
		StringBuffer line = new StringBuffer();
		line.append(XSetup.I18nObj.getI18nStr("Vendor"));
		line.append(": ");
		line.append(XSetup.I18nObj.
		getI18nStr("XFree86SuperVGA,VESAdriver"));
		line.append("\n");
		vendor = new String(line.toString());
	}
	 else if (id.compareTo("VESA Super VGA") == 0)
	{
		StringBuffer line = new StringBuffer();
		line.append(XSetup.I18nObj.getI18nStr("Vendor"));
		line.append(": ");
		line.append(new String("XFree86 4.0, KDrive VESA"));
		line.append("\n");
		vendor = new String(line.toString());
		
	}
	else
	{
		// A separate ReadXqaFile is used, so the panel's own xqafile and the depths and
		// resolutions it holds are left untouched.
		ReadXqaFile xqafile = new ReadXqaFile();

		xqafile.readXqaFile(id);

		StringBuffer line = new StringBuffer();
		line.append(XSetup.I18nObj.getI18nStr("Vendor"));
		line.append(": ");

		if (xqafile.getXqaVendor() == null)
			line.append(XSetup.I18nObj.getI18nStr("UnknownStr").trim());
		else
		line.append(xqafile.getXqaVendor().trim());
		line.append("   \n");
		vendor = new String(line.toString());

		line.setLength(0);

		line.append(XSetup.I18nObj.getI18nStr("Board"));
		line.append(": ");

		if (xqafile.getXqaBoard() == null)
			line.append(XSetup.I18nObj.getI18nStr("UnknownStr").trim());
		else
		line.append(xqafile.getXqaBoard().trim());
		line.append("   \n");
		board = new String(line.toString());

		line.setLength(0);

		line.append(XSetup.I18nObj.getI18nStr("GraphicsChip"));
		line.append(": ");


		if (xqafile.getXqaGraphicsChip() == null)
			line.append(XSetup.I18nObj.getI18nStr("UnknownStr").trim());
		else
		line.append(xqafile.getXqaGraphicsChip().trim());
		line.append("   \n");
		chip = new String(line.toString());

		line.setLength(0);

		line.append(XSetup.I18nObj.getI18nStr("Ramdac"));
		line.append(": ");


		if (xqafile.getXqaRamDac() == null)
			line.append(XSetup.I18nObj.getI18nStr("UnknownStr").trim());
		else
		line.append(xqafile.getXqaRamDac().trim());
		line.append("   \n");
		ramdac = new String(line.toString());

		line.setLength(0);

		line.append(XSetup.I18nObj.getI18nStr("VideoMemory"));
		line.append(": ");


		if (xqafile.getXqaVideoMemory() == null)
			line.append(XSetup.I18nObj.getI18nStr("UnknownStr").trim());
		else
		line.append(xqafile.getXqaVideoMemory().trim());
		line.append("   ");
		memorySize = new String(line.toString());

	}


   JTextArea textArea = new JTextArea();

      textArea.setBorder(BorderFactory.createLoweredBevelBorder());
      if (vendor != null)
	      textArea.append(vendor);
      if (board != null)
	      textArea.append(board);
      if (chip != null)
	      textArea.append(chip);
      if (ramdac != null)
	      textArea.append(ramdac);
      if (memorySize != null)
	      textArea.append(memorySize);

      textArea.setEditable (false);

      detailDialog = new JDialog(XSetup.frame,
	XSetup.I18nObj.getI18nStr("VideoBoardInformation"));
      JScrollPane scrollPane = new JScrollPane(textArea);
      detailDialog.getContentPane().add(scrollPane);

      JButton okButton = new JButton(
		NW_Mnemonic.cleanString(XSetup.I18nObj.getI18nStr("OKButtonStr")));
      okButton.addActionListener(new DetailActionListener());
      JPanel backPanel = new JPanel();
      backPanel.add(okButton);
      detailDialog.getContentPane().add(BorderLayout.SOUTH, backPanel);

 	  int tWidth = xisetup.GetWindowWidthWithTitle(XSetup.I18nObj.getI18nStr("VideoBoardInformation"));
	Dimension d = textArea.getPreferredSize();

	// Widens the text area so the dialog is at least the title width plus 40 pixels.
	if (d.width < tWidth+40)
	{
		d.width = tWidth+40;
		textArea.setPreferredSize(d);
	}
      detailDialog.pack();
      detailDialog.show();
      }

  }

  class DetailActionListener implements ActionListener
  {
      public void actionPerformed(ActionEvent e)
      {
          // Closes the details dialog and clears the shared flag.
          detailDialog.dispose();
          detailDialogActive = false;
      }
  }

  class VideoPanelMouseListener extends MouseAdapter
  {
    /**
     * Only a double click on an enabled row opens details; single clicks reach the panel through
     * valueChanged.
     */
    public void mouseClicked (MouseEvent e)
    {
      if (e.getSource() != listbox)
	   return;
      if (e.getClickCount() != 2)
            return;

        int i = listbox.getSelectedIndex();
       if (!model.isElementEnabled(i))
            return;

      if (detailDialogActive)
           detailDialog.dispose();
      new DetailDialog();
      detailDialogActive = true;
    }
  }

}
