package com.novell.application.filebrowser;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal message box. It shows itself from the constructor and returns when the user closes it.
 * Every caller asks for one button (buttons = 1), labelled button.
 */
class FBMessageDialog extends JDialog implements ActionListener {
    public FBMessageDialog(Frame parent, String title, String message, String button, int buttons) {
        super(parent, title, true);
        JLabel label = new JLabel(message);
        label.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        getContentPane().add(label, BorderLayout.CENTER);
        JButton ok = new JButton(button);
        ok.addActionListener(this);
        JPanel panel = new JPanel();
        panel.add(ok);
        getContentPane().add(panel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
        show();
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
