import java.text.BreakIterator;
import java.util.Locale;

public class StrFormat
{
	Locale currentLocale = Locale.getDefault();

	static final int MAX_LENGTH = 50;

	public String formatLine(String str)
	{
		return formatLine(str, MAX_LENGTH, currentLocale);
	}
	
	public String formatLine(String str, int targetLength)
	{
		return formatLine(str, targetLength, currentLocale);
	}

	/**
	 * This function removes new lines characters. If there are 2 new lines one after another, it replaces
	 * the first with a space and keeps the second; then it removes all excessive spaces, and breaks the lines.
	 */
	public String formatLine(String str, int targetLength, Locale l)
	{
		StringBuffer resultStr = new StringBuffer();
		/* 1: first we should remove new lines */
		StringBuffer tempStrBuf = new StringBuffer(str);
		// Step 1 turns a lone newline into a space. In a pair, the first becomes a space and the
		// second is kept, so "a\n\nb" becomes "a \nb".
		for (int i = 0; i < str.length(); i++)
		{
			if (tempStrBuf.charAt(i) == '\n')
			{
				if (i + 1 < str.length())
					if (tempStrBuf.charAt(i + 1) != '\n')
						tempStrBuf.setCharAt(i, ' ');
			}
			if (tempStrBuf.charAt(i) == '\n')
			{
				if (i + 1 < str.length())
					if (tempStrBuf.charAt(i + 1) == '\n')
					{
						tempStrBuf.setCharAt(i, ' ');
						// With the loop's own i++ this skips three positions, so the kept newline
						// and the character after it are not examined.
						i += 2;
					}
			}
		}

		StringBuffer rawStr = new StringBuffer();
		/* 2: now we remove all excessive spaces */
		for (int i = 0; i < tempStrBuf.length(); i++)
		{
			// This drops a space only when another space follows, so the last space of a run
			// survives: "a   b" becomes "a b".
			if ((tempStrBuf.charAt(i) == ' ') && (i + 1 < str.length()))
				if (tempStrBuf.charAt(i + 1) == ' ')
					continue;
			rawStr.append(tempStrBuf.charAt(i));
		}

		String truncatedStr = new String(rawStr);
		/* 3: now we search for '\n' and pass it to lineBreakStr */
		int start = 0;
		int end = 0;
		while ((end = truncatedStr.indexOf('\n', start)) != -1)
		{
			// Each segment keeps its trailing newline, so paragraph breaks survive and the line
			// length restarts at zero for every segment.
			lineBreakStr(truncatedStr.substring(start, end + 1), targetLength, l, resultStr);
			start = end + 1;
		}
		lineBreakStr(truncatedStr.substring(start, rawStr.length()), targetLength, l, resultStr);
		return new String(resultStr);
	}

	private void lineBreakStr(String str, int targetLength, Locale l, StringBuffer resultStr)
	{
		BreakIterator iterBrk = BreakIterator.getLineInstance(l);
		int curLineLen = 0;
		iterBrk.setText(str);
		int start = iterBrk.first();
		int end = iterBrk.next();
		while (end != BreakIterator.DONE)
		{
			String strToBeAdded = str.substring(start, end);
			curLineLen += strToBeAdded.length();
			// Because of >=, a line holds at most targetLength-1 characters unless one piece is
			// longer. For targetLength 10, "hello " (6) plus "world " (12) gives "hello \nworld ".
			// A first piece already at the limit stays on the first line, with no newline before it.
			if (curLineLen >= targetLength && start > 0)
			{
				resultStr.append("\n");
				// If the segment starts with a space, every wrapped line is indented by one space.
				if(str.startsWith(" ") == true )
				{
					resultStr.append(" ");
				}
				curLineLen = strToBeAdded.length();
			}
			resultStr.append(strToBeAdded);
			start = end;
			end = iterBrk.next();
		}
	}
	
}
