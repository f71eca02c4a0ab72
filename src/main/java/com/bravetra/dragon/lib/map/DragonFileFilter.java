/*
 * Decides which entries a Swing file chooser shows. Directories always pass so the user can move
 * between folders, and a file passes when its name ends in an extension enabled by the mask given
 * to the constructor. The chooser's description starts as a fixed text, and setFilterDescription
 * can replace it.
 */
package com.bravetra.dragon.lib.map;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Swing file-chooser filter. fileType is a bit mask, and each bit tested in accept admits one file
 * extension; .pvm needs both bits of PC_V_MAP_FILES.
 */
public class DragonFileFilter extends FileFilter
{
	public final static byte DRAGON_MAP_FILES 		= 0x01;
	public final static byte PC_USBIII_MAP_FILES	= 0x02;
	public final static byte PC_V_MAP_FILES			= 0x03;
	public final static byte ALL_MAP_FILES			= 0x03; // all map files
	public final static byte BOOTLOADER_FILES		= 0x04;

	byte fileType = 0;
	
	private String filterDescription;
	
	public DragonFileFilter(byte fileType)
	{
		this.fileType = fileType;
		this.filterDescription = "Pk-Power Dragon files";
	}
	
	public boolean accept(File f)
	{
		if (f.isDirectory())
		{
			return true;
		}

		boolean result = false;

		// Tests run in order and return at the first match. result only changes inside a taken
		// branch, so a false carries on to the next test. With BOOTLOADER_FILES (0x04) only the
		// .pkb test runs.
		if ((fileType & DRAGON_MAP_FILES) != 0)
		{
			result = f.getName().endsWith(".pkd");
		}
		
		if (result)
		{
			return true;
		}		

		if ((fileType & PC_USBIII_MAP_FILES) != 0)
		{
			result = f.getName().endsWith(".djm");
		}
		
		if (result)
		{
			return true;
		}
		
		if ((fileType & PC_V_MAP_FILES) == PC_V_MAP_FILES)
		{
			result = f.getName().endsWith(".pvm");
		}
		
		if (result)
		{
			return true;
		}		

		if ((fileType & BOOTLOADER_FILES) != 0)
		{
			result = f.getName().endsWith(".pkb");
		}
		
		if (result)
		{
			return true;
		}		

		
		return false;
	}

	public String getDescription()
	{
		return filterDescription;
	}

	public void setFilterDescription(String filterDescription)
	{
		this.filterDescription = filterDescription;
	}

}
