/*
 * Writes a single command byte and reports success to the handler only when exactly one byte comes
 * back equal to 30. Any other reply is turned into a DevOpException and passed to
 * handleDeviceOperationError.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpSendDummyGear extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;
	
	public OpSendDummyGear(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}


	@Override
	public void processOperation(ICommunicator com1) {
		try{
			// The same one-byte array carries the outgoing command and then receives the reply, so
			// after read frame[0] holds the device's answer.
			byte[] frame = new byte[1];
			frame[0] = (byte)0xe1;
			com1.write(1, frame, 0,1);
			int gelesen = com1.read(1, frame, 0, 1);
			if ((gelesen == 1) && (frame[0] == 30)){
				devOpHandler.deviceOperationDone(this,true);					
			}else
				throw new DevOpException("Error send dummy gear: " + frame[0]);
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}

	}

}
