package com.bravetra.lib.ver;

/**
 * Provides methods for checking the DeviceInfo and Firmware between App and Quickshifter.
 *
 */
public class DeviceInfoAndFirmwareChecker {
	/** The error value if the the checked DeviceInfo and the DeviceInfo from device does not match.*/
	public static final int PRODUCT_INEQUAL_ERROR = 1;
	/** The error value if checked hardware version is lower than the hardware version from device.*/
	public static final int HARDWARE_INEQUAL_ERROR = 3;
	/** The error value if the the firmware version is lower than the firmware version from device.*/
	public static final int VERSION_TO_LOW_ERROR = 4;
	/** The error value if the the firmware version is equals to the firmware version from device.*/
	public static final int VERSION_EQUAL_ERROR = 5;
	/** The error value if the firmware type is not equal to the firmware type from device.*/
	public static final int FIRMWARE_TYPE_INEQUAL_ERROR = 6;	
	
	/**
	 * Checks the DeviceInfo. Compares the checked DeviceInfo with the DeviceInfo from device. If the product
	 * bytes (0 and 1) are not equal, the check fails with error {@link DeviceInfoAndFirmwareChecker#PRODUCT_INEQUAL_ERROR}.
	 * If the hardware version (byte 2) of the checked DeviceInfo is lower, the check fails with error
	 * {@link DeviceInfoAndFirmwareChecker#HARDWARE_INEQUAL_ERROR}.
	 * 
	 * @param checkedDeviceInfo
	 * 			The 4 byte (32 bit) DeviceInfo to check.
	 * 			 
	 * @param deviceDeviceInfo
	 * 			The 4 byte (32 bit) DeviceInfo from device.
	 * 
	 * @return	{@link DeviceInfoAndFirmwareChecker#PRODUCT_INEQUAL_ERROR} (= 1) or
	 * 			{@link DeviceInfoAndFirmwareChecker#HARDWARE_INEQUAL_ERROR} (= 3), if the check failed, otherwise 0.
	 */
	public static int checkDeviceInfoWithDeviceInfoFromDevice(long checkedDeviceInfo, long deviceDeviceInfo) {
		int retVal = 0;
		
		// Bytes 0 and 1 identify the product and byte 2 the hardware version. Byte 3 is never
		// compared.
		byte[] checkedDeviceInfoBuffer = DeviceInfoAndFirmware.getDeviceInfoAsBufferFromLong(checkedDeviceInfo);
		byte[] deviceDeviceInfoBuffer = DeviceInfoAndFirmware.getDeviceInfoAsBufferFromLong(deviceDeviceInfo);
		
		// Product bytes are only tested for equality, so their sign does not matter. A product
		// mismatch takes precedence, because byte 2 is only looked at when both product bytes
		// match.
		if(!((checkedDeviceInfoBuffer[0] == deviceDeviceInfoBuffer[0]) 
				&& (checkedDeviceInfoBuffer[1] == deviceDeviceInfoBuffer[1]))) {
			retVal = PRODUCT_INEQUAL_ERROR;
		} else {
			// Only a lower checked hardware byte fails. An equal or higher one leaves the result
			// at 0.
			if((checkedDeviceInfoBuffer[2]&0xFF) < (deviceDeviceInfoBuffer[2]&0xFF)) {
				retVal = HARDWARE_INEQUAL_ERROR;
			}
		}

		return retVal;
	}
	
	/**
	 * Compares two firmware versions by major (byte 1) and minor (byte 2) version.
	 * The firmware type is not compared.
	 * 
	 * @param firmwareVersion1
	 * 			First firmware version.
	 * @param firmwareVersion2
	 * 			Second firmware version.
	 * @return	-1 if the major version of the first is lower, 1 if it is higher.<p>
	 * 			-2 if the major versions are equal and the minor version of the first is lower,
	 * 			2 if it is higher.<p>
	 * 			0 if major and minor versions are equal.
	 */
	public static int compareFirmwareVersions(long firmwareVersion1, long firmwareVersion2) {
		int retval = 0;
		
		byte[] firmwareVersion1Buffer = DeviceInfoAndFirmware.getFirmwareAsBufferFromLong(firmwareVersion1);
		byte[] firmwareVersion2Buffer = DeviceInfoAndFirmware.getFirmwareAsBufferFromLong(firmwareVersion2);
		
		// Masking with 0xFF compares the bytes as 0 to 255, so 0x80 counts as 128, not -128. Major
		// decides before minor, and bytes 0 and 3 are ignored. For example, major 2 against 1
		// gives 1, and 1.5 against 1.7 gives -2.
		if((firmwareVersion1Buffer[1]&0xFF) < (firmwareVersion2Buffer[1]&0xFF)) {
			retval = -1;
		} else  if((firmwareVersion1Buffer[1]&0xFF) > (firmwareVersion2Buffer[1]&0xFF)){
			retval = 1;
		} else {
			if((firmwareVersion1Buffer[2]&0xFF) < (firmwareVersion2Buffer[2]&0xFF)) {
				retval = -2;
			} else if((firmwareVersion1Buffer[2]&0xFF) > (firmwareVersion2Buffer[2]&0xFF)) {
				retval = 2;
			} else {
				retval = 0;
			}
		}
		
		return retval;
	}
	
	/**
	 * Checks the Firmware-Version. Compares the checked Firmware-Version with the Firmware-Version from device. If the
	 * firmware type (byte 0) differs, the check fails with error {@link DeviceInfoAndFirmwareChecker#FIRMWARE_TYPE_INEQUAL_ERROR}.
	 * If the checked Firmware-Version is lower, the check fails with error {@link DeviceInfoAndFirmwareChecker#VERSION_TO_LOW_ERROR}.
	 * If the Firmware-Version from both is equal, the return value is {@link DeviceInfoAndFirmwareChecker#VERSION_EQUAL_ERROR}.
	 * 
	 * @param checkedFirmware
	 * 			The 4 byte (32 bit) Firmware to check.
	 * 			 
	 * @param deviceFirmware
	 * 			The 4 byte (32 bit) Firmware from device.
	 * 
	 * @return	{@link DeviceInfoAndFirmwareChecker#FIRMWARE_TYPE_INEQUAL_ERROR} (= 6), if the firmware types differ.
	 * 			{@link DeviceInfoAndFirmwareChecker#VERSION_TO_LOW_ERROR} (= 4), if the check failed. 
	 * 			{@link DeviceInfoAndFirmwareChecker#VERSION_EQUAL_ERROR} (= 5), if the versions are equal.
	 * 			 Otherwise 0.
	 */
	public static int checkFirmwareWithFirmwareFromDevice(long checkedFirmware, long deviceFirmware) {
		int retVal = 0;
		
		byte[] checkedFirmwareBuffer = DeviceInfoAndFirmware.getFirmwareAsBufferFromLong(checkedFirmware);
		byte[] deviceFirmwareBuffer = DeviceInfoAndFirmware.getFirmwareAsBufferFromLong(deviceFirmware);
		
		// The type is checked first. When it differs, no version bytes are compared, so even a
		// lower version reports 6.
		if ((checkedFirmwareBuffer[0]&0xFF) != (deviceFirmwareBuffer[0]&0xFF)) {
			retVal = FIRMWARE_TYPE_INEQUAL_ERROR;
		} else {
			if((checkedFirmwareBuffer[1]&0xFF) < (deviceFirmwareBuffer[1]&0xFF)) {
				retVal = VERSION_TO_LOW_ERROR;
			} else {
				// A higher checked major passes with 0 whatever the minor, e.g. checked 2.0
				// against device 1.9.
				if((checkedFirmwareBuffer[1]&0xFF) == (deviceFirmwareBuffer[1]&0xFF)) {
					if((checkedFirmwareBuffer[2]&0xFF) < (deviceFirmwareBuffer[2]&0xFF)) {
						retVal = VERSION_TO_LOW_ERROR;
					} else if ((checkedFirmwareBuffer[2]&0xFF) == (deviceFirmwareBuffer[2]&0xFF)) {
						// Equal major and minor give 5 even if byte 3 differs, since byte 3 is
						// never read.
						retVal = VERSION_EQUAL_ERROR;
					}
				}
			}
		}

		return retVal;
	}
	
}
