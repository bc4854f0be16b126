import java.util.Vector;

public class VesaInfo
{
	native int SetVESATestScreen();
	native int DestroyVESATestScreen();
	native int SetVESAVideoMode(int modeId);
	native int SetVESATestPattern(int modeWidth, int modeHeight, int colorDepth);
	native int GetCurrentVesaMode();
	native int RemoveXSERVRCFile();
	native int NativeRestartGUI();
	native int IsVesaVirtual();
	
	Vector supportedResList;
	int currentMode;
	
	VBEInfo vbeInfo;

	public VesaInfo()
	{
		/*
		 * width/height pairs of the offered resolutions,
		 * terminated by 0, 0
		 */
		char[] modeList = {
			640, 480,
			800, 600,
			1024, 768,
			1280, 1024,
			0, 0 };

		// vbeInfo must exist before IsVesaAvailable is called.
		vbeInfo = new VBEInfo();
		// This default equals the mode number that GetCurrentResolution falls back to.
		currentMode = 18;
		/* if we have VESA we should obtain current vesa mode */
		if (IsVesaAvailable() == true)
		{
			currentMode = GetCurrentVesaMode();
		}
		supportedResList = new Vector();
		/*
		 * resolution mode which we display on GUI will be filled in this list at
		 * runtime.
		 */
		for (int i = 0; modeList[i] != 0; i += 2)
		{
			ResObject resObj1 = new ResObject();
			resObj1.width = modeList[i];
			resObj1.height = modeList[i + 1];
			resObj1.depth = 8;
			// -1 marks an entry not yet matched to a hardware mode; GetResolutionList fills in the
			// real number.
			resObj1.modeNumber = -1;
			supportedResList.addElement(resObj1);
			
			ResObject resObj2 = new ResObject();
			resObj2.width = modeList[i];
			resObj2.height = modeList[i + 1];
			resObj2.depth = 24;
			resObj2.modeNumber = -1;
			supportedResList.addElement(resObj2);
			
			ResObject resObj3 = new ResObject();
			resObj3.width = modeList[i];
			resObj3.height = modeList[i + 1];
			resObj3.depth = 32;
			resObj3.modeNumber = -1;
			supportedResList.addElement(resObj3);
		}
	}

	public byte[] GetVideoBIOS()
	{
		return vbeInfo.GetVideoBIOS();
	}

	public boolean IsVesaAvailable()
	{
		return vbeInfo.IsVideoCardVesa();
	}

	public void DestroyXservrc()
	{
		RemoveXSERVRCFile();
	}

	public boolean RestartGUI()
	{
		// Only a native result of 0 counts as success.
		if (NativeRestartGUI() == 0)
			return true;
		else
			return false;
	}
	
	
	/**
	 * @return name of vendor for this video card
	 */
	public String GetOEMString()
	{
		return vbeInfo.OEMString();
	}

	/**
	 * @return memory size of this video card
	 */
	public int GetMemSize()
	{
		return vbeInfo.GetMemSize();
	}

	/**
	 * @return version of VESA for this video card
	 */
	public String GetVesaVersion()
	{
		return vbeInfo.GetVesaVersion();
	}

	/**
	 * @param ColorDepth
	 * @return true if the ColorDepth mode exists and supported.
	 */
	public boolean IsColorDepthValid(int ColorDepth)
	{
		/* do a exact search! */
		ModeInfo mode = new ModeInfo();
		int numberOfModes = vbeInfo.GetModeNumberCnt();
		for (int i = 0; i < numberOfModes; i++)
		{
			mode.GetModeInfo(vbeInfo.GetModeNumber(i));
			if ((mode.GetBitsPerPixel() == ColorDepth) && (mode.IsHWSupport() == true))
			{
				return true;
			}
		}
		return false;
	}

	/*
	 * Returns a list of ResObject that all of theme had the
	 * colorDepth color depth, sorted by ascending width.
	 */
	/**
	 * @param colorDepth
	 * @param max_width Maximum width for modes
	 * @return A vector containing valid resolution for given color depth
	 */
	public Vector GetResolutionList(int colorDepth, int max_width)
	{
		Vector returnList = new Vector();
		ModeInfo mode = new ModeInfo();
		int number_of_modes = vbeInfo.GetModeNumberCnt();
		/*
		 * find a subset of modes that they all had a same depth value for them
		 * that could add to list as a subset
		 */
		for (int i = 0; i < number_of_modes; i++)
		{
			int currModeNumber = vbeInfo.GetModeNumber(i);
			mode.GetModeInfo(currModeNumber);
			if ((mode.GetBitsPerPixel() == colorDepth) && (mode.IsHWSupport() == true))
			{
				/*
				 * then search for this video mode in list of supported resolution 
				 * to see if this is a valid mode that we can present on screen
				 */
				ResObject localResObj = new ResObject();
				localResObj.width = mode.GetWidth();
				localResObj.height = mode.GetHeight();
				localResObj.depth = mode.GetBitsPerPixel();
				localResObj.modeNumber = currModeNumber;
				for (int j = 0; j < supportedResList.size(); j++)
				{
					ResObject curr_object = (ResObject) supportedResList.elementAt(j);
					// This writes into the shared supportedResList, and a later matching mode
					// overwrites an earlier one. GetCurrentResolution and GetCurrentDepth only
					// find currentMode after this has run.
					if ((localResObj.equals(curr_object) == true) && (localResObj.width <= max_width))
					{
						/*
						 * then update our supported resolution list and add it to return list
						 */
						curr_object.modeNumber = currModeNumber;
						returnList.addElement(localResObj);
					}
				}
			}
		}
		/*
		 * selection sort: repeatedly move the element with the smallest
		 * width (the last one among equal widths) to the sorted list
		 */
		Vector sortedReturnList = new Vector();
		for (;;)
		{
			// The scan leaves 0xffff untouched only when no entry is narrower, which ends the loop
			// once returnList is drained.
			int minimumWidth = 0xffff;
			int indexOfMin = 0;
			for (int j = 0; j < returnList.size(); j++)
			{
				ResObject curr_object = (ResObject) returnList.elementAt(j);
				// With <=, the last of several equal widths is taken.
				if (curr_object.GetWidth() <= minimumWidth)
				{
					minimumWidth = curr_object.GetWidth();
					indexOfMin = j;
				}
			}
			if (minimumWidth == 0xffff)
			{
				break;
			}
			sortedReturnList.addElement(returnList.elementAt(indexOfMin));
			returnList.removeElementAt(indexOfMin);
		}
		return sortedReturnList;
	}

	/**
	 * @return The current resolution that is used on screen
	 */
	public ResObject  GetCurrentResolution()
	{
		// This returns a new object, so changes by the caller never reach supportedResList.
		ResObject defaultResObject = new ResObject();
		defaultResObject.SetWidth(640);
		defaultResObject.SetHeight(480);
		defaultResObject.SetDepth(4);
		defaultResObject.SetModeNumber(18);

		for (int i = 0; i < supportedResList.size(); i++)
		{
			ResObject resObj = (ResObject) supportedResList.elementAt(i);
			if (resObj.modeNumber == currentMode)
			{
				defaultResObject.SetWidth(resObj.GetWidth());
				defaultResObject.SetHeight(resObj.GetHeight());
				defaultResObject.SetDepth(resObj.GetDepth());
				defaultResObject.SetModeNumber(resObj.GetModeNumber());
				break;
			}
		}
		return defaultResObject;
	}

	/**
	 * @return The current depth that is used on screen
	 */
	public int GetCurrentDepth()
	{
		for (int i = 0; i < supportedResList.size(); i++)
		{
			ResObject resObj = (ResObject) supportedResList.elementAt(i);
			if (resObj.modeNumber == currentMode)
			{
				return resObj.GetDepth();
			}
		}
		// 0 means currentMode matched no supported entry.
		return 0;
	}

	/**
	 * Shows a test pattern for the given resolution.
	 * @param newResObject
	 * @return always true
	 */
	public boolean SetResolution(ResObject newResObject)
	{
		int width = newResObject.GetWidth();
		int height = newResObject.GetHeight();
		int depth = newResObject.GetDepth();
		newResObject.GetModeNumber();

		// This only shows a test pattern. It neither switches the mode nor updates currentMode,
		// and the native results are ignored.
		SetVESATestScreen();
		SetVESATestPattern(width, height, depth);
		DestroyVESATestScreen();
		
		return true;
	}

	/**
	 * Shows a test pattern for the given resolution.
	 * @return always true
	 */
	public boolean SetResolution( int newResWidth, int newResHeight, int newResDepth )
	{
		SetVESATestScreen();
		SetVESATestPattern(newResWidth, newResHeight, newResDepth);
		DestroyVESATestScreen();
		
		return true;
	}
	
	
	public boolean IsVirtualVesa()
	{
		// Only 1 counts as virtual; any other value gives false.
		if(IsVesaVirtual() == 1)
			return true;
		else
			return false;
	}
}
