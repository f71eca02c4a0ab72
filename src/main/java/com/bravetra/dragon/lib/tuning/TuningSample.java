/*
 * Holds one tuning measurement for two lambda sensors: raw and rounded rpm, and per sensor the
 * AFR, injection change and target AFR, plus a group number. All fields are plain ints set through
 * setters. The static toString writes the tab-separated line that TuningSampleReaderWriter stores.
 * The reader parses that line back by field index, so both must keep the same nine fields in the
 * same order.
 */
package com.bravetra.dragon.lib.tuning;

public class TuningSample {
	private int rpm;
	private int afr1;
	private int afr2;
	private int change1;
	private int change2;
	private int group;
	private int roundedRpm;
	private int targetAfr1;
	private int targetAfr2;
	
	public int getRpm() {
		return this.rpm;
	}

	public void setRpm(int rpm) {
		this.rpm = rpm;
	}

	public int getAfr1() {
		return this.afr1;
	}

	public void setAfr1(int afr) {
		this.afr1 = afr;
	}

	public int getChange1() {
		return this.change1;
	}

	public void setChange1(int change) {
		this.change1 = change;
	}

	public int getGroup() {
		return this.group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getRoundedRpm() {
		return this.roundedRpm;
	}

	public void setRoundedRpm(int roundedRpm) {
		this.roundedRpm = roundedRpm;
	}

	public int getTargetAfr1() {
		return this.targetAfr1;
	}

	public void setTargetAfr1(int targetAfr) {
		this.targetAfr1 = targetAfr;
	}

	public int getAfr2() {
		return this.afr2;
	}

	public void setAfr2(int afr2) {
		this.afr2 = afr2;
	}

	public int getChange2() {
		return this.change2;
	}

	public void setChange2(int change2) {
		this.change2 = change2;
	}

	public int getTargetAfr2() {
		return this.targetAfr2;
	}

	public void setTargetAfr2(int targetAfr2) {
		this.targetAfr2 = targetAfr2;
	}

	/**
	 * Copies all nine fields into a new instance. Every field is a primitive int, so the copy
	 * shares nothing with its source.
	 */
	public static TuningSample clone(TuningSample toClone) {
		TuningSample clone = new TuningSample();
		clone.afr1 = toClone.afr1;
		clone.change1 = toClone.change1;
		clone.afr2 = toClone.afr2;
		clone.change2 = toClone.change2;
		clone.group = toClone.group;
		clone.roundedRpm = toClone.roundedRpm;
		clone.rpm = toClone.rpm;
		clone.targetAfr1 = toClone.targetAfr1;
		clone.targetAfr2 = toClone.targetAfr2;
		return clone;
	}

	/**
	 * Liefert alle Felder des Samples durch Tabulatoren getrennt.
	 *
	 * @param ts
	 * @return
	 */
	public static String toString(TuningSample ts) {
		// The order is rpm, roundedRpm, afr1, afr2, change1, change2, group, targetAfr1,
		// targetAfr2. This is not the declaration order, and readTuningSamples reads indices 0 to
		// 8 in exactly this order.
		return ts.rpm
				+ "\t" 
			+ ts.roundedRpm 
			+ "\t"
			+ ts.afr1 
			+ "\t" 
			+ ts.afr2 
			+ "\t" 
			+ ts.change1 
			+ "\t" 
			+ ts.change2 
			+ "\t"
			+ ts.group
			+ "\t"
			+ ts.targetAfr1
			+ "\t"
			+ ts.targetAfr2;
	}
}
