package ice.ri.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A message box for a text of the resources, one label a line, with an OK button.
 */
public class AboutDialog extends JDialog implements ActionListener {
    private JButton ok;

    /**
     * @param key the resource key of the text
     * @param modal whether the dialog blocks its owner
     * @param okDelay seconds before OK can be pressed
     * @param closeDelay seconds after which the dialog closes by itself, 0 for never
     */
    public AboutDialog(WindowManager wm, String key, boolean modal, int okDelay, int closeDelay) {
        super(wm.getProperties().res.getBaseFrame(),
              wm.getProperties().res.str("aboutdialog.title"), modal);
        Resources res = wm.getProperties().res;
        String[] lines = res.str(key, wm.getProperties().versionName).split("\n", -1);
        JPanel text = new JPanel(new GridLayout(0, 1));
        text.setBorder(BorderFactory.createEmptyBorder(10, 25, 10, 25));
        for (int i = 0; i < lines.length; i++)
            text.add(new JLabel(lines[i]));
        ok = new JButton(res.strButtonOk());
        ok.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());

        if (okDelay > 0) {
            ok.setEnabled(false);
            Timer t = new Timer(okDelay * 1000, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ok.setEnabled(true);
                    }
                });
            t.setRepeats(false);
            t.start();
        }
        if (closeDelay > 0) {
            Timer t = new Timer(closeDelay * 1000, this);
            t.setRepeats(false);
            t.start();
        }
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
