/*
 * Tells device 1 to enable the map number set through setMapNr with a two-byte command. Success
 * requires exactly one reply byte equal to 0x39; any other reply goes to the error callback.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpEnableMapNr extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private int mapNr;


	public OpEnableMapNr(IDeviceOperationHandler devHandler)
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
			
			b[0] = (byte) 0x93;
			// Only the low 8 bits of mapNr are sent, so 256 would go out as 0.
			b[1] = (byte) mapNr;
			com1.write(1, b, 0, 2);
			gelesen = com1.read(1, b, 0, 1);
			
			// 0x39 fits in the signed byte range, so no cast is needed for this comparison.
			if (gelesen != 1 || b[0] != 0x39)
				throw new DevOpException("Error enable map nr: " + b[0]);
			
			devOpHandler.deviceOperationDone(this, true);
		}
		catch (DevOpException io)
		{
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}
	
	
	public int getMapNr()
	{
		return mapNr;
	}
	

	public void setMapNr(int mapNr)
	{
		this.mapNr = mapNr;
	}
}
