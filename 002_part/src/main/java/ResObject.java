/**
 * One screen mode: width and height in pixels, colour depth in bits per pixel and the
 * VESA mode number that shows it (-1 while none is known).
 */
public class ResObject
{
	int width;
	int height;
	int depth;
	int modeNumber;

	public int GetWidth()
	{
		return width;
	}

	public void SetWidth(int width)
	{
		this.width = width;
	}

	public int GetHeight()
	{
		return height;
	}

	public void SetHeight(int height)
	{
		this.height = height;
	}

	public int GetDepth()
	{
		return depth;
	}

	public void SetDepth(int depth)
	{
		this.depth = depth;
	}

	public int GetModeNumber()
	{
		return modeNumber;
	}

	public void SetModeNumber(int modeNumber)
	{
		this.modeNumber = modeNumber;
	}

	public String GetWidthString()
	{
		return String.valueOf(width);
	}

	public String GetHeightString()
	{
		return String.valueOf(height);
	}

	/**
	 * Two modes are equal when width, height and depth match; the mode number is not compared.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof ResObject))
			return false;
		ResObject r = (ResObject) o;
		return width == r.width && height == r.height && depth == r.depth;
	}
}
