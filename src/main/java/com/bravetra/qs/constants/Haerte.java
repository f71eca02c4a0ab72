/*
 * Maps hardness values (45 to 90 in steps of 5) to level indices 0 to 9 and to the display labels
 * "1" to "10".
 */
package com.bravetra.qs.constants;

public class Haerte {
	
	/**
	 * The labels are 1-based while the level indices are 0-based: level 4 shows as "5".
	 */
	public final static String[] HAERTE_BEZEICHNUNG = {
			"1",
			"2",
			"3",
			"4",
			"5",
			"6",
			"7",
			"8",
			"9",
			"10",
	};
	
	/**
	 * The values are kept as compile-time constants because the switch statements below need
	 * constants as case labels.
	 */
	private final static int HAERTE_0 = 45;
	private final static int HAERTE_1 = 50;
	private final static int HAERTE_2 = 55;
	private final static int HAERTE_3 = 60;
	private final static int HAERTE_4 = 65;
	private final static int HAERTE_5 = 70;
	private final static int HAERTE_6 = 75;
	private final static int HAERTE_7 = 80;
	private final static int HAERTE_8 = 85;
	private final static int HAERTE_9 = 90;
	
	/**
	 * Ordered so that HAERTE[i] is the value whose level is i, and whose label is
	 * HAERTE_BEZEICHNUNG[i].
	 */
	public final static int HAERTE[] = {
			HAERTE_0,
			HAERTE_1,
			HAERTE_2,
			HAERTE_3,
			HAERTE_4,
			HAERTE_5,
			HAERTE_6,
			HAERTE_7,
			HAERTE_8,
			HAERTE_9
		};
	
	/**
	 * 65 equals HAERTE_4, so the default gives level 4 and label "5".
	 */
	public static final int DEFAULT_HAERTE = 65;
	
	/**
	 * Reverse lookup of HAERTE; a value that isn't in the table, such as 72, returns -1.
	 */
	public static int getHaerteLevel(int haerte) {
		
		switch (haerte) {
			case HAERTE_0: return 0;
			case HAERTE_1: return 1;
			case HAERTE_2: return 2;
			case HAERTE_3: return 3;
			case HAERTE_4: return 4;
			case HAERTE_5: return 5;
			case HAERTE_6: return 6;
			case HAERTE_7: return 7;
			case HAERTE_8: return 8;
			case HAERTE_9: return 9;
		}
		return -1;
	}
	
	/**
	 * Returns the label for an exact table value, or an empty string for any other value.
	 */
	public static String getBezeichnungForHaerte(int haerte) {
		
		switch (haerte) {
		case HAERTE_0: return HAERTE_BEZEICHNUNG[0];
		case HAERTE_1: return HAERTE_BEZEICHNUNG[1];
		case HAERTE_2: return HAERTE_BEZEICHNUNG[2];
		case HAERTE_3: return HAERTE_BEZEICHNUNG[3];
		case HAERTE_4: return HAERTE_BEZEICHNUNG[4];
		case HAERTE_5: return HAERTE_BEZEICHNUNG[5];
		case HAERTE_6: return HAERTE_BEZEICHNUNG[6];
		case HAERTE_7: return HAERTE_BEZEICHNUNG[7];
		case HAERTE_8: return HAERTE_BEZEICHNUNG[8];
		case HAERTE_9: return HAERTE_BEZEICHNUNG[9];
	}
		return "";
	}
}
