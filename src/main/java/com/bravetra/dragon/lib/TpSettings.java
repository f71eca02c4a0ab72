/*
 * Holds the calibrated TP minimum and maximum readings, both -1 until set. From them it derives a
 * check that the span exceeds 500, send values pulled inward by half a percent of the span, and a
 * rounded reciprocal scale of that span.
 */
package com.bravetra.dragon.lib;

public class TpSettings {
	
	public static final int MIN_TP_SETTINGS_DIFF = 500;
	
	public static final int TP_MIN_LOW_POS = 0;
	public static final int TP_MIN_HIGH_POS = 1;
	public static final int TP_MAX_LOW_POS = 2;
	public static final int TP_MAX_HIGH_POS = 3;
	public static final int TP_KEHRWERT_LOW_POS = 4;
	public static final int TP_KEHRWERT_HIGH_POS = 5;

	
	private int minimum = -1;
	private int maximum = -1;
	
	public boolean checkTpSettings() {
		int span = maximum - minimum;
		
		if(span > MIN_TP_SETTINGS_DIFF) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getMinTpValueForSend() {
		// Example: minimum 100 and maximum 1100 give a span of 1000, so 1000/200.0 + 0.5 = 5.5,
		// truncated to 5, giving 105.
		return minimum  + (int) (((maximum-minimum)/200.0) + 0.5);
	}
	
	public int getMaxTpValueForSend() {
		return maximum - (int) (((maximum-minimum)/200.0) + 0.5);
	}
	
	public int getKehrwert() {
		return (int) (6553600.0 / (maximum-minimum) + 0.5d);
	}
	
	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

}
