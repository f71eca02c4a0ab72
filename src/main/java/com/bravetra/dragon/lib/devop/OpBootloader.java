/*
 * Flashes new device software from a file through the Bootloader library while a Swing timer polls
 * its progress into the dialog's progress bar. processOperation blocks for the whole update, and
 * the timer runs actionPerformed alongside it until isDone is set, when the timer stops itself.
 * setFileName must be called first, since the name is handed to the update as a char array plus
 * its length. A nonzero update result becomes a DevOpException built from the library's error
 * fields; zero leads to the done callback.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.lib.bl.Bootloader;
import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.devex.DeviceConnection;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;
import com.bravetra.lib.interfaces.IDialogController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class OpBootloader extends IDeviceOperation implements ActionListener
{
	private IDeviceOperationHandler devOpHandler;
	private String fileName;
	private IDialogController dialogController;
	private Timer timer;
	private boolean isDone;
	private boolean setTotalOpValue;


	public OpBootloader(IDeviceOperationHandler devHandler, IDialogController dialogController)
	{
		devOpHandler = devHandler;
		this.dialogController = dialogController;
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		// The shared connection is destroyed before flashing, and nothing in processOperation
		// reopens it.
		DeviceConnection.destroySharedInstance();
		
		// The first tick comes after 300; actionPerformed then shortens the delay between later
		// ticks to 100.
		timer = new Timer(300, this);
		isDone = false;
		setTotalOpValue = true;
		try
		{
			Thread.sleep(250);
		} 
		catch (Exception e)
		{
		}
		timer.start();
		int result = Bootloader.updateDragonSoftware(fileName.toCharArray(), fileName.length());
		isDone = true;
		try
		{
			Thread.sleep(250);
		} 
		catch (Exception e)
		{
		}
		if(result != 0)
		{
			// Result and the four error getters are joined with dots, so result -2 with fields 1,
			// 3, 0, 5 gives the message -2.1.3.0.5.
			DevOpException doe = new DevOpException(result + "." + Bootloader.getErrGlobal() + "." + Bootloader.getErrLocal() + "." + Bootloader.getErrDataCount() + "." + Bootloader.getErrData0());
			doe.setForceShowException(true);
			devOpHandler.handleDeviceOperationError(this, doe);
		}
		else
			devOpHandler.deviceOperationDone(this, true);
	}

	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		if(isDone)
		{
			timer.stop();
			return;
		}
		// The bar's maximum is set once, at the first tick where the library reports a positive
		// total, so early ticks before the total is known leave it unchanged.
		if(setTotalOpValue && Bootloader.getTotalOpCount() > 0)
		{
			setTotalOpValue = false;
			dialogController.setProcessBarMaxValue(Bootloader.getTotalOpCount());
		}
		dialogController.setProcessBarAktValue(Bootloader.getAktOpCount());
		timer.setDelay(100);
	}
	
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}


	public String getFileName()
	{
		return fileName;
	}


	@Override
	public boolean isSingleDeviceOperation()
	{
		return true;
	}
}
