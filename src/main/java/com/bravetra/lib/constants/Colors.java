/*
 * Shared java.awt.Color values for the interface: the tuning frame background and a normal and an
 * error label foreground.
 */
package com.bravetra.lib.constants;

import java.awt.Color;

public class Colors
{
	// Color tuning frame background color
	public static final Color BACKGROUND_COLOR            = new Color(0.1484375f, 0.1484375f, 0.1484375f, 1);
	
	/**
	 * With hasalpha true the top byte 0xCC is the alpha, 204 of 255, so this white is slightly
	 * translucent, while the error colour is opaque white.
	 */
	public static final Color LABEL_FOREGROUND_COLOR      = new Color( 0xCCFFFFFF, true );
	public static final Color LABEL_FOREGROUND_ERROR_COLOR= new Color( 255, 255, 255 );
}
