package com.bravetra.dragon.lib.tuning;

import java.util.Vector;

/**
 * The first correction after clear() is a full percent estimate, and every later one is only a
 * single step of -1, 0 or +1.
 */
public class AFRTuning {
	private static final double DEVIATION = 0.008;
	
	private final static int STATE_START = 1;
	private final static int STATE_FINE_TUNING = 2;
	
	private Vector<Integer> afrValues;
	private Vector<Double> injectionChanges;
	
	private int state;
	
	public AFRTuning() {
		this.afrValues = new Vector<Integer>();
		this.injectionChanges = new Vector<Double>();
		
	}

	/**
	 * Gibt die prozentuale Korrektur der Einspritzdauer zurück, abhängig von der
	 * erkannten Abweichung zum Zielwert.
	 * Im Feintuning wird nur -1.0, 0.0 oder 1.0 zurückgegeben.
	 * 
	 * @param afrValue
	 * @param aktAfrTarget
	 */
	public double getNextCorrecture(int afrValue, int aktAfrTarget) {
		// state starts at 0 until clear() or setFineTuning() is called, and 0 falls through to
		// default, which returns 0.0.
		switch (this.state) {
		case STATE_START:
			double change = computePercentDeviation(afrValue, aktAfrTarget);
			this.afrValues.add(afrValue);
			this.injectionChanges.add(change);
			state = STATE_FINE_TUNING;
			return change;
		case STATE_FINE_TUNING: {
			// The band is target ±0.8%, truncated to int. Example: target 1320 gives max 1330 and
			// min 1309.
			int maxTargetAfr = (int) (aktAfrTarget * 1.008);
			int minTargetAfr = (int) (aktAfrTarget * 0.992);
			if (afrValue < minTargetAfr) {
				return -1.0;
			} else if (afrValue > maxTargetAfr) {
				return 1.0;
			} else {
				return 0.0;
			}
		}
		default:
			return 0.0;
		}
	}
	
	/**
	 * Counts the 1% steps that bring afrValue across the target and keeps the step count landing
	 * closer to it. Example: afr 1400 and target 1320 give 1332.05 after 5 steps and 1318.86 after
	 * 6, so the result is 6. Values below the band give negative counts, and a value of 0 gives 0.
	 */
	private double computePercentDeviation(int afrValue, int aktAfrTarget) {
		double newAfr = afrValue;
		double maxTargetAfr = aktAfrTarget * 1.008; // Zielwert + 0,8 %
		double minTargetAfr = aktAfrTarget * 0.992; // Zielwert - 0,8 %
		if (afrValue > maxTargetAfr) {
			double change = 0.0;
			double lastNewAfr = newAfr;
			while (newAfr > aktAfrTarget) {
				lastNewAfr = newAfr;
				newAfr /= 1.01;
				change+= 1.0;
			}
			double diff1 = aktAfrTarget - newAfr;
			double diff2 = lastNewAfr - aktAfrTarget;
			if (diff2 < diff1) {
				return change-1;
			} else {
				return change;
			}
		} else if (afrValue < minTargetAfr && afrValue > 0) {
			double change = 0.0;
			double lastNewAfr = newAfr;
			while (newAfr < aktAfrTarget) {
				lastNewAfr = newAfr;
				newAfr *= 1.01;
				change-= 1.0;
			}
			double diff1 = newAfr - aktAfrTarget;
			double diff2 = aktAfrTarget  - lastNewAfr;
			if (diff2 < diff1) {
				return change+1;
			} else {
				return change;
			}
		} else {
			return 0.0;
		}
	}
	
	/**
	 * Setzt den Startzustand zurück: Die AFR-Werte werden gelöscht und
	 * der Tuningprozess kann neu gestartet werden.
	 *
	 */
	public void clear() {
		// Resets state so the next getNextCorrecture computes a full percent correction again.
		this.afrValues.clear();
		this.state = STATE_START;
	}
	
	/**
	 * Wechselt in den State FINE_TUNING. Danach erfolgt nur noch ein Feintuning.
	 *
	 */
	public void setFineTuning() {
		this.state = STATE_FINE_TUNING;
	}

}
