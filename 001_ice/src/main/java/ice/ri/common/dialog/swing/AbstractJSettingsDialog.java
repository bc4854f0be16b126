package ice.ri.common.dialog.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A modal dialog of settings pages. Each page is an AbstractJSettingsDialogPanel; how the pages
 * are offered (buttons, tabs, a tree) is up to the subclass. OK saves every page and closes,
 * Apply saves every page and stays, Cancel (or closing the window) has every page restore its
 * controls and closes.
 */
public abstract class AbstractJSettingsDialog extends JDialog
        implements ActionListener {

    /**
     * Button display: OK, Cancel and Apply.
     */
    public static final int OK_CANCEL_APPLY_BUTTONS = 1;

    /**
     * Button display: OK and Cancel.
     */
    public static final int OK_CANCEL_BUTTONS = 2;

    private Vector pages = new Vector();

    private JButton okButton = new JButton("OK");

    private JButton cancelButton = new JButton("Cancel");

    private JButton applyButton = new JButton("Apply");

    private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    public AbstractJSettingsDialog(JFrame parent, String title, int width,
                                   int height) {
        super(parent, title, true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        applyButton.addActionListener(this);
        applyButton.setEnabled(false);
        getRootPane().setDefaultButton(okButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setButtonDisplay(OK_CANCEL_APPLY_BUTTONS);
        setSize(width, height);
        setLocationRelativeTo(parent);
    }

    /**
     * Chooses the buttons shown: OK_CANCEL_APPLY_BUTTONS or OK_CANCEL_BUTTONS.
     */
    public void setButtonDisplay(int display) {
        buttonPanel.removeAll();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        if (display == OK_CANCEL_APPLY_BUTTONS) {
            buttonPanel.add(applyButton);
        }
        buttonPanel.revalidate();
    }

    /**
     * Registers a settings page and shows it in the dialog.
     */
    public void add(AbstractJSettingsDialogPanel page) {
        pages.addElement(page);
        addPage(page);
    }

    /**
     * Shows a registered page in the dialog's page area.
     */
    protected abstract void addPage(AbstractJSettingsDialogPanel page);

    /**
     * A page has been changed (or saved): Apply is enabled while any page has changes.
     */
    void pageChanged() {
        boolean changed = false;
        for (Enumeration e = pages.elements(); e.hasMoreElements();) {
            changed |= ((AbstractJSettingsDialogPanel) e.nextElement()).hasChanged();
        }
        applyButton.setEnabled(changed);
    }

    /**
     * Has every page save its settings.
     */
    protected void save() {
        for (Enumeration e = pages.elements(); e.hasMoreElements();) {
            ((AbstractJSettingsDialogPanel) e.nextElement()).save();
        }
    }

    /**
     * Has every page restore its controls, and closes the dialog.
     */
    protected void cancel() {
        for (Enumeration e = pages.elements(); e.hasMoreElements();) {
            ((AbstractJSettingsDialogPanel) e.nextElement()).cancel();
        }
        setVisible(false);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            save();
            setVisible(false);
        } else if (e.getSource() == applyButton) {
            save();
        } else if (e.getSource() == cancelButton) {
            cancel();
        }
    }
}
