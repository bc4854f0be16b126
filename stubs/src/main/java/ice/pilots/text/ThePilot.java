/*
 * Stand-in for the browser engine's plain text pilot (the engine can't be had): shows a text page
 * as it is, in a text area.
 */
package ice.pilots.text;

import ice.storm.ContentLoader;
import ice.storm.Pilot;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ThePilot extends Pilot {

    private JTextArea area = new JTextArea();

    private JScrollPane scroller = new JScrollPane(area);

    public ThePilot() {
        area.setEditable(false);
        area.setFont(new Font("Monospaced", Font.PLAIN, 12));
    }

    public Component getComponent() {
        return scroller;
    }

    public void render(ContentLoader loader) {
        area.setText(loader.getText());
        area.setCaretPosition(0);
    }

    /**
     * A text page has no title.
     */
    public String getTitle() {
        return null;
    }
}
