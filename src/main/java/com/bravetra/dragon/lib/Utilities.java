package com.bravetra.dragon.lib;

import com.bravetra.dragon.lib.constants.DragonConstants;
import com.bravetra.dragon.lib.map.DragonMap;

import java.text.NumberFormat;

/**
 * Utility class
 * 
 */
public class Utilities {

	/**
	 * One shared instance for the default locale; every call resets its fraction digits and
	 * NumberFormat is not thread-safe, so calls must stay on one thread.
	 */
	private static NumberFormat numberFormat = NumberFormat.getNumberInstance();

	/**
	 * Rounds a double value defined with specified digits after the comma!
	 * 
	 * @param value the double value
	 * 
	 * @param digits number of after comma digits to round
	 */
	public static String roundDoubleValue(double value, int digits) {
		numberFormat.setMaximumFractionDigits(digits);
		// Output uses the locale's decimal separator and grouping and rounds half-even.
		return numberFormat.format(value);
	}

	/**
	 * Returns the byte mask for all valves.
	 * 
	 * @param valves number of valves
	 */
	public static byte getAllValvesBitMasked(int valves) {
		// Sets the lowest n bits; any count outside 1 to 4 gives 0.
		switch (valves) {
		case 1:
			return 1;
		case 2:
			return 3;
		case 3:
			return 7;
		case 4:
			return 15;

		default:
			return 0;
		}
	}

	/**
	 * Builds the bit mask for one specified valve!
	 * 
	 * @param valve the valve to mask for
	 */
	public static byte getValveBitMasked(int valve) {
		// Valve index is zero-based: 0 gives 0x01, 3 gives 0x08, anything else 0.
		return getValvesBitMasked(valve == 0, valve == 1, valve == 2, valve == 3);
	}

	/**
	 * Builds the bit mask for specified valves!
	 * 
	 * @param valve1 valve 1 mask bit if true
	 * @param valve2 valve 2 mask bit if true
	 * @param valve3 valve 3 mask bit if true
	 * @param valve4 valve 4 mask bit if true
	 */
	public static byte getValvesBitMasked(boolean valve1, boolean valve2, boolean valve3, boolean valve4) {
		byte result = 0x00;

		if (valve1)
			result |= 0x01;
		if (valve2)
			result |= 0x02;
		if (valve3)
			result |= 0x04;
		if (valve4)
			result |= 0x08;

		return result;
	}

	public static double computeAFRFromADC(int adcValue) {
		// Scales 0..1023 to 0..5 V and subtracts 1 V: ADC 614 gives about 2.0 V, AFR 15.0. Values
		// up to 204 return 0.
		double volt = 5 * adcValue / 1023.0 - 1.0;

		if (volt < 0) {
			return 0;
		}

		return 10.0 + 2.5 * volt;
	}

	/**
	 * Checks the range of map field!
	 * 
	 * @param eeValue the map field value to check
	 * 
	 * @return <code>true</code> if the value is in the range
	 */
	public static boolean checkMapTableValue(String eeValue) {
		try {
			// Null, empty or non-numeric input lands in the catch and counts as out of range.
			int value = Integer.parseInt(eeValue);

			if (value >= DragonMap.DRAGON_MAP_MINIMUM_VALUE && value <= DragonMap.DRAGON_MAP_MAXIMUM_VALUE) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Checks the range of AFR field!
	 * 
	 * @param afrValue the AFR field value to check
	 * 
	 * @return <code>true</code> if the value is in the range
	 */
	public static boolean checkAFRTableValue(String afrValue) {
		try {
			// Accepts a comma as decimal separator; bounds 11 and 18 are inclusive.
			afrValue = afrValue.replaceAll(",", ".");

			double value = Double.parseDouble(afrValue);

			if (value >= 11 && value <= 18) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Corrects the map value in range <code>-60</code> to <code>+60</code>!
	 * 
	 * @param eeValue the map field value to correct
	 * 
	 * @return the corrected value
	 */
	public static int correctMapTableValue(int eeValue) {
		if (eeValue < DragonMap.DRAGON_MAP_MINIMUM_VALUE) {
			return DragonMap.DRAGON_MAP_MINIMUM_VALUE;
		} else if (eeValue > DragonMap.DRAGON_MAP_MAXIMUM_VALUE) {
			return DragonMap.DRAGON_MAP_MAXIMUM_VALUE;
		}
		return eeValue;
	}

	public static int getAnzahlTaktZycklenForRpm(int rpm) {
		// Uses the 8 MHz clock and divider 8 from DragonConstants.Clk: rpm 6000 gives 20000. Rpm 0
		// gives Infinity, cast to Integer.MAX_VALUE.
		float anzahlTakts = (float) (DragonConstants.Clk.FREQUENZ * 60 * 2) / (float) (rpm * DragonConstants.Clk.RPM_RESCALLER);
		return (int) (anzahlTakts + 0.5f);
	}

}
