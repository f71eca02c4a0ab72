/*
 * Reads the minimum, maximum and kehrwert values from a TpSettings object, packs each one as two
 * little-endian bytes behind a command byte into a 7-byte frame, and waits for a one-byte
 * acknowledgement.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.dragon.lib.TpSettings;
import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpStoreTpSettings extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;
	private TpSettings tpSettings;

	public OpStoreTpSettings(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}
	
	@Override
	public void processOperation(ICommunicator com1) {
		try{
			byte[] frame = new byte[7];
			frame[0] = (byte)0x22;
			// The getters run each time processOperation runs, so the frame reflects the
			// TpSettings state at send time rather than at the time setTpSettings was called.
			int min = tpSettings.getMinTpValueForSend();
			frame[1] = (byte)min;
			frame[2] = (byte)(min>>8);
			int max = tpSettings.getMaxTpValueForSend();
			frame[3] = (byte)max;
			frame[4] = (byte)(max>>8);
			int kehrwert = tpSettings.getKehrwert();
			frame[5] = (byte)kehrwert;
			frame[6] = (byte)(kehrwert>>8);
			com1.write(1, frame, 0, 7);
			int gelesen = com1.read(1, frame, 0, 1);
			if ((gelesen == 1) && (frame[0] == (byte)0x37)){
				devOpHandler.deviceOperationDone(this,true);					
			}else
				throw new DevOpException("Error set tp values: " + frame[0]);
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}

	}

	/**
	 * Must be set before processOperation; the object is held by reference.
	 */
	public void setTpSettings(TpSettings tpSettings) {
		this.tpSettings = tpSettings;
	}

}
