/*
 * Immutable record of one AFR reading, a force value and an absolute value. P4AfrTuningController
 * stores each reading with the cell value it was measured at and groups readings by that value;
 * print shows AFR and absolute value only.
 */
package com.bravetra.dragon.lib.p4;

public class AfrForceChangeTripple {
	
	private int afrValue;
	private int force;
	private int absoluteChage;

	public AfrForceChangeTripple(int afrValue, int force, int absoluteChange) {
		super();
		this.afrValue = afrValue;
		this.force = force;
		this.absoluteChage = absoluteChange;
	}

	public int getAfrValue() {
		return afrValue;
	}

	public int getAbsoluteChage() {
		return absoluteChage;
	}

	public int getForce() {
		return force;
	}
	
	public static void print(AfrForceChangeTripple acp) {
		System.out.println("AFR: " + acp.afrValue + "\tChange:" + acp.absoluteChage);
	}
}
