/*
 * Sends a six-byte frame made of a command byte, a 16-bit address and one byte each of rpm, tp and
 * value, then expects a one-byte acknowledgement. setAddressRpmAndTpAndValue must be called first,
 * because all four fields otherwise stay 0. The getters return the stored values, so a handler
 * that gets this operation back can read what was sent.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;

public class OpStartTracing extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;
	private int rpm;
	private int tp;
	private int value;
	private int address;
	
	
	public OpStartTracing(IDeviceOperationHandler devHandler) {
		devOpHandler = devHandler;
	}


	@Override
	public void processOperation(ICommunicator com1) {
		try{
			byte[] frame = new byte[6];
			frame[0] = (byte)0x30;
			// The address goes out low byte first, followed by the high byte.
			frame[1] = (byte)address;
			frame[2] = (byte)(address>>8);
			// rpm, tp and value are each cut to their low byte, so an rpm of 300 goes out as 44
			// (300 - 256).
			frame[3] = (byte)rpm;
			frame[4] = (byte)tp;
			frame[5] = (byte)value;
			com1.write(1, frame, 0,6);
			int gelesen = com1.read(1, frame, 0, 1);
			if ((gelesen == 1) && (frame[0] == (byte)0x70)){
				devOpHandler.deviceOperationDone(this,true);					
			}else
				throw new DevOpException("Error send correction point: " + frame[0]);
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}


	public void setAddressRpmAndTpAndValue(int address, int rpm, int tp, int value) {
		this.address = address;
		this.rpm = rpm;
		this.tp = tp;
		this.value = value;
	}


	public int getRpm() {
		return rpm;
	}


	public int getValue() {
		return value;
	}


	public int getAddress() {
		return address;
	}


	public int getTp() {
		return tp;
	} 

}
