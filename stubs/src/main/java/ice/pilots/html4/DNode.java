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
        return null;
    }

    public void setNodeValue(String value) {
    }

    public Node getParentNode() {
        return parent;
    }

    public NodeList getChildNodes() {
        return list(children);
    }

    public Node getFirstChild() {
        return children.isEmpty() ? null : (Node) children.firstElement();
    }

    public Node getLastChild() {
        return children.isEmpty() ? null : (Node) children.lastElement();
    }

    private Node sibling(int step) {
        if (parent == null) {
            return null;
        }
        int i = parent.children.indexOf(this) + step;
        return (i >= 0 && i < parent.children.size()) ? (Node) parent.children.elementAt(i) : null;
    }

    public Node getPreviousSibling() {
        return sibling(-1);
    }

    public Node getNextSibling() {
        return sibling(1);
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    public Document getOwnerDocument() {
        return null;
    }

    public Node insertBefore(Node newChild, Node refChild) {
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
        insertBefore(newChild, oldChild);
        return removeChild(oldChild);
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
        return !children.isEmpty();
    }

    public Node cloneNode(boolean deep) {
        throw unsupported();
    }

    public void normalize() {
    }

    public boolean isSupported(String feature, String version) {
        return false;
    }

    public String getNamespaceURI() {
        return null;
    }

    public String getPrefix() {
        return null;
    }

    public void setPrefix(String prefix) {
    }

    public String getLocalName() {
        return getNodeName();
    }

    public boolean hasAttributes() {
        return false;
    }

    public String getBaseURI() {
        return owner == null ? null : owner.getBaseUrl();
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
        return other == this;
    }

    public String lookupPrefix(String namespaceURI) {
        return null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return namespaceURI == null;
    }

    public String lookupNamespaceURI(String prefix) {
        return null;
    }

    public boolean isEqualNode(Node arg) {
        return arg == this;
    }

    public Object getFeature(String feature, String version) {
        return null;
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw unsupported();
    }

    public Object getUserData(String key) {
        throw unsupported();
    }

    public void addEventListener(String type, EventListener listener, boolean useCapture) {
        throw unsupported();
    }

    public void removeEventListener(String type, EventListener listener, boolean useCapture) {
        throw unsupported();
    }

    public boolean dispatchEvent(Event evt) {
        throw unsupported();
    }
}
