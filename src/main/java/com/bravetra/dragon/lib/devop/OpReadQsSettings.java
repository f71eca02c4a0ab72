/*
 * Reads a 38-byte settings block from device 3 with the same command byte and length as
 * OpReadQsDragonSettings. The buffer is made once at construction and refilled on each run.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpReadQsSettings extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private byte[] buffer;


	public OpReadQsSettings(IDeviceOperationHandler devHandler)
	{
		super();
		devOpHandler = devHandler;
		buffer = new byte[38];
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			byte[] b = new byte[1];
			int gelesen;
			
			b[0] = (byte) 0xf1;	
			com1.write(3, b, 0, 1);
			gelesen = com1.read(3, buffer, 0, 38);
			
			// Any count other than 38 is an error; the message shows the first buffer byte, which
			// may be left over from a previous run.
			if (gelesen != 38)
				throw new DevOpException("Error read qs settings: " + buffer[0]);
			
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
