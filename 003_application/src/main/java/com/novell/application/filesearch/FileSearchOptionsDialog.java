/*
 * Shows one check box per FileSearchSettings flag, with the three name flags grouped beside the
 * two content flags. OK copies every box into the settings, stores them and sets returnValue to 1;
 * every other way out only disposes the dialog. The dialog does not show itself, so the caller
 * shows it and reads getReturnValue afterwards.
 */
package com.novell.application.filesearch;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Search Options: the five flags of FileSearchSettings. OK stores them in the settings file, so
 * the next search and the next start use them; Cancel and the close box change nothing.
 */
public class FileSearchOptionsDialog extends JDialog implements ActionListener
{
    FileSearchSettings fsSettings;

    JCheckBox nameCaseSensitive;
    JCheckBox nameRegEx;
    JCheckBox searchSubdirs;
    JCheckBox contentCaseSensitive;
    JCheckBox contentRegEx;

    JButton okButton;
    JButton cancelButton;

    /**
     * 1 after OK, 0 otherwise.
     */
    int returnValue = 0;

    public FileSearchOptionsDialog(JFrame parent, FileSearchSettings fsSettings)
    {
        // The two-argument JDialog constructor makes a non-modal dialog; any modality has to be
        // set by whoever shows it.
        super(parent, FSStrings.OPTIONS_DIALOG_TITLE);

        this.fsSettings = fsSettings;

        // Each box starts from the current setting, so OK with no changes stores the same values
        // back.
        nameCaseSensitive    = new JCheckBox(FSStrings.CASE_SENSITIVE, fsSettings.getNameCaseSensitive());
        nameRegEx            = new JCheckBox(FSStrings.REGULAR_EXPRESSIONS, fsSettings.getNameRegEx());
        searchSubdirs        = new JCheckBox(FSStrings.SEARCH_SUBDIRECTORIES, fsSettings.getSearchSubdirs());
        contentCaseSensitive = new JCheckBox(FSStrings.CASE_SENSITIVE, fsSettings.getContentCaseSensitive());
        contentRegEx         = new JCheckBox(FSStrings.REGULAR_EXPRESSIONS, fsSettings.getContentRegEx());

        // GridLayout(0, 1) gives one column with one row for each box added.
        JPanel namePanel = new JPanel(new GridLayout(0, 1));
        namePanel.setBorder(BorderFactory.createTitledBorder(FSStrings.NAME_SEARCH));
        namePanel.add(nameCaseSensitive);
        namePanel.add(nameRegEx);
        namePanel.add(searchSubdirs);

        JPanel contentPanel = new JPanel(new GridLayout(0, 1));
        contentPanel.setBorder(BorderFactory.createTitledBorder(FSStrings.CONTENT_SEARCH));
        contentPanel.add(contentCaseSensitive);
        contentPanel.add(contentRegEx);

        okButton = new JButton(FSStrings.OK);
        okButton.addActionListener(this);
        cancelButton = new JButton(FSStrings.CANCEL);
        cancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // One row of two equal columns, 5 pixels apart: name options on the left, content options
        // on the right.
        JPanel flagsPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        flagsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        flagsPanel.add(namePanel);
        flagsPanel.add(contentPanel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(flagsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter presses OK, which stores the flags.
        getRootPane().setDefaultButton(okButton);

        // Closing the window disposes it without reaching actionPerformed, so returnValue stays 0.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    public int getReturnValue()
    {
        return returnValue;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Only OK writes; Cancel falls through to dispose alone.
        if(e.getSource() == okButton)
        {
            fsSettings.setNameCaseSensitive(nameCaseSensitive.isSelected());
            fsSettings.setNameRegEx(nameRegEx.isSelected());
            fsSettings.setSearchSubdirs(searchSubdirs.isSelected());
            fsSettings.setContentCaseSensitive(contentCaseSensitive.isSelected());
            fsSettings.setContentRegEx(contentRegEx.isSelected());
            // All five setters run first, so the stored file holds the whole new set.
            fsSettings.storeProperties();
            returnValue = 1;
        }

        // Disposed on both buttons.
        dispose();
    }
}
