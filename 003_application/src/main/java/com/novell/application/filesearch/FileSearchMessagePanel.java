/*
 * Shows one line of status text in a lowered bevel; setMessage draws it black and setErrorMessage
 * red, and each call replaces the previous text.
 */
package com.novell.application.filesearch;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The message line at the bottom of the File Search window.
 */
public class FileSearchMessagePanel extends JPanel
{
    JLabel messageLabel;

    public FileSearchMessagePanel(FileSearchDisplay fsDisplay)
    {
        super(new BorderLayout());

        // A single space rather than empty text keeps the label's height, so the line does not
        // collapse before the first message.
        messageLabel = new JLabel(" ");
        messageLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        this.setBorder(BorderFactory.createLoweredBevelBorder());
        this.add(messageLabel, BorderLayout.CENTER);
    }

    public void setMessage(String msg)
    {
        messageLabel.setForeground(Color.black);
        messageLabel.setText(msg);
    }

    public void setErrorMessage(String msg)
    {
        messageLabel.setForeground(Color.red);
        messageLabel.setText(msg);
    }
}
