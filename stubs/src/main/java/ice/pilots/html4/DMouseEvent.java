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

    private boolean bubbles, cancelable, ctrlKey, altKey, shiftKey, metaKey;

    private AbstractView view;

    private int detail, screenX, screenY, clientX, clientY;

    private short button;

    private EventTarget target, relatedTarget;

    private long timeStamp = System.currentTimeMillis();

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
        return target;
    }

    public short getEventPhase() {
        return AT_TARGET;
    }

    public boolean getBubbles() {
        return bubbles;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void stopPropagation() {
    }

    public void preventDefault() {
    }

    public void initEvent(String type, boolean canBubble, boolean cancelable) {
        this.type = type;
        this.bubbles = canBubble;
        this.cancelable = cancelable;
    }

    public AbstractView getView() {
        return view;
    }

    public int getDetail() {
        return detail;
    }

    public void initUIEvent(String type, boolean canBubble, boolean cancelable,
            AbstractView view, int detail) {
        initEvent(type, canBubble, cancelable);
        this.view = view;
        this.detail = detail;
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
        return ctrlKey;
    }

    public boolean getShiftKey() {
        return shiftKey;
    }

    public boolean getAltKey() {
        return altKey;
    }

    public boolean getMetaKey() {
        return metaKey;
    }

    public short getButton() {
        return button;
    }

    public EventTarget getRelatedTarget() {
        return relatedTarget;
    }

    public void initMouseEvent(String type, boolean canBubble, boolean cancelable,
            AbstractView view, int detail, int screenX, int screenY, int clientX,
            int clientY, boolean ctrlKey, boolean altKey, boolean shiftKey,
            boolean metaKey, short button, EventTarget relatedTarget) {
        initUIEvent(type, canBubble, cancelable, view, detail);
        this.screenX = screenX;
        this.screenY = screenY;
        this.clientX = clientX;
        this.clientY = clientY;
        this.ctrlKey = ctrlKey;
        this.altKey = altKey;
        this.shiftKey = shiftKey;
        this.metaKey = metaKey;
        this.button = button;
        this.relatedTarget = relatedTarget;
    }
}
