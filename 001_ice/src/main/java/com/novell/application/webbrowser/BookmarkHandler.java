/*
 * A SAX handler that turns each A element of the bookmark XML into a bookmark menu item on the
 * Shell. The HREF is the address and the element's collected text is the title.
 */
package com.novell.application.webbrowser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the stored bookmark XML: each &lt;A HREF="..."&gt;title&lt;/A&gt; becomes a bookmark
 * menu item of the Shell.
 */
class BookmarkHandler extends DefaultHandler {

    private Shell shell;

    private String href;

    /**
     * Non-null only between the start and end of an A element, so text outside an A is ignored.
     */
    private StringBuffer title;

    public BookmarkHandler(Shell shell) {
        this.shell = shell;
    }

    public void startElement(String uri, String localName, String qName,
            Attributes atts) {
        if (qName.equalsIgnoreCase("A")) {
            href = atts.getValue("HREF");
            title = new StringBuffer();
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (title != null) {
            // The parser may deliver an element's text in several pieces, so the pieces are
            // appended.
            title.append(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("A") && title != null) {
            if (href != null) {
                shell.addBookmarkMenuItem(title.toString(), href);
            }
            title = null;
            href = null;
        }
    }
}
