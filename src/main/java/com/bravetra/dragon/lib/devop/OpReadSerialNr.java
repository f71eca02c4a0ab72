/*
 * Reads a six-byte serial number from the device index given to the constructor. getBuffer returns
 * those bytes once the done callback has fired.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpReadSerialNr extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private byte[] buffer;
	private int device;


	public OpReadSerialNr(IDeviceOperationHandler devHandler, int device)
	{
		super();
		devOpHandler = devHandler;
		this.device = device;
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			byte[] b = new byte[1];
			int gelesen;
			
			b[0] = 0x03;			
			com1.write(device, b, 0, 1);
			// Allocated per run, so getBuffer is null until the first run and arrays returned
			// earlier keep their contents.
			buffer = new byte[6];
			gelesen = com1.read(device, buffer, 0, 6);

			// The error message reports the received count rather than reply data.
			if (gelesen != 6)
				throw new DevOpException("Error get serial number: " + gelesen);

			devOpHandler.deviceOperationDone(this, true);
		}
		catch (DevOpException io)
		{
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}


	public byte[] getBuffer()
	{
		return buffer;
	}

	
}
