/*
 * Sends the position set through setTpPos to device 1 and treats the call as done only when
 * exactly one reply byte equal to 0xba comes back.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpForceTpPosition extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private int tpPos;


	public OpForceTpPosition(IDeviceOperationHandler devHandler)
	{
		super();
		devOpHandler = devHandler;
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			byte[] b = new byte[2];
			int gelesen;
			
			b[0] = (byte) 0xab;
			// Truncated to its low byte: a position of 300 is sent as 44.
			b[1] = (byte) tpPos;
			com1.write(1, b, 0, 2);
			gelesen = com1.read(1, b, 0, 1);
			
			// The cast is needed because b[0] is signed; the int 0xba (186) could never equal a
			// byte.
			if (gelesen != 1 || b[0] != (byte) 0xba)
				throw new DevOpException("Error force tp position: " + b[0]);
			
			devOpHandler.deviceOperationDone(this, true);
		}
		catch (DevOpException io)
		{
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}

	
	public void setTpPos(int tpPos)
	{
		this.tpPos = tpPos;
	}

}
