/*
 * Byte positions within the 38-entry settings record. Indices 0 to 4 hold single fields. Indices 5
 * to 24 hold five groups of four entries, each group an RPM timer LOW/HIGH pair followed by a kill
 * time LOW/HIGH pair, with group n starting at 5 + 4 * (n - 1). Index 25 is the delay. Indices 26
 * to 35 hold five shift-light LOW/HIGH pairs, pair n starting at 26 + 2 * (n - 1). Kill mode and
 * RPM factor close the record.
 */
package com.bravetra.qs.constants;

public class QsConstants {
	
	public class Settings {
		/**
		 * Must stay equal to the highest position plus one; the last index used is 37.
		 */
		public final static int SETTINGS_SIZE = 38;
		
		public final static int QS_TYPE_POS = 0;
		public final static int QS_KIND_OF_ACTION_POS = 1;
		public final static int QS_HARDNESS_POS = 2;
		public final static int QS_IS_FORWARD_POS = 3;
		public final static int QS_DIRECTION_POS = 4;
		/**
		 * In every pair the LOW index comes directly before its HIGH index.
		 */
		public final static int QS_RPM_TIMER_LOW_1_POS = 5;
		public final static int QS_RPM_TIMER_HIGH_1_POS = 6;
		public final static int QS_KILL_TIME_LOW_1_POS = 7;
		public final static int QS_KILL_TIME_HIGH_1_POS = 8;
		public final static int QS_RPM_TIMER_LOW_2_POS = 9;
		public final static int QS_RPM_TIMER_HIGH_2_POS = 10;
		public final static int QS_KILL_TIME_LOW_2_POS = 11;
		public final static int QS_KILL_TIME_HIGH_2_POS = 12;
		public final static int QS_RPM_TIMER_LOW_3_POS = 13;
		public final static int QS_RPM_TIMER_HIGH_3_POS = 14;
		public final static int QS_KILL_TIME_LOW_3_POS = 15;
		public final static int QS_KILL_TIME_HIGH_3_POS = 16;
		public final static int QS_RPM_TIMER_LOW_4_POS = 17;
		public final static int QS_RPM_TIMER_HIGH_4_POS = 18;
		public final static int QS_KILL_TIME_LOW_4_POS = 19;
		public final static int QS_KILL_TIME_HIGH_4_POS = 20;
		public final static int QS_RPM_TIMER_LOW_5_POS = 21;
		public final static int QS_RPM_TIMER_HIGH_5_POS = 22;
		public final static int QS_KILL_TIME_LOW_5_POS = 23;
		public final static int QS_KILL_TIME_HIGH_5_POS = 24;
		public final static int QS_DELAY_POS = 25;
		public final static int QS_SHIFT_LIGHT_TIMER_LOW_1_POS = 26;
		public final static int QS_SHIFT_LIGHT_TIMER_HIGH_1_POS = 27;
		public final static int QS_SHIFT_LIGHT_TIMER_LOW_2_POS = 28;
		public final static int QS_SHIFT_LIGHT_TIMER_HIGH_2_POS = 29;
		public final static int QS_SHIFT_LIGHT_TIMER_LOW_3_POS = 30;
		public final static int QS_SHIFT_LIGHT_TIMER_HIGH_3_POS = 31;
		public final static int QS_SHIFT_LIGHT_TIMER_LOW_4_POS = 32;
		public final static int QS_SHIFT_LIGHT_TIMER_HIGH_4_POS = 33;
		public final static int QS_SHIFT_LIGHT_TIMER_LOW_5_POS = 34;
		public final static int QS_SHIFT_LIGHT_TIMER_HIGH_5_POS = 35;
		public final static int QS_KILL_MODE = 36;
		/**
		 * This is the last index, 37, so adding a field means raising SETTINGS_SIZE as well.
		 */
		public final static int QS_RPM_FACTOR = 37;
		

		
	}
}
