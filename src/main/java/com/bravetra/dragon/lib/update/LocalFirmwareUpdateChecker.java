package com.bravetra.dragon.lib.update;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.lib.constants.DragonConstants;

import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalFirmwareUpdateChecker
{
	public static Vector<File> getLocalFirmwareUpdateFiles()
	{
		Vector<File> files = new Vector<File>();

		// get the firmware path
		String path = Settings.getFirmwareUpdatePath();

		File[] listFiles = new File(path).listFiles();
		if (listFiles == null)
		{
			return files;
		}

		// set the regular expression
		Pattern pattern = Pattern.compile(DragonConstants.UpdateConstants.FIRMWARE_PATTERN);

		// run through all files and check, if the file name matches the regular expression
		for (int i=0; i<listFiles.length; i++)
		{
			String name = listFiles[i].getName();

			Matcher m = pattern.matcher(name);
			if (m.matches())
			{
				files.add(listFiles[i]);
			}
		}

		return files;
	}
}
