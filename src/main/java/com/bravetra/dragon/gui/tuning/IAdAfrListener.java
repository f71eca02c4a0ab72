package com.bravetra.dragon.gui.tuning;

/**
 * Receives AFR readings together with the lambda, RPM and throttle position where each was taken.
 */
public interface IAdAfrListener {
	/**
	 * Notify the ad Lambda listener if a new ad received
	 * 
	 * @param afrValue
	 *            a new afr value
	 * @param lambdaValue
	 *            the lambda value to get this afr
	 * @param rpm
	 *            RPM value where this afr was got
	 * @param tpsPos
	 *            throttle position where this afr was got
	 */
	void adAfrReceived( double afrValue, double lambdaValue, int rpm, int tpsPos);

	/**
	 * Close the ad lambda listener
	 */
	void close();

}
