package ice.ri.swing;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The browser's texts, from the resource bundle ice.ri.swing.resources.MessageBundleSwing in the
 * chosen locale, and the plain message boxes built from them.
 */
public class Resources {
    private static final String BUNDLE = "ice.ri.swing.resources.MessageBundleSwing";

    private ResourceBundle bundle;
    private JFrame baseFrame;

    public Resources() {
        setLocale(Locale.getDefault());
    }

    public void setLocale(Locale locale) {
        bundle = ResourceBundle.getBundle(BUNDLE, locale);
    }

    /**
     * The text under key; a key the bundle lacks gives itself.
     */
    public String str(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * The text under key with {0} filled in.
     */
    public String str(String key, String arg0) {
        return str(key).replace("{0}", String.valueOf(arg0));
    }

    /**
     * The text under key with {0} and {1} filled in.
     */
    public String str(String key, String arg0, String arg1) {
        return str(key, arg0).replace("{1}", String.valueOf(arg1));
    }

    public String strButtonOk() {
        return str("button.ok");
    }

    public String strButtonCancel() {
        return str("button.cancel");
    }

    public String strButtonApply() {
        return str("button.apply");
    }

    /**
     * The hidden frame that owns the dialogs which belong to no one window.
     */
    public synchronized JFrame getBaseFrame() {
        if (baseFrame == null) {
            baseFrame = new JFrame(str("application.title"));
        }
        return baseFrame;
    }

    /**
     * Shows the error text under key, with arg as {0}.
     */
    public void displayError(String key, String arg) {
        JOptionPane.showMessageDialog(getBaseFrame(), str(key, arg), str("error.title"),
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Asks the question under key, with arg as {0}; true for Yes.
     */
    public boolean displayYesOrNo(String key, String arg) {
        return JOptionPane.showConfirmDialog(getBaseFrame(), str(key, arg), str("question.title"),
                                             JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
