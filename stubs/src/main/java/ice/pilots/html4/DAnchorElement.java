/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): an A element of the
 * document tree, as the HTML DOM gives it; its href is resolved against the page.
 */
package ice.pilots.html4;

import org.w3c.dom.html.HTMLAnchorElement;

public class DAnchorElement extends DElement implements HTMLAnchorElement {

    DAnchorElement(DDocument owner, String name) {
        super(owner, name);
    }

    private int intAttribute(String n) {
        try {
            return Integer.parseInt(getAttribute(n).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getHref() {
        return hasAttribute("href") ? owner.resolveUrl(getAttribute("href")) : "";
    }

    public void setHref(String v) {
        setAttribute("href", v);
    }

    public String getTarget() {
        return getAttribute("target");
    }

    public void setTarget(String v) {
        setAttribute("target", v);
    }

    public String getAccessKey() {
        return getAttribute("accesskey");
    }

    public void setAccessKey(String v) {
        setAttribute("accesskey", v);
    }

    public String getCharset() {
        return getAttribute("charset");
    }

    public void setCharset(String v) {
        setAttribute("charset", v);
    }

    public String getCoords() {
        return getAttribute("coords");
    }

    public void setCoords(String v) {
        setAttribute("coords", v);
    }

    public String getHreflang() {
        return getAttribute("hreflang");
    }

    public void setHreflang(String v) {
        setAttribute("hreflang", v);
    }

    public String getName() {
        return getAttribute("name");
    }

    public void setName(String v) {
        setAttribute("name", v);
    }

    public String getRel() {
        return getAttribute("rel");
    }

    public void setRel(String v) {
        setAttribute("rel", v);
    }

    public String getRev() {
        return getAttribute("rev");
    }

    public void setRev(String v) {
        setAttribute("rev", v);
    }

    public String getShape() {
        return getAttribute("shape");
    }

    public void setShape(String v) {
        setAttribute("shape", v);
    }

    public int getTabIndex() {
        return intAttribute("tabindex");
    }

    public void setTabIndex(int v) {
        setAttribute("tabindex", String.valueOf(v));
    }

    public String getType() {
        return getAttribute("type");
    }

    public void setType(String v) {
        setAttribute("type", v);
    }

    public void blur() {
    }

    public void focus() {
    }

    public String getId() {
        return getAttribute("id");
    }

    public void setId(String v) {
        setAttribute("id", v);
    }

    public String getTitle() {
        return getAttribute("title");
    }

    public void setTitle(String v) {
        setAttribute("title", v);
    }

    public String getLang() {
        return getAttribute("lang");
    }

    public void setLang(String v) {
        setAttribute("lang", v);
    }

    public String getDir() {
        return getAttribute("dir");
    }

    public void setDir(String v) {
        setAttribute("dir", v);
    }

    public String getClassName() {
        return getAttribute("class");
    }

    public void setClassName(String v) {
        setAttribute("class", v);
    }
}
