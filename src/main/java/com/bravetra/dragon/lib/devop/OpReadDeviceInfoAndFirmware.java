/*
 * Reads a nine-byte info and firmware block from the device index passed to the constructor, using
 * timed transfers with a timeout value of 1000. Only an exact nine-byte reply leads to the done
 * callback; a short one goes to the error callback without a throw.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpReadDeviceInfoAndFirmware extends IDeviceOperation
{
	private static final int DEVICE_INFO_AND_FIRMWARE_SIZE = 9;
	private IDeviceOperationHandler devOpHandler;
	private byte[] buffer;
	private int device;


	public OpReadDeviceInfoAndFirmware(IDeviceOperationHandler devHandler, int device)
	{
		super();
		devOpHandler = devHandler;
		this.device = device;
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			byte[] b = new byte[1];
			int gelesen;
			
			b[0] = 0x01;			
			com1.writeWithTimeOut(device, b, 0, 1, 1000);
			// A fresh array is made on each run. getBuffer therefore returns null before the first
			// run, and arrays handed out earlier keep their old contents.
			buffer = new byte[DEVICE_INFO_AND_FIRMWARE_SIZE];
			gelesen = com1.readWithTimeOut(device, buffer, 0, DEVICE_INFO_AND_FIRMWARE_SIZE, 1000);
			
			if (gelesen != DEVICE_INFO_AND_FIRMWARE_SIZE)
			{
				DevOpException e = new DevOpException("Error read version: " + gelesen);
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


	public byte[] getBuffer()
	{
		return buffer;
	}
}
