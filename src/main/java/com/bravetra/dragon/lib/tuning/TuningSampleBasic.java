/*
 * Pairs an rpm with an AFR held as an integer in hundredths. getAfrAsString renders that AFR with
 * two decimals and a comma.
 */
package com.bravetra.dragon.lib.tuning;

import java.text.DecimalFormat;

public class TuningSampleBasic {
	private int afr;
	private int rpm;
	
	private String afrString;
	
	public TuningSampleBasic(int rpm, int afr) {
		this.afrString = null;
		this.afr = afr;
		this.rpm = rpm;
	}

	public int getAfr() {
		return this.afr;
	}

	public int getRpm() {
		return this.rpm;
	}
	
	public String getAfrAsString() {
		if (this.afrString == null) {
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			df.setGroupingUsed(false);
			// For example, 1345 formats as 13.45 or 13,45 depending on the default locale, and the
			// replace makes it 13,45 either way. The text is built once and then reused.
			this.afrString = df.format(this.afr/100.0).replaceAll("\\.", ",");
		}
		return this.afrString;
	}
	
	public void setAfr(int afr) {
		this.afr = afr;
	}
}
