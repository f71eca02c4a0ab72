/*
 * Shared AWT colors for the interface: a dark opaque background given as float components, and two
 * foreground colors for labels, normal and error.
 */
package com.bravetra.qs.constants;

import java.awt.Color;

public class Colors {

	public static final Color BACKGROUND_COLOR = new Color(0.1484375f, 0.1484375f, 0.1484375f, 1);
	public static final Color LABEL_FOREGROUND_COLOR = new Color(210, 210, 210);
	public static final Color LABEL_FOREGROUND_ERROR_COLOR = new Color(255, 100, 100);
}
