/*
 * Stand-in for the browser engine's image pilot (the engine can't be had): shows an image page in
 * a label, the JDK reading and decoding the image from the page's address.
 */
package ice.pilots.image;

import ice.storm.ContentLoader;
import ice.storm.Pilot;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ThePilot extends Pilot {

    private JLabel label = new JLabel();

    private JScrollPane scroller = new JScrollPane(label);

    public ThePilot() {
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setVerticalAlignment(SwingConstants.TOP);
    }

    public Component getComponent() {
        return scroller;
    }

    public void render(ContentLoader loader) {
        try {
            label.setIcon(new ImageIcon(new URL(loader.getLocation())));
        } catch (MalformedURLException e) {
            label.setIcon(null);
        }
    }

    /**
     * An image page has no title.
     */
    public String getTitle() {
        return null;
    }
}
