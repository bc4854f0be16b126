/*
 * A modal dialog that lists the bookmarks sorted by title, each with a check box whose tool tip
 * shows its address. After it closes, getButtonPressed tells whether OK was pressed, and
 * getRemoveList gives the titles whose boxes were ticked, for the caller to remove.
 */
package com.novell.application.webbrowser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the bookmarks with a check box each; the ticked ones are to be removed.
 */
class ManageBookmarksDialog extends JDialog implements ActionListener {

    /**
     * Sorted titles. names and boxes hold the same bookmark at the same index, and getRemoveList
     * relies on that.
     */
    private Vector names = new Vector();

    private Vector boxes = new Vector();

    private JButton okButton;

    /**
     * Starts as 1, so closing the window without pressing a button reads as Cancel.
     */
    private int buttonPressed = 1;

    /**
     * @param bookmarks
     *            bookmark titles to their addresses
     */
    public ManageBookmarksDialog(JFrame owner, Hashtable bookmarks) {
        // The true argument makes the dialog modal, so showing it blocks the caller until the
        // dialog closes.
        super(owner, Shell.resources.getString("ManageBookmarksTitle"), true);
        Enumeration e = bookmarks.keys();
        while (e.hasMoreElements()) {
            names.addElement(e.nextElement());
        }
        // Lists the titles alphabetically. Each title is cast to String below.
        Collections.sort(names);
        // A single column with as many rows as needed, one row per bookmark.
        JPanel list = new JPanel(new GridLayout(0, 1));
        for (int i = 0; i < names.size(); i++) {
            JCheckBox box = new JCheckBox((String) names.elementAt(i));
            box.setToolTipText((String) bookmarks.get(names.elementAt(i)));
            boxes.addElement(box);
            list.add(box);
        }
        okButton = new JButton(Shell.resources.getString("OK"));
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(Shell.resources.getString("Cancel"));
        cancelButton.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel p = new JPanel(new BorderLayout(0, 8));
        p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        p.add("North", new JLabel(Shell.resources.getString("ManageBookmarksPrompt")));
        p.add("Center", new JScrollPane(list));
        p.add("South", buttons);
        setContentPane(p);
        pack();
        setLocationRelativeTo(owner);
    }

    public void actionPerformed(ActionEvent e) {
        // Any button other than OK counts as Cancel.
        buttonPressed = (e.getSource() == okButton) ? 0 : 1;
        setVisible(false);
        dispose();
    }

    /**
     * @return 0 for OK, 1 for Cancel or a closed dialog
     */
    public int getButtonPressed() {
        return buttonPressed;
    }

    /**
     * @return the titles of the ticked bookmarks
     */
    public Enumeration getRemoveList() {
        Vector v = new Vector();
        for (int i = 0; i < boxes.size(); i++) {
            if (((JCheckBox) boxes.elementAt(i)).isSelected()) {
                v.addElement(names.elementAt(i));
            }
        }
        return v.elements();
    }
}
