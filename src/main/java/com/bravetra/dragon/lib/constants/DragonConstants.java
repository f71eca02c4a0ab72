package com.bravetra.dragon.lib.constants;

import java.awt.Color;

/**
 * Application constants
 * 
 */
public class DragonConstants {
	
	/** AFR 1 Color */
	public static final Color afr1Color = new Color(255,0,0,255);
	/** AFR 2 Color */
	public static final Color afr2Color = new Color(255,255,0,255);	
	
	/** Original AFR 1 color */
	public static final Color afr1OrigColor = new Color(255,0,0,90);	
	
	/** Original AFR 2 color */
	public static final Color afr2OrigColor = new Color(255,255,0,90);	
	
	
	/** Middle color */
	public static final Color middleColor = Color.orange;
	
	/**
	 * Logo position
	 * 
	 */
	public class LogoPosition {
		public static final int TOP = 10;
		public static final int RIGHT = 10;
	}
	
	/**
	 * Injection table modes
	 * 
	 */
	public class InjectionTableMode {
		/**
		 * Plain int modes; 3 combines the gear and valve modes.
		 */
		public static final int SINGLE_TABLE_MODUS = 0;
		public static final int GEAR_MODUS = 1;
		public static final int VALVE_MODUS = 2;
		public static final int GEAR_AND_VALVE_MODUS = 3;
	}
	
	/**
	 * Map file extensions
	 * 
	 */
	public class MapFileExtensions {
		/**
		 * Extensions include the leading dot.
		 */
		public static final String DRAGON_FILE_EXTENSION = ".pkd";
		public static final String PC_USBIII_FILE_EXTENSION = ".djm";
	}
	
	/**
	 * Map sizes, version 1.
	 * 
	 */
	public class MapSize_V1 {
		/** Map page size */
		public static final int PAGESIZE = 256;
		
		/** Valve table map size (with padding bytes) */
		public static final int VALVE_TABLE_SIZE = 755 + 114;
		
		/** Gear table map size (with padding bytes) */
		public static final int GEAR_MAP_SIZE = 3362 + 114;
		
		/** Remark area size */
		public static final int REMARK_SIZE = 504 + 8;
		
		/** Map header size (version, map id,...) */
		public static final int HEADER_SIZE = 8;
		
		/** Map size */
		public static final int MAP_SIZE = 21376;
		
		/** Map size in full pages */
		public static final int MAP_SIZE_PAGED = 256 * 84;
		
		/** Occupied page count */
		public static final int PAGE_COUNT_OCCUPIED = 84;
		
		
		/**	Page count for first gear (version, map ID and first gear table) */
		public static final int PAGE_COUNT_FOR_FIRST_GEAR = 14;
		
		/** Remark start page */
		public static final int STARTPAGE_FOR_REMARK = 82;
		
		/** Page count to sent for first gear:
		 * 	version, map ID and first gear table + header padding + remark */
		public static final int PAGE_COUNT_TO_SENT_FOR_FIRST_GEAR = 17;  
		
	}
	
	/**
	 * Running data
	 * 
	 */
	public class RunningData {
		/**
		 * Nine-byte record, indexes 0 to 8; rpm is split into a low byte at 0 and a high byte at
		 * 1.
		 */
		public static final int RUNNING_DATA_SIZE = 9;
		public static final int RPM_LOW_POS = 0;
		public static final int RPM_HIGH_POS = 1;
		public static final int RPM_MEASURED_AT_LOW_SPEED = 2;
		public static final int TP_POS = 3;
		public static final int GEAR_POS = 4;	
		
		/*
		 * If the valve is open the bit is 1.
		 */
		public static final int VALVE_1_POS = 5;
		/**
		 * Each valve has its own byte, 5 to 8, which fills the nine-byte record.
		 */
		public static final int VALVE_2_POS = 6;
		public static final int VALVE_3_POS = 7;
		public static final int VALVE_4_POS = 8;
	}
	
	/**
	 * Tp pane POSITION
	 */
	public class TpPane {
		/**
		 * Page indexes start at 1.
		 */
		public static final int GOTO_CURRENT_SETTINGS = 1;
		public static final int GOTO_SET_MIN = 2;
		public static final int GOTO_SET_MAX = 3;	
	}
	
	
	/**
	 * PK table
	 */
	public class PkTable {
		/**
		 * Packed as 0xAARRGGBB; alpha 0xFF is fully opaque and makes the int negative.
		 */
		public static final int SELECTED_HEADER_FONT_COLOR = 0xFF6699CC;
	}
	
	/**
	 * Flash
	 */
	public class Flash {
		/**
		 * 32768 bytes equal 128 map pages of 256 bytes.
		 */
		public static final int FLASH_SECTOR_SIZE = 32768;
	}
	
    /**
     * Update constants
     */
    public class UpdateConstants {	
        /**
         * Includes the dot, matching the end of FIRMWARE_PATTERN.
         */
        public static final String UPDATE_FILE_SUFFIX = ".pkb";
        public static final String FIRMARE_PREFIX = "DragonFirmware_";
        /**
         * Anchored, at least one digit, no directory part: "DragonFirmware_12.pkb" matches.
         * SOFTWARE_PATTERN holds the same expression, so both accept the same names.
         */
        public static final String FIRMWARE_PATTERN = "^DragonFirmware_[0-9]+\\.pkb$";
        public static final String SOFTWARE_PATTERN = "^DragonFirmware_[0-9]+\\.pkb$";
    }
    
    
	/**
	 * Clock
	 */
	public class Clk {		
		/** Prozessor Frequenz */
	    public static final int FREQUENZ = 8000000;
	    
    	/**
    	 * timer1 clock freq divider.
    	 */
    	public static final int RPM_RESCALLER = 8;
    }
	
	/**
	 * Quickshifter
	 * 
	 */
	public class Quickshifter {
		public static final int KILL_TIME_MIN = 40;
		public static final int KILL_TIME_MAX = 200;
		/**
		 * Rpm 3000 to 18000 in steps of 100 gives 151 values.
		 */
		public static final int RPM_MIN = 3000;
		public static final int RPM_MAX = 18000;
		public static final int RPM_STEP = 100;
	}
	
	/**
	 * TP filter
	 * 
	 */
	public class TpFilter {
		public static final int TP_FILTER_MIN = 1;
		public static final int TP_FILTER_MAX = 6;
	}
	
	/**
	 * Device settings information
	 * 
	 */
	public class DeviceSettings {
		/**
		 * Two-byte record: forced TP at 0, active map number at 1.
		 */
		public static final int DEVICE_SETTINGS_SIZE = 2;
		public static final int FORCED_TP_POS = 0;
		public static final int ACTIVE_MAP_NR_POS = 1;
	}
	
	
	public static final int MAX_TP_SMOOTHING = 7;
	
	
	public class Tp {
		/**
		 * Steps from 0 to 100 in tens give eleven points.
		 */
		public static final int TP_0 = 0;
		
		public static final int TP_10 = 10;
		public static final int TP_20 = 20;
		public static final int TP_30 = 30;
		public static final int TP_40 = 40;
		public static final int TP_50 = 50;
		public static final int TP_60 = 60;
		public static final int TP_70 = 70;
		public static final int TP_80 = 80;
		public static final int TP_90 = 90;
		public static final int TP_100 = 100;
	}
}
