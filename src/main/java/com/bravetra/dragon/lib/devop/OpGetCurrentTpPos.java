/*
 * Queries device 1 for the current position with a one-byte command. It stores the two-byte reply
 * as an unsigned value, which getCurrentTpPos returns once the done callback has fired.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpGetCurrentTpPos extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private int currentTpPos;


	public OpGetCurrentTpPos(IDeviceOperationHandler devHandler)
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
			byte[] data = new byte[2];
			int gelesen;
			
			b[0] = 0x13;
			com1.write(1, b, 0, 1);
			gelesen = com1.read(1, data, 0, 2);
			
			if (gelesen != 2)
				throw new DevOpException("Error get current tp position: " + gelesen);
			
			// Low byte first, with both bytes masked unsigned: a reply of 0xff, 0x01 yields 0x01ff
			// = 511, and the range is 0..65535.
			currentTpPos = ((data[1] & 0xff)<< 8) | (data[0] & 0xff);
			
			devOpHandler.deviceOperationDone(this, true);
		}
		catch (DevOpException io)
		{
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}


	public int getCurrentTpPos()
	{
		return currentTpPos;
	}
	

}
