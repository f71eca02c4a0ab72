/*
 * Reads two bytes of device settings from device 1 after a one-byte command and exposes them
 * through getBuffer. Any other reply length is reported as an error.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpReadDeviceSettings extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private byte[] buffer;


	public OpReadDeviceSettings(IDeviceOperationHandler devHandler)
	{
		super();
		devOpHandler = devHandler;
		// Created once and reused on every run, so callers holding this array see the data of
		// later reads.
		buffer = new byte[2];
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			byte[] b = new byte[1];
			int gelesen;
			
			b[0] = (byte) 0xd1;	
			com1.write(1, b, 0, 1);
			// The whole buffer is the read target, so the expected count of 2 matches its size.
			gelesen = com1.read(1, buffer);
			
			if (gelesen != 2)
				throw new DevOpException("Error read device settings: " + buffer[0]);
			
			devOpHandler.deviceOperationDone(this, true);
		}
		catch (DevOpException io)
		{
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}


	public IDeviceOperationHandler getDevOpHandler()
	{
		return devOpHandler;
	}


	public byte[] getBuffer()
	{
		return buffer;
	}
}
