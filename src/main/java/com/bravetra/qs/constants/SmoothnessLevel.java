/*
 * Five smoothness labels paired by index with their raw values, plus reverse lookup from a raw
 * value to its index.
 */
package com.bravetra.qs.constants;

public class SmoothnessLevel {
	
	public final static String[] SMOOTHNESS_LEVELS = {
			"Level 1",
			"Level 2",
			"Level 3",
			"Level 4",
			"Level 5",			
	};
	
	/**
	 * Same order as SMOOTHNESS_LEVELS, so value 175 is index 2 and shows as "Level 3".
	 */
	public final static int[] SMOOTHNESS_LEVEL_VALUES = {
			170,
			171,
			175,
			191,
			255
	};
	
	public static final int DEFAULT_SMOOTHNESS_LEVEL = 175;
	

	/**
	 * The literals must match SMOOTHNESS_LEVEL_VALUES; any other value gives -1.
	 */
	public static int getLevelForValue(int value) {
		
		switch (value) {
			case 170: return 0;   
			case 171: return 1;   
			case 175: return 2;   
			case 191: return 3;   
			case 255: return 4;   
		}
		return -1;
	}
}
