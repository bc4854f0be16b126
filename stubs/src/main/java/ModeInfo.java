/**
 * Stand-in for the VESA BIOS mode information of the card that VBEInfo describes. It knows
 * the standard VESA modes that card lists; a mode is supported by the hardware when one
 * screen of it fits into the card's memory.
 */
public class ModeInfo
{
	/* mode number, width, height, bits per pixel (the VESA standard modes of VBEInfo.MODES) */
	static final int[][] STANDARD_MODES = {
		{ 0x101, 640, 480, 8 },
		{ 0x103, 800, 600, 8 },
		{ 0x105, 1024, 768, 8 },
		{ 0x107, 1280, 1024, 8 },
		{ 0x112, 640, 480, 24 },
		{ 0x115, 800, 600, 24 },
		{ 0x118, 1024, 768, 24 },
		{ 0x11B, 1280, 1024, 24 } };

	int width;
	int height;
	int bitsPerPixel;

	/**
	 * Loads the mode's information; an unknown mode has no size and depth.
	 */
	public void GetModeInfo(int mode)
	{
		width = 0;
		height = 0;
		bitsPerPixel = 0;
		for (int i = 0; i < STANDARD_MODES.length; i++)
		{
			if (STANDARD_MODES[i][0] == mode)
			{
				width = STANDARD_MODES[i][1];
				height = STANDARD_MODES[i][2];
				bitsPerPixel = STANDARD_MODES[i][3];
			}
		}
	}

	public int GetWidth()
	{
		return width;
	}

	public int GetHeight()
	{
		return height;
	}

	public int GetBitsPerPixel()
	{
		return bitsPerPixel;
	}

	public boolean IsHWSupport()
	{
		long bytes = (long) width * height * ((bitsPerPixel + 7) / 8);
		return bitsPerPixel != 0 && bytes <= VBEInfo.MEMORY_KB * 1024L;
	}
}
