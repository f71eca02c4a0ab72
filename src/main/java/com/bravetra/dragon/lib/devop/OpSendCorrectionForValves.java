/*
 * Sends a correction value together with a valves byte and a 16-bit address to the device as a
 * five-byte frame, then waits for a one-byte acknowledgement. Callers fill the payload with
 * setData before processOperation runs. The outcome goes to the handler given at construction,
 * either as success or as a DevOpException.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpSendCorrectionForValves extends IDeviceOperation {
	private byte[] data;
	private IDeviceOperationHandler devOpHandler;
	
	public OpSendCorrectionForValves(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
		// Holds the four payload bytes in frame order: address low byte, address high byte,
		// correction, valves. They stay zero until setData is called.
		data=new byte[4];
	}


	@Override
	public void processOperation(ICommunicator com1) {
		try{
			byte[] frame = new byte[5];
			frame[0] = (byte) 0xaf;
			frame[1] = data[0];
			frame[2] = data[1];
			frame[3] = data[2];
			frame[4] = data[3];
			com1.write(1, frame);
			int gelesen = com1.read(1, frame, 0, 1);
			if ((gelesen == 1) && (frame[0] == (byte)0xFA)){
				devOpHandler.deviceOperationDone(this,true);					
			}else
				throw new DevOpException("Error send correction for all valves: " + frame[0]);
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}

	}


	public void setData(int address, byte correction, byte valves) {
		// Address is split little-endian, so 0x1234 gives data[0]=0x34 and data[1]=0x12; bits
		// above 16 are dropped.
		data[0] = (byte)address;
		data[1] = (byte)(address>>8);
		data[2] = correction;
		data[3] = valves;
	}

}
