/*
 * Default value for the shift-light timer setting.
 */
package com.bravetra.qs.constants;

public class ShiftLight {
	
	public final static int QS_DEFAULT_SHIFT_LIGHT_TIMER = 1500;

}
