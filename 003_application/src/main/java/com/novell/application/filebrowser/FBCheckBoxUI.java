package com.novell.application.filebrowser;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

/**
 * Check box look for an attribute that differs among the selected files (mixed state): the
 * Metal check box with its box shaded grey. The properties dialog puts back the plain Metal UI
 * once the user changes the box.
 */
public class FBCheckBoxUI extends MetalCheckBoxUI
{
    static final Color SHADE = new Color(128, 128, 128, 96);

    /**
     * One instance per check box, unlike the shared Metal UI, so that only the shaded boxes use
     * it.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new FBCheckBoxUI();
    }

    public synchronized void paint(Graphics g, JComponent c)
    {
        super.paint(g, c);

        Icon icon = getDefaultIcon();
        if(icon != null)
        {
            int x = c.getInsets().left;
            int y = (c.getHeight() - icon.getIconHeight()) / 2;
            g.setColor(SHADE);
            g.fillRect(x, y, icon.getIconWidth(), icon.getIconHeight());
        }
    }
}
