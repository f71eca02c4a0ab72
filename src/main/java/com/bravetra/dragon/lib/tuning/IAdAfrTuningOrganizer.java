/*
 * Declares the calls a tuning organizer must accept: showing sampled AFR values against per-sensor
 * and bulk targets, stopping measurement, setting a status and closing.
 */
package com.bravetra.dragon.lib.tuning;

import com.bravetra.dragon.lib.objects.AFR;

import java.util.Vector;

public interface IAdAfrTuningOrganizer {
	void showAfrValues(Vector<TuningSamplesContainer> afrValues, AFR[] targetAfrValues, AFR[] bulkTargetAfrValues, Vector<Integer> sampledCells, int bulkFactor);
	
	void stopAdAfrMeasuring();
	
	void setStatus(int ledStatus);
	
	void close();
}
