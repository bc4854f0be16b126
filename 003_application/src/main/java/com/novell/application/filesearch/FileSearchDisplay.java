/*
 * Builds the main File Search window and connects its parts: an input panel and a results panel in
 * a vertical split, a message panel at the bottom, and File, Options and Help menus. Startup makes
 * sure the settings and associations files exist under java.home, restoring each from the jar when
 * absent, then loads both. A search runs on a FileSearchThread that is handed this frame as its
 * FileSearchInfoReceiver; found files go to the results panel, and the cancel flag is read and set
 * through synchronized methods so the search thread and the event thread see one value. main
 * chooses the initial folder and creates the frame.
 */
package com.novell.application.filesearch;

import com.novell.application.filebrowser.FBAssociations;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;

/**
 * File Search is an application that displays files found on the system based
 * on the specified search criteria.
 *<p>
 * The FileSearchDisplay frame manages the details of the menus and
 * displays and manages the two major subcomponents, the FileSearchInputPanel
 * and the FileSearchResultsPanel.  The FileSearchThread class takes the
 * criteria specified by the user and performs the search.
 *<p>
 * Displayed strings are loaded from a resource bundle (see FSStrings).
 */
public class FileSearchDisplay extends JFrame 
                               implements FileSearchInfoReceiver, 
                                          ActionListener
{
    // ----------------------------------------------------------------------
    // Constants
    //
    private static final String APPLICATION_VERSION       = "1.0";

    /**
     * Initial frame size in pixels, applied just before the frame is shown.
     */
    private static final int APPLICATION_HEIGHT = 400;
    private static final int APPLICATION_WIDTH  = 550;
    
    // ----------------------------------------------------------------------
    // Subcomponents
    //
    FileSearchResultsPanel searchResultsPanel;
    FileSearchInputPanel inputPanel;
    FileSearchMessagePanel messagePanel;
    
    // ----------------------------------------------------------------------
    // Other information
    //

    FBAssociations fbAssociations;
    /**
     * Loaded once in the constructor and passed to both the input panel and the options dialog, so
     * they share this one object.
     */
    FileSearchSettings fsSettings;

    /**
     * Shared with the search thread; within this class it is read and written only through the
     * synchronized getCancelSearch and setCancelSearch.
     */
    boolean bCancelSearch     = false;
    boolean bUseRegex         = false;
    boolean bCaseInsensitive  = true;
    boolean bUnicodeCase      = true;

    String commandLineInitialDirectoryPath;

    /**
     * Constructor.
     */
    public FileSearchDisplay(String commandlineInitialDirectoryPath)
    {
        super();

        this.commandLineInitialDirectoryPath = commandlineInitialDirectoryPath;
        
        setTitle(FSStrings.TITLE);

        // If the settings file does not exist, load one
        // from our jar file.
        
        if (!FileSearchSettings.settingsFileExists(FSStrings.FILE_SEARCH_SETTINGS_FILE_PATH))
        {
            // Whether or not the restore succeeds, the constructor goes on to build the settings
            // object from the same path.
            if (FileSearchSettings.restoreSettingsFileFromJarFile(FSStrings.FILE_SEARCH_SETTINGS_FILE_NAME,
                                                       FSStrings.FILE_SEARCH_SETTINGS_FILE_PATH))
            {
                // If successfully created, carry on
            }
        }

        // Now load the File Search Settings and create the settings object
        
        fsSettings = new FileSearchSettings(FSStrings.FILE_SEARCH_SETTINGS_FILE_PATH);

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());

        // 
        // Add menu items
        //
        JMenuBar menuBar = createMenuBar();

        //
        // Create container and input and results panel objects
        //
        inputPanel = new FileSearchInputPanel(this, fsSettings, commandlineInitialDirectoryPath);

        searchResultsPanel = new FileSearchResultsPanel(this);

        messagePanel = new FileSearchMessagePanel(this);

        // place the panels in a splitpane   
        JSplitPane leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, inputPanel,searchResultsPanel);
       
        //
        // Place menu and input panels in frame
        //
  
        cp.add(menuBar, BorderLayout.NORTH);

        // The menu bar is added as an ordinary component in the north area rather than through
        // setJMenuBar, so it sits inside the content pane above the split pane.
        cp.add(leftSplitPane, BorderLayout.CENTER);
       
        //
        // Place message panel items in frame in BorderLayout panes
        //
        cp.add(messagePanel, BorderLayout.SOUTH);

        //
        // Make exit option work from frame
        //
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                // Closing the window ends the whole JVM, not just this frame.
                System.exit(0);
            } 
        });

        // Set up the File Browser Association File
        
        // If the association file does not exist, load one
        // from our jar file.
        
        if (!FBAssociations.associationFileExists(FSStrings.FA_ASSOCIATION_FILE_PATH))
        {
            // The resource is resolved beside FBAssociations in the jar and its lines are copied
            // to the java.home path; a failure only returns false, and the constructor below still
            // loads from that path.
            if (FBAssociations.restoreAssociationFileFromJarFile(FSStrings.FA_ASSOCIATION_FILE_NAME,
                                                           FSStrings.FA_ASSOCIATION_FILE_PATH))
            {
                // If successfully created, carry on
            }
        }

        // Now load the Association file and create the association object
        
        fbAssociations = new FBAssociations(FSStrings.FA_ASSOCIATION_FILE_PATH);

        // A load failure is not reported here; the frame carries on with whatever the associations
        // object holds.
        if (!fbAssociations.getIsValid())
        {
        }

        //
        // Set the size and then display the frame
        //

        setSize(APPLICATION_WIDTH, APPLICATION_HEIGHT);
        setVisible(true);
    }

        
    // ----------------------------------------------------------------------
    //

    private JMenuBar createMenuBar()
    {
        JMenuBar mainMenu = new JMenuBar();

        // ----------------------------------------
        // File menu
        //

        JMenu fileMenu = new JMenu(FSStrings.FILE, true);

        mainMenu.add(fileMenu);

        JMenuItem item;

        item = new JMenuItem(FSStrings.EXIT);
        // Each menu item carries an action command string that actionPerformed compares against,
        // so the string here and the one there must match exactly.
        item.setActionCommand("acExit");
        item.addActionListener(this);
        fileMenu.add(item);

        // ----------------------------------------
        // Option menu
        //

        JMenu optionMenu = new JMenu(FSStrings.OPTIONS, true);

        mainMenu.add(optionMenu);

        item = new JMenuItem(FSStrings.DEFAULT_SETTINGS);
        item.setActionCommand("acDefaultSettings");
        item.addActionListener(this);
        optionMenu.add(item);

        // ----------------------------------------
        // Help menu
        //

        JMenu helpMenu = new JMenu(FSStrings.HELP, true);

        mainMenu.add(helpMenu);

        item = new JMenuItem(FSStrings.ABOUT);
        item.setActionCommand("acAbout");
        item.addActionListener(this);
        helpMenu.add(item);

        return(mainMenu);
    }


    // ----------------------------------------------------------------------
    //

    public void actionPerformed(ActionEvent e)
    {
        String s = e.getActionCommand();

        if(s.equals("acExit"))
        {
            // Exit sends a WINDOW_CLOSING event rather than exiting directly, so the window
            // listener added in the constructor performs the shutdown.
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
        else if(s.equals("acDefaultSettings"))
        {
            showDefaultSettingsDialog();
        }
        else if(s.equals("acAbout"))
        {
            showAboutDialog();
        }
    }


    // ----------------------------------------------------------------------
    //

    private void showAboutDialog()
    {
        FileSearchAboutBox dlg 
            = new FileSearchAboutBox(this,
                                     FSStrings.TITLE,
                                     FSStrings.VERSION + APPLICATION_VERSION,
                                     FSStrings.COPYRIGHT_LINE_ONE,
                                     FSStrings.COPYRIGHT_LINE_TWO);

        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = this.getSize();
        Point loc = this.getLocation();

        // Centres the dialog over the frame: with a 550 by 400 frame at (100,50) and a 300 by 200
        // dialog, it lands at (125+100, 100+50) = (225,150); a dialog larger than the frame gets a
        // negative offset and sits up and left of the frame's corner.
        dlg.setLocation((frmSize.width-dlgSize.width)/2 + loc.x, 
                        (frmSize.height-dlgSize.height)/2 + loc.y);

        // Being modal, the dialog's show call blocks until it is disposed, by OK or by closing the
        // window.
        dlg.setModal(true);
        dlg.show();
    }


    private void showDefaultSettingsDialog()
    {
        FileSearchOptionsDialog dlg = new FileSearchOptionsDialog(this, fsSettings);

        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = this.getSize();
        Point loc = this.getLocation();

        dlg.setLocation((frmSize.width-dlgSize.width)/2 + loc.x, 
                        (frmSize.height-dlgSize.height)/2 + loc.y);

        dlg.setModal(true);
        dlg.show();

        // Read only after the modal dialog has closed, since show blocks until then.
        int rv = dlg.getReturnValue();

        if(rv == 1)
        {
        }

        return;
    }


    // ----------------------------------------------------------------------
    //

    /**
     * Do the search for the user's entry
     */
    public void doSearch(String nameValue, 
                         String pathValue, 
                         String contentValue, 
                         boolean nameCaseSensitive,
                         boolean nameRegEx,
                         boolean subdirectories, 
                         boolean contentCaseSensitive,
                         boolean contentRegEx)

    {
        // The message is set and the table cleared on the calling thread before the search thread
        // starts, so results of an earlier search are gone before new ones arrive.
        messagePanel.setMessage(FSStrings.SEARCHING);

        searchResultsPanel.clearTable();

        // pathValue comes first in the thread's constructor though it is second here; this frame
        // is passed as the receiver the thread reports to.
        FileSearchThread fst = new FileSearchThread(pathValue, 
                                                    nameValue, 
                                                    contentValue, 
                                                    nameCaseSensitive,
                                                    nameRegEx,
                                                    subdirectories, 
                                                    contentCaseSensitive,
                                                    contentRegEx,
                                                    this);
        // start returns at once; the search runs on its own thread while this method returns to
        // its caller.
        fst.start();
    }


    // ----------------------------------------------------------------------
    //

    public void setFoundEntry(File foundFile)
    {
        searchResultsPanel.addFileToResults(foundFile);
    }
        
    
    // ----------------------------------------------------------------------
    //

    public synchronized boolean getCancelSearch()
    {
        return bCancelSearch;
    }


    // ----------------------------------------------------------------------
    //

    public synchronized void setCancelSearch(boolean toSet)
    {
        bCancelSearch = toSet;
    }

    
    public FBAssociations getAssociations()
    {
        return fbAssociations;
    }


    public void setMessage(String msg)
    {
        messagePanel.setMessage(msg);
    }

    public void setErrorMessage(String msg)
    {
        messagePanel.setErrorMessage(msg);
    }

    public void setSearchStartedStates()
    {
        inputPanel.setSearchStartedStates();
    }

    public void setSearchDoneStates()
    {
        inputPanel.setSearchDoneStates();
    }


    // ----------------------------------------------------------------------
    //

    public static void main(String[] args)
    {
        String initialDirectory = null;

        // Initial directory comes from the command line, a system property
        // or the platform default
        if(args.length > 0)
        {
            initialDirectory = args[0];
        }
        else
        {
            // The filesearch.default.folder system property, set with -D, is consulted only when
            // no command-line argument is given.
            String fsDefaultFolder = System.getProperty("filesearch.default.folder");

            if(fsDefaultFolder != null)
            {
                initialDirectory = fsDefaultFolder;
            }
            else
            {
                // On NetWare the default folder is the SYS: volume; on any other system null is
                // passed to the constructor.
                if(System.getProperty("os.name").equalsIgnoreCase("NetWare"))
                {
                    initialDirectory = "SYS:";
                }
                else
                {
                    initialDirectory = null;
                }
            }
        }

        // The frame shows itself from its constructor, so nothing else is needed here; main
        // returns while the event thread keeps the program running.
        new FileSearchDisplay(initialDirectory);
    }


}
