/*
 * Holds one lazily created shared connection whose communicator comes from LibUsb.sharedInstance()
 * when it is constructed. getSharedInstance builds it on first use and returns the same object
 * afterwards. destroySharedInstance closes the USB device through close() and drops the reference,
 * so the next getSharedInstance call builds a fresh connection.
 */
package com.bravetra.lib.addevex;

import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.libusb.LibUsb;

public class ADDeviceConnection {

private ICommunicator communicator;
	
	private static ADDeviceConnection sharedInstance;
	
	private ADDeviceConnection() {
		this.communicator = LibUsb.sharedInstance();
	}
	
	/**
	 * A null communicator leaves nothing to close, so close() returns without doing anything.
	 */
	public void close() {
		if ( this.communicator == null ) {
			return;
		}
		
		this.communicator.closeADUsbDevice();
	}
	
	public ICommunicator getConnection() {
		return this.communicator;
	}
	
	public static void destroySharedInstance() {	

		if ( ADDeviceConnection.sharedInstance != null ) {
			ADDeviceConnection.sharedInstance.close();
		}

		ADDeviceConnection.sharedInstance = null;
	}
	
	public static ADDeviceConnection getSharedInstance() {

		if ( ADDeviceConnection.sharedInstance == null ) {
			ADDeviceConnection.sharedInstance = new ADDeviceConnection();
		}

		return ADDeviceConnection.sharedInstance;
	}

}
