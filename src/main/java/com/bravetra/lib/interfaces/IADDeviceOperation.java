package com.bravetra.lib.interfaces;

/**
 * Describes an operation which can be sent to a connected device.
 *
 */
public abstract class IADDeviceOperation {

	/**
	 * Null until setDeviceResultHandler is called, so code reporting a result must check for null
	 * first.
	 */
	private IADDeviceOpResultHandler deviceResultHandler = null;
	
	/**
	 * Executes the operation
	 * @param communicator Communicator object to communicate with the device
	 */
	public abstract void processOperation(ICommunicator communicator);
	
	/**
	 * Indicates if the operation should executed only if one device is connected.
	 * @return true if the operation requires one device else false.
	 */
	public boolean isSingleDeviceOperation () {
		// Defaults to false; subclasses override this to run only while a single device is
		// connected.
		return false;
	}
	
	/**
	 * Return handler which gets the result if an operation has been executed.
	 * @return the handler
	 */
	public IADDeviceOpResultHandler getDeviceResultHandler() {
		// May return null when no handler was set.
		return deviceResultHandler;
	}

	/**
	 * Set the handler which gets the result if an operation has been executed.
	 * @param deviceResultHandler Handler
	 */
	public void setDeviceResultHandler(IADDeviceOpResultHandler deviceResultHandler) {
		this.deviceResultHandler = deviceResultHandler;
	}
}
