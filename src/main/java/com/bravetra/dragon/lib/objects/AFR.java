/*
 * Pairs an rpm with an air-fuel ratio parsed from text with a comma or point decimal, and returns
 * it as double, integer hundredths or comma-formatted text.
 */
package com.bravetra.dragon.lib.objects;

import java.math.BigDecimal;

/**
 * 
 * Diese Klasse kapselt das Wertepaar einer Rpm und des entsprechenden AFR. 
 * 
 *
 */
public class AFR {

	private static final BigDecimal BD_100 = new BigDecimal(100);

	private int rpm;
	private BigDecimal afr;

	public AFR(int rpm, String afr) {
		this.rpm = rpm;
		// Every comma becomes a point, so "13,5" parses as 13.5; other malformed text throws
		// NumberFormatException.
		this.afr = new BigDecimal(afr.replaceAll(",", "."));
	}

	public int getRpm() {
		return rpm;
	}

	public int getAfrAsInt() {
		// intValue truncates: 13.257 gives 1325.
		return (afr.multiply(BD_100)).intValue();
	}

	public double getAfr() {
		return afr.doubleValue();
	}

	public static String getAfrAsString(AFR afr) {
		return String.valueOf(afr.getAfr()).replaceAll("\\.", ",");
	}

	@Override
	public String toString() {
		return rpm + "-" + AFR.getAfrAsString(this);
	}
}
