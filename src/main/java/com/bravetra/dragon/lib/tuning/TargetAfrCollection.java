/*
 * Holds target AFR arrays, one per lambda sensor, parsed from the settings string, and turns them
 * back into that string form. Each array has 79 slots. toString caches its result until
 * setAfrTargetValuesForLambdaSensorAndRpm clears the cache.
 */
package com.bravetra.dragon.lib.tuning;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.lib.objects.AFR;

import java.util.Vector;

public class TargetAfrCollection {
	
	private Vector<AFR[]> afrTargetValues;
	private String stringValue;
	
	private TargetAfrCollection() {
		this.afrTargetValues = new Vector<AFR[]>();
		this.stringValue = null;
	}
	
	public static TargetAfrCollection createTargetAfrCollectionFromSettings() {
		TargetAfrCollection tac = new TargetAfrCollection();
		String afrValues = Settings.getLastAFRValues();
		// Entries are separated by ';' and each one is split at '-' into an rpm and a value. An
		// rpm of 0 after the first entry starts the next sensor's array, so
		// "0-13.2;250-13.5;0-13.0" gives two arrays. A sensor with more than 79 entries throws.
		String[] zeilen = afrValues.split(";");
		AFR[] values = new AFR[79];
		int pos = 0;
		
		for (int i = 0; i < zeilen.length; i++) {
			String[] zeile = zeilen[i].split("-");
			int rpm = Integer.parseInt(zeile[0]);
			if (rpm == 0 && i>0) {
				tac.afrTargetValues.add(values);
				values = new AFR[79];
				pos = 0;
			}
			values[pos++] = new AFR(rpm, zeile[1]);
		}
		
		tac.afrTargetValues.add(values);
		
		return tac;
	}
	
	@Override
	public String toString() {
		if (this.stringValue == null) {
			StringBuffer sb = new StringBuffer();
			for (AFR[] values : this.afrTargetValues) {
				for (AFR afr : values) {
					if (afr == null) {
						continue;
					}
					sb.append(afr.toString());
					sb.append(';');
				}
			}
			// Strips the ';' appended after the last entry.
			this.stringValue = sb.substring(0, sb.length()-1);
		}
		return this.stringValue;
	}
	
	public AFR[] getAfrValuesForLambdaSensor(int lambdaSensorPos) {
		return this.afrTargetValues.get(lambdaSensorPos);
	}
	
	public void setAfrTargetValuesForLambdaSensorAndRpm(AFR value, int lambdaSensorPos, int rpm) {
		// The slot is rpm / 250, so rpm 4000 lands in slot 16. Resetting stringValue makes the
		// next toString rebuild the text.
		this.afrTargetValues.get(lambdaSensorPos)[rpm / 250] = value;
		this.stringValue = null;
	}
}
