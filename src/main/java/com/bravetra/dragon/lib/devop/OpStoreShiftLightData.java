/*
 * Sends five 16-bit rpm values in an 11-byte frame (a command byte plus two bytes each) and waits
 * for a one-byte acknowledgement before reporting to the handler.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpStoreShiftLightData extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;
	private int[] minRpm;
	
	public OpStoreShiftLightData(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}

	@Override
	public void processOperation(ICommunicator com1) {
		try{
			
			byte[] frame = new byte[11];
			frame[0] = (byte)0x49;
			// Each rpm goes out low byte first; for example 8000 (0x1F40) becomes 0x40, 0x1F.
			frame[1] = (byte)minRpm[0];
			frame[2] = (byte)(minRpm[0]>>8);
			frame[3] = (byte)minRpm[1];
			frame[4] = (byte)(minRpm[1]>>8);
			frame[5] = (byte)minRpm[2];
			frame[6] = (byte)(minRpm[2]>>8);
			frame[7] = (byte)minRpm[3];
			frame[8] = (byte)(minRpm[3]>>8);
			frame[9] = (byte)minRpm[4];
			frame[10] = (byte)(minRpm[4]>>8);
			com1.write(1, frame, 0,11);
			int gelesen = com1.read(1, frame, 0, 1);
			if ((gelesen == 1) && (frame[0] == (byte)0x78)){
				devOpHandler.deviceOperationDone(this,true);					
			}else
				throw new DevOpException("Error store shift light data: " + frame[0]);
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}

	/**
	 * Keeps a reference to minRpm, which needs at least five entries. It must be set before
	 * processOperation, otherwise building the frame throws a NullPointerException that the
	 * DevOpException catch does not handle.
	 */
	public void setQsData(int[] minRpm) {
		this.minRpm = minRpm;
		
	}

}
