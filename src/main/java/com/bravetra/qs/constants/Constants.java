/*
 * Holds the fixed integer codes the application passes around for quickshifter type, kind of
 * action, direction, panels, kill time, kill mode, motor state, RPM factor and language, plus two
 * picture file names. Each nested class groups related codes, so one code value can appear in
 * several groups, and a value only means something within its own group.
 */
package com.bravetra.qs.constants;

public class Constants {
	
	public static final int FREQUENZ_KHZ = 8000;
	
	public static final int FREQUENZ_MHZ = 8000000;
	
	/**
	 * File names only; where the images are loaded from is decided by whoever resolves these
	 * names.
	 */
	public class QuickshifterPictures {

		public static final String STANDARD_QS_PICTURE = "Quickshifter.png";
		public static final String DMS_QS_PICTURE = "Quickshifter_DMS.png";	
	}

	public class QuickshifterDirection { 
		public final static int PUSH = 1;
		public final static int PULL = 2;
	} 
	
	public class LogoPosition {
		public final static int TOP = 10;
		public final static int RIGHT = 10;
	}
	
	public class KindOfAction {
		
		public static final int SELF_DETECTING = 1;
		public static final int FIXED_KILL_TIME = 2;

	}
	
	/**
	 * Panel identifiers run from 1 to 10 without gaps or duplicates, so each panel can be picked
	 * by its code.
	 */
	public class PanelConstants {

		public final static int NO_DEVICE_FOUND_PANEL = 1;
		
		public final static int SELECT_QS_PANEL = 2;

		public final static int SET_STANDARD_QS_KILL_TIME_PANEL = 3;

		public final static int SELECT_KIND_OF_ACTION_PANEL = 4;

		public final static int DMS_FIXED_TIME_PANEL = 5;

		public final static int SELF_INDICATE_PRESSURE_PANEL = 6;

		public final static int SELECT_DIRECTION_PANEL = 7;

		public final static int SELECT_DMS_QS_SMOOTHNESS_LEVEL = 8;

		public final static int SELECT_QUICK_AND_SMOOTHNESS_LEVEL = 9;

		public final static int SELECT_STANDARD_QS_SMOOTHNESS_LEVEL = 10;
		
	}
	
	public class Quickshifters {
		
		public static final int STANDARD_QS = 1;
		public static final int DMS_QS_SELF_INDICATION = 2;
		public static final int DMS_QS_FIXED_TIME = 3;

	}

	/**
	 * Kill time bounds in ms: from MIN to MAX in steps of SET_KILL_TIME_STEP gives 19 values, 30,
	 * 35, and so on up to 120.
	 */
	public class KillTime {
		
		public final static int MAX = 120;
		public final static int MIN = 30;
		public static final int SET_KILL_TIME_STEP = 5;
		public static final int NO_SELF_INDICATE_END_OF_GEAR_SHIFT = 100;
		public static final int DEFAULT_KILL_TIME_MS = 75;
		/**
		 * Scaled from the millisecond default: 75 * 6.25 / 0.05 = 9375.0, which the cast turns
		 * into 9375.
		 */
		public static final int DEFAULT_KILL_TIME = (int) (DEFAULT_KILL_TIME_MS * 6.25 / 0.05);
	}
	
	public class KillMode {
		
		public final static int KILL_MODE_STANDARD = 1;
		public final static int KILL_MODE_MIXED = 2;
	}
	
	public class MotorState {
		
		public final static int IS_MOTOR_ON = 1;
		public final static int IS_MOTOR_OFF = 0;
	}
	
	/**
	 * These codes are the selectors that MindestDrehzahl's two conversion switches use to choose a
	 * numerator.
	 */
	public class RpmFactors {
		
		public final static int RPM_FACTOR_2 = 0;
		public final static int RPM_FACTOR_1 = 1;
		public final static int RPM_FACTOR_05 = 2;
		public final static int RPM_FACTOR_025 = 3;
	}

	/**
	 * Language codes start at 0, so they can also serve as indices into an ordered list of
	 * languages.
	 */
	public class Language {
		
		public final static int ENGLISH = 0;
		public final static int GERMAN = 1;
	}


}
