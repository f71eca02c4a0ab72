/*
 * Limits, step and defaults for the minimum-RPM setting, plus conversion in both directions
 * between RPM and a cycle count. The RPM factor code picks a numerator and the count is scaled by
 * 64 through shifts. The default pair matches: 3750 cycles with factor 2 gives 4000 rpm.
 */
package com.bravetra.qs.constants;

public class MindestDrehzahl {
	
	public static final int MIN_MINDEST_DREHZAHL = 2000;
	
	public static final int MAX_MINDEST_DREHZAHL = 19000;

	public static final int SET_STEP = 1000;
	
	public static final int DEFAULT_MINDEST_DREHZAHL = 3750;
	
	public static final int DEFAULT_MINDEST_DREHZAHL_IN_RPM = 4000;
	
	/**
	 * calculates rpm from given cycles, truncated to whole thousands
	 * 
	 * @param cycles
	 * @param rpmFactor
	 * @return rpm
	 */
	public static int convertCyclesInRpm(int cycles, int rpmFactor) {

		// The numerator is divided by cycles * 64, so a cycles value of 0 throws an
		// ArithmeticException.
		int rpm = 0;
		
		switch (rpmFactor) {
		case Constants.RpmFactors.RPM_FACTOR_2:
			rpm = (960000000 / (cycles << 6));
			// rpm / 1000 is integer division, so it has already truncated before Math.ceil runs;
			// for example, 4999 becomes 4000.
			rpm = (int) Math.ceil(rpm / 1000) * 1000;
			break;
		case Constants.RpmFactors.RPM_FACTOR_1:
			rpm = (480000000 / (cycles << 6));
			rpm = (int) Math.ceil(rpm / 1000) * 1000;
			break;
		case Constants.RpmFactors.RPM_FACTOR_05:
			rpm = (480000000 / (cycles << 6));
			rpm = (int) Math.ceil(rpm / 1000) * 1000;
			break;
		case Constants.RpmFactors.RPM_FACTOR_025:
			rpm = (240000000 / (cycles << 6));
			rpm = (int) Math.ceil(rpm / 1000) * 1000;
			break;
		// Any factor code that isn't known falls back to the same numerator as RPM_FACTOR_2.
		default:
			rpm = (960000000 / (cycles << 6));
			rpm = (int) Math.ceil(rpm / 1000) * 1000;
			break;

		}

		return rpm;
	}

	/**
	 * calculates cycles from given rpm
	 * 
	 * @param rpmForEnableQs
	 * @param rpmFactor
	 * @return converted rpm in cycles
	 */
	public static int convertRpmInCycles(int rpmForEnableQs, int rpmFactor) {
		
		int cycles = 0;

		switch (rpmFactor) {
		case Constants.RpmFactors.RPM_FACTOR_2:
			cycles = (960000000 / rpmForEnableQs) >> 6;
			break;
		case Constants.RpmFactors.RPM_FACTOR_1:
			cycles = (480000000 / rpmForEnableQs) >> 6;
			break;
		case Constants.RpmFactors.RPM_FACTOR_05:
			cycles = (480000000 / rpmForEnableQs) >> 6;
			break;
		case Constants.RpmFactors.RPM_FACTOR_025:
			cycles = (240000000 / rpmForEnableQs) >> 6;
			break;
		default:
			cycles = (960000000 / rpmForEnableQs) >> 6;
			break;
			
 		}

		return cycles;
	}
}
