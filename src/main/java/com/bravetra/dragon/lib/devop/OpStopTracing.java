/*
 * Sends a single command byte and treats the operation as done only when one reply byte equal to
 * the expected acknowledgement arrives. Otherwise the handler receives a DevOpException that
 * carries the byte read.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpStopTracing extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;

	public OpStopTracing(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}


	@Override
	public void processOperation(ICommunicator com1) {
		try{
			byte[] frame = new byte[1];
			frame[0] = (byte)0x17;
			com1.write(1, frame, 0,1);
			// The reply overwrites frame[0], and both the check and the error message then read
			// that byte.
			int gelesen = com1.read(1, frame, 0, 1);
			if ((gelesen == 1) && (frame[0] == (byte)0x81)){
				devOpHandler.deviceOperationDone(this,true);					
			}else
				throw new DevOpException("Error reset correction point: " + frame[0]);
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}

}
