/*
 * Prefixes a caller-supplied byte buffer with a command byte inside a fixed 39-byte frame, sends
 * it with 3 as the communicator's first argument and waits for a single acknowledgement byte. The
 * buffer must be set through setBuffer first.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpStoreQsSettings extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;
	private byte[] buffer;

	public OpStoreQsSettings(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}

	@Override
	public void processOperation(ICommunicator com1) {
		try{
			byte[] frame = new byte[39];
			frame[0] = (byte)0x87;
			// buffer may hold at most 38 bytes, the frame size minus the command byte; any bytes
			// beyond buffer.length stay zero.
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
	 * The reference is kept, not copied, and processOperation reads the reply into this same
	 * array.
	 */
	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

}
