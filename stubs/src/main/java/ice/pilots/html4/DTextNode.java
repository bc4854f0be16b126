/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): a run of text in the
 * document tree, its entities decoded. toString gives the text.
 */
package ice.pilots.html4;

import org.w3c.dom.DOMException;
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

    public void setNodeValue(String value) {
        setData(value);
    }

    public String getTextContent() {
        return data.toString();
    }

    public String getData() {
        return data.toString();
    }

    public void setData(String value) {
        data = new StringBuffer(value);
    }

    public int getLength() {
        return data.length();
    }

    public String substringData(int offset, int count) {
        try {
            return data.substring(offset, Math.min(data.length(), offset + count));
        } catch (IndexOutOfBoundsException e) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR, e.getMessage());
        }
    }

    public void appendData(String arg) {
        data.append(arg);
    }

    public void insertData(int offset, String arg) {
        data.insert(offset, arg);
    }

    public void deleteData(int offset, int count) {
        data.delete(offset, Math.min(data.length(), offset + count));
    }

    public void replaceData(int offset, int count, String arg) {
        deleteData(offset, count);
        insertData(offset, arg);
    }

    public Text splitText(int offset) {
        throw unsupported();
    }

    public boolean isElementContentWhitespace() {
        return false;
    }

    public String getWholeText() {
        return data.toString();
    }

    public Text replaceWholeText(String content) {
        setData(content);
        return this;
    }
}
