/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): the document tree of a
 * page, built from its source with the JDK's HTML parser (javax.swing.text.html.parser). Its
 * first child is the HTML element. Elements and attributes are numbered from 1 after their place
 * in the lists below, the element and attribute indexes of HTML 4.01.
 */
package ice.pilots.html4;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.w3c.dom.NodeList;

public class DDocument extends DNode {

    static final String[] ELEMENT_NAMES = { "A", "ABBR", "ACRONYM", "ADDRESS", "APPLET",
        "AREA", "B", "BASE", "BASEFONT", "BDO", "BIG", "BLOCKQUOTE", "BODY", "BR", "BUTTON",
        "CAPTION", "CENTER", "CITE", "CODE", "COL", "COLGROUP", "DD", "DEL", "DFN", "DIR", "DIV",
        "DL", "DT", "EM", "FIELDSET", "FONT", "FORM", "FRAME", "FRAMESET", "H1", "H2", "H3", "H4",
        "H5", "H6", "HEAD", "HR", "HTML", "I", "IFRAME", "IMG", "INPUT", "INS", "ISINDEX", "KBD",
        "LABEL", "LEGEND", "LI", "LINK", "MAP", "MENU", "META", "NOFRAMES", "NOSCRIPT", "OBJECT",
        "OL", "OPTGROUP", "OPTION", "P", "PARAM", "PRE", "Q", "S", "SAMP", "SCRIPT", "SELECT",
        "SMALL", "SPAN", "STRIKE", "STRONG", "STYLE", "SUB", "SUP", "TABLE", "TBODY", "TD",
        "TEXTAREA", "TFOOT", "TH", "THEAD", "TITLE", "TR", "TT", "U", "UL", "VAR" };

    static final String[] ATTRIBUTE_NAMES = { "abbr", "accept-charset", "accept", "accesskey",
        "action", "align", "alink", "alt", "archive", "axis", "background", "bgcolor", "border",
        "cellpadding", "cellspacing", "char", "charoff", "charset", "checked", "cite", "class",
        "classid", "clear", "code", "codebase", "codetype", "color", "cols", "colspan", "compact",
        "content", "coords", "data", "datetime", "declare", "defer", "dir", "disabled", "enctype",
        "face", "for", "frame", "frameborder", "headers", "height", "href", "hreflang", "hspace",
        "http-equiv", "id", "ismap", "label", "lang", "language", "link", "longdesc",
        "marginheight", "marginwidth", "maxlength", "media", "method", "multiple", "name",
        "nohref", "noresize", "noshade", "nowrap", "object", "onblur", "onchange", "onclick",
        "ondblclick", "onfocus", "onkeydown", "onkeypress", "onkeyup", "onload", "onmousedown",
        "onmousemove", "onmouseout", "onmouseover", "onmouseup", "onreset", "onselect",
        "onsubmit", "onunload", "profile", "prompt", "readonly", "rel", "rev", "rows", "rowspan",
        "rules", "scheme", "scope", "scrolling", "selected", "shape", "size", "span", "src",
        "standby", "start", "style", "summary", "tabindex", "target", "text", "title", "type",
        "usemap", "valign", "value", "valuetype", "version", "vlink", "vspace", "width" };

    private String baseUrl;

    /**
     * Parses source, the page loaded from location.
     */
    public DDocument(String location, String source) {
        super(null);
        owner = this;
        baseUrl = location;
        final Stack open = new Stack();
        open.push(this);
        HTMLEditorKit.ParserCallback cb = new HTMLEditorKit.ParserCallback() {
            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                DElement e = element(t, a);
                ((DNode) open.peek()).appendChild(e);
                open.push(e);
            }

            public void handleEndTag(HTML.Tag t, int pos) {
                String n = t.toString().toUpperCase();
                for (int i = open.size() - 1; i > 0; i--) {
                    if (((DNode) open.elementAt(i)).getNodeName().equals(n)) {
                        open.setSize(i);
                        return;
                    }
                }
            }

            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                if (a.isDefined(HTML.Attribute.ENDTAG)) {
                    handleEndTag(t, pos);
                } else {
                    ((DNode) open.peek()).appendChild(element(t, a));
                }
            }

            public void handleComment(char[] data, int pos) {
                // The parser hands the content of SCRIPT and STYLE on as a comment.
                String n = ((DNode) open.peek()).getNodeName();
                if (n.equals("SCRIPT") || n.equals("STYLE")) {
                    handleText(data, pos);
                }
            }

            public void handleText(char[] data, int pos) {
                DNode top = (DNode) open.peek();
                if (top == DDocument.this) {
                    return;
                }
                Object last = top.getLastChild();
                if (last instanceof DTextNode) {
                    ((DTextNode) last).appendData(new String(data));
                } else {
                    top.appendChild(new DTextNode(DDocument.this, new String(data)));
                }
            }
        };
        try {
            new ParserDelegator().parse(new StringReader(source), cb, true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private DElement element(HTML.Tag t, MutableAttributeSet a) {
        String n = t.toString();
        DElement e = n.equalsIgnoreCase("a") ? new DAnchorElement(this, n) : new DElement(this, n);
        Enumeration names = a.getAttributeNames();
        while (names.hasMoreElements()) {
            Object key = names.nextElement();
            if (key != HTML.Attribute.ENDTAG && !"_implied_".equals(key.toString())) {
                e.setAttribute(key.toString(), String.valueOf(a.getAttribute(key)));
            }
        }
        if (t == HTML.Tag.BASE && e.hasAttribute("href")) {
            baseUrl = resolveUrl(e.getAttribute("href"));
        }
        return e;
    }

    static int elementId(String name) {
        for (int i = 0; i < ELEMENT_NAMES.length; i++) {
            if (ELEMENT_NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    public String getNodeName() {
        return "#document";
    }

    public short getNodeType() {
        // Throws NOT_SUPPORTED_ERR in this stub, whereas a DOM document node reports
        // DOCUMENT_NODE.
        throw unsupported();
    }

    /**
     * The address url names, taken relative to the page; url itself when it can't be resolved.
     */
    public String resolveUrl(String url) {
        try {
            return new URL(new URL(baseUrl), url).toExternalForm();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * The text of the TITLE element, or null when the page has none.
     */
    public String getTitle() {
        Object html = getFirstChild();
        if (html instanceof DElement) {
            NodeList l = ((DElement) html).getElementsByTagName("TITLE");
            if (l.getLength() > 0) {
                return l.item(0).getTextContent();
            }
        }
        return null;
    }
}
