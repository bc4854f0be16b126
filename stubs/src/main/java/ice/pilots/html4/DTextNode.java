/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): a run of text in the
 * document tree, its entities decoded. toString gives the text.
 */
package ice.pilots.html4;

import org.w3c.dom.Text;

public class DTextNode extends DNode implements Text {

    private StringBuffer data;

    DTextNode(DDocument owner, String data) {
        super(owner);
        this.data = new StringBuffer(data);
    }

    public String toString() {
        return data.toString();
    }

    public String getNodeName() {
        return "#text";
    }

    public short getNodeType() {
        return TEXT_NODE;
    }

    public String getNodeValue() {
        return data.toString();
    }

    public String getTextContent() {
        return data.toString();
    }

    /**
     * Unlike the DOM Text interface, where getData gives the node's character data, this stub
     * throws here; getNodeValue, getTextContent and toString give the text.
     */
    public String getData() {
        throw unsupported();
    }

    public void setData(String value) {
        throw unsupported();
    }

    public int getLength() {
        throw unsupported();
    }

    public String substringData(int offset, int count) {
        throw unsupported();
    }

    public void appendData(String arg) {
        data.append(arg);
    }

    public void insertData(int offset, String arg) {
        throw unsupported();
    }

    public void deleteData(int offset, int count) {
        throw unsupported();
    }

    public void replaceData(int offset, int count, String arg) {
        throw unsupported();
    }

    public Text splitText(int offset) {
        throw unsupported();
    }

    public boolean isElementContentWhitespace() {
        throw unsupported();
    }

    public String getWholeText() {
        throw unsupported();
    }

    public Text replaceWholeText(String content) {
        throw unsupported();
    }
}
