/*
 * Exception for device operations in this package; the no-argument form passes -1 to
 * DevOpException's int constructor, the other passes the message on.
 */
package com.bravetra.lib.addevex;

import com.bravetra.lib.devex.DevOpException;

public class ADDevOpException extends DevOpException {

	private static final long serialVersionUID = 8348923742666824343L;
	
	public ADDevOpException() {
		super(-1);
	}
	
	public ADDevOpException(String errorMessage) {
		super(errorMessage);
	}
}
