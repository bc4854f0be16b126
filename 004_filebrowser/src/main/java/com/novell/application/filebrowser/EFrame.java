package com.novell.application.filebrowser;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The dialog the about box opens on a double click of the product name: the logo and the name.
 */
class EFrame extends JDialog {
    public EFrame(Frame parent) {
        super(parent, FBFrame.BROWSER_TITLE);
        JLabel label = new JLabel(FBFrame.BROWSER_TITLE, new ImageIcon(FBFrame.class.getResource("logo.jpg")), JLabel.CENTER);
        label.setOpaque(true);
        label.setBackground(Color.white);
        getContentPane().add(label);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
