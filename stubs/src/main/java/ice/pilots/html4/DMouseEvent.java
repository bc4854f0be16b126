/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): a DOM mouse event
 * handed to the page's DOM event listeners.
 */
package ice.pilots.html4;

import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.views.AbstractView;

public class DMouseEvent implements MouseEvent {

    private String type;

    private int screenX, screenY, clientX, clientY;

    private EventTarget target;

    void setTarget(Object target) {
        this.target = (target instanceof EventTarget) ? (EventTarget) target : null;
    }

    public String getType() {
        return type;
    }

    public EventTarget getTarget() {
        return target;
    }

    public EventTarget getCurrentTarget() {
        throw DNode.unsupported();
    }

    public short getEventPhase() {
        throw DNode.unsupported();
    }

    public boolean getBubbles() {
        throw DNode.unsupported();
    }

    public boolean getCancelable() {
        throw DNode.unsupported();
    }

    public long getTimeStamp() {
        throw DNode.unsupported();
    }

    public void stopPropagation() {
        throw DNode.unsupported();
    }

    public void preventDefault() {
        throw DNode.unsupported();
    }

    public void initEvent(String type, boolean canBubble, boolean cancelable) {
        throw DNode.unsupported();
    }

    public AbstractView getView() {
        throw DNode.unsupported();
    }

    public int getDetail() {
        throw DNode.unsupported();
    }

    public void initUIEvent(String type, boolean canBubble, boolean cancelable,
            AbstractView view, int detail) {
        throw DNode.unsupported();
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public int getClientX() {
        return clientX;
    }

    public int getClientY() {
        return clientY;
    }

    public boolean getCtrlKey() {
        // Throws, as do the other modifier and button getters, getRelatedTarget, and the Event and
        // UIEvent members apart from getType and getTarget. The DOM MouseEvent returns the values
        // given to initMouseEvent.
        throw DNode.unsupported();
    }

    public boolean getShiftKey() {
        throw DNode.unsupported();
    }

    public boolean getAltKey() {
        throw DNode.unsupported();
    }

    public boolean getMetaKey() {
        throw DNode.unsupported();
    }

    public short getButton() {
        throw DNode.unsupported();
    }

    public EventTarget getRelatedTarget() {
        throw DNode.unsupported();
    }

    /**
     * Keeps the type and the coordinates; the program reads no other of these values.
     */
    public void initMouseEvent(String type, boolean canBubble, boolean cancelable,
            AbstractView view, int detail, int screenX, int screenY, int clientX,
            int clientY, boolean ctrlKey, boolean altKey, boolean shiftKey,
            boolean metaKey, short button, EventTarget relatedTarget) {
        this.type = type;
        this.screenX = screenX;
        this.screenY = screenY;
        this.clientX = clientX;
        this.clientY = clientY;
    }
}
