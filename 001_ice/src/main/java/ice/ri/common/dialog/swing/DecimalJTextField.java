package ice.ri.common.dialog.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes only a decimal number (digits and one decimal point) of at most
 * maxChars characters. Typing anything else is refused.
 */
public class DecimalJTextField extends JTextField {

    public DecimalJTextField(double value, int columns, int maxChars) {
        super(new NumberDocument(maxChars, true), null, columns);
        setText(String.valueOf(value));
    }

    /**
     * A document that refuses text making it more than maxChars long, or other than digits
     * with (when decimal) one point.
     */
    static class NumberDocument extends PlainDocument {

        private int maxChars;

        private boolean decimal;

        NumberDocument(int maxChars, boolean decimal) {
            this.maxChars = maxChars;
            this.decimal = decimal;
        }

        public void insertString(int offset, String s, AttributeSet a)
                throws BadLocationException {
            if (s == null) {
                return;
            }
            String text = getText(0, getLength());
            String result = text.substring(0, offset) + s + text.substring(offset);
            if (result.length() > maxChars) {
                return;
            }
            boolean point = false;
            for (int i = 0; i < result.length(); i++) {
                char c = result.charAt(i);
                if (c == '.' && decimal && !point) {
                    point = true;
                } else if (!Character.isDigit(c)) {
                    return;
                }
            }
            super.insertString(offset, s, a);
        }
    }
}
