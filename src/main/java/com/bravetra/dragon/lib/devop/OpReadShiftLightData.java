/*
 * Reads ten bytes of shift light data from device 1 into a buffer created once in the constructor
 * and reused on each run. Only a full ten-byte reply counts as success.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpReadShiftLightData extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private byte[] buffer;


	public OpReadShiftLightData(IDeviceOperationHandler devHandler)
	{
		super();
		devOpHandler = devHandler;
		buffer = new byte[10];
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			// Two bytes are allocated, but only b[0] is set and sent.
			byte[] b = new byte[2];
			int gelesen;
				
			b[0] = (byte) 0x95;	
			com1.write(1, b, 0, 1);
			gelesen = com1.read(1, buffer, 0, 10);
			
			// The message shows the first buffer byte, not the count, and it may come from an
			// earlier run.
			if (gelesen != 10)
				throw new DevOpException("Error read shift light data: " + buffer[0]);
			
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
