/**
 * Stand-in for the video card's VESA BIOS (VBE controller information). It describes one
 * VESA 2.0 card with 2 MB of memory offering the standard VESA modes listed in MODES; the
 * native library built from stubs/src/main/c/vesainfo.c reports the card's current mode.
 */
public class VBEInfo
{
	static final String OEM = "Acme VESA BIOS";
	static final String VERSION = "2.0";
	static final int MEMORY_KB = 2048;
	/* standard VESA mode numbers, see ModeInfo */
	static final int[] MODES = {
		0x101, 0x103, 0x105, 0x107,
		0x112, 0x115, 0x118, 0x11B };

	public boolean IsVideoCardVesa()
	{
		return true;
	}

	public String OEMString()
	{
		return OEM;
	}

	/**
	 * @return memory size in KB
	 */
	public int GetMemSize()
	{
		return MEMORY_KB;
	}

	public String GetVesaVersion()
	{
		return VERSION;
	}

	public int GetModeNumberCnt()
	{
		return MODES.length;
	}

	public int GetModeNumber(int i)
	{
		return MODES[i];
	}

	/**
	 * @return an option ROM image of the card: signature 55 AA, its length in 512-byte
	 * blocks, the OEM string at 0x20, the mode numbers (little endian, ended by FFFF) at
	 * 0x60, and a last byte that makes the sum of all bytes 0
	 */
	public byte[] GetVideoBIOS()
	{
		byte[] rom = new byte[512];
		rom[0] = 0x55;
		rom[1] = (byte) 0xAA;
		rom[2] = (byte) (rom.length / 512);
		byte[] oem = OEM.getBytes();
		System.arraycopy(oem, 0, rom, 0x20, oem.length);
		int p = 0x60;
		for (int i = 0; i < MODES.length; i++)
		{
			rom[p++] = (byte) MODES[i];
			rom[p++] = (byte) (MODES[i] >> 8);
		}
		rom[p++] = (byte) 0xFF;
		rom[p++] = (byte) 0xFF;
		int sum = 0;
		for (int i = 0; i < rom.length - 1; i++)
			sum += rom[i];
		rom[rom.length - 1] = (byte) -sum;
		return rom;
	}
}
