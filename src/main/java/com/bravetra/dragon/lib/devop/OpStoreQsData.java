/*
 * Packs five rpm/killTime pairs and a delay into an 18-byte frame behind a command byte, writes it
 * and waits for a one-byte acknowledgement. setQsData must supply both arrays before
 * processOperation runs. The arrays are kept by reference, so any changes the caller makes before
 * sending end up in the frame.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpStoreQsData extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;
	private int[] minRpm;
	private int[] killTime;
	private int delay;
	
	public OpStoreQsData(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}

	@Override
	public void processOperation(ICommunicator com1) {
		try{

			// The layout is the command byte, then three bytes for each index 0..4 (rpm low byte,
			// rpm high byte, killTime), then delay low and high byte, giving 1 + 15 + 2 = 18.
			byte[] frame = new byte[18];
			frame[0] = (byte)0x4f;
			frame[1] = (byte)(minRpm[0]);
			frame[2] = (byte)(minRpm[0]>>8);
			frame[3] = (byte)killTime[0];
			frame[4] = (byte)(minRpm[1]);
			frame[5] = (byte)(minRpm[1]>>8);
			frame[6] = (byte)killTime[1];
			frame[7] = (byte)(minRpm[2]);
			frame[8] = (byte)(minRpm[2]>>8);
			frame[9] = (byte)killTime[2];
			frame[10] = (byte)(minRpm[3]);
			frame[11] = (byte)(minRpm[3]>>8);
			frame[12] = (byte)killTime[3];
			frame[13] = (byte)(minRpm[4]);
			frame[14] = (byte)(minRpm[4]>>8);
			frame[15] = (byte)killTime[4];
			// Delay is 16-bit little-endian; for example 500 (0x01F4) is sent as 0xF4, 0x01.
			frame[16] = (byte)delay;
			frame[17] = (byte)(delay>>8);
			com1.write(1, frame, 0,18);
			int gelesen = com1.read(1, frame, 0, 1);
			if ((gelesen == 1) && (frame[0] == (byte)0x61)){
				devOpHandler.deviceOperationDone(this,true);					
			}else
				throw new DevOpException("Error store qs data: " + frame[0]);
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}

	/**
	 * Both arrays need at least five entries, since indices 0 to 4 are read while the frame is
	 * built.
	 */
	public void setQsData(int[] minRpm, int[] killTime, int delay) {
		this.minRpm = minRpm;
		this.killTime = killTime;
		this.delay = delay;
	}

}
