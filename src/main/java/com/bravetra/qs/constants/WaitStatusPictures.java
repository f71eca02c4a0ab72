/*
 * Ordered image file names for a busy animation, 15 frames.
 */
package com.bravetra.qs.constants;

public class WaitStatusPictures {
	
	/**
	 * The index 0 to 14 equals the number in each file name.
	 */
	public static final String[] WAIT_STATUS_PICTURES = {
		"busy-icon0.png",	
		"busy-icon1.png",	
		"busy-icon2.png",	
		"busy-icon3.png",	
		"busy-icon4.png",	
		"busy-icon5.png",	
		"busy-icon6.png",	
		"busy-icon7.png",	
		"busy-icon8.png",	
		"busy-icon9.png",	
		"busy-icon10.png",	
		"busy-icon11.png",	
		"busy-icon12.png",	
		"busy-icon13.png",	
		"busy-icon14.png"	
	};
}
