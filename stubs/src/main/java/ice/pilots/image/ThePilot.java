/*
 * Stand-in for the browser engine's image pilot (the engine can't be had): shows an image page,
 * decoded by the JDK, in a label.
 */
package ice.pilots.image;

import ice.storm.ContentLoader;
import ice.storm.Pilot;

import java.awt.Component;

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
        label.setIcon(new ImageIcon(loader.getBytes()));
    }

    /**
     * An image page has no title.
     */
    public String getTitle() {
        return null;
    }
}
