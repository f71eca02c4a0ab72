package com.bravetra.lib.addevex;

import com.bravetra.lib.interfaces.IADDeviceOperation;

import java.util.ArrayList;

/**
 * Holds pending device operations and works through them on a worker thread.
 */
public class ADDeviceOpHandler implements Runnable {

	private ArrayList<IADDeviceOperation> queue;
	private boolean isRunning = false;
	
	public ADDeviceOpHandler() {
		this.queue = new ArrayList<IADDeviceOperation>();
	}
	
	@Override
	synchronized public void run() {
		
		// The lock is held for the whole loop, so add, insert and clearQueue calls block until the
		// queue is empty.
		while ( this.queue.isEmpty() == false ) {
			
			IADDeviceOperation devOp = this.queue.remove( 0 );

			devOp.processOperation( ADDeviceConnection.getSharedInstance().getConnection() );
			
			// A single-device operation discards everything still queued after it.
			if ( devOp.isSingleDeviceOperation() ) {
				this.queue.clear();
			}
		}
		
		// Reset while still holding the lock, so the next add starts a new thread.
		this.isRunning = false;
	}
	
	// start a new thread if opHandler is not running and add the device operation on the top of the operation list
	synchronized public void insertOperationOnTopAndStart( IADDeviceOperation devOp ) {
		this.queue.add( 0, devOp );
		
		if ( this.isRunning ) {
			return;
		}
		
		this.isRunning = true;
		(new Thread( this )).start();
	}
	
	// start a new thread if opHandler is not running and add the device operation at the end of the operation list
	synchronized public void addOperationAndStart( IADDeviceOperation devOp ) {
		this.queue.add( devOp );
		
		if ( this.isRunning ) {
			return;
		}
		
		this.isRunning = true;
		(new Thread( this )).start();
	}
	
	synchronized public void clearQueue() {
		this.queue.clear();
	}
}
