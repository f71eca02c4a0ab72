package com.bravetra.lib.interfaces;

/**
 * Gets a response information from an operation sent to the connected device e.g. after save.
 *
 */
public interface IADDeviceOpResultHandler {

	/**
	 * Executed if a operation has been sent successfully to the device.
	 * @param operation	Send operation
	 */
	public void handleDeviceDoneOp(IADDeviceOperation operation);

	/**
	 * Executes if an exception occurred
	 * @param exception the occurred exception
	 */
	public void handleDeviceErrorOp(Exception exception);
	
}
