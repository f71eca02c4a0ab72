/*
 * Lazily created singleton whose one instance is the shared monitor that DeviceOpHandler
 * synchronizes on.
 */
package com.bravetra.lib.devex;

public class SyncObject {
	
	private SyncObject(){
		
	}
	
	private static SyncObject sharedInstance = null;
	
	public static SyncObject getSyncObject(){
		if(sharedInstance == null)
			sharedInstance = new SyncObject();
		return sharedInstance;
	}

}
