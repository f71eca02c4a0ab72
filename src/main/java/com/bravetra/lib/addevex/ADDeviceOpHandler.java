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
	public void run() {
		
		// The lock is held only while the next operation is taken, so add, insert and clearQueue
		// calls do not wait for the operation that runs.
		while ( true ) {
			
			IADDeviceOperation devOp;
			synchronized ( this ) {
				if ( this.queue.isEmpty() ) {
					// Reset while still holding the lock, so the next add starts a new thread.
					this.isRunning = false;
					return;
				}
				devOp = this.queue.remove( 0 );
			}

			try {
				devOp.processOperation( ADDeviceConnection.getSharedInstance().getConnection() );
			}
			catch ( RuntimeException e ) {
				synchronized ( this ) {
					this.isRunning = false;
				}
				throw e;
			}
			
			// A single-device operation discards everything still queued after it.
			if ( devOp.isSingleDeviceOperation() ) {
				this.clearQueue();
			}
		}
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
