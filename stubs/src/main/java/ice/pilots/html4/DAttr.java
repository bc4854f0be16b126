/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): an attribute of an
 * element of the document tree.
 */
package ice.pilots.html4;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

public class DAttr extends DNode implements Attr {

    private String name;

    private String value;

    DAttr(DDocument owner, String name, String value) {
        super(owner);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws NOT_SUPPORTED_ERR in this stub, whereas a DOM Attr gives its name as nodeName and
     * ATTRIBUTE_NODE as nodeType.
     */
    public String getNodeName() {
        throw unsupported();
    }

    public short getNodeType() {
        throw unsupported();
    }

    public boolean getSpecified() {
        throw unsupported();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTextContent() {
        throw unsupported();
    }

    public Element getOwnerElement() {
        throw unsupported();
    }

    public TypeInfo getSchemaTypeInfo() {
        throw unsupported();
    }

    public boolean isId() {
        throw unsupported();
    }
}
