package ice.ri.swing;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The line at the foot of a browser window that tells what the page is doing.
 */
public class StatusBar extends JPanel {
    JLabel label = new JLabel(" ");

    public StatusBar() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());
        add(label, BorderLayout.CENTER);
    }

    public void setStatusText(String text) {
        // An empty label would collapse the bar.
        label.setText(text == null || text.length() == 0 ? " " : text);
    }
}
