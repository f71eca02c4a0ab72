/*
 * Carries a numeric code along with the usual message and cause; getMessage adds the code to the
 * message whenever the code is not 0.
 */
package com.bravetra.lib.qsdevex;

public class QsDevOpException extends Exception {

	private static final long serialVersionUID = 8348923742666824343L;
	private int code;
	
	public QsDevOpException(int code) {
		this.code = code;
	}
	
	public QsDevOpException(String reason) {
		super(reason);
		this.code = 0;
	}
	
	public QsDevOpException(Exception cause, int code) {
		super(cause);
		this.code = code;
	}
	
	public QsDevOpException(Exception cause, String detail, int code) {
		super(detail, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		// 0 means no code, so the String constructor's reason comes back unchanged, while code 5
		// with detail Timeout gives Timeout. Code: 5.
		return (code != 0) ? super.getMessage() + ". Code: " + code : super.getMessage();
	}
}
