/*
 * Keeps one lazily created holder of the USB communicator that LibUsb.sharedInstance() returns.
 * destroySharedInstance closes the device and drops the holder, so the next getSharedInstance call
 * builds a new one.
 */
package com.bravetra.lib.qsdevex;

import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.libusb.LibUsb;

public class QsDeviceConnection {

	private ICommunicator communicator;
	private static QsDeviceConnection sharedInstance;
	
	private QsDeviceConnection() {
		communicator = LibUsb.sharedInstance();
	}

	public void close() {
		if( communicator == null ) return;
		communicator.closeQsUsbDevice();
	}

	public ICommunicator getConnection() {
		return communicator;
	}

	public static void destroySharedInstance() {
		
		if( sharedInstance != null ) sharedInstance.close();
		sharedInstance = null;
	}
	
	public static QsDeviceConnection getSharedInstance() {
		
		if( sharedInstance == null )
			sharedInstance = new QsDeviceConnection();
		
		return sharedInstance;
	}
}
