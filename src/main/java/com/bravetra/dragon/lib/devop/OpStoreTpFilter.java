/*
 * Sends a command byte followed by a one-byte filter value and expects a single acknowledgement
 * byte. The value comes from setTpFilterValue and is 0 if that was never called.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpStoreTpFilter extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;
	private int tpFilterValue;
	
	public OpStoreTpFilter(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}

	@Override
	public void processOperation(ICommunicator com1) {
		try{
			byte[] frame = new byte[2];
			frame[0] = (byte)0x52;
			// Only the low byte of tpFilterValue is sent, so 260 goes out as 4.
			frame[1] = (byte)tpFilterValue;
			com1.write(1, frame, 0, 2);
			int gelesen = com1.read(1, frame, 0, 1);
			if ((gelesen == 1) && (frame[0] == (byte)0x25)){
				devOpHandler.deviceOperationDone(this,true);					
			}else
				throw new DevOpException("Error store tp filter: " + frame[0]);
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}

	public void setTpFilterValue(int tpFilterValue) {
		this.tpFilterValue = tpFilterValue;
	}

}
