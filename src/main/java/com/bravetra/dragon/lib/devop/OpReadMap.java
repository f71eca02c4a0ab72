/*
 * Reads one map from device flash page by page into a paged buffer, then copies its first MAP_SIZE
 * bytes into data for getData. processOperation turns the map index from setMap into a start page,
 * readMap walks the page slots and drives the progress bar, and readPage transfers one 256-byte
 * page. A failure on any page aborts the read and reaches the error callback.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.dragon.lib.constants.DragonConstants.Flash;
import com.bravetra.dragon.lib.constants.DragonConstants.MapSize_V1;
import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;
import com.bravetra.lib.interfaces.IDialogController;

public class OpReadMap extends IDeviceOperation
{
	private IDeviceOperationHandler devOpHandler;
	private int map;
	private byte[] data;
	private IDialogController dialogController;


	public OpReadMap(IDeviceOperationHandler devHandler, IDialogController dialogController)
	{
		super();
		devOpHandler = devHandler;
		this.dialogController = dialogController;
		map = 0;
	}


	@Override
	public void processOperation(ICommunicator com1)
	{
		try
		{
			// Byte offset of the map divided by 256 bytes per page; were the sector size 4096, map
			// 2 would start at page 8192 >> 8 = 32.
			int pageNrForMap = (Flash.FLASH_SECTOR_SIZE * map) >> 8;
			
			readMap(com1, pageNrForMap);
			devOpHandler.deviceOperationDone(this, true);
		}
		catch (DevOpException io)
		{
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}
	

	private void readMap(ICommunicator com1, int startPage) throws DevOpException
	{
		dialogController.setProcessBarMaxValue(MapSize_V1.PAGE_COUNT_TO_SENT_FOR_FIRST_GEAR);
		dialogController.showProcessBar(true);
		
		byte[] buffer = new byte[MapSize_V1.MAP_SIZE_PAGED]; /* 14 = 0x0e = 3584 Bytes, 81 = 0x51 = 20736 Bytes */
		int i;
		
		/* only pages 0..13 and 81..83 are read */
		for (i = 0; i < MapSize_V1.PAGE_COUNT_OCCUPIED; i++)
		{
			try 
			{
				// Slots that fail this test are not read and stay zero, as a new Java array starts
				// zeroed; the progress bar advances only for pages actually read.
				if (i < MapSize_V1.PAGE_COUNT_FOR_FIRST_GEAR || i >= 81)
				{
					readPage(com1, i + startPage, buffer, i * 256);
					dialogController.incrementProcessBarValue();
				}
			}
			catch (DevOpException ex)
			{
				// The rethrow keeps the cause and code but names the slot index i, not the
				// absolute page number.
				throw new DevOpException(ex, "Error read data at page: " + i,
						ex.getCode());
			}
		}
		
		data = new byte[MapSize_V1.MAP_SIZE];
		System.arraycopy(buffer, 0, data, 0, MapSize_V1.MAP_SIZE);
	}
	

	private void readPage(ICommunicator com1, int page, byte[] data, int offset) throws DevOpException
	{
		// Ensures the 256-byte window at offset fits, so the read cannot run past the buffer.
		if (data.length < offset + 256)
			throw new DevOpException("Buffer too small!");
		
		byte[] b = new byte[3];
		int gelesen;
		
		b[0] = (byte) 0xa7;
		// The page number goes out low byte first: page 300 (0x012c) is sent as 0x2c, 0x01.
		b[1] = (byte) page;
		b[2] = (byte) (page >> 8);
		com1.write(1, b, 0, 3);
		gelesen = com1.read(1, data, offset, 256);
		
		if (gelesen != 256)
		{
			System.out.println(data[3] + "." + data[2] + "." + data[1] + "." + data[0]);
			// The exception carries the number of bytes actually received.
			throw new DevOpException(gelesen);
		}
	}


	public byte[] getData()
	{
		return data;
	}
	
	
	public void setMap(int map)
	{
		this.map = map;
	}
}
