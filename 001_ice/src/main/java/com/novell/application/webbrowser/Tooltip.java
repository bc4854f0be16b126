/*
 * A DOM event listener that pops up the title attribute of the element under the mouse as a Swing
 * tool tip. The next event it receives takes the tip down.
 */
package com.novell.application.webbrowser;

import java.awt.Component;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

/**
 * Shows the title of the link under the mouse (mouseover) until the mouse leaves it (mouseout).
 */
class Tooltip implements EventListener {

    private Component owner;

    JToolTip tip = new JToolTip();

    private Popup popup;

    public Tooltip(Component owner) {
        this.owner = owner;
    }

    public void handleEvent(Event evt) {
        // Every event, mouseout included, first removes the tip being shown, so at most one popup
        // exists at a time.
        if (popup != null) {
            popup.hide();
            popup = null;
        }
        if ("mouseover".equals(evt.getType())
                && (evt.getTarget() instanceof Element)
                && (evt instanceof MouseEvent)) {
            String title = ((Element) evt.getTarget()).getAttribute("title");
            if (title != null && title.length() > 0) {
                MouseEvent me = (MouseEvent) evt;
                tip.setTipText(title);
                // Placed 20 pixels below the mouse in screen coordinates, so the pointer does not
                // cover the tip.
                popup = PopupFactory.getSharedInstance().getPopup(owner, tip,
                        me.getScreenX(), me.getScreenY() + 20);
                popup.show();
            }
        }
    }
}
