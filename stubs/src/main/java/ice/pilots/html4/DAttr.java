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

    DElement element;

    DAttr(DDocument owner, String name, String value) {
        super(owner);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getNodeName() {
        return name;
    }

    public short getNodeType() {
        return ATTRIBUTE_NODE;
    }

    public boolean getSpecified() {
        return true;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNodeValue() {
        return value;
    }

    public void setNodeValue(String value) {
        this.value = value;
    }

    public String getTextContent() {
        return value;
    }

    public Element getOwnerElement() {
        return element;
    }

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    public boolean isId() {
        return name.equalsIgnoreCase("id");
    }
}
