package com.novell.application.webbrowser;

import javax.swing.JLabel;

/**
 * The status line; an empty status shows the default text.
 */
class StatusBar extends JLabel {

    private String defaultText;

    public StatusBar(String defaultText) {
        super(defaultText);
        this.defaultText = defaultText;
    }

    public void setStatusString(String s) {
        setText((s == null || s.length() == 0) ? defaultText : s);
    }
}
