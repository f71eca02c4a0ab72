/*
 * Central table of fixed layout measures for the Swing interface: java.awt.Dimension objects for
 * whole dialogs and frames, and int constants for positions, widths, heights, offsets and
 * paddings, grouped by the screen element named in their prefix. The class has only fields and no
 * methods, so nothing here computes or checks a value; any relation between two numbers holds only
 * because both were written that way.
 */
package com.bravetra.lib.constants;

import java.awt.Dimension;

public class Sizes
{
	/**
	 * Each Dimension is one shared instance created when the class initializes; Dimension has
	 * public width and height fields, so a write through any of these references is seen by every
	 * reader.
	 */
	public static final Dimension PROCESSBAR_DIALOG                    = new Dimension( 240, 120 );
	public static final Dimension MESSAGE_DIALOG                       = new Dimension( 330, 150 );
	public static final Dimension WAITING_DIALONG                      = new Dimension( 200, 100 );
	public static final Dimension TP_FRAME_SIZE                        = new Dimension( 350, 190 );
	public static final Dimension CTRL_FRAME_SIZE                      = new Dimension( 300, 200 );
	public static final Dimension ABOUT_FRAME_SIZE                     = new Dimension( 200, 200 );
	public static final Dimension TUNING_FRAME_SIZE                    = new Dimension( 200, 210 );
	public static final Dimension LIST_PANE_FRAME_SIZE                 = new Dimension( 500, 300 );
	public static final Dimension QS_FRAME_SIZE                        = new Dimension( 400, 200 );
	public static final Dimension SL_FRAME_SIZE                        = new Dimension( 400, 200 );
	/**
	 * The AD variant of the AFR tuning table frame is 50 wider and 100 taller than the plain one,
	 * 350 by 700 against 300 by 600.
	 */
	public static final Dimension AFR_TUNING_TABLE_FRAME_SIZE          = new Dimension( 300, 600 );
	public static final Dimension AD_AFR_TUNING_TABLE_FRAME_SIZE       = new Dimension( 350, 700 );
	public static final Dimension AFR_TUNING_FRAME_SIZE                = new Dimension( 800, 120 );
	
	/**
	 * These int fields are compile-time constants, so javac copies their values into each class
	 * that reads them; after changing one, every such class must be recompiled or it keeps the old
	 * number.
	 */
	public static final int CONTROL_PANEL_SIZE_WIDTH                   = 1260;
	public static final int CONTROL_PANEL_SIZE_HEIGHT                  = 946;

	/**
	 * An origin x of 200 plus INJ_TABLE_SIZE_WIDTH of 600 gives a right edge at 800 when both are
	 * applied together; origin y 123 plus height 700 likewise gives 823.
	 */
	public static final int INJ_TABLE_ORIG_X                           = 200;
	public static final int INJ_TABLE_ORIG_Y                           = 123;

	public static final int INJ_TABLE_BOTTOM_OFFSET                    = 150;
	public static final int INJ_TABLE_SIDE_PADDING                     = 50;

	public static final int INJ_TABLE_SIZE_WIDTH                       = 600;
	public static final int INJ_TABLE_SIZE_HEIGHT                      = 700;

	/**
	 * Map control buttons and setup buttons share x 50, width 110 and height 30 and differ only in
	 * top, 100 against 370, so changing one group's size leaves the other unchanged.
	 */
	public static final int MAP_CONTROL_BUTTONS_X                      = 50;
	public static final int MAP_CONTROL_BUTTONS_WIDTH                  = 110;
	public static final int MAP_CONTROL_BUTTONS_HEIGHT                 = 30;
	public static final int MAP_CONTROL_BUTTONS_TOP                    = 100;
	/**
	 * A distance of 0 means no gap between neighbouring buttons, while the long distance leaves
	 * 20.
	 */
	public static final int MAP_CONTROL_BUTTONS_SHORT_X_DISTANCE       = 0;
	public static final int MAP_CONTROL_BUTTONS_LONG_X_DISTANCE        = 20;

	public static final int SETUP_BUTTONS_X                            = 50;
	public static final int SETUP_BUTTONS_WIDTH                        = 110;
	public static final int SETUP_BUTTONS_HEIGHT                       = 30;
	public static final int SETUP_BUTTONS_TOP                          = 370;

	public static final int MAP_CONTROL_TOTAL_WIDTH                    = 402;
	public static final int MAP_NR_BUTTON_WIDTH                        = 204;
	public static final int MAP_NR_BUTTON_HEIGHT                       = 30;
	public static final int MAP_NR_BUTTON_Y                            = 16;
	public static final int GEAR_BUTTON_WIDTH                          = 72;
	public static final int GEAR_BUTTON_HEIGHT                         = 30;
	public static final int GEAR_BUTTON_Y                              = 64;
	public static final int VALVE_BUTTON_WIDTH                         = 105;
	public static final int VALVE_BUTTON_WIDTH_TWO                     = 204;                  // breite der buttons mit 2 in einer Reihe
	public static final int VALVE_BUTTON_WIDTH_THREE                   = 138;                  // breite der buttons mit 3 in einer Reihe
	public static final int VALVE_BUTTON_HEIGHT                        = 30; 
	public static final int VALVE_BUTTON_Y                             = 40;

	/**
	 * Map mode buttons are 120 by 17, lower than the height of 30 used by most other button groups
	 * here.
	 */
	public static final int MAP_MODE_BUTTON_WIDTH                      = 120;
	public static final int MAP_MODE_BUTTON_HEIGHT                     = 17;
	public static final int MAP_MODE_BUTTON_LEFT_PADDING               = 10;
	public static final int MAP_MODE_BUTTON_Y                          = 23;

	/**
	 * Width and height are equal, so the tacho area is a 200 by 200 square.
	 */
	public static final int TACHO_WIDTH                                = 200;
	public static final int TACHO_HEIGHT                               = 200;
	
	public static final int TP_FILTER_ORIG_Y                           = 343;
	public static final int TP_FILTER_ORIG_WIDTH                       = 200;
	
	/**
	 * Both duty labels below are 40 wide, while the duty area itself is 200 by 40.
	 */
	public static final int DUTY_BALK_TOP                              = 20;
	
	public static final int DUTY_HEIGHT                                = 40;
	public static final int DUTY_WIDTH                                 = 200;
	
	public static final int DUTY_INFO_LABEL_WIDTH                      = 40;
	public static final int DUTY_PERCENT_LABEL_WIDTH                   = 40;

	public static final int UPDATE_BUTTONS_WIDTH                       = 130;                  //width
	public static final int UPDATE_BUTTONS_HEIGHT                      = 30;
	public static final int UPDATE_BUTTONS_TOP                         = 40;

	public static final int ABOUT_BUTTONS_WIDTH                        = 90;
	public static final int ABOUT_BUTTONS_HEIGHT                       = 30;
	public static final int MAIN_TUNING_BUTTONS_WIDTH                  = 150;
	public static final int MAIN_TUNING_BUTTONS_HEIGHT                 = 30;
	public static final int MAIN_TUNING_BUTTONS_TOP                    = 40;                   //y

	public static final int LIST_PANE_BUTTONS_WIDTH                    = 100;                   // Weite der beiden Buttons
	public static final int LIST_PANE_BUTTONS_HEIGHT                   = 30;
	public static final int LIST_PANE_INFO_LABEL_HEIGHT                = 15;
	public static final int LIST_PANE_INFO_LIST_WIDTH                  = 350;
	public static final int LIST_PANE_INFO_LIST_HEIGHT                 = 235;
	
	/**
	 * This is a diameter, not a radius; if passed to Graphics.drawRoundRect or fillRoundRect,
	 * which take arc width and height as diameters, 15 gives a corner radius of 7.5.
	 */
	public static final int ROUND_CORNER_DIAMETER                      = 15;
	public static final int DEVICE_INFO_LABEL_WIDTH                    = 150;
	public static final int DEVICE_INFO_LABEL_HEIGHT                   = 15;

	/**
	 * Radio button dialog buttons use the same height of 17 as the map mode buttons.
	 */
	public static final int RADIO_BUTTON_DIALOG_BUTTON_WIDTH           = 240;
	public static final int RADIO_BUTTON_DIALOG_BUTTON_HEIGHT          = 17;

	/**
	 * The plain and AD AFR tuning groups both use button width 100, height 30 and side padding 20;
	 * the AD group adds its own top values and scroll pane, radio button, text field and label
	 * measures.
	 */
	public static final int AFR_TUNING_BUTTON_WIDTH                    = 100;
	public static final int AFR_TUNING_BUTTON_TOP                      = 50;
	public static final int AFR_TUNING_BUTTON_HEIGHT                   = 30;
	public static final int AFR_TUNING_BUTTON_SIDE_PADDING             = 20;

	public static final int AD_AFR_TUNING_BUTTON_WIDTH                 = 100;
	public static final int AD_AFR_TUNING_SCROLL_PANE_TOP              = 160;
	public static final int AD_AFR_TUNING_RADIO_BUTTON_TOP             = 30;
	public static final int AD_AFR_TUNING_TEXT_FIELD_TOP               = 50;
	public static final int AD_AFR_TUNING_BUTTON_TOP                   = 160;
	public static final int AD_AFR_TUNING_BUTTON_HEIGHT                = 30;
	public static final int AD_AFR_TUNING_BUTTON_SIDE_PADDING          = 20;
	public static final int AD_AFR_TUNING_LABEL_HEIGHT                 = 20;

	/**
	 * The force TP buttons sit at x 200, the same x as the injection table origin, and at y 103,
	 * which is 20 above its origin y of 123.
	 */
	public static final int FORCE_TP_BUTTONS_X_POS                     = 200;
	public static final int FORCE_TP_BUTTONS_Y_POS                     = 103;

	public static final int AFR_DIAGRAM_TOTAL_HEIGHT                   = 600;
	public static final int AFR_DIAGRAM_CONTROL_PANE_HEIGHT            = 70;
	public static final int AFR_DIAGRAM_BOUNDS                         = 50; // Abstand der Linien vom Diagramm
	public static final int AFR_DIAGRAM_VERTICAL_SPACE                 = 30; // Abstand die schraffierten Balken überhalb und unterhalb der Legende
	public static final int AFR_DIAGRAM_LABEL_WIDTH                    = 150; // Breite der Labels für O2 Wert und Lambda Wert
	public static final int AFR_DIAGRAM_VERTICAL_LABEL_DISTANCE        = 40; // Distanz zwischen diese Labels in vertikale Richtung
	public static final int AFR_DIAGRAM_HORIZONTAL_LABEL_DISTANCE      = 30; // Distanz zwischen der O2/Lambda-Linie und dessen Label in Horizontale Richtung
	public static final int AFR_DIAGRAM_DISTANCE                       = 20; // Abstand, der zwischen Lambda und O2 Balkendiagramm liegt
	public static final int AFR_DIAGRAM_SHORT_LINE                     = 5; // kurze Linie unter dem Diagramm
	public static final int AFR_DIAGRAM_MIDDLE_LINE                    = 9; // mittellange Linie unter dem Diagramm
	public static final int AFR_DIAGRAM_LONG_LINE                      = 12; // lange Linie unter dem Diagramm
	
	/**
	 * AFR tuning control pane buttons are 140 wide, 40 wider than AFR_TUNING_BUTTON_WIDTH.
	 */
	public static final int AFR_TUNING_CONTROL_PANE_BUTTON_WIDTH      = 140;
}
