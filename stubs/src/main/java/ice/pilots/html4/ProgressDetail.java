/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): the characters of one
 * chunk of a page as it is loaded.
 */
package ice.pilots.html4;

public class ProgressDetail {

    private char[] chars;

    private String encoding;

    public ProgressDetail(char[] chars, String encoding) {
        this.chars = chars;
        this.encoding = encoding;
    }

    public int getNumCharacters() {
        return chars.length;
    }

    /**
     * Copies the chunk's characters to the start of dest.
     */
    public void copyCharacters(char[] dest) {
        System.arraycopy(chars, 0, dest, 0, chars.length);
    }

    public String getEncoding() {
        return encoding;
    }
}
