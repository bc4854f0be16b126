package com.novell.application.filebrowser;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Icon button of the toolbar that the frame builds into its menu bar.
 */
class FBToolButton extends JButton {
    public FBToolButton(Icon icon, String tooltip) {
        super(icon);
        setToolTipText(tooltip);
        setMargin(new Insets(1, 1, 1, 1));
        // a click leaves the focus on the table or tree that the action works on
        setFocusable(false);
    }
}
