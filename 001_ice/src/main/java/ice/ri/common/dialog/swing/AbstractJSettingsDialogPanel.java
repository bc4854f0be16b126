package ice.ri.common.dialog.swing;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * A page of an AbstractJSettingsDialog. The page tells the dialog when its controls change;
 * the dialog calls save() to write them into the settings and cancel() to reload them.
 */
public abstract class AbstractJSettingsDialogPanel extends JPanel
        implements ActionListener {

    private String title;

    private AbstractJSettingsDialog dialog;

    private boolean changed;

    public AbstractJSettingsDialogPanel(String title,
                                        AbstractJSettingsDialog dialog) {
        this.title = title;
        this.dialog = dialog;
    }

    /**
     * The name of the page, shown on its button, tab or tree node.
     */
    public String getTitle() {
        return title;
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * Marks the page as changed since it was last saved, or not.
     */
    public void setHasChanged(boolean changed) {
        this.changed = changed;
        dialog.pageChanged();
    }

    /**
     * Writes the page's controls into the settings.
     */
    public abstract boolean save();

    /**
     * Sets the page's controls back from the settings.
     */
    public abstract boolean cancel();
}
