/*
 * Reads a single filter byte from device 1, reusing the command array as the reply buffer. The
 * byte is stored as an unsigned value for getTpFilterValue.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpReadTpFilter extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private int value;

	
	public OpReadTpFilter(IDeviceOperationHandler devHandler)
	{
		super();
		devOpHandler = devHandler;
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			byte[] b = new byte[1];
			int gelesen;
			
			b[0] = (byte) 0xca;	
			com1.write(1, b, 0, 1);
			gelesen = com1.read(1, b, 0, 1);
			
			if (gelesen != 1)
				throw new DevOpException("Error read tp filter: " + b[0]);
			
			// Masking turns a reply of 0xc8 into 200 instead of -56, so the value stays in 0..255.
			value = b[0] & 0xff;
			
			devOpHandler.deviceOperationDone(this, true);
		}
		catch (DevOpException io)
		{
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}


	public int getTpFilterValue()
	{
		return value;
	}
}
