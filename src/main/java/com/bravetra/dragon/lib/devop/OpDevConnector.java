/*
 * Opens the Dragon USB device through the communicator and reports the outcome to the handler
 * given at construction. The boolean returned by the open call becomes the success flag of the
 * done callback.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpDevConnector extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;


	public OpDevConnector(IDeviceOperationHandler devHandler)
	{
		super();
		devOpHandler = devHandler;
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			boolean isConnected;
			isConnected = com1.openDragonUsbDevice();
			devOpHandler.deviceOperationDone(this, isConnected);
		}
		catch (DevOpException io)
		{
			// A failed open arrives as DevOpException and goes to the error callback instead of
			// the done callback.
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}
}
