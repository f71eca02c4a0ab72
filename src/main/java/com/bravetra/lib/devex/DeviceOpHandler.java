package com.bravetra.lib.devex;

import com.bravetra.lib.interfaces.IDeviceOperation;

import java.util.ArrayList;

/**
 * Runs queued device operations one at a time on a worker thread. isRunning, read and set under
 * the SyncObject lock, keeps a second worker from starting while one is active.
 */
public class DeviceOpHandler implements Runnable{

	private ArrayList<IDeviceOperation> queue;
	private boolean isRunning = false;
	
	public DeviceOpHandler(){
		queue = new ArrayList<IDeviceOperation>();
	}
	
	@Override
	public void run(){
		try{
			do{
				IDeviceOperation devOp;
				// The next operation is taken, and isRunning cleared, under the same lock the add
				// methods take. An operation added after this check therefore starts a new worker
				// instead of waiting in the queue.
				synchronized(SyncObject.getSyncObject()){
					if(queue.isEmpty()){
						isRunning = false;
						return;
					}
					devOp = queue.remove(0);
				}
				DeviceConnection connection = DeviceConnection.getSharedInstance();

				devOp.processOperation(connection.getConnection());	
				
				// in this case, we only need exactly that one operation!
				if(devOp.isSingleDeviceOperation()){
					// Drops every other pending operation, including any queued while this one
					// ran.
					clearQueue();
				}
			}while(true);
		}
		catch(Exception e){
			synchronized(SyncObject.getSyncObject()){
				isRunning = false;
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Goes ahead of everything already queued, so it runs right after the current operation.
	 */
	public void insertOperationOnTopAndStart(IDeviceOperation devOp){
		synchronized(SyncObject.getSyncObject()){
			queue.add(0, devOp);
			if(!isRunning){
				isRunning = true;
				new Thread(this).start();
			}
		}
	}
	
	public void addOperationAndStart(IDeviceOperation devOp){
		synchronized(SyncObject.getSyncObject()){
			queue.add(devOp);
			if(!isRunning){
				isRunning = true;
				new Thread(this).start();
			}
		}
	}
	
	public void clearQueue(){
		synchronized(SyncObject.getSyncObject()){
			queue.clear();
		}
	}
	
}
