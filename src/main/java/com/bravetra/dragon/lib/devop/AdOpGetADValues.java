/*
 * Requests two 16-bit AD readings from device 1 of the communicator's device index 2 with a
 * one-byte command, decodes the four-byte reply, and keeps both values for the getters once the
 * done callback fires.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.addevex.ADDevOpException;
import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class AdOpGetADValues extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private int adValue1;
	private int adValue2;


	public AdOpGetADValues(IDeviceOperationHandler devHandler)
	{
		super();
		devOpHandler = devHandler;
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			byte[] b = new byte[4];
			int gelesen;
			
			b[0] = (byte) 0x80;
			com1.write(2, b, 0, 1);
			// The command array is reused as the reply buffer, so b[0] in the error message holds
			// reply data, not the command.
			gelesen = com1.read(2, b, 0, 4);
			
			if (gelesen != 4)
				throw new ADDevOpException("Error get ad values: " + b[0]);
			
			// Low byte first, masked against sign extension: reply bytes 0x34, 0x12 give 0x1234 =
			// 4660.
			adValue1 = ((b[1] & 0xff)<< 8) | (b[0] & 0xff);
			adValue2 = ((b[3] & 0xff)<< 8) | (b[2] & 0xff);
			
			devOpHandler.deviceOperationDone(this, true);
		}
		catch (DevOpException io)
		{
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}

	
	public int getAdValue1()
	{
		return adValue1;
	}


	public int getAdValue2()
	{
		return adValue2;
	}
}
