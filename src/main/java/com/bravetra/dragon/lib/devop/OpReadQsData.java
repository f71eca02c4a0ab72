/*
 * Sends a one-byte command to device 1 and reads a 17-byte reply into a buffer kept for getBuffer.
 * Only a full 17-byte reply counts as success.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpReadQsData extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private byte[] buffer;


	public OpReadQsData(IDeviceOperationHandler devHandler)
	{
		super();
		devOpHandler = devHandler;
		buffer = new byte[17];	//TODO ev. testen, ob ein einziges byte[] reicht (oder sogar bis Auswertung)
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			// Only the first element of this three-byte array is sent.
			byte[] b = new byte[3];
			int gelesen;
			
			b[0] = (byte) 0x9c;	
			com1.write(1, b, 0, 1);
			gelesen = com1.read(1, buffer, 0, 17);
			
			// The message shows buffer[0], which may still hold data from an earlier run because
			// the buffer is reused.
			if (gelesen != 17)
				throw new DevOpException("Error read qs data: " + buffer[0]);
			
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
