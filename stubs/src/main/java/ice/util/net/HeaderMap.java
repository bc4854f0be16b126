/*
 * Stand-in for the browser engine's network helpers (the engine can't be had): HTTP header fields
 * in order, their names compared without regard to case.
 */
package ice.util.net;

import java.util.Vector;

public class HeaderMap {

    private Vector headers = new Vector();

    public static class Header {

        private String fieldName;

        private String fieldValue;

        Header(String fieldName, String fieldValue) {
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        /**
         * The field as it is written in a message: "name: value".
         */
        public String toString() {
            return fieldName + ": " + fieldValue;
        }
    }

    public int getSize() {
        return headers.size();
    }

    public Header get(int index) {
        return (Header) headers.elementAt(index);
    }

    public void clear() {
        headers.removeAllElements();
    }

    public boolean containsFieldName(String fieldName) {
        return indexOf(fieldName) >= 0;
    }

    /**
     * The values of the fields named fieldName, in order.
     */
    public String[] getFieldValues(String fieldName) {
        Vector v = new Vector();
        for (int i = 0; i < headers.size(); i++) {
            if (get(i).fieldName.equalsIgnoreCase(fieldName)) {
                v.addElement(get(i).fieldValue);
            }
        }
        String[] values = new String[v.size()];
        v.copyInto(values);
        return values;
    }

    /**
     * Sets the field fieldName to fieldValue, in the place of the field of that name if there is
     * one, else at the end.
     */
    public void putHeader(String fieldName, String fieldValue) {
        int i = indexOf(fieldName);
        if (i >= 0) {
            headers.setElementAt(new Header(fieldName, fieldValue), i);
        } else {
            headers.addElement(new Header(fieldName, fieldValue));
        }
    }

    private int indexOf(String fieldName) {
        for (int i = 0; i < headers.size(); i++) {
            if (get(i).fieldName.equalsIgnoreCase(fieldName)) {
                return i;
            }
        }
        return -1;
    }
}
