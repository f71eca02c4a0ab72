/*
 * Writes a map image into device flash. processOperation first erases the flash sector chosen by
 * setMap, then writeMap sends selected 256-byte pages of the data given to setData, advancing a
 * progress bar after the erase and after each written page. Each page transfer in writePage is a
 * handshake: a command with the page number, an echo of its high byte, the 256 data bytes, then a
 * fixed acknowledgement. Any failed step throws a DevOpException, which processOperation passes to
 * the handler instead of reporting success.
 */
package com.bravetra.dragon.lib.devop;

import com.bravetra.dragon.lib.constants.DragonConstants.Flash;
import com.bravetra.dragon.lib.constants.DragonConstants.MapSize_V1;
import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;
import com.bravetra.lib.interfaces.IDialogController;

public class OpWriteMap extends IDeviceOperation {
	private IDeviceOperationHandler devOpHandler;
	private byte[] data; 
	private int map;
	private IDialogController dialogController;
	
	public OpWriteMap(IDeviceOperationHandler devHandler, IDialogController dialogController) {
		devOpHandler = devHandler;
		this.dialogController=dialogController;
		map=0;
	}

	@Override
	public void processOperation(ICommunicator com1) {
		try{
			// one step for the erase plus one per written page
			int max = 18;
			dialogController.setProcessBarMaxValue(max);
			dialogController.showProcessBar(true);
			
			// The byte offset of the chosen map, map * FLASH_SECTOR_SIZE, is shifted right by 8 to
			// count 256-byte pages, so map 0 starts at page 0.
			eraseSector(com1, (map*Flash.FLASH_SECTOR_SIZE)>>8);//Map
			dialogController.incrementProcessBarValue();
			writeMap(com1, (map*Flash.FLASH_SECTOR_SIZE)>>8, data);
			// Success is reported only after the erase and every page write have returned without
			// throwing.
			devOpHandler.deviceOperationDone(this,true);
			
		}catch(DevOpException io){
			devOpHandler.handleDeviceOperationError(this, io);
		}
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
	public void writeMap( ICommunicator com1, int startPage, byte[] data)throws DevOpException{

		// data must be exactly MAP_SIZE_PAGED bytes long; page i reads data[i*256] through
		// data[i*256+255].
		if (data.length != MapSize_V1.MAP_SIZE_PAGED) throw new DevOpException("Buffer too small!");
		  for (int i = 0; i < MapSize_V1.PAGE_COUNT_OCCUPIED; i++ ){
			  try{
				  // only the pages below 14 and from 0x51 on are written
				  if ((i < MapSize_V1.PAGE_COUNT_FOR_FIRST_GEAR)||(i >= 0x51))
				  {
					  // Page i of the buffer goes to flash page startPage+i, so the layout of data
					  // mirrors the flash layout.
					  writePage(com1, startPage+ i, data, i*256); 
					  dialogController.incrementProcessBarValue();
					  try {           
						  Thread.sleep(26);                 
					  } catch(Exception e) { 
						  e.printStackTrace();
					  } 
				  }
			  }catch(DevOpException doe){
				  // Rethrowing adds the failing page index to the message from writePage.
				  throw new DevOpException("Error write data at page: " + i + "\r\n" + doe.getMessage());
			  }
		  }
	}
	
	public void writePage( ICommunicator com1, int page, byte[] data, int offset)throws DevOpException{
		  byte[] buf = new byte[3];
		  buf[0] = (byte)0x7a;
		  // The page number goes out as low byte then high byte, so page 0x0152 becomes 0x52,
		  // 0x01.
		  buf[1] = (byte)page;
		  buf[2] = (byte)(page>>8);
		  com1.write(1, buf, 0, 3);
		  {
			  // buf[0] is cleared before each read so that the check and the error message see
			  // only the device's reply.
			  buf[0] = 0;
			  int read = com1.read(1, buf, 0, 1);
			  // The device must echo the high byte of the page number before the data is sent.
			  if ((read != 1)||(buf[0] != (byte)(page>>8)))
				  throw new DevOpException("Error write data 1: " + buf[0]);
		}
		  // Exactly 256 bytes are sent starting at offset, so offset + 256 must not exceed
		  // data.length.
		  com1.write(1, data, offset, 256);
		  buf[0] = 0;
		  int cnt = com1.read(1, buf, 0, 1);
		  // 0x44 is the acknowledgement expected after the page data; eraseSector checks for the
		  // same byte.
		  if ((cnt != 1) || (buf[0] != 0x44))
		  {
			  throw new DevOpException("Error write data 2: " + buf[0]); 
		  }
      } 
    
	
	/**
	 * Erases a flash sector.
	 * @param com1
	 * @param sector
	 * @throws DevOpException
	 */
	public void eraseSector(ICommunicator com1, int sector)throws DevOpException{
		final byte INST_SPI_ERASE_PAGE     = (byte) 0x91;
		byte[] buf = new byte[2];
	    buf[0] = INST_SPI_ERASE_PAGE;
	    // Only the low byte of sector is sent.
	    buf[1] = (byte)sector;
	    com1.write(1, buf, 0, 2);
	    buf[0] = 0;
	    int cnt = com1.read(1, buf, 0, 1);
	    if ((cnt != 1) || (buf[0] != 0x44))
	    {
	    	throw new DevOpException("Error erase sector: " + buf[0]);
	    }
	}

	/**
	 * Selects which flash sector processOperation erases and writes; it is 0 from the constructor
	 * until set.
	 */
	public void setMap(int map) {
		this.map = map;
	}
	
	
	

}
