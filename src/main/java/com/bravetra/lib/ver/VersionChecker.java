package com.bravetra.lib.ver;

import com.bravetra.lib.ver.dragon.DragonSoftwareVersion;
import com.bravetra.lib.ver.qs.QsDragonSoftwareVersion;
import com.bravetra.lib.ver.qs.QsSoftwareVersion;

/**
 * Provides methods for checking the DeviceInfo and Firmware between App and Quickshifter.
 */
public class VersionChecker {
	
	// -> products compatibilities results
	/** The result value if the the checked product and the product from device are compatible.*/
	public static final int PRODUCT_COMPATIBLE = 0;
	/** The result value if the the checked product and the product from device are not compatible.*/
	public static final int PRODUCT_INEQUAL_ERROR = 1;
	
	
	// -> compatibility between firmware (installed on the quickshifter) and software version (usually current build version)
	/** The result value if the the firmware is compatible to the software version.*/
	public static final int FIRMWARE_COMPATIBLE = 0;
	/** The result value if the the firmware major version is higher than the software major version.*/
	public static final int VERSION_INEQUAL_HIGHER_ERROR = 2;
	/** The result value if the the firmware major version is lower than the software major version.*/
	public static final int VERSION_INEQUAL_LOWER_ERROR = 3;

	// -------------------------------------------------------------------------------------------		
	
	/**
	 * Checks whether the DeviceInfo belongs to a Dragon product (product bytes 0 and 4).
	 * 
	 * @param deviceInfo
	 * 			The 4 byte (32 bit) DeviceInfo from device.
	 * 
	 * @return	{@link VersionChecker#PRODUCT_INEQUAL_ERROR} (= 1), if the check failed. 
	 * 			 Otherwise 0.
	 */
	public static int compareDragonSoftwareVersionWithDeviceInfo(long deviceInfo) {
		// The result codes here are not the same set as in DeviceInfoAndFirmwareChecker. There, 3
		// means a lower hardware version; here it means a lower firmware major. Callers must know
		// which class produced a value.
		int retVal = PRODUCT_COMPATIBLE;
		
		byte[] deviceInfoBuffer = DeviceInfoAndFirmware.getDeviceInfoAsBufferFromLong(deviceInfo);
		
		// Only byte 0 == 0 and byte 1 == 4 count as a Dragon product. Bytes 2 and 3 are never
		// read, so any hardware version is accepted.
		if(!((deviceInfoBuffer[0]&0xFF) == 0 
				&& (deviceInfoBuffer[1]&0xFF) == DeviceInfoAndFirmware.PRODUCT_DRAGON)) {
			retVal = PRODUCT_INEQUAL_ERROR;
		}
		return retVal;
	}	
	
	/**
	 * Compares the Dragon software version between App and Quickshifter. Compatibility between
	 * the Dragon software version and the Firmware are checked.
	 * 
	 * @param firmware
	 * 			The 4 byte (32 bit) Firmware from device.
	 * 
	 * @return	{@link VersionChecker#FIRMWARE_COMPATIBLE} (= 0), if both are compatible. 
	 * 			{@link VersionChecker#VERSION_INEQUAL_HIGHER_ERROR} (= 2), If the firmware version is higher than the software.
	 * 			{@link VersionChecker#VERSION_INEQUAL_LOWER_ERROR} (= 3), If the firmware version is lower than the software.
	 */
	public static int compareDragonSoftwareVersionWithFirmware(long firmware) {
		int retVal = FIRMWARE_COMPATIBLE;
		byte[] firmwareBuffer = DeviceInfoAndFirmware.getFirmwareAsBufferFromLong(firmware);
		
		// Only the major byte (byte 1) is compared with DRAGON_VERSION_MAJOR. The firmware type,
		// minor and byte 3 never affect the result. With the major at 2, firmware major 3 gives 2,
		// major 1 gives 3, and major 2 with any minor gives 0.
		if ((firmwareBuffer[1]&0xFF) > DragonSoftwareVersion.DRAGON_VERSION_MAJOR) {
			retVal = VERSION_INEQUAL_HIGHER_ERROR;
		} else if((firmwareBuffer[1]&0xFF) < DragonSoftwareVersion.DRAGON_VERSION_MAJOR) {
			retVal = VERSION_INEQUAL_LOWER_ERROR;
		}

		return retVal;
	}	

	/**
	 * Checks whether the DeviceInfo belongs to a Qs product (product bytes 0 and 1).
	 * 
	 * @param deviceInfo
	 * 			The 4 byte (32 bit) DeviceInfo from device.
	 * 
	 * @return	{@link VersionChecker#PRODUCT_INEQUAL_ERROR} (= 1), if the check failed. 
	 * 			 Otherwise 0.
	 */
	public static int compareQsSoftwareVersionWithDeviceInfo(long deviceInfo) {
		int retVal = PRODUCT_COMPATIBLE;
		
		byte[] deviceInfoBuffer = DeviceInfoAndFirmware.getDeviceInfoAsBufferFromLong(deviceInfo);
		
		// Qs products need byte 0 == 0 and byte 1 == 1. The hardware byte and byte 3 are not
		// checked.
		if(!((deviceInfoBuffer[0]&0xFF) == 0 
				&& (deviceInfoBuffer[1]&0xFF) == DeviceInfoAndFirmware.PRODUCT_QUICKSHIFTER_LIGHT)) {
			retVal = PRODUCT_INEQUAL_ERROR;
		}
		return retVal;
	}	
	
	/**
	 * Compares the Qs software version between App and Quickshifter. Compatibility between
	 * the Qs software version and the Firmware are checked.
	 * 
	 * @param firmware
	 * 			The 4 byte (32 bit) Firmware from device.
	 * 
	 * @return	{@link VersionChecker#FIRMWARE_COMPATIBLE} (= 0), if both are compatible. 
	 * 			{@link VersionChecker#VERSION_INEQUAL_HIGHER_ERROR} (= 2), If the firmware version is higher than the software.
	 * 			{@link VersionChecker#VERSION_INEQUAL_LOWER_ERROR} (= 3), If the firmware version is lower than the software.
	 */
	public static int compareQsSoftwareVersionWithFirmware(long firmware) {
		int retVal = FIRMWARE_COMPATIBLE;
		byte[] firmwareBuffer = DeviceInfoAndFirmware.getFirmwareAsBufferFromLong(firmware);
		
		// Same rule as for Dragon, but against QS_VERSION_MAJOR (1). Firmware major 0 gives 3, and
		// a major of 2 or more gives 2.
		if ((firmwareBuffer[1]&0xFF) > QsSoftwareVersion.QS_VERSION_MAJOR) {
			retVal = VERSION_INEQUAL_HIGHER_ERROR;
		} else if((firmwareBuffer[1]&0xFF) < QsSoftwareVersion.QS_VERSION_MAJOR) {
			retVal = VERSION_INEQUAL_LOWER_ERROR;
		}

		return retVal;
	}	
	
	/**
	 * Checks whether the DeviceInfo belongs to a QsDragon product (product bytes 0 and 5).
	 * 
	 * @param deviceInfo
	 * 			The 4 byte (32 bit) DeviceInfo from device.
	 * 
	 * @return	{@link VersionChecker#PRODUCT_INEQUAL_ERROR} (= 1), if the check failed. 
	 * 			 Otherwise 0.
	 */
	public static int compareQsDragonSoftwareVersionWithDeviceInfo(long deviceInfo) {
		int retVal = PRODUCT_COMPATIBLE;
		
		byte[] deviceInfoBuffer = DeviceInfoAndFirmware.getDeviceInfoAsBufferFromLong(deviceInfo);
		
		// QsDragon products need byte 0 == 0 and byte 1 == 5. Other bytes are not checked.
		if(!((deviceInfoBuffer[0]&0xFF) == 0 
				&& (deviceInfoBuffer[1]&0xFF) == DeviceInfoAndFirmware.PRODUCT_QUICKSHIFTER_LIGHT_DRAGON)) {
			retVal = PRODUCT_INEQUAL_ERROR;
		}
		return retVal;
	}	
	
	/**
	 * Compares the QsDragon software version between App and Quickshifter. Compatibility between
	 * the QsDragon software version and the Firmware are checked.
	 * 
	 * @param firmware
	 * 			The 4 byte (32 bit) Firmware from device.
	 * 
	 * @return	{@link VersionChecker#FIRMWARE_COMPATIBLE} (= 0), if both are compatible. 
	 * 			{@link VersionChecker#VERSION_INEQUAL_HIGHER_ERROR} (= 2), If the firmware version is higher than the software.
	 * 			{@link VersionChecker#VERSION_INEQUAL_LOWER_ERROR} (= 3), If the firmware version is lower than the software.
	 */
	public static int compareQsDragonSoftwareVersionWithFirmware(long firmware) {
		int retVal = FIRMWARE_COMPATIBLE;
		byte[] firmwareBuffer = DeviceInfoAndFirmware.getFirmwareAsBufferFromLong(firmware);
		
		// Compared against QS_DRAGON_VERSION_MAJOR (1). The minor is ignored, so firmware with
		// major 1 always returns 0.
		if ((firmwareBuffer[1]&0xFF) > QsDragonSoftwareVersion.QS_DRAGON_VERSION_MAJOR) {
			retVal = VERSION_INEQUAL_HIGHER_ERROR;
		} else if((firmwareBuffer[1]&0xFF) < QsDragonSoftwareVersion.QS_DRAGON_VERSION_MAJOR) {
			retVal = VERSION_INEQUAL_LOWER_ERROR;
		}

		return retVal;
	}	
}
