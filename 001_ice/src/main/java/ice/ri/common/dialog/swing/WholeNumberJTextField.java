package ice.ri.common.dialog.swing;

import javax.swing.JTextField;

/**
 * A text field that takes only a whole number of at most maxChars digits. Typing anything else
 * is refused.
 */
public class WholeNumberJTextField extends JTextField {

    public WholeNumberJTextField(int value, int columns, int maxChars) {
        super(new DecimalJTextField.NumberDocument(maxChars, false), null,
              columns);
        setValue(value);
    }

    public void setValue(int value) {
        setText(String.valueOf(value));
    }
}
