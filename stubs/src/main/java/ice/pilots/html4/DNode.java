/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): a node of the document
 * tree the pilot builds from a page (see DDocument). Children are kept in a Vector; members the
 * program does not use tell so with a DOMException.
 */
package ice.pilots.html4;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public abstract class DNode implements Node, EventTarget {

    DDocument owner;

    DNode parent;

    Vector children = new Vector();

    DNode(DDocument owner) {
        this.owner = owner;
    }

    /**
     * The element's number (see DDocument.ELEMENT_NAMES), 0 for other nodes and unknown elements.
     */
    public int getNameId() {
        return 0;
    }

    public DDocument getOwnerDDocument() {
        return owner;
    }

    static DOMException unsupported() {
        return new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported");
    }

    static NodeList list(final Vector v) {
        return new NodeList() {
            public Node item(int i) {
                return (i >= 0 && i < v.size()) ? (Node) v.elementAt(i) : null;
            }

            public int getLength() {
                return v.size();
            }
        };
    }

    public String getNodeValue() {
        throw unsupported();
    }

    public void setNodeValue(String value) {
        throw unsupported();
    }

    public Node getParentNode() {
        return parent;
    }

    public NodeList getChildNodes() {
        // Throws NOT_SUPPORTED_ERR, though the DOM returns a live list of the children. Code here
        // reads the children Vector directly.
        throw unsupported();
    }

    public Node getFirstChild() {
        return children.isEmpty() ? null : (Node) children.firstElement();
    }

    public Node getLastChild() {
        return children.isEmpty() ? null : (Node) children.lastElement();
    }

    public Node getPreviousSibling() {
        // Unlike the DOM, and unlike getNextSibling below, this throws instead of returning the
        // preceding sibling.
        throw unsupported();
    }

    public Node getNextSibling() {
        if (parent == null) {
            return null;
        }
        int i = parent.children.indexOf(this) + 1;
        return (i < parent.children.size()) ? (Node) parent.children.elementAt(i) : null;
    }

    public NamedNodeMap getAttributes() {
        throw unsupported();
    }

    public Document getOwnerDocument() {
        throw unsupported();
    }

    public Node insertBefore(Node newChild, Node refChild) {
        // Unlike the DOM, there is no check that newChild is not this node or an ancestor
        // (HIERARCHY_REQUEST_ERR), and a Node that is not a DNode fails the cast with
        // ClassCastException rather than WRONG_DOCUMENT_ERR.
        DNode n = (DNode) newChild;
        if (n.parent != null) {
            n.parent.removeChild(n);
        }
        int i = refChild == null ? children.size() : children.indexOf(refChild);
        if (i < 0) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "not a child");
        }
        children.insertElementAt(n, i);
        n.parent = this;
        return n;
    }

    public Node replaceChild(Node newChild, Node oldChild) {
        throw unsupported();
    }

    public Node removeChild(Node oldChild) {
        if (!children.removeElement(oldChild)) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "not a child");
        }
        ((DNode) oldChild).parent = null;
        return oldChild;
    }

    public Node appendChild(Node newChild) {
        return insertBefore(newChild, null);
    }

    public boolean hasChildNodes() {
        throw unsupported();
    }

    public Node cloneNode(boolean deep) {
        throw unsupported();
    }

    public void normalize() {
        throw unsupported();
    }

    public boolean isSupported(String feature, String version) {
        throw unsupported();
    }

    public String getNamespaceURI() {
        throw unsupported();
    }

    public String getPrefix() {
        throw unsupported();
    }

    public void setPrefix(String prefix) {
        throw unsupported();
    }

    public String getLocalName() {
        throw unsupported();
    }

    public boolean hasAttributes() {
        throw unsupported();
    }

    public String getBaseURI() {
        throw unsupported();
    }

    public short compareDocumentPosition(Node other) {
        throw unsupported();
    }

    public String getTextContent() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < children.size(); i++) {
            String t = ((Node) children.elementAt(i)).getTextContent();
            if (t != null) {
                sb.append(t);
            }
        }
        return sb.toString();
    }

    public void setTextContent(String textContent) {
        throw unsupported();
    }

    public boolean isSameNode(Node other) {
        throw unsupported();
    }

    public String lookupPrefix(String namespaceURI) {
        throw unsupported();
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        throw unsupported();
    }

    public String lookupNamespaceURI(String prefix) {
        throw unsupported();
    }

    public boolean isEqualNode(Node arg) {
        throw unsupported();
    }

    public Object getFeature(String feature, String version) {
        throw unsupported();
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw unsupported();
    }

    public Object getUserData(String key) {
        throw unsupported();
    }

    public void addEventListener(String type, EventListener listener, boolean useCapture) {
        // Throws here, so no listener can be registered, whereas the DOM adds it.
        throw unsupported();
    }

    public void removeEventListener(String type, EventListener listener, boolean useCapture) {
        throw unsupported();
    }

    public boolean dispatchEvent(Event evt) {
        throw unsupported();
    }
}
