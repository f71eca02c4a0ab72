/*
 * Keeps an ordered list of CoeffsRpms groups and searches it linearly by rpm. The first group that
 * contains the rpm wins.
 */
package com.bravetra.dragon.lib.tuning;

import java.util.Vector;

public class SmoothingCoeffCollection {
	private Vector<CoeffsRpms> collection;
	
	public SmoothingCoeffCollection() {
		this.collection = new Vector<CoeffsRpms>();
	}

	public void addCoeffPair(CoeffsRpms pair) {
		this.collection.add(pair);
	}
		
	/**
	 * Returns the index of the first matching group, or -1 if none matches. getCoeffsForRpm uses
	 * the same match order and returns that group's coefficients, or null.
	 */
	public int findRpm(int rpm) {
		for (int pos = 0; pos < this.collection.size();pos++) {
			CoeffsRpms pairs = this.collection.get(pos);
			if (pairs.containsRpm(rpm)) {
				return pos;
			}
		}
		return -1;
	}
	
	public double[] getCoeffsForRpm(int rpm) {
		for (int pos = 0; pos < this.collection.size();pos++) {
			CoeffsRpms pairs = this.collection.get(pos);
			if (pairs.containsRpm(rpm)) {
				return pairs.coeffs;
			}
		}
		return null;
	}
	
}
