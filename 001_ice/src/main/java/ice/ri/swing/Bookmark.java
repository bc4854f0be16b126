package ice.ri.swing;

import java.net.URL;

/**
 * One bookmark: a title and the address it leads to. Lists show the title, else the address.
 */
public class Bookmark {
    public String title;
    public String url;

    public Bookmark(String title, URL url) {
        this.title = title;
        this.url = url.toExternalForm();
    }

    public String toString() {
        return title.length() > 0 ? title : url;
    }
}
