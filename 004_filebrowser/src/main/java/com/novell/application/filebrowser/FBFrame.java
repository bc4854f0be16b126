/*
 * Main window of a file browser: a directory tree on the left of a split pane, a table of the
 * selected directory's contents on the right, and a menu bar that also carries four toolbar
 * buttons. Menu and button events go to actionPerformed, which handles go-up, refresh, new
 * directory and new file itself and passes other commands, with the table or tree as host, to
 * FBNodePopup.performAction. A focus listener records whether the tree or the table was focused
 * last, and menuSelected uses that to decide which one sets up the Edit menu. The window size is
 * kept in a properties file under the Java home lib directory; it is read when the class loads and
 * written on exit or when the window closes. All visible text comes from a resource bundle that is
 * loaded once, at class initialization.
 */
package com.novell.application.filebrowser;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.TreePath;

public class FBFrame extends JFrame
    implements MenuListener, ActionListener, FocusListener
{
    // read in the localized strings from the property files
    public static ResourceBundle resources = ResourceBundle.getBundle("com.novell.application.filebrowser.FBStrings", Locale.getDefault());

    /**
     * All these constants are read from the bundle when the class initializes, so a key missing
     * from the bundle makes getString throw and the class fails to load.
     */
    static final String BROWSER_TITLE                  = resources.getString("productStr");

    /**
     * Base names for new directories and files; performNewdir and performNewfile add numeric
     * suffixes to them when the name is already taken.
     */
    static final String NEWDIR_FNAME                   = resources.getString("newDirNameStr");
    static final String NEWFILE_FNAME                  = resources.getString("newFileNameStr");

    // file menu
    static final String FILE                           = resources.getString("fileStr");
    static final String NEW                            = resources.getString("newStr");
    static final String DIRECTORY                      = resources.getString("directoryStr");
    static final String REFRESH                        = resources.getString("refreshStr");
    static final String EXIT                           = resources.getString("exitStr");

    //edit menu
    static final String EDIT                           = resources.getString("editStr");
    static final String CUT                            = resources.getString("cutStr");
    static final String COPY                           = resources.getString("copyStr");
    static final String PASTE                          = resources.getString("pasteStr");
    static final String DELETE                         = resources.getString("deleteStr");
    static final String RENAME                         = resources.getString("renameStr");

    //help menu
    static final String HELP                           = resources.getString("helpStr");
    static final String ABOUT                          = resources.getString("aboutStr");

    //message box buttons
    static final String YES                            = resources.getString("yesStr");
    static final String NO                             = resources.getString("noStr");
    static final String OK                             = resources.getString("okStr");
    static final String CANCEL                         = resources.getString("cancelStr");

    //toolbar buttons
    static final String UPDIRTIP                       = resources.getString("updirStr");
    static final String REFRESHTIP                     = resources.getString("refreshTipStr");
    static final String NEWDIRTIP                      = resources.getString("newdirTipStr");
    static final String NEWFILETIP                     = resources.getString("newfileTipStr");


    // file association dialog
    static final String FA_TITLE                       = resources.getString("faTitle");
    static final String FA_EXTENSIONS                  = resources.getString("faExtensionsHeading");
    static final String FA_ASSOCIATIONS                = resources.getString("faAssociations");
    static final String FA_ADD                         = resources.getString("faAdd");
    static final String FA_EDIT                        = resources.getString("faEdit");
    static final String FA_REMOVE                      = resources.getString("faRemove");
    static final String FA_OPTIONS                     = resources.getString("faOptions");
    static final String FA_BROWSE                      = resources.getString("faBrowse");
    static final String FA_OK                          = resources.getString("faOkay");
    static final String FA_CANCEL                      = resources.getString("faCancel");
    static final String FA_APPLY                       = resources.getString("faApply");
    static final String FA_FILE_EXTENSION              = resources.getString("faFileExtension");
    static final String FA_COMMAND_TO_EXECUTE          = resources.getString("faCommandToExecute");
    /**
     * The associations file lives in the lib directory of the running Java installation; init
     * restores it from the jar under the plain file name below when it is absent.
     */
    static final String FA_ASSOCIATION_FILE_PATH       = System.getProperty("java.home") + "/lib/FBAssociations.properties";
    static final String FA_ASSOCIATION_FILE_NAME       = "FBAssociations.properties";

    JMenuBar menuBar1 = new JMenuBar();

    JMenu menuFile = new JMenu();
    JMenu menuFileNew = new JMenu();
    JMenuItem menuFileNewFile = new JMenuItem();
    JMenuItem menuFileNewDirectory = new JMenuItem();
    JMenuItem menuFileRefresh = new JMenuItem();
    JMenuItem menuFileExit = new JMenuItem();

    JMenu menuEdit = new JMenu();

    JMenu menuOptions = new JMenu();
    JMenuItem menuOptionsAssociations = new JMenuItem();

    JMenu menuHelp = new JMenu();
    JMenuItem menuHelpAbout = new JMenuItem();
    JLabel statusBar = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * The table pane, root node, table and tree all receive this frame in field initializers, so
     * they hold it before the constructor body and init have run.
     */
    FBTableScrollPane tableScrollPane = new FBTableScrollPane(this);
    protected FBNode rootNode = new FBNode(this);
    FBTable table = new FBTable(this);
    FBTree tree = new FBTree(this);
    FBToolButton updirButton = new FBToolButton(new ImageIcon(FBFrame.class.getResource("updir.gif")), UPDIRTIP);
    FBToolButton refreshButton = new FBToolButton(new ImageIcon(FBFrame.class.getResource("refresh.gif")), REFRESHTIP);
    FBToolButton newdirButton = new FBToolButton(new ImageIcon(FBFrame.class.getResource("newdir.gif")), NEWDIRTIP);
    FBToolButton newfileButton = new FBToolButton(new ImageIcon(FBFrame.class.getResource("newfile.gif")), NEWFILETIP);
    FBProgressDialog progressDlg = null;

    /**
     * Loaded once at class initialization and changed in place by fileExit_actionPerformed before
     * being written back. The key constants below are compile-time constant strings, so
     * readBrowserProperties can use them even though this field is initialized first.
     */
    static Properties BrowserProperties = readBrowserProperties();
    private static final String PROPERTIES_FILE = "filebrowser.properties";
    static final String PROPERTIES_WIDTH  = "Browser.width";
    static final String PROPERTIES_HEIGHT = "Browser.height";
    private static final String PROPERTIES_TITLE = "FileBrowser Properties";

    boolean setFocusToTable;
    boolean bMouseInFBTable      = false;
    boolean bMouseInFBTablePane  = false;
    /**
     * Set by focusGained to whichever of the table or tree last took focus; menuSelected compares
     * it by identity against those two.
     */
    Object lastFocusComponent    = null;

    /**
     * Created at the end of init from the associations file path; it stays null if init throws
     * before that point.
     */
    FBAssociations fbAssociations;

    //Construct the frame
    public FBFrame() {
        // Needed so processWindowEvent receives window events, including the closing event that
        // saves the size.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // An exception from init is printed and swallowed, so the frame is still built, possibly
        // with only part of its layout.
        try {
            init();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    //Start the browser at the size stored by File | Exit
    public static void main(String[] args) {
        FBFrame frame = new FBFrame();
        // If the properties file is missing or lacks these keys, getProperty falls back to the
        // defaults set in readBrowserProperties, so the first run opens at 600 by 400.
        frame.setSize(Integer.parseInt(BrowserProperties.getProperty(PROPERTIES_WIDTH)),
                      Integer.parseInt(BrowserProperties.getProperty(PROPERTIES_HEIGHT)));
        frame.setVisible(true);
    }
    //Component initialization
    private void init() throws Exception {
        // Both views report focus to this frame; that is the only way lastFocusComponent is
        // updated.
        table.addFocusListener(this);
        tree.addFocusListener(this);
        getContentPane().setLayout(borderLayout1);
        setTitle(BROWSER_TITLE);

        menuFile.setText(FILE);
        menuFileNew.setText(NEW);
        menuFileNewFile.setText(FILE);
        menuFileNewFile.addActionListener(this);
        menuFileNewDirectory.setText(DIRECTORY);
        menuFileNewDirectory.addActionListener(this);
        menuFileRefresh.setText(REFRESH);
        menuFileRefresh.addActionListener(this);
        menuFileExit.setText(EXIT);
        // Exit has its own listener and does not go through actionPerformed.
        menuFileExit.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fileExit_actionPerformed(e);
                }
            });

        menuFileNew.add(menuFileNewFile);
        menuFileNew.add(menuFileNewDirectory);
        menuFile.add(menuFileNew);
        menuFile.add(menuFileRefresh);
        menuFile.add(menuFileExit);

        menuEdit.setText(EDIT);
        // The Edit items get this frame as their action listener, so their text reaches
        // actionPerformed as the action command and is forwarded to FBNodePopup.
        initEditMenu(menuEdit);
        // Listening for the menu opening lets menuSelected enable or disable the Edit items
        // against the current selection before they are shown.
        menuEdit.addMenuListener(this);

        menuOptions.setText(FA_OPTIONS);
        menuOptionsAssociations.setText(FA_ASSOCIATIONS);
        menuOptionsAssociations.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    optionsAssociations_actionPerformed(e);
                }
            }
        );
        menuOptions.add(menuOptionsAssociations);

        menuHelp.setText(HELP);
        menuHelpAbout.setText(ABOUT);
        menuHelpAbout.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    helpAbout_actionPerformed(e);
                }
            });
        menuHelp.add(menuHelpAbout);
        updirButton.addActionListener(this);
        refreshButton.addActionListener(this);
        newdirButton.addActionListener(this);
        newfileButton.addActionListener(this);
        menuBar1.add(menuFile);
        menuBar1.add(menuEdit);
        menuBar1.add(menuOptions);
        menuBar1.add(menuHelp);

        //toolbar stuff
        Dimension dim = new Dimension(20,0);
        // The fillers are fixed 20-pixel gaps that separate the menus from the first pair of
        // buttons and the two pairs from each other.
        menuBar1.add(new Box.Filler(dim, dim, dim));
        menuBar1.add(updirButton);
        menuBar1.add(refreshButton);
        menuBar1.add(new Box.Filler(dim, dim, dim));
        menuBar1.add(newdirButton);
        menuBar1.add(newfileButton);

        setJMenuBar(menuBar1);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        getContentPane().add(jSplitPane1, BorderLayout.CENTER);

        //set the background property on the JSplitPane
        jSplitPane1.setBackground(Color.white);

        // Tree on the left and table on the right, each in its own scroll pane.
        jSplitPane1.add(jScrollPane1, JSplitPane.LEFT);
        jScrollPane1.getViewport().add(tree, null);
        jSplitPane1.add(tableScrollPane, JSplitPane.RIGHT);
        tableScrollPane.getViewport().add(table, null);

        // check if installed - if not, extract it from the jar file
        if(!FBAssociations.associationFileExists(FA_ASSOCIATION_FILE_PATH)) {
            // The boolean result is not checked; FBAssociations is constructed from the same path
            // whether or not the restore succeeded.
            if(FBAssociations.restoreAssociationFileFromJarFile(FA_ASSOCIATION_FILE_NAME, FA_ASSOCIATION_FILE_PATH)) {
            }
        }

        // Constructed last, after the restore step, so it reads from the file when one is present.
        fbAssociations = new FBAssociations(FA_ASSOCIATION_FILE_PATH);
    }

    /**
     * Builds the path from java.home, lib and the given name and opens it for writing; any
     * failure, such as a lib directory that cannot be written, yields null instead of an
     * exception.
     */
    private static OutputStream openPropertiesFileOut(String propertiesFilename)
    {
        String jHome = System.getProperty("java.home");
        try
        {
            File file = null;
            file = new File(jHome + File.separator + "lib" + File.separator + propertiesFilename);
            if (file == null)
            {
                throw new Exception();
            }
            return new BufferedOutputStream(new FileOutputStream(file.getPath()));
        }
        catch (Exception e)
        {}
        return null;
    }
    /**
     * Returns null when the file is missing or not readable, or when opening it fails for any
     * other reason; readBrowserProperties treats null as having no saved settings.
     */
    private static InputStream openPropertiesFile(String propertiesFilename)
    {
        String jHome = System.getProperty("java.home");
        try
        {
            File file = null;
            file = new File(jHome + File.separator + "lib" + File.separator + propertiesFilename);
            if (file == null || !file.canRead()) 
                throw new Exception();

            return new BufferedInputStream(new FileInputStream(file.getPath())); 
        }
        catch(Exception e)
        {}
        return null;
    }

    /**
     * Saves the properties under the header PROPERTIES_TITLE; a file that cannot be opened returns
     * at once and a failed write is ignored, so exiting goes ahead either way.
     */
    private void writeBrowserProperties(Properties prop)
    {
        OutputStream out = openPropertiesFileOut(PROPERTIES_FILE);
        if (out == null)
        {
            return;
        }
        try
        {
            prop.save(out, PROPERTIES_TITLE);
            out.close();
        }
        catch(Exception ex)
        {
        }
        return;
    }

    /**
     * Builds a Properties whose defaults table holds 600 and 400, so keys missing from the file
     * still resolve through getProperty.
     */
    private static Properties readBrowserProperties()
    {
        Properties defaultProp = new Properties();
        defaultProp.put(PROPERTIES_WIDTH, "600");
        defaultProp.put(PROPERTIES_HEIGHT, "400");

        // Try to read in the properties file
        Properties prop = new Properties(defaultProp);
        // When the file cannot be opened the defaults-only object is returned, and main still gets
        // a width and height.
        InputStream in = openPropertiesFile(PROPERTIES_FILE);
        if (in == null)
        {
            return prop;
        }
        try
        {
            //read in default properties
            prop.load(in);
            in.close();
        }
        catch(Exception ex)
        {
        }
        return prop;
    }

    /**
     * Builds one Edit item per entry in FBNodePopup.MENUITEMS, in the same order, so an item's
     * position matches the popup's index constants such as SEARCH.
     */
    void initEditMenu(JMenu menu)
    {
        boolean jvm14Plus;
        // Asks whether the running version is at least 1.4.0 with update 0; jvmMeetsMinimumVersion
        // explains how the version string is parsed.
        if(jvmMeetsMinimumVersion(1, 4, 0, 0))
            jvm14Plus = true;
        else
            jvm14Plus = false;

        for(int i=0; i<FBNodePopup.MENUITEMS.length; i++)
        {
            JMenuItem mItem = new JMenuItem(FBNodePopup.MENUITEMS[i]);
            mItem.addActionListener(this);
            menu.add(mItem);
            // The item is still added and still listens, only hidden, which keeps the positions of
            // all items the same on every JVM.
            if(i == FBNodePopup.SEARCH) // the search item is only shown on a 1.4 or later JVM
            {
                if(jvm14Plus==false)
                    mItem.setVisible(false);
            }
        }
    }

    //File | Exit action performed
    public void fileExit_actionPerformed(ActionEvent e) {

        // The current frame size is stored as decimal strings, e.g. a 800 by 600 window gives
        // "800" and "600", and becomes the starting size on the next run.
        Dimension frmSize = getSize();
        BrowserProperties.put(PROPERTIES_WIDTH, Integer.toString(frmSize.width));
        BrowserProperties.put(PROPERTIES_HEIGHT, Integer.toString(frmSize.height));
        writeBrowserProperties(BrowserProperties);
        // Ends the whole VM, so it has to come after the properties are written.
        System.exit(0);
    }


    /**
     * Centers the modal associations dialog over the frame using the dialog's current size; e.g. a
     * 600x400 frame at (100,50) and a 300x200 dialog give (250,150). show blocks until the dialog
     * closes.
     */
    public void optionsAssociations_actionPerformed(ActionEvent e) {
        FBAssociationsDialog associationDlg = new FBAssociationsDialog(this, fbAssociations);
        Dimension dlgSize = associationDlg.getSize();
        Dimension frmSize = getSize();
        Point loc = getLocation();
        associationDlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        associationDlg.setModal(true);
        associationDlg.show();
    }

    //Help | About action performed
    public void helpAbout_actionPerformed(ActionEvent e) {
        // Centered the same way as the associations dialog, but from the dialog's preferred size
        // instead of its current size.
        FBFrame_AboutBox dlg = new FBFrame_AboutBox(this);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = getSize();
        Point loc = getLocation();
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.setModal(true);
        dlg.show();
    }

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        // The superclass runs first so the frame's normal close handling happens before the
        // settings are saved and the VM exits.
        super.processWindowEvent(e);
        if(e.getID() == WindowEvent.WINDOW_CLOSING) {
            // The event is not used by the exit handler, so null is passed.
            fileExit_actionPerformed(null);
        }
    }

    public FBNode getRootNode() {
        return rootNode;
    }

    /**
     * Runs as the Edit menu opens. The table is chosen only if it has selected nodes and last had
     * focus, then the tree under the same rules; it receives the menu's items so it can set them
     * for its selection. With neither, every item is disabled.
     */
    public void menuSelected(MenuEvent e) {
        if(table.getSelectedNodes().length > 0 && lastFocusComponent == table) {
            table.setPopupMenuItems(menuEdit.getMenuComponents());
        } else if(tree.getLastSelectedPathComponent() != null && lastFocusComponent == tree) {
            tree.setPopupMenuItems(menuEdit.getMenuComponents());
        } else {
            // Disabling every item keeps Edit commands from running with no host that
            // actionPerformed could pick.
            for(int i=0; i<menuEdit.getMenuComponentCount(); i++) {
                menuEdit.getMenuComponent(i).setEnabled(false);
            }
        }
    }

    /**
     * Nothing is restored when the menu closes; the enabled state is recalculated on the next
     * menuSelected.
     */
    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }

// *** Button functions ***


    public void performUpdir() {
        // Uses the parent of the selected path; a parent path count above 1 means the parent is
        // not the tree root, so this never selects the root itself.
        if (tree.getLastSelectedPathComponent() != null) {
            TreePath selPath = tree.getSelectionPath().getParentPath();
            if (selPath.getPathCount() > 1) {
                tree.setSelectionPath(selPath);
            }
        }
    }

    /**
     * Refresh the node currently selected in the tree, if there is one.
     */
    public void performRefresh() {
        // Does nothing when the tree has no selection.
        FBNode selectedNode = (FBNode) tree.getLastSelectedPathComponent();
        if (selectedNode != null)
            performRefresh(selectedNode);
    }


    /**
     * Refresh all expanded child nodes of this FBNode
     * @param nodeToRefresh the FBNode that will have all expanded
     *                      childs refreshed
     */
    public void performRefresh(FBNode nodeToRefresh) {
        // The enumeration is taken before any refresh. The given node is refreshed first, then
        // each expanded node the enumeration yields, so collapsed branches are left alone.
        Enumeration nodeEnum = nodeToRefresh.depthFirstEnumeration();
        tree.refreshNode(nodeToRefresh);
        while(nodeEnum.hasMoreElements()) {
            FBNode node = (FBNode) nodeEnum.nextElement();
            if(node.isExpanded()) {
                tree.refreshNode(node);
            }
        }
        // After the tree is updated, the table is reloaded from the refreshed node.
        table.setTable(nodeToRefresh, false);
    }

    public void performNewdir() {
        // A new directory is created in the directory selected in the tree, not in the one
        // selected in the table.
        FBNode currentNode = (FBNode)tree.getLastSelectedPathComponent();
        File currentDirectory = currentNode == null ? null : currentNode.getFile();

        if (currentDirectory == null) {
            new FBMessageDialog(this, resources.getString("errorUnableCreateDirStr"), resources.getString("errorInvalidPathForCreateStr"),
                                OK, 1);
            return;
        }

        // Make sure we don't have a cell currently being edited
        // force the JTable to lose focus and invoke the pending cell action
        if (table.isEditing())
            table.editingStopped(new ChangeEvent(this));

        // The candidate name is chosen first and only then created, so an existing entry is never
        // overwritten.
        File name=null; //this is a candidate name for the new directory
        String shortName = null;
        boolean isDOS = false;

        // A second character of ':' marks a drive-letter path such as C:\docs, which switches to
        // short names of at most eight characters.
        String currentDirPath = currentDirectory.getAbsolutePath();
        //the newName calculus is different if
        //currentDirPath contains 'Drive:' or /
        if( currentDirPath != null && currentDirPath.length() > 1 &&
            currentDirPath.charAt(1) == ':' ) {
            //max file name length for 8.3dos is 11 chars
            isDOS = true;
            // Spaces become underscores and only the first eight characters are kept.
            shortName = NEWDIR_FNAME.replace(' ', '_').substring(0, 8);
            name = new File(currentDirectory, shortName);
        } else {
            name = new File(currentDirectory, NEWDIR_FNAME);
        }
        //if the file is allready here the newName need to be modified
        if( name.exists() ) {
            // Suffixes start at 1 and go up by one until the name is free, or until the counter
            // reaches 1000.
            int i=1;
            // The base is cut so the base plus digits stays eight characters: with a short name
            // ABCDEFGH, suffix 5 gives ABCDEFG5, 42 gives ABCDEF42 and 123 gives ABCDE123.
            int nbChars = 7;
            do{

                if(isDOS) {
                    if(i<10) {
                        nbChars = 7;
                    } else if(i<100) {
                        nbChars = 6;
                    } else {
                        nbChars = 5;
                    }
                    name = new File(currentDirectory, shortName.substring(0, nbChars) +(i));
                } else {
                    // Outside drive-letter paths the full localized name is used with the number
                    // appended, e.g. the base then base1, base2 and so on.
                    name = new File(currentDirectory, NEWDIR_FNAME + (i));
                }
                i++;
            } while (name.exists() && i<1000);

            // We have a serious problem if we ran this 1000 times
            if(i == 1000) {
                // The counter reached 1000, so an error dialog is shown and no directory is
                // created.
                new FBMessageDialog(this, resources.getString("errorCreatingDirStr"), resources.getString("errorUnableCreateDirStr"), OK, 1);
                return;
            }
        }

        // mkdir returns false instead of throwing, so a failure here goes to the error dialog in
        // the else branch.
        if (name.mkdir())
        {
            // The new node is added under the tree node currently selected, keeping the tree in
            // step with the disk without a refresh.
            FBNode newNode = new FBNode(this, name);
            currentNode.addChild(currentNode, newNode);

            // Add the new folder into the JTable
            table.addRow(newNode);
            // addRow appends, so the new entry is the last row of the model.
            final int newRow = table.getModel().getRowCount() - 1; // get the row that we added (last)

            //edit the file name immediately
            SwingUtilities.invokeLater(new Runnable() {
                // Deferred with invokeLater so the scroll bar maximum already includes the added
                // row when the scroll happens.
                public void run()
                {
                    // scroll the table to the new last row
                    JScrollBar sb = tableScrollPane.getVerticalScrollBar();
                    sb.setValue(sb.getMaximum());
                }
            });
            // The name cell goes straight into edit mode so the user can rename the new directory
            // at once.
            table.editCell(newRow, FBTable.NAME_COLUMN);

            // Selecting the whole default name lets the first keystroke replace it.
            final JTextField editBox = (JTextField) table.getEditorComponent();
	        editBox.selectAll();

        } else {
            new FBMessageDialog(this, resources.getString("errorCreatingDirStr"), resources.getString("errorUnableCreateDirStr"), OK, 1);
        }
    }// end performNewdir

    /**
     * Same flow as performNewdir, but it creates an empty file named from NEWFILE_FNAME and
     * reports failure through an IOException instead of a false result.
     */
    public void performNewfile() {
        FBNode currentNode = (FBNode)tree.getLastSelectedPathComponent();
        File currentDirectory = currentNode == null ? null : currentNode.getFile();

        if (currentDirectory == null) {
            new FBMessageDialog(this, resources.getString("errorUnableCreateFileStr"), resources.getString("errorInvalidPathForCreateStr"),
                                OK, 1);
            return;
        }

        //make sure we don't have a cell currently being edited
        //force the JTable to lose focus and invoke the pending cell action
        if (table.isEditing()) {
            table.editingStopped(new ChangeEvent(this));
        }

        File name=null; //this is a candidate name for the new file
        String shortName = null;
        boolean isDOS = false;

        // Drive-letter paths get the same eight-character naming as in performNewdir.
        String currentDirPath = currentDirectory.getAbsolutePath();
        //The newName calculus is different if
        //currentDirPath contains 'Drive:' or /
        if( currentDirPath != null && currentDirPath.length() > 1 &&
                currentDirPath.charAt(1) == ':' ) {
            //max file name length for 8.3dos is 11 chars
            isDOS = true;
            shortName = NEWFILE_FNAME.replace(' ', '_').substring(0,8);
            name = new File(currentDirectory, shortName);
        } else {
            name = new File(currentDirectory, NEWFILE_FNAME);
        }
        //if the file is allready here the newName need to be modified
        if( name.exists() ) {
            // Suffix search as in performNewdir, stopping at a counter of 1000.
            int i=1;
            int nbChars = 7;
            do{

                if(isDOS) {
                    if(i<10) {
                        nbChars = 7;
                    } else if(i<100) {
                        nbChars = 6;
                    } else {
                        nbChars = 5;
                    }
                    name = new File(currentDirectory, shortName.substring(0, nbChars) +(i));
                } else {
                    name = new File(currentDirectory, NEWFILE_FNAME + (i));
                }
                i++;
            } while (name.exists() && i<1000);

            // We have a serious problem if we ran this 1000 times
            if(i == 1000) {
                new FBMessageDialog(this, resources.getString("errorCreatingFileStr"),resources.getString("errorUnableCreateFileStr"),OK, 1);
                return;
            }
        }
        try {
            // Opening the stream creates an empty file and closing it at once leaves it at zero
            // bytes; a path that cannot be created throws and goes to the catch below.
            FileOutputStream fos = new FileOutputStream(name);
	        fos.close();

            // The node and table row are added only after the file exists on disk.
            FBNode newNode = new FBNode(this, name);
            currentNode.addChild(currentNode, newNode);

            // Add the new file into the JTable
            table.addRow(newNode);
            // The new row is last because addRow appends it.
            final int newRow = table.getModel().getRowCount() - 1; // get the row that we added (last)

            //edit the file name immediately
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // scroll the table to the new last row
                    JScrollBar sb = tableScrollPane.getVerticalScrollBar();
                    sb.setValue(sb.getMaximum());
                }
            });
            // As with directories, the name cell opens for editing with its text selected.
            table.editCell(newRow, FBTable.NAME_COLUMN);

            final JTextField editBox = (JTextField) table.getEditorComponent();
	        editBox.selectAll();
        } catch (IOException ioe) {
            // Shown for any IOException while creating the file; nothing is added to the tree or
            // table.
            new FBMessageDialog(this, resources.getString("errorCreatingFileStr"), resources.getString("errorUnableCreateFileStr"), OK, 1);
        }
    }// end performNewfile

    /**
     * Shared handler for the toolbar buttons, the File items New File, New Directory and Refresh,
     * and every Edit item.
     */
    public void actionPerformed(ActionEvent e)
    {
        FBNodePopupHost popupHost = null;

        // Get the action's commandName
        final String cmd = e.getActionCommand();

        // Buttons and File items are matched by object identity against the event source, not by
        // command text.
        Object source = e.getSource();

        // Up and refresh return right away; new directory and new file do not return, so they also
        // reach the popup dispatch below.
        if(source == updirButton) {
            performUpdir();
            return;
		} else if(source == refreshButton || source == menuFileRefresh) {
		    performRefresh();
            return;
        } else if (source == newdirButton || source == menuFileNewDirectory) {
            // After this call the code goes on to choose a popup host and forwards the same
            // command.
            performNewdir();
        } else if (source == newfileButton || source == menuFileNewFile) {
            performNewfile();
        }

        // The host is chosen in this order: a focused table with a selection, a focused tree with
        // a selection, then any table selection, then any tree selection. E.g. with rows selected
        // in the table and focus in the tree, the table still wins unless the tree has its own
        // selection.
        if(table.getSelectedNodes().length > 0 && table.hasFocus()) {
            popupHost = table;
        } else if(tree.getLastSelectedPathComponent() != null && tree.hasFocus()) {
            popupHost = tree;
        } else if(table.getSelectedNodes().length > 0) {
            popupHost = table;
        } else if(tree.getLastSelectedPathComponent() != null) {
            popupHost = tree;
        }

        // With no selection anywhere the command is dropped.
        if(popupHost != null) {
            FBNodePopup.performAction(cmd, popupHost, this);
        }
    }

    /**
     * Centers the component over the part of the frame that lies on screen, then clamps it to the
     * screen. For example, a 600x400 frame at (100,50) on a 1024x768 screen places a 200x100 child
     * at (300,200).
     */
    void setChildLocation(Component child) {
        // Clamps to the frame's visible part and then to the screen so the child stays fully on
        // screen even when the frame extends past an edge.
        Dimension frmSize = getSize();
        Point frameLocation = getLocationOnScreen();
        Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();

        if(FBAttributes.NETWARE)
            screen_size.height -= 27; //NETWARE has menu bar on bottom

        Dimension childSize = child.getSize();
        Dimension availableSize = new Dimension();

        // The available area is the frame's size, cut down to the part between the frame's origin
        // and the screen's right and bottom edges.
        availableSize.width = Math.min(frmSize.width, screen_size.width - frameLocation.x);
        availableSize.height = Math.min(frmSize.height, screen_size.height - frameLocation.y);
        int newX,newY;

        // Centered within that area and offset by the frame's screen position, with negative
        // values raised to 0.
        newX = Math.max( (availableSize.width - childSize.width) / 2 + frameLocation.x, 0);
        newY = Math.max( (availableSize.height - childSize.height) / 2 + frameLocation.y, 0);
        // Then pulled back so the child's right and bottom edges do not pass the screen.
        newX = Math.min(newX, screen_size.width-childSize.width);
        newY = Math.min(newY, screen_size.height-childSize.height);

        child.setLocation(newX, newY);
    }

    /**
     * This setter and the next hold two separate flags, one for the table and one for its scroll
     * pane; isMouseInFBTableArea is true while either is set.
     */
    public void setMouseInFBTable(boolean b) {
        bMouseInFBTable = b;
    }

    public void setMouseInFBTablePane(boolean b) {
        bMouseInFBTablePane = b;
    }

    /**
     * True while the mouse is over either the table or its surrounding pane.
     */
    public boolean isMouseInFBTableArea() {
        return (bMouseInFBTable || bMouseInFBTablePane);
    }

    /**
     * Records the source of every focus gain; only the table and tree register this listener, in
     * init.
     */
    public void focusGained(FocusEvent e) {
        lastFocusComponent = e.getSource();
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Returns the associations loaded in init, null if init failed before they were created.
     */
    public FBAssociations getAssociations() {
        return fbAssociations;
    }

    public static boolean jvmMeetsMinimumVersion(int major_min, int minor_min, int micro_min, int update_min)
    {
        // Starts as true, so a version string without two dots in the expected places, such as
        // "11", is treated as meeting the minimum.
        boolean bRet = true;

        String version = System.getProperty("java.version");
        // The positions of the first dot, second dot and underscore split the string; e.g.
        // "1.4.2_05" gives 1, 3 and 5.
        int incr1 = version.indexOf(".");
        int incr2 = version.indexOf(".", incr1+1);
        int incr3 = version.indexOf("_", incr2+1);

        // Parsing only happens when there is a first dot after position 0 and a second dot after
        // it.
        if(incr1 > 0 && incr1 < incr2)
        {
            try
            {
                // The major and minor parts are the digits before the first dot and between the
                // two dots.
                int major_ver = Integer.parseInt( version.substring( 0, incr1 ) );
                int minor_ver = Integer.parseInt( version.substring( incr1+1, incr2 ) );
                int micro_ver = 0;
                int update_ver = 0;

                // Without an underscore, everything after the second dot is the micro part and the
                // update stays 0; e.g. "1.4.2" gives micro 2.
                if(incr3 > 0)
                {
                    // With an underscore, the micro part is the text between the second dot and
                    // the underscore.
                    micro_ver = Integer.parseInt( version.substring( incr2+1, incr3 ) );

                    // JDK1.3.0_01a => update_ver=01 (only use 2 digits)
                    update_ver = Integer.parseInt( version.substring( incr3+1, incr3+3 ) );
                }
                else
                    micro_ver = Integer.parseInt( version.substring( incr2+1 ) );

                // compare the version parts from the most significant one down
                if(major_ver != major_min)
                    bRet = major_ver > major_min;
                else if(minor_ver != minor_min)
                    bRet = minor_ver > minor_min;
                else if(micro_ver != micro_min)
                    bRet = micro_ver > micro_min;
                else
                    bRet = update_ver >= update_min;
            }
            catch(NumberFormatException e)
            {
                // Any part that is not a plain number makes the check fail rather than pass.
                bRet = false;
            }
        }
        // The first part that differs from the minimum decides the result; only when all three
        // leading parts are equal does the update have to be at least update_min.
        return bRet;
    }
}
