/*
 * Pixel layout constants for the control panel: the overall panel size, the origin and size of the
 * injection table, the map control and setup button columns, the selector panel with its gear,
 * valve and map number buttons, the tacho panel size and a top offset for the duty bar.
 */
package com.bravetra.dragon.lib.constants;

/**
 * Application size constants
 * 
 */
public class DragonSizes {
	
	/**
	 * Topp control panel size
	 */
	public static final int CONTROL_PANEL_SIZE_WIDTH = 1260;	
	public static final int CONTROL_PANEL_SIZE_HEIGHT = 946;
	
	/**
	 * Map table origin, size and bottem offset!
	 */
	public static final int INJ_TABLE_ORIG_X = 200;
	public static final int INJ_TABLE_ORIG_Y = 103;		
	public static final int INJ_TABLE_BOTTON_OFFSET = 150;
	
	public static final int INJ_TABLE_SIZE_WIDTH = 600;
	public static final int INJ_TABLE_SIZE_HEIGHT = 700;


	/**
	 * Map control buttons
	 */
	public static final int MAP_CONTROL_BUTTONS_X = 50;
	public static final int MAP_CONTROL_BUTTONS_WIDTH = 110;
	public static final int MAP_CONTROL_BUTTONS_HEIGHT = 30;
	public static final int MAP_CONTROL_BUTTONS_TOP = 100;
	
	/**
	 * Setup buttons
	 */
	public static final int SETUP_BUTTONS_X = 50;
	public static final int SETUP_BUTTONS_WIDTH = 110;
	public static final int SETUP_BUTTONS_HEIGHT = 30;
	/**
	 * Setup buttons use the same x position and size as the map control buttons but start 250
	 * pixels lower, at 350 instead of 100.
	 */
	public static final int SETUP_BUTTONS_TOP = 350;
	
	/**
	 * Selector panel size
	 */
	public static final int MAP_CONTROL_TOTAL_WIDTH = 402;
	public static final int MAP_CONTROL_TOTAL_HEIGHT = 78;
	public static final int GEAR_BUTTON_WIDTH = 72;
	public static final int GEAR_BUTTON_HEIGHT = 30;
	/**
	 * Within the selector panel the rows run from top to bottom: map number at y 20, valves at y
	 * 44 and gears at y 68.
	 */
	public static final int GEAR_BUTTON_Y = 68;
	public static final int VALVE_BUTTON_WIDTH = 105;
	public static final int VALVE_BUTTON_HEIGHT = 30;
	public static final int VALVE_BUTTON_Y = 44;	
	public static final int MAP_NR_BUTTON_WIDTH = 204;
	public static final int MAP_NR_BUTTON_HEIGHT = 30;
	public static final int MAP_NR_BUTTON_Y = 20;	
	
	
	/**
	 * Tacho panel
	 */
	public static final int TACHO_WIDTH = 200;
	public static final int TACHO_HEIGHT = 200;
	
	
	/**
	 * Duty Balken
	 */
	public static final int DUTY_BALK_TOP = 20;
}
