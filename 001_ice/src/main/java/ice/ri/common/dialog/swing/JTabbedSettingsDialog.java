/*
 * A settings dialog that fills its centre with a tabbed pane and adds each page as a tab labelled
 * with its title, in the order added.
 */
package ice.ri.common.dialog.swing;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * A settings dialog that shows each page in a tab.
 */
public class JTabbedSettingsDialog extends AbstractJSettingsDialog {

    private JTabbedPane tabs = new JTabbedPane();

    public JTabbedSettingsDialog(JFrame parent, String title, int width,
                                 int height) {
        super(parent, title, width, height);
        getContentPane().add(tabs, BorderLayout.CENTER);
    }

    protected void addPage(AbstractJSettingsDialogPanel page) {
        tabs.addTab(page.getTitle(), page);
    }
}
