/*
 * Checked exception carrying an int code beside its message, where code 0 means no code.
 * getMessage appends ". Code: " and the number only when a code is set. A separate boolean flag
 * defaults to false and can be changed after construction.
 */
package com.bravetra.lib.devex;

public class DevOpException extends Exception {

	private static final long serialVersionUID = 8348923742666824343L;
	
	private int code;
	
	public DevOpException(int messageCode) {
		super();
		this.code = messageCode;
	}

	public DevOpException(String errorMessage) {
		super(errorMessage);
		this.code = 0;
	}
	
	public DevOpException(Exception exception, int messageCode) {
		super(exception);
		this.code = messageCode;
	}
	
	public DevOpException(Exception exception, String errorMessage, int messageCode) {
		super(errorMessage,exception);
		this.code = messageCode;
	}

	public int getCode() {
		return code;
	}
	
	@Override
	public String getMessage() {
		// With the int-only constructor the superclass message is null, so code 7 gives "null.
		// Code: 7".
		if(code != 0)
			return super.getMessage()+". Code: " + code;
		else
			return super.getMessage();
	}

	private boolean forceShowException;
	
	public boolean isForceShowException() {
		return forceShowException;
	}

	public void setForceShowException(boolean forceShowException) {
		this.forceShowException = forceShowException;
	}	
}
