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

    public String getHref() {
        return hasAttribute("href") ? owner.resolveUrl(getAttribute("href")) : "";
    }

    /**
     * Throws a NOT_SUPPORTED_ERR DOMException, as does every member here except getHref and
     * getTarget. The DOM HTMLAnchorElement interface sets the href attribute instead.
     */
    public void setHref(String v) {
        throw unsupported();
    }

    public String getTarget() {
        return getAttribute("target");
    }

    public void setTarget(String v) {
        throw unsupported();
    }

    public String getAccessKey() {
        throw unsupported();
    }

    public void setAccessKey(String v) {
        throw unsupported();
    }

    public String getCharset() {
        throw unsupported();
    }

    public void setCharset(String v) {
        throw unsupported();
    }

    public String getCoords() {
        throw unsupported();
    }

    public void setCoords(String v) {
        throw unsupported();
    }

    public String getHreflang() {
        throw unsupported();
    }

    public void setHreflang(String v) {
        throw unsupported();
    }

    public String getName() {
        throw unsupported();
    }

    public void setName(String v) {
        throw unsupported();
    }

    public String getRel() {
        throw unsupported();
    }

    public void setRel(String v) {
        throw unsupported();
    }

    public String getRev() {
        throw unsupported();
    }

    public void setRev(String v) {
        throw unsupported();
    }

    public String getShape() {
        throw unsupported();
    }

    public void setShape(String v) {
        throw unsupported();
    }

    public int getTabIndex() {
        throw unsupported();
    }

    public void setTabIndex(int v) {
        throw unsupported();
    }

    public String getType() {
        throw unsupported();
    }

    public void setType(String v) {
        throw unsupported();
    }

    public void blur() {
        throw unsupported();
    }

    public void focus() {
        throw unsupported();
    }

    /**
     * getId, getTitle, getLang, getDir and getClassName also throw, whereas the DOM HTMLElement
     * interface returns the id, title, lang, dir or class attribute.
     */
    public String getId() {
        throw unsupported();
    }

    public void setId(String v) {
        throw unsupported();
    }

    public String getTitle() {
        throw unsupported();
    }

    public void setTitle(String v) {
        throw unsupported();
    }

    public String getLang() {
        throw unsupported();
    }

    public void setLang(String v) {
        throw unsupported();
    }

    public String getDir() {
        throw unsupported();
    }

    public void setDir(String v) {
        throw unsupported();
    }

    public String getClassName() {
        throw unsupported();
    }

    public void setClassName(String v) {
        throw unsupported();
    }
}
