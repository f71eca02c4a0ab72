/*
 * Opens the USB device through the communicator and passes the boolean result of openQsUsbDevice
 * straight to the handler as the outcome of the operation. A DevOpException goes to
 * handleDeviceOperationError instead.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class QsOpDevConnector extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;

	public QsOpDevConnector(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}
	
	@Override
	public void processOperation(ICommunicator com1) {
		try {
			// A false return is reported as a completed operation with false, not as an error.
			devOpHandler.deviceOperationDone(this, com1.openQsUsbDevice());
		} catch (DevOpException io) {
			devOpHandler.handleDeviceOperationError(this, io);

		}
	}
}
