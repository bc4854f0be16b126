package com.novell.application.filebrowser;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;

/**
 * Scroll pane of the folder table. It tells the frame when the mouse is over it, and a right
 * click below the rows opens the table's popup with nothing selected (Paste, Select All).
 */
class FBTableScrollPane extends JScrollPane implements MouseListener {
    FBFrame frame;

    public FBTableScrollPane(FBFrame frame) {
        this.frame = frame;
        getViewport().setBackground(Color.white);
        addMouseListener(this);
    }

    void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            frame.table.clearSelection();
            frame.table.requestFocus();
            frame.table.popup.show(this, e.getX(), e.getY());
        }
    }

    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        frame.setMouseInFBTablePane(true);
    }

    public void mouseExited(MouseEvent e) {
        frame.setMouseInFBTablePane(false);
    }
}
