/**
 * Labels in the message bundle mark their mnemonic with '&' before the letter, e.g. "&Probe".
 */
public class NW_Mnemonic
{
	static final char MARKER = '&';

	/**
	 * @return the label without the mnemonic marker
	 */
	public static String cleanString(String str)
	{
		int i = str.indexOf(MARKER);
		if (i == -1)
			return str;
		return str.substring(0, i) + str.substring(i + 1);
	}

	/**
	 * @return the character after the marker, or '\0' when the label has none
	 */
	public static char getMnemonic(String str)
	{
		int i = str.indexOf(MARKER);
		if (i == -1 || i + 1 >= str.length())
			return '\0';
		return str.charAt(i + 1);
	}
}
