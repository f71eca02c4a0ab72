/*
 * Runs queued device operations one at a time on a background thread, and passes each the shared
 * connection. The queue and the isRunning flag are guarded by the lock from
 * SyncObject.getSyncObject(). Adding an operation starts a worker thread only when none is
 * running.
 */
package com.bravetra.lib.qsdevex;

import com.bravetra.lib.devex.SyncObject;
import com.bravetra.lib.interfaces.IDeviceOperation;

import java.util.ArrayList;

public class QsDeviceOpHandler implements Runnable {

	private ArrayList<IDeviceOperation> queue;
	private boolean isRunning = false;

	public QsDeviceOpHandler() {
		queue = new ArrayList<IDeviceOperation>();
	}

	@Override
	public void run() {
		
		try {
			// The lock is held for the whole drain, so a caller adding an operation blocks until
			// the queue is empty. Clearing isRunning inside it lets the next add start a new
			// thread.
			synchronized (SyncObject.getSyncObject()) {
				
				while(!queue.isEmpty()) {
					
					IDeviceOperation devOp = queue.remove(0);
					devOp.processOperation(QsDeviceConnection.getSharedInstance().getConnection());
					
					// a single-device operation discards all pending operations
					if( devOp.isSingleDeviceOperation() ) {
						queue.clear();
					}
				}
				isRunning = false;
			}
		} catch (Exception e) {
			synchronized (SyncObject.getSyncObject()) {
				isRunning = false;
			}
			e.printStackTrace();
		}
	}

	public void insertOperationOnTopAndStart(IDeviceOperation devOp) {
		
		synchronized (SyncObject.getSyncObject()) {
			
			// Index 0 makes this operation the next one that run takes.
			queue.add(0, devOp);
			
			if( isRunning ) return;
			
			isRunning = true;
			new Thread(this).start();
		}
	}

	public void addOperationAndStart(IDeviceOperation devOp) {
		
		// A null operation empties the queue instead of being queued.
		if( devOp == null ) {
			clearQueue();
			return;
		}
		
		synchronized (SyncObject.getSyncObject()) {
			
			queue.add(devOp);
			
			if( isRunning ) return;
			
			isRunning = true;
			new Thread(this).start();
		}
	}

	public void clearQueue() {
		
		synchronized(SyncObject.getSyncObject()) {
			queue.clear();
		}
	}
}
