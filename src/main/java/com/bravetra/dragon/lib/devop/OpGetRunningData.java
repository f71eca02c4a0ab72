/*
 * Fetches nine bytes of running data from device 1 using the timed write and read, each with a
 * timeout value of 1000. A short read is handed straight to the error callback instead of being
 * thrown.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpGetRunningData extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	/**
	 * Allocated once and refilled on every run, so an array obtained from getData changes when a
	 * later run reads into it.
	 */
	private byte[] data;


	public OpGetRunningData(IDeviceOperationHandler devHandler)
	{
		super();
		devOpHandler = devHandler;
		data = new byte[9];
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			byte[] b = new byte[1];
			int gelesen;
			
			b[0] = (byte) 0x97;
			com1.writeWithTimeOut(1, b, 0, 1, 1000);
			gelesen = com1.readWithTimeOut(1, data, 0, 9, 1000);
			
			if (gelesen != 9)
			{
				DevOpException e = new DevOpException("Error get running data: " + gelesen);
				devOpHandler.handleDeviceOperationError(this, e);
			}
			else
				devOpHandler.deviceOperationDone(this, true);
		}
		catch (DevOpException io)
		{
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}


	public byte[] getData()
	{
		return data;
	}

}
