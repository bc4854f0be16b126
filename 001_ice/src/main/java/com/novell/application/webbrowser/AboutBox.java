/*
 * A dialog that shows the program title as a heading above the about text, with an OK button that
 * closes it. Its strings are read through Shell.resources.
 */
package com.novell.application.webbrowser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Help > About dialog.
 */
class AboutBox extends JDialog implements ActionListener {

    public AboutBox(JFrame owner) {
        super(owner, Shell.resources.getString("AboutTitle"));
        JButton ok = new JButton(Shell.resources.getString("OK"));
        ok.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        JPanel p = new JPanel(new BorderLayout(0, 12));
        p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // JLabel renders text that starts with <html> as HTML, so the title becomes an h2 heading
        // with the about text beneath it.
        p.add("Center", new JLabel("<html><h2>" + Shell.resources.getString("Title")
                + "</h2>" + Shell.resources.getString("AboutText") + "</html>"));
        p.add("South", buttons);
        setContentPane(p);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        // Hiding and then disposing releases the dialog's window once OK is pressed.
        setVisible(false);
        dispose();
    }
}
