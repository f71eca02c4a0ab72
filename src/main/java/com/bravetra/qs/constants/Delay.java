/*
 * Range, step and default for the delay setting; stepping by 10 gives 26 values.
 */
package com.bravetra.qs.constants;

public class Delay {
	
	/**
	 * The default is also the minimum.
	 */
	public final static int DEFUALT_DELAY = 0;
	
	public final static int MIN_DELAY = 0;

	public final static int MAX_DELAY = 250;
	
	public final static int SET_STEP = 10;
}
