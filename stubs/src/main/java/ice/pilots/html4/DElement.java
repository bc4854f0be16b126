/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): an element of the
 * document tree, its name in upper case and numbered after DDocument.ELEMENT_NAMES, its
 * attributes numbered after DDocument.ATTRIBUTE_NAMES.
 */
package ice.pilots.html4;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class DElement extends DNode implements Element {

    private String name;

    private int nameId;

    Vector attributes = new Vector();

    DElement(DDocument owner, String name) {
        super(owner);
        this.name = name.toUpperCase();
        this.nameId = DDocument.elementId(this.name);
    }

    public int getNameId() {
        return nameId;
    }

    /**
     * The value of the attribute numbered id, or null when the element has none.
     */
    public String getAttribute(int id) {
        if (id <= 0 || id > DDocument.ATTRIBUTE_NAMES.length) {
            return null;
        }
        Attr a = getAttributeNode(DDocument.ATTRIBUTE_NAMES[id - 1]);
        return a == null ? null : a.getValue();
    }

    public String getNodeName() {
        return name;
    }

    public short getNodeType() {
        return ELEMENT_NODE;
    }

    public String getTagName() {
        // Throws NOT_SUPPORTED_ERR here, whereas the DOM Element interface returns the tag name,
        // which in this stub only getNodeName gives.
        throw unsupported();
    }

    public NamedNodeMap getAttributes() {
        return new NamedNodeMap() {
            public Node getNamedItem(String n) {
                // Lookup by name throws in this stub, unlike a DOM NamedNodeMap. Only item and
                // getLength work, by position in the attributes Vector.
                throw unsupported();
            }

            public Node setNamedItem(Node arg) {
                throw unsupported();
            }

            public Node removeNamedItem(String n) {
                throw unsupported();
            }

            public Node item(int i) {
                return (i >= 0 && i < attributes.size()) ? (Node) attributes.elementAt(i) : null;
            }

            public int getLength() {
                return attributes.size();
            }

            public Node getNamedItemNS(String ns, String n) {
                throw unsupported();
            }

            public Node setNamedItemNS(Node arg) {
                throw unsupported();
            }

            public Node removeNamedItemNS(String ns, String n) {
                throw unsupported();
            }
        };
    }

    public String getAttribute(String n) {
        Attr a = getAttributeNode(n);
        return a == null ? "" : a.getValue();
    }

    public void setAttribute(String n, String value) {
        Attr a = getAttributeNode(n);
        if (a != null) {
            a.setValue(value);
        } else {
            setAttributeNode(new DAttr(owner, n.toLowerCase(), value));
        }
    }

    public void removeAttribute(String n) {
        // Throws, whereas the DOM removes the attribute. removeAttributeNode throws as well, so an
        // attribute can only be replaced through setAttributeNode.
        throw unsupported();
    }

    public Attr getAttributeNode(String n) {
        for (int i = 0; i < attributes.size(); i++) {
            DAttr a = (DAttr) attributes.elementAt(i);
            if (a.getName().equalsIgnoreCase(n)) {
                return a;
            }
        }
        return null;
    }

    public Attr setAttributeNode(Attr newAttr) {
        Attr old = getAttributeNode(newAttr.getName());
        if (old != null) {
            attributes.removeElement(old);
        }
        attributes.addElement(newAttr);
        return old;
    }

    public Attr removeAttributeNode(Attr oldAttr) {
        throw unsupported();
    }

    /**
     * The elements below this one of that name ("*" for all), in document order.
     */
    public NodeList getElementsByTagName(String n) {
        Vector found = new Vector();
        collect(this, n.toUpperCase(), found);
        // The list is a snapshot of the matches at call time, not live as the DOM requires, so
        // later changes to the tree don't show in it.
        return list(found);
    }

    static void collect(DNode node, String n, Vector found) {
        for (int i = 0; i < node.children.size(); i++) {
            DNode c = (DNode) node.children.elementAt(i);
            if (c instanceof DElement) {
                if (n.equals("*") || n.equals(c.getNodeName())) {
                    found.addElement(c);
                }
                collect(c, n, found);
            }
        }
    }

    public String getAttributeNS(String ns, String n) {
        throw unsupported();
    }

    public void setAttributeNS(String ns, String n, String value) {
        throw unsupported();
    }

    public void removeAttributeNS(String ns, String n) {
        throw unsupported();
    }

    public Attr getAttributeNodeNS(String ns, String n) {
        throw unsupported();
    }

    public Attr setAttributeNodeNS(Attr newAttr) {
        throw unsupported();
    }

    public NodeList getElementsByTagNameNS(String ns, String n) {
        throw unsupported();
    }

    public boolean hasAttribute(String n) {
        return getAttributeNode(n) != null;
    }

    public boolean hasAttributeNS(String ns, String n) {
        throw unsupported();
    }

    public TypeInfo getSchemaTypeInfo() {
        throw unsupported();
    }

    public void setIdAttribute(String n, boolean isId) {
        throw unsupported();
    }

    public void setIdAttributeNS(String ns, String n, boolean isId) {
        throw unsupported();
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) {
        throw unsupported();
    }
}
