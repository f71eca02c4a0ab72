/*
 * Byte constants: the INST_ group plus COMMAND_BOOTLOADER_VERSION, with no two holding the same
 * value, so a lookup by byte within this class finds at most one name. As static final primitives
 * they are compile-time constants that the compiler copies into every class that uses them, so
 * after changing a value every user must be recompiled.
 */
package com.bravetra.lib.inst;

public class Instructions {

	/**
	 * Values above 0x7F need the cast: (byte)0xC7 is -57, and a byte variable compared with the
	 * int literal 0xC7 is never equal, so compare against these constants or mask reads with 0xFF.
	 */
	public static final byte INST_BULK_ERASE					 	= (byte)0xC7;
	public static final byte INST_SECTOR_ERASE 					 	= (byte)0xD8;
	public static final byte INST_PAGE_PROGRAM 					 	= (byte)0x02;
	public static final byte INST_SECTOR_PROGRAM 				 	= (byte)0x16;
	public static final byte INST_FAST_READ 					 	= (byte)0x0B;
	/**
	 * Three page-read codes differ only by prefix: INST_READ_PAGE 0xCF, INST_SPI_BOOT_READ_PAGE
	 * 0x31 and INST_SPI_READ_PAGE 0xA7, so pick by exact name.
	 */
	public static final byte INST_READ_PAGE                         = (byte)0xCF;
	public static final byte INST_START_READ_FPGA_CTRL_DATA		 	= (byte)0xD4;
	public static final byte INST_STOP_READ_FPGA_CTRL_DATA 		 	= (byte)0xB7;
	/**
	 * 0x25 is also Answers.ANS_STORE_TP_FILTER; the two tables overlap.
	 */
	public static final byte INST_START_CONFIG_FPGA                 = (byte)0x25;
	public static final byte INST_SEND_TP_TO_FPGA                   = (byte)0x62;
	/**
	 * The plain and SPI bootloader jumps use different bytes, 0xD3 here and 0xB3 below.
	 */
	public static final byte INST_JMP_TO_BOOTLOADER                 = (byte)0xD3;
	public static final byte INST_SPI_BOOT_PROGRAM_PAGE	            = (byte)0x11;
	public static final byte INST_SPI_BOOT_READ_PAGE                = (byte)0x31;
	public static final byte INST_SPI_JMP_TO_BOOTLOADER 		 	= (byte)0xB3;
	public static final byte INST_SPI_EXIT_BOOTLOADER               = (byte)0x9B;
	/**
	 * This version code and COMMAND_BOOTLOADER_VERSION are different bytes, 0x59 and 0x56.
	 */
	public static final byte INST_GET_SPI_BOOTLOADER_VERSION        = (byte)0x59;
	
	/**
	 * The GET_LAST constants share a prefix only and their values follow no order, so no code can
	 * be computed from another.
	 */
	public static final byte INST_GET_LAST_ADDR 				 	= (byte)0xA1;
	public static final byte INST_GET_LAST_VALUE 				 	= (byte)0xBC;
	public static final byte INST_GET_LAST_TIMER_VALUE			 	= (byte)0x1A;
	public static final byte INST_GET_LAST_CHANGE_VALUE			 	= (byte)0xCB;
	public static final byte INST_GET_AD_VALUES					 	= (byte)0x80;
	public static final byte INST_RESET_FLASH_ADDRESS			 	= (byte)0x8C;
	/**
	 * Write and read of the QS settings use unrelated codes, 0x87 and 0xF1, and
	 * Answers.ANS_WRITE_QS_SETTINGS is 0xA9.
	 */
	public static final byte INST_WRITE_QS_SETTINGS 			 	= (byte)0x87;
	public static final byte INST_READ_QS_SETTINGS 				 	= (byte)0xF1;
	public static final byte INST_READ_DEVICE_INFO_AND_FIRMWARE 	= (byte)0x01;
	public static final byte INST_READ_SERIAL_NUMBER 			 	= (byte)0x03;
	public static final byte INST_READ_IS_MOTOR_ON				 	= (byte)0x0A;
	
	public static final byte INST_READ_DAC_VALUE				 	= (byte)0x55;
	public static final byte INST_READ_TEMPERATURE_ADC			 	= (byte)0x64;
	public static final byte INST_READ_TEMPERATURE				 	= (byte)0x47;
	public static final byte INST_READ_QS_ADC_VALUE				 	= (byte)0x72;
	
	public static final byte INST_SPI_ERASE_PAGE                    = (byte)0x91;
	public static final byte INST_SPI_READ_PAGE                     = (byte)0xA7;
	public static final byte INST_SPI_WRITE_PAGE                    = (byte)0x7A;
	
	public static final byte INST_GET_LAST_INJECTION_CHANGES		= (byte)0x94;
	
	public static final byte INST_GET_TP							= (byte)0x13;
	
	/**
	 * Answers.ANS_SET_TP_VALUES holds 0x37, not this value.
	 */
	public static final byte INST_SET_TP_VALUES						= (byte)0x22;
	
	public static final byte INST_GET_RUNNING_DATA					= (byte)0x97;

	/**
	 * This name lacks the INST_ prefix, so a search by prefix misses it.
	 */
	public static final byte COMMAND_BOOTLOADER_VERSION				= (byte)0x56;

	public static final byte INST_SEND_DUMMY_GEAR                   = (byte)0xE1;
	
	public static final byte INST_SET_CORRECTION_FOR_VALVES		= (byte)0xAF;

	public static final byte INST_READ_TP_FILTER					= (byte)0xCA;

	public static final byte INST_START_TRACING						= (byte)0x30;

	public static final byte INST_ENABLE_MAP_NR						= (byte)0x93;

	/**
	 * Store and read pairs here use unrelated bytes: QS data 0x4F and 0x9C, shift-light data 0x49
	 * and 0x95.
	 */
	public static final byte INST_STORE_QS_DATA						= (byte)0x4F;

	public static final byte INST_READ_QS_DATA						= (byte)0x9C;

	public static final byte INST_STORE_SHIFT_LIGHT_DATA			= (byte)0x49;

	public static final byte INST_READ_SHIFT_LIGHT_DATA				= (byte)0x95;

	/**
	 * Answers.ANS_STOP_TRACING is 0x81 and Answers.ANS_START_TRACING is 0x70, both different from
	 * their INST_ values.
	 */
	public static final byte INST_STOP_TRACING						= (byte)0x17;

	public static final byte INST_STORE_TP_FILTER					= (byte)0x52;

	public static final byte INST_READ_DEVICE_SETTINGS				= (byte)0xD1;
	
	public static final byte INST_FORCE_TP_POSITION					= (byte)0xAB;
	
	/**
	 * Answers.ANS_REQUEST_M25P16 and Answers.ANS_RELEASE_M25P16 hold 0x27 and 0x76, not these
	 * values.
	 */
	public static final byte INST_REQUEST_M25P16					= (byte)0xA4;
	public static final byte INST_RELEASE_M25P16					= (byte)0x45;

}
