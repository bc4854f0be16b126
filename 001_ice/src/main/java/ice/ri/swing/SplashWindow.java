/*
 * Builds a small borderless window, centred on the screen, with the application title in large
 * type over a line holding the version. A one-shot Swing timer and a mouse click both dispose of
 * it, whichever comes first. The constructor does not make it visible, so the caller must, and the
 * timer counts from construction, not from display.
 */
package ice.ri.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The window shown while the browser starts, with its name and version. It goes away by itself
 * after a few seconds, or at a click.
 */
public class SplashWindow extends JWindow {
    static final int SHOW_MILLIS = 3000;

    public SplashWindow(WindowManager wm) {
        // The owner is the hidden base frame from Resources, so no browser window needs to exist
        // yet.
        super(wm.getProperties().res.getBaseFrame());
        Resources res = wm.getProperties().res;
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBackground(Color.white);
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.darkGray),
            BorderFactory.createEmptyBorder(30, 40, 30, 40)));
        JLabel name = new JLabel(res.str("application.title"), SwingConstants.CENTER);
        // deriveFont with a float changes only the size, to 24 points, and keeps the family and
        // style.
        name.setFont(name.getFont().deriveFont(24f));
        panel.add(name, BorderLayout.CENTER);
        panel.add(new JLabel(res.str("splash.text", wm.getProperties().versionName),
                             SwingConstants.CENTER), BorderLayout.SOUTH);
        getContentPane().add(panel);
        pack();
        // Passing null centres the window on the screen.
        setLocationRelativeTo(null);

        addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    dispose();
                }
            });
        Timer t = new Timer(SHOW_MILLIS, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        // Fires once after SHOW_MILLIS, three seconds, instead of every three seconds.
        t.setRepeats(false);
        t.start();
    }
}
