/*
 * A prompt label sits beside a text field. Pressing Enter hands the trimmed address to every
 * registered AddressChangeListener, in the order they were added.
 */
package com.novell.application.webbrowser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The address field with its prompt. Enter tells the listeners the typed address.
 */
class AddressBar extends JPanel implements ActionListener {

    private JTextField field;

    private Vector listeners = new Vector();

    public AddressBar(String prompt, String initialUrl) {
        setLayout(new BorderLayout(4, 0));
        add("West", new JLabel(prompt));
        field = new JTextField(initialUrl);
        field.addActionListener(this);
        add("Center", field);
    }

    public void addAddressChangeListener(AddressChangeListener l) {
        listeners.addElement(l);
    }

    public String getAddress() {
        return field.getText();
    }

    public void setAddress(String s) {
        // Replaces the text without notifying listeners, because only Enter, through
        // actionPerformed, does that.
        field.setText(s);
    }

    public void actionPerformed(ActionEvent e) {
        // Surrounding spaces are trimmed, and a blank field notifies nobody, so an entry of only
        // spaces never reaches a listener.
        String s = field.getText().trim();
        if (s.length() == 0) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((AddressChangeListener) listeners.elementAt(i)).addressChange(s);
        }
    }
}
