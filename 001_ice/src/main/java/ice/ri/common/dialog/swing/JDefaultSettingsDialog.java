/*
 * A settings dialog with a row of toggle buttons above a card panel. Adding a page gives it a card
 * and a button, and clicking the button shows that card.
 */
package ice.ri.common.dialog.swing;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A settings dialog with a row of buttons, one for each page; a button shows its page.
 */
public class JDefaultSettingsDialog extends AbstractJSettingsDialog {

    private CardLayout cards = new CardLayout();

    private JPanel pagePanel = new JPanel(cards);

    private JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));

    private ButtonGroup group = new ButtonGroup();

    public JDefaultSettingsDialog(JFrame parent, String title, int width,
                                  int height) {
        super(parent, title, width, height);
        getContentPane().add(buttons, BorderLayout.NORTH);
        getContentPane().add(pagePanel, BorderLayout.CENTER);
    }

    protected void addPage(AbstractJSettingsDialogPanel page) {
        // Cards are named by position, using the button count before this button joins the group,
        // so the first page is "0" and the second is "1".
        final String name = String.valueOf(group.getButtonCount());
        pagePanel.add(page, name);
        JToggleButton button = new JToggleButton(page.getTitle());
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cards.show(pagePanel, name);
            }
        });
        group.add(button);
        buttons.add(button);
        // Only the first button starts selected. It matches the first card, which the CardLayout
        // shows until another button is clicked.
        if (group.getButtonCount() == 1) {
            button.setSelected(true);
        }
    }
}
