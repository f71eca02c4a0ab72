/*
 * Holds a fixed number of rpm values that share one coefficient array; SmoothingCoeffCollection
 * looks groups up through containsRpm.
 */
package com.bravetra.dragon.lib.tuning;

class CoeffsRpms {

	int[] rpms;
	double[] coeffs;
	int rpmPos;

	public CoeffsRpms(int numRpms) {
		this.rpms = new int[numRpms];
		this.rpmPos = 0;
	}

	public void setCoeffs(double[] coeffs) {
		this.coeffs = coeffs;
	}

	public void addRpm(int rpm) {
		this.rpms[this.rpmPos++] = rpm;
	}

	public double[] getCoeffs() {
		return this.coeffs;
	}

	/**
	 * Slots that have not been filled stay 0, so rpm 0 matches until the array is full.
	 */
	public boolean containsRpm(int rpm) {
		for (int r : this.rpms) {
			if (r == rpm) {
				return true;
			}
		}
		return false;
	}
}
