/*
 * Byte constants: the ANS_ group plus BOOTLOADER_DONE and FREE, with no two holding the same
 * value. Values above 0x7F need the cast because they exceed Java's signed byte range, so
 * ANS_BULK_ERASE is -57 as a byte; an int from InputStream.read() must be masked with 0xFF before
 * comparing.
 */
package com.bravetra.lib.inst;

public class Answers {
	/**
	 * Some ANS_ constants equal the INST_ constant with the same suffix in Instructions
	 * (BULK_ERASE, SECTOR_ERASE, PAGE_PROGRAM) and others do not, for example SECTOR_PROGRAM is
	 * 0x96 here and 0x16 there, so one cannot be derived from the other.
	 */
	public static final byte ANS_BULK_ERASE							= (byte)0xC7;
	public static final byte ANS_SECTOR_ERASE						= (byte)0xD8;
	public static final byte ANS_PAGE_PROGRAM						= (byte)0x02;
	public static final byte ANS_SECTOR_PROGRAM						= (byte)0x96;
	public static final byte ANS_REQUEST_M25P16						= (byte)0x27;
	public static final byte ANS_RELEASE_M25P16						= (byte)0x76;
	public static final byte ANS_START_READ_FPGA_CTRL_DATA			= (byte)0x40;
	public static final byte ANS_STOP_READ_FPGA_CTRL_DATA			= (byte)0x3F;
	public static final byte ANS_START_CONFIG_FPGA                  = (byte)0x71;
	public static final byte ANS_SPI_BOOT_PROGRAM_PAGE		        = (byte)0xAA;
	public static final byte ANS_RESET_FLASH_ADDRESS				= (byte)0x21;
	public static final byte ANS_WRITE_QS_SETTINGS					= (byte)0xA9;
	public static final byte ANS_SET_TP_VALUES						= (byte)0x37;
	public static final byte ANS_SEND_DUMMY_GEAR                    = (byte)0x1E;
	public static final byte ANS_SET_CORRECTION_FOR_VALVES			= (byte)0xFA;
	public static final byte ANS_START_TRACING						= (byte)0x70;
	public static final byte ANS_ENABLE_MAP_NR						= (byte)0x39;
	public static final byte ANS_STORE_QS_DATA						= (byte)0x61;
	public static final byte ANS_STORE_SHIFT_LIGHT_DATA				= (byte)0x78;
	public static final byte ANS_STOP_TRACING						= (byte)0x81;
	                                                                              
	public static final byte BOOTLOADER_DONE						= (byte)0x44;
	                                                                              
	/**
	 * 0x25 is also Instructions.INST_START_CONFIG_FPGA, so a byte alone does not show which table
	 * it belongs to.
	 */
	public static final byte ANS_STORE_TP_FILTER					= (byte)0x25;
	                                                                              
	public static final byte FREE									= (byte)0x5E;
	
	public static final byte ANS_FORCE_TP_POSITION                  = (byte)0xBA;
}
