/*
 * Two forward-detection codes, together with the list a user chooses from and the default.
 */
package com.bravetra.qs.constants;

public class QuicknessLevel {

	public static final int FORWARD_DETECTION_ENABLED = 1;
	
	public static final int FORWARD_DETECTION_DISABLED = 0;
	
	/**
	 * Ordered so that each value matches its index: 0 is disabled and 1 is enabled.
	 */
	public static final int QUICKNESS_LEVELS[] = {
		FORWARD_DETECTION_DISABLED,
		FORWARD_DETECTION_ENABLED,
	};
	
	public static final int DEFAULT_QUICKNESS_LEVEL = FORWARD_DETECTION_DISABLED;
		
}
