/*
 * Groups int and String constants by topic in nested classes: dialog results, logo offsets,
 * injection table modes, map and bootloader file extensions, and device states.
 */
package com.bravetra.lib.constants;

public class Constants {
	
	/**
	 * The nested classes are inner rather than static, but their static final fields are
	 * compile-time constants, so they are read as Constants.GlobalConstants.OK without any
	 * instance.
	 */
	public class GlobalConstants {

		public static final int OK 		= 1;
		public static final int	CANCEL	= 2;
	}
	
	public class LogoPosition {

		public static final int TOP		= 10;
		public static final int RIGHT 	= 10;
	}
	
	public class InjectionTableMode {

		public static final int SIMPLE_TABLE_MODUS 		= 0x00;
		public static final int GEAR_MODUS 				= 0x01;
		public static final int VALVE_MODUS 			= 0x02;
		/**
		 * 0x03 equals GEAR_MODUS | VALVE_MODUS, that is 0x01 | 0x02.
		 */
		public static final int GEAR_AND_VALVE_MODUS	= 0x03;
	}
	
	public class MapFileExtensions {
		
		/**
		 * Each extension includes its leading dot, so it can be matched with String.endsWith or
		 * appended to a base name as it is.
		 */
		public static final String DRAGON_FILE_EXTENSION	= ".pkd";
		public static final String PC_USBIII_FILE_EXTENSION	= ".djm";
		public static final String PC_V_FILE_EXTENSION 		= ".pvm";
	}
	
	public class BootloaderDataFileExtensions {
		
		public static final String BOOTLOADER_DATA_FILE_EXTENSION = ".pkb";
	}
	
	public class State {
		
		/**
		 * State values 1 to 3 overlap GlobalConstants.OK and CANCEL, which are 1 and 2, so a
		 * value's meaning depends on which group it came from.
		 */
		public static final int STATE_WAITING 	= 0x01;
		public static final int STATE_READY		= 0x02;
		public static final int STATE_WARNING	= 0x03;
	}
}
