/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): shows a page in a
 * JEditorPane with the JDK's HTML kit. Links load in the viewport; moving over a link tells the
 * viewport's listeners ("statusLine") and the DOM listeners (mouseover/mouseout, with the link's
 * A element of the document tree as the target).
 */
package ice.pilots.html4;

import ice.storm.ContentLoader;
import ice.storm.Pilot;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.w3c.dom.events.EventListener;

public class ThePilot extends Pilot implements HyperlinkListener {

    private JEditorPane pane;

    private JScrollPane scroller;

    private String title;

    private Hashtable domListeners = new Hashtable();

    private HyperlinkEvent hovered;

    private volatile int pages;

    public ThePilot() {
        pane = new JEditorPane();
        pane.setEditable(false);
        pane.addHyperlinkListener(this);
        pane.addMouseListener(new ContextMenuTrigger());
        scroller = new JScrollPane(pane);
    }

    public Component getComponent() {
        return scroller;
    }

    public String getTitle() {
        return title;
    }

    public void render(ContentLoader loader) {
        if (hovered != null) {
            // The link under the mouse goes away with its page.
            dispatchLinkEvent("mouseout", hovered);
            hovered = null;
        }
        shown = loader;
        ddocument = null;
        EditorKit kit = pane.getEditorKitForContentType(loader.getContentType());
        pane.setEditorKit(kit);
        Document doc = kit.createDefaultDocument();
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        try {
            if (doc instanceof HTMLDocument) {
                ((HTMLDocument) doc).setBase(new URL(loader.getLocation()));
            }
            kit.read(new StringReader(loader.getText()), doc, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackImages(doc);
        pane.setDocument(doc);
        title = (String) doc.getProperty(Document.TitleProperty);
        viewport.setFrames(frameUrls());
        runScripts(doc instanceof HTMLDocument);
    }

    /**
     * Loads the page's images for its image views (through the document's image cache) and tells
     * the viewport's listeners how many are still outstanding ("outstandingImages").
     */
    private void trackImages(Document doc) {
        final int page = ++pages;
        Hashtable cache = new Hashtable();
        MediaTracker tracker = new MediaTracker(pane);
        if (doc instanceof HTMLDocument) {
            ElementIterator it = new ElementIterator(doc);
            javax.swing.text.Element e;
            while ((e = it.next()) != null) {
                Object src = e.getAttributes().getAttribute(HTML.Attribute.SRC);
                if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG
                        && src != null) {
                    try {
                        URL u = new URL(((HTMLDocument) doc).getBase(), src.toString());
                        if (cache.get(u) == null) {
                            Image img = Toolkit.getDefaultToolkit().createImage(u);
                            cache.put(u, img);
                            tracker.addImage(img, cache.size());
                        }
                    } catch (MalformedURLException ex) {
                    }
                }
            }
        }
        doc.putProperty("imageCache", cache);
        final int n = cache.size();
        if (n == 0) {
            return;
        }
        viewport.getStormBase().firePropertyChange(viewport, "outstandingImages",
                null, String.valueOf(n));
        Thread t = new Thread("Images " + viewport.getId()) {
            public void run() {
                for (int i = 1; i <= n && page == pages; i++) {
                    try {
                        tracker.waitForID(i);
                    } catch (InterruptedException e) {
                        return;
                    }
                    viewport.getStormBase().firePropertyChange(viewport,
                            "outstandingImages", null, String.valueOf(n - i));
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * Adds a DOM event listener kept for every page this pilot shows.
     */
    public void addPersistentDOMEventListener(String type,
            EventListener listener, boolean useCapture) {
        Vector v = (Vector) domListeners.get(type);
        if (v == null) {
            v = new Vector();
            domListeners.put(type, v);
        }
        v.addElement(listener);
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        String href = (e.getURL() != null) ? e.getURL().toExternalForm()
                : e.getDescription();
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            viewport.getStormBase().renderContent(href, null, viewport.getId());
        } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            viewport.getStormBase().firePropertyChange(viewport, "statusLine",
                    null, href);
            hovered = e;
            dispatchLinkEvent("mouseover", e);
        } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            viewport.getStormBase().firePropertyChange(viewport, "statusLine",
                    null, "");
            hovered = null;
            dispatchLinkEvent("mouseout", e);
        }
    }

    /**
     * Hands a mouse event on the link to the DOM listeners of its type.
     */
    private void dispatchLinkEvent(String type, HyperlinkEvent e) {
        Vector v = (Vector) domListeners.get(type);
        if (v == null || e.getSourceElement() == null) {
            return;
        }
        DMouseEvent evt = new DMouseEvent();
        java.awt.event.MouseEvent me = (e.getInputEvent() instanceof java.awt.event.MouseEvent)
                ? (java.awt.event.MouseEvent) e.getInputEvent() : null;
        evt.initMouseEvent(type, true, true, null, 0,
                me == null ? 0 : me.getXOnScreen(), me == null ? 0 : me.getYOnScreen(),
                me == null ? 0 : me.getX(), me == null ? 0 : me.getY(),
                false, false, false, false, (short) 0, null);
        evt.setTarget(linkElement(e.getSourceElement()));
        Object[] ls = v.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((EventListener) ls[i]).handleEvent(evt);
        }
    }

    /**
     * The A element of the document tree for the link the text run belongs to (the nth with its
     * href where the run's link is the nth in the shown document), or null.
     */
    private Object linkElement(javax.swing.text.Element run) {
        Object a = run.getAttributes().getAttribute(HTML.Tag.A);
        Object href = (a instanceof AttributeSet)
                ? ((AttributeSet) a).getAttribute(HTML.Attribute.HREF) : null;
        DDocument d = getDDocument();
        if (href == null || d == null || !(d.getFirstChild() instanceof DElement)) {
            return null;
        }
        int n = 0;
        Object before = null;
        HTMLDocument doc = (HTMLDocument) run.getDocument();
        for (int p = 0; p < run.getStartOffset(); p = doc.getCharacterElement(p).getEndOffset()) {
            Object o = doc.getCharacterElement(p).getAttributes().getAttribute(HTML.Tag.A);
            if (o != before && o != a && o instanceof AttributeSet
                    && href.equals(((AttributeSet) o).getAttribute(HTML.Attribute.HREF))) {
                n++;
            }
            before = o;
        }
        org.w3c.dom.NodeList links = ((DElement) d.getFirstChild()).getElementsByTagName("A");
        for (int i = 0; i < links.getLength(); i++) {
            if (((DElement) links.item(i)).getAttribute("href").equals(href) && n-- == 0) {
                return links.item(i);
            }
        }
        return null;
    }

    /**
     * Hands the page's JavaScript script elements (src or inline text, in order) to the
     * engine's scripter, which runs them for the new page.
     */
    private void runScripts(boolean html) {
        Vector scripts = new Vector();
        DDocument d = html ? getDDocument() : null;
        if (d != null) {
            Vector found = new Vector();
            DElement.collect(d, "SCRIPT", found);
            for (int i = 0; i < found.size(); i++) {
                DElement e = (DElement) found.elementAt(i);
                String s = e.hasAttribute("type") ? e.getAttribute("type").toLowerCase() : "javascript";
                if (s.indexOf("javascript") >= 0 || s.indexOf("ecmascript") >= 0) {
                    scripts.addElement(new String[] {
                        e.hasAttribute("src") ? e.getAttribute("src") : null, e.getTextContent()});
                }
            }
        }
        ((ice.scripters.js.TheScripter) getStorm().getScripter("ECMAScript")).runPage(
                viewport, scripts);
    }

    // The editor pane, the document tree and the context menu event.

    /**
     * The editor pane the page is shown in (the Swing browser copies, selects and prints there).
     */
    public JEditorPane getEditorPane() {
        return pane;
    }

    private ContentLoader shown;

    private DDocument ddocument;

    /**
     * The document tree of the page shown, built from its source when first asked for.
     */
    public DDocument getDDocument() {
        if (ddocument == null && shown != null) {
            ddocument = new DDocument(shown.getLocation(), shown.getText());
        }
        return ddocument;
    }

    /**
     * Hands a right-click on the page to the DOM listeners of "contextmenu", with the A element
     * under the mouse (else the BODY) as the target and the client coordinates taken in the
     * viewport's component. The mouse leaving the pane straight from a link leaves the link (the
     * JDK's link controller tells no exit then).
     */
    private class ContextMenuTrigger extends java.awt.event.MouseAdapter {
        public void mousePressed(java.awt.event.MouseEvent e) {
            if (e.isPopupTrigger()) {
                dispatchContextMenu(e);
            }
        }

        public void mouseReleased(java.awt.event.MouseEvent e) {
            if (e.isPopupTrigger()) {
                dispatchContextMenu(e);
            }
        }

        public void mouseExited(java.awt.event.MouseEvent e) {
            if (hovered != null) {
                hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.EXITED,
                        hovered.getURL(), hovered.getDescription(), hovered.getSourceElement(), e));
            }
        }
    }

    private void dispatchContextMenu(java.awt.event.MouseEvent me) {
        Vector v = (Vector) domListeners.get("contextmenu");
        DDocument d = getDDocument();
        if (v == null || d == null) {
            return;
        }
        Object target = null;
        int pos = pane.viewToModel2D(me.getPoint());
        Document doc = pane.getDocument();
        if (pos >= 0 && doc instanceof HTMLDocument) {
            target = linkElement(((HTMLDocument) doc).getCharacterElement(pos));
        }
        if (target == null && d.getFirstChild() instanceof DElement) {
            org.w3c.dom.NodeList body = ((DElement) d.getFirstChild()).getElementsByTagName("BODY");
            target = body.getLength() > 0 ? body.item(0) : d.getFirstChild();
        }
        java.awt.Point p = javax.swing.SwingUtilities.convertPoint(pane, me.getPoint(),
                viewport.getComponent());
        DMouseEvent evt = new DMouseEvent();
        evt.initMouseEvent("contextmenu", true, true, null, 0, me.getXOnScreen(),
                me.getYOnScreen(), p.x, p.y, me.isControlDown(), me.isAltDown(),
                me.isShiftDown(), me.isMetaDown(), (short) 2, null);
        evt.setTarget(target);
        Object[] ls = v.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((EventListener) ls[i]).handleEvent(evt);
        }
    }

    // Frames: each FRAME of the page is loaded in a child viewport of the page's viewport.

    /**
     * The addresses of the page's FRAME elements, in order.
     */
    private Vector frameUrls() {
        Vector urls = new Vector();
        DDocument d = getDDocument();
        if (d != null && d.getFirstChild() instanceof DElement) {
            org.w3c.dom.NodeList l = ((DElement) d.getFirstChild()).getElementsByTagName("FRAME");
            for (int i = 0; i < l.getLength(); i++) {
                DElement f = (DElement) l.item(i);
                if (f.hasAttribute("src")) {
                    urls.addElement(d.resolveUrl(f.getAttribute("src")));
                }
            }
        }
        return urls;
    }
}
