package com.bravetra.qs.lib;

import java.net.URL;

import javax.swing.ImageIcon;

public class Utilities {

	/**
	 * The quickshifter counts kill time in timer cycles of 8 MHz / 64, i.e. 125 cycles per ms.
	 */
	private static final int CYCLES_PER_MS = 125;

	public static int convertKillTimeFromCyclesToMillis(int cycles) {
		return cycles / CYCLES_PER_MS;
	}

	public static int convertKillTimeFromMillisToCycles(int ms) {
		return ms * CYCLES_PER_MS;
	}

	/**
	 * The image next to the class, or null where there is none.
	 */
	public static ImageIcon createImageIcon(Class<?> c, String path, String description) {
		URL url = c.getResource(path);
		if (url == null) {
			return null;
		}
		return new ImageIcon(url, description);
	}
}
