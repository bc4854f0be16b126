import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a driver's .xqa file. The file lies beside boardCache and holds "key=value" lines:
 * <pre>
 * Vendor=...
 * Board=...
 * GraphicsChip=...
 * RamDac=...
 * VideoMemory=...
 * Depths=8 24
 * Resolutions.8=640x480 800x600
 * Resolutions.24=640x480
 * </pre>
 */
public class ReadXqaFile
{
	Properties xqa = new Properties();

	/**
	 * @param driver the driver file named in boardCache
	 * @return false when the file can't be read
	 */
	public boolean readXqaFile(String driver)
	{
		xqa = new Properties();
		try
		{
			InputStream in = new FileInputStream(XSetup.javaHome + "nwgfx/ace/etc/" + driver);
			try
			{
				xqa.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * @return the colour depths the driver offers, e.g. "8", "24"; empty when none are listed
	 */
	public Vector getDepths()
	{
		return split(xqa.getProperty("Depths", ""));
	}

	/**
	 * @return the resolutions the driver offers at this depth, e.g. "800x600"; null when the
	 * file lists none for it
	 */
	public Vector getResolutions(String depth)
	{
		String r = xqa.getProperty("Resolutions." + depth);
		if (r == null)
			return null;
		return split(r);
	}

	Vector split(String s)
	{
		Vector v = new Vector();
		StringTokenizer t = new StringTokenizer(s);
		while (t.hasMoreTokens())
			v.addElement(t.nextToken());
		return v;
	}

	public String getXqaVendor()
	{
		return xqa.getProperty("Vendor");
	}

	public String getXqaBoard()
	{
		return xqa.getProperty("Board");
	}

	public String getXqaGraphicsChip()
	{
		return xqa.getProperty("GraphicsChip");
	}

	public String getXqaRamDac()
	{
		return xqa.getProperty("RamDac");
	}

	public String getXqaVideoMemory()
	{
		return xqa.getProperty("VideoMemory");
	}
}
