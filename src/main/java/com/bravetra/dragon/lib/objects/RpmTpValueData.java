/*
 * Immutable triple of rpm, tp and a value, with a static helper that prints the three fields to
 * standard output on separate lines.
 */
package com.bravetra.dragon.lib.objects;

public class RpmTpValueData {
	
	private int rpm;
	private int tp;
	private int value;
	
	public RpmTpValueData(int rpm, int tp, int value) {
		super();
		this.rpm = rpm;
		this.tp = tp;
		this.value = value;
	}

	public int getRpm() {
		return rpm;
	}

	public int getTp() {
		return tp;
	}

	public int getValue() {
		return value;
	}
	
	public static void print(RpmTpValueData rtv) {
		System.out.println("Rpm: " + rtv.rpm);
		System.out.println("Tp: " + rtv.tp);
		System.out.println("Value: " + rtv.value);
	}

}
