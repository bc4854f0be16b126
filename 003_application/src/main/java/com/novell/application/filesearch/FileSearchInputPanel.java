/*
 * Collects the search criteria in three text fields and routes all four buttons through one
 * actionPerformed, which switches on each button's action command. Find clears the display's
 * cancel flag and switches the buttons into their searching states. It then passes the field
 * texts, together with the five flags read from fsSettings at that moment, to the display's
 * doSearch. Cancel only raises the display's cancel flag, and Search Options is forwarded to the
 * display as an acDefaultSettings action. Browse fills the folder field from a directory chooser,
 * and every button state change is queued on the event thread.
 */
package com.novell.application.filesearch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The search criteria: name pattern, starting folder and content, with the Find, Search Options
 * and Cancel buttons. Find hands the criteria and the current settings to
 * FileSearchDisplay.doSearch.
 */
public class FileSearchInputPanel extends JPanel implements ActionListener
{
    FileSearchDisplay fsDisplay;
    /**
     * Read on every Find rather than copied, so flags changed between searches apply to the next
     * one.
     */
    FileSearchSettings fsSettings;

    JTextField nameField;
    JTextField folderField;
    JTextField contentField;

    JButton browseButton;
    JButton findButton;
    JButton optionsButton;
    JButton cancelButton;

    /**
     * A null initialDir starts in the current directory.
     */
    public FileSearchInputPanel(FileSearchDisplay fsDisplay, FileSearchSettings fsSettings,
                                String initialDir)
    {
        super(new GridBagLayout());

        this.fsDisplay = fsDisplay;
        this.fsSettings = fsSettings;

        // user.dir is the directory the JVM was started in.
        if(initialDir == null)
        {
            initialDir = System.getProperty("user.dir");
        }

        nameField    = new JTextField(20);
        folderField  = new JTextField(initialDir, 20);
        contentField = new JTextField(20);

        // The action command is the key actionPerformed compares against, so renaming one means
        // changing it there too.
        browseButton  = createButton(FSStrings.BROWSE, "acBrowse");
        findButton    = createButton(FSStrings.FIND, "acFind");
        optionsButton = createButton(FSStrings.SEARCH_OPTIONS, "acSearchOptions");
        cancelButton  = createButton(FSStrings.CANCEL, "acCancel");
        // No search runs yet, so only starting one is offered.
        cancelButton.setEnabled(false);

        this.setBorder(BorderFactory.createRaisedBevelBorder());

        // Each row puts label, field and button in grid columns 0, 1 and 3, leaving column 2 free
        // for Browse on the folder row.
        addRow(0, FSStrings.NAME_CONTAINS, nameField, findButton);
        addRow(1, FSStrings.INITIAL_FOLDER, folderField, optionsButton);
        addRow(2, FSStrings.CONTENT_CONTAINS, contentField, cancelButton);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 1;
        // A left inset of 0 puts Browse directly beside the folder field.
        c.insets = new Insets(5, 0, 5, 5);
        this.add(browseButton, c);
    }

    private JButton createButton(String text, String actionCommand)
    {
        JButton button = new JButton(text);
        button.setActionCommand(actionCommand);
        button.addActionListener(this);
        return button;
    }

    /**
     * One constraints object serves all three cells; GridBagLayout copies constraints on add, so
     * changing gridx and weightx afterwards leaves earlier cells as they were.
     */
    private void addRow(int row, String labelText, JTextField field, JButton button)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 5, 5);
        this.add(new JLabel(labelText), c);

        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Only the field column takes extra width, so widening the window stretches the text
        // fields, not the labels or buttons.
        c.weightx = 1.0;
        this.add(field, c);

        c.gridx = 3;
        // fill stays HORIZONTAL, so every button in column 3 stretches to the widest one.
        c.weightx = 0.0;
        this.add(button, c);
    }

    public void actionPerformed(ActionEvent e)
    {
        String s = e.getActionCommand();

        if(s.equals("acFind"))
        {
            // Cleared first, so a Cancel left over from an earlier search does not stop this one
            // at once.
            fsDisplay.setCancelSearch(false);
            setSearchStartedStates();
            // An unknown action command falls through every branch and does nothing.
            fsDisplay.doSearch(nameField.getText(),
                               folderField.getText(),
                               contentField.getText(),
                               fsSettings.getNameCaseSensitive(),
                               fsSettings.getNameRegEx(),
                               fsSettings.getSearchSubdirs(),
                               fsSettings.getContentCaseSensitive(),
                               fsSettings.getContentRegEx());
        }
        else if(s.equals("acCancel"))
        {
            // Only the flag is set; Find stays disabled until the search ends and resets the
            // buttons.
            fsDisplay.setCancelSearch(true);
        }
        else if(s.equals("acSearchOptions"))
        {
            // The same action as Options > Search Options in the menu.
            fsDisplay.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                                      "acDefaultSettings"));
        }
        else if(s.equals("acBrowse"))
        {
            JFileChooser chooser = new JFileChooser(folderField.getText());
            chooser.setDialogTitle(FSStrings.SELECT_DIRECTORY_TITLE);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            // Cancelling or closing the chooser leaves the field as it was.
            if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                File dir = chooser.getSelectedFile();
                // Written as an absolute path, so a relative starting folder becomes absolute
                // after browsing.
                folderField.setText(dir.getAbsolutePath());
            }
        }
    }

    /**
     * Called when a search starts: Find and Search Options are off, Cancel is on.
     */
    public void setSearchStartedStates()
    {
        setStates(true);
    }

    /**
     * Called by the search thread when it ends, so the change is passed to the event thread.
     */
    public void setSearchDoneStates()
    {
        setStates(false);
    }

    private void setStates(final boolean searching)
    {
        // The change is queued rather than applied before return, since the search thread also
        // reaches this method and Swing components belong to the event thread.
        SwingUtilities.invokeLater
        (
            new Runnable()
            {
                public void run()
                {
                    findButton.setEnabled(!searching);
                    optionsButton.setEnabled(!searching);
                    cancelButton.setEnabled(searching);
                }
            }
        );
    }
}
