/*
 * Lazily created singleton that holds the communicator from LibUsb.sharedInstance(). The private
 * constructor leaves getSharedInstance as the only way to get one. destroySharedInstance closes
 * the device and drops the instance, so the next getSharedInstance builds a new one and asks
 * LibUsb again.
 */
package com.bravetra.lib.devex;

import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.libusb.LibUsb;

public class DeviceConnection {
	
	private ICommunicator communicator;

	private DeviceConnection(){
		communicator = LibUsb.sharedInstance();
	}
	
	public void close(){

		// close returns quietly when no communicator was obtained.
		if(communicator == null){
			return;
		}
		
		communicator.closeDragonUsbDevice();
	}

	public ICommunicator getConnection() {
		return communicator;
	}
	
	private static DeviceConnection sharedInstance = null;
	
	public static void destroySharedInstance(){
		if(sharedInstance != null)
			sharedInstance.close();
		sharedInstance = null;
	}
	
	public static DeviceConnection getSharedInstance() {
		if(sharedInstance == null)
			sharedInstance = new DeviceConnection();
		return sharedInstance;
	}
}
