package com.novell.application.webbrowser;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows one image while the browser is idle and another while it is busy.
 */
class BusyIndicator extends JLabel {

    private ImageIcon idle;

    private ImageIcon busy;

    public BusyIndicator(ImageIcon idle, ImageIcon busy) {
        super(idle);
        this.idle = idle;
        this.busy = busy;
    }

    public void setBusy(boolean b) {
        setIcon(b ? busy : idle);
    }
}
