/*
 * Immutable triple of an AFR, an rpm and a change value, exposed through getters only.
 */
package com.bravetra.dragon.lib.p4;

public class AfrRpmChangeTripple {
	
	private int afr;
	private int rpm;
	private int change;
	
	public AfrRpmChangeTripple(int afr, int rpm, int change) {
		super();
		this.afr = afr;
		this.rpm = rpm;
		this.change = change;
	}

	public int getAfr() {
		return afr;
	}

	public int getRpm() {
		return rpm;
	}

	public int getChange() {
		return change;
	}
}
