/*
 * Bundles the samples of one TP with its millisecond timestamp. The constructor copies the given
 * vector into a new one, so later changes to the caller's vector do not reach the container.
 * getSamples, however, returns that internal vector.
 */
package com.bravetra.dragon.lib.tuning;

import com.bravetra.lib.datetime.PkDateTime;

import java.util.Calendar;
import java.util.Vector;

/**
 * Enthält alle Tuningsamples zu einem TP.
 */

public class TuningSamplesContainer {
	private Vector<TuningSample> samples;
	private long timeStamp;
	private String dateTime = null;
	private int tp;
	
	public TuningSamplesContainer(Vector<TuningSample> samples, int tp, long timeStamp) {
		this.samples = new Vector<TuningSample>();
		this.samples.addAll(samples);
		this.timeStamp = timeStamp;
		this.tp = tp;
	}

	public Vector<TuningSample> getSamples() {
		return this.samples;
	}

	/**
	 * Formats the date once with PkDateTime, using the default time zone of Calendar.getInstance,
	 * and caches the text.
	 */
	public String getDateTime() {
		if (this.dateTime == null) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(this.timeStamp);
			this.dateTime = PkDateTime.formateDateTimeFull(c);
		}
		return this.dateTime;
	}

	public int getTp() {
		return this.tp;
	}

	public long getTimeStamp() {
		return this.timeStamp;
	}
}
