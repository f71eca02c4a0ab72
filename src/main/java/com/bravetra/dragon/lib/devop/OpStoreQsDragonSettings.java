/*
 * Copies a caller-supplied settings buffer into a 39-byte frame behind a command byte, writes the
 * whole frame and checks a one-byte reply. Both write and read get 3 instead of 1 as their first
 * argument. setBuffer must be called before processOperation.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpStoreQsDragonSettings extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;
	private byte[] buffer;
	
	public OpStoreQsDragonSettings(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}

	@Override
	public void processOperation(ICommunicator com1) {
		try{
			// The frame size is fixed, so System.arraycopy throws IndexOutOfBoundsException when
			// buffer holds more than 38 bytes. A shorter buffer leaves the tail of the frame zero.
			byte[] frame = new byte[39];
			frame[0] = (byte)0x87;
			System.arraycopy(buffer, 0, frame, 1, buffer.length);
			com1.write(3, frame);
			int gelesen = com1.read(3, buffer, 0, 1);
			if ((gelesen == 1) && (buffer[0] == (byte)0xa9)){
				devOpHandler.deviceOperationDone(this,true);					
			}else
				throw new DevOpException("Error store qs settings: " + buffer[0]);
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}

	public IDeviceOperationHandler getDevOpHandler() {
		return devOpHandler;
	}

	/**
	 * The array is stored by reference, and read later places the reply byte into buffer[0].
	 */
	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

}
