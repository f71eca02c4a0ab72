/*
 * Fixed AWT sizes for dialogs, a combo box and the quickshifter picture, plus pixel widths and
 * heights for text fields and panels.
 */
package com.bravetra.qs.constants;

import java.awt.Dimension;

public class Sizes {

	/**
	 * Dimension objects can be changed, and these are single shared instances, so any change
	 * through one reference is seen everywhere they are used.
	 */
	public final static Dimension HAERTE_CB_DIMENSION = new Dimension(40, 20);
	
	public final static Dimension CURRENT_SETTINGS_DIALOG = new Dimension(330, 400);
	
	public final static Dimension PROCESSBAR_DIALOG = new Dimension(240, 120);
	
	public final static Dimension MESSAGE_DIALOG = new Dimension(330, 150);

	public final static Dimension WAITING_DIALONG = new Dimension(200, 100);

	public final static Dimension QS_PREFERED_PICTURE_SIZE = new Dimension(168, 126);

	public final static int KILL_TIME_TEXT_FIELD_WIDTH = 50;

	public static final int MIN_RPM_FOR_ENABLE_QS_TEXT_FIELD_WIDHT = 50;

	public static final int CONTROL_PANEL_WIDTH = 500;

	public static final int CONTROL_PANEL_HEIGHT = 600;

	public static final int STATUS_PANEL_WIDTH = 500;

	public static final int STATUS_PANEL_HEIGHT = 20;
}
