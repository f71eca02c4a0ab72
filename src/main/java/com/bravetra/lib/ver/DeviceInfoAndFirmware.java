/*
 * Converts device identity, firmware and serial-number data between byte buffers, packed long
 * values, file names and dotted hex strings. Device info packs six bytes into a 48-bit long,
 * firmware three bytes into 24 bits, and a serial number four bytes into 32 bits; each FromLong
 * method reverses its packing, and the string methods unpack first and then print two hex digits
 * per byte. Metadata arrays supply only product, hardware type and firmware bytes, so their
 * device-info long has zeroed version and add-info bytes. Bootloader file names carry a decimal
 * number that is decoded and compared field by field against a device's values.
 */
package com.bravetra.lib.ver;

import com.bravetra.lib.constants.Constants;

/**
 * This class handles the static device information and the firmware information of the connected device.
 * The device information describes what kind of device is connected and its hardware.
 * That class is for all products.
 */
public class DeviceInfoAndFirmware {
    /**
     * Product codes; the compare methods split them into a high and a low byte, so 0x04 matches
     * product high 0x00 and product low 0x04.
     */
    public static final int PRODUCT_QUICKSHIFTER_LIGHT = 0x01;
    public static final int PRODUCT_QUICKSHIFTER_R = 0x02;
    public static final int PRODUCT_ANIAC = 0x03;
    public static final int PRODUCT_DRAGON = 0x04;
    public static final int PRODUCT_QUICKSHIFTER_LIGHT_DRAGON = 0x05;


    // ####################################################################
    // ### Device information section
    public static final int DEVICE_INFO_PRODUCT_HIGH_POS = 0x00;
    public static final int DEVICE_INFO_PRODUCT_LOW_POS = 0x01;
    public static final int DEVICE_INFO_HARDWARE_TYPE_POS = 0x02;
    public static final int DEVICE_INFO_HARDWARE_VER_POS = 0x03;
    public static final int DEVICE_INFO_ADD_INFO_HIGH_POS = 0x04;
    public static final int DEVICE_INFO_ADD_INFO_LOW_POS = 0x05; // info bit 0-1 = valve count; LR bit 2; bit 3  dragon P4 max power
    /**
     * Six bytes at indices 0-5; every device-info buffer built here has this length.
     */
    private static final int DEVICE_INFO_BUFFER_LENGTH = 0x06;

    /**
     * Packing shifts: the two product bytes are first combined into a 16-bit word and then moved
     * up 32 bits, while the other four bytes fill bits 31-0 directly.
     */
    private static final int DEVICE_INFO_PRODUCT_HIGH_SHIFT = 0x08;
    private static final int DEVICE_INFO_PRODUCT_LOW_SHIFT = 0x00;
    private static final int DEVICE_INFO_HARDWARE_TYPE_SHIFT = 0x18;
    private static final int DEVICE_INFO_HARDWARE_VERSION_SHIFT = 0x10;
    private static final int DEVICE_INFO_ADD_INFO_HIGH_SHIFT = 0x08;
    private static final int DEVICE_INFO_ADD_INFO_LOW_SHIFT = 0x00;

    /**
     * Unpacking shifts measured in the full 48-bit value, matching the final bit positions
     * produced by getDeviceInfoAsLong.
     */
    private static final int DEVICE_INFO_PRODUCT_HIGH_LOWER_SHIFT = 0x28;
    private static final int DEVICE_INFO_PRODUCT_LOW_LOWER_SHIFT = 0x20;
    private static final int DEVICE_INFO_HARDWARE_TYPE_LOWER_SHIFT = 0x18;
    private static final int DEVICE_INFO_HARDWARE_VERSION_LOWER_SHIFT = 0x10;
    private static final int DEVICE_INFO_ADD_INFO_HIGH_LOWER_SHIFT = 0x08;
    private static final int DEVICE_INFO_ADD_INFO_LOW_LOWER_SHIFT = 0x00;


    // ####################################################################
    // ### Firmware information section
    private static final int FIRMWARE_BUFFER_LENGTH = 0x03;
    /**
     * Firmware bytes are read at raw indices 6-8, directly after the six device-info indices, so a
     * buffer holding both needs at least nine bytes.
     */
    private static final int FIRMWARE_SOFTWARE_TYPE_RAW_POS = 0x06;
    private static final int FIRMWARE_COMMUNICATION_VERSION_RAW_POS = 0x07;
    private static final int FIRMWARE_SOFTWARE_VERSION_RAW_POS = 0x08;
    /**
     * Indices within the three-byte firmware buffer.
     */
    public static final int FIRMWARE_SOFTWARE_TYPE_POS = 0x00;
    public static final int FIRMWARE_COMMUNICATION_VERSION_POS = 0x01;
    public static final int FIRMWARE_SOFTWARE_VERSION_POS = 0x02;

    /**
     * The firmware long puts the type in the lowest byte and the software version in bits 23-16;
     * packing and unpacking use the same shifts.
     */
    private static final int FIRMWARE_SOFTWARE_TYPE_SHIFT = 0x00;
    private static final int FIRMWARE_COMMUNICATION_VERSION_SHIFT = 0x08;
    private static final int FIRMWARE_SOFTWARE_VERSION_SHIFT = 0x10;

    private static final int FIRMWARE_SOFTWARE_TYPE_LOWER_SHIFT = 0x00;
    private static final int FIRMWARE_COMMUNICATION_VERSION_LOWER_SHIFT = 0x08;
    private static final int FIRMWARE_SOFTWARE_VERSION_LOWER_SHIFT = 0x10;


    // #####################################################################
    // ### FileName information section
    public static final int FILENAME_DEV_INFO_AND_FIRMWARE_BUFFER_LENGTH = 0x05;
    public static final int FILENAME_DEV_INFO_PRODUCT_HIGH_POS = 0x00;
    public static final int FILENAME_DEV_INFO_PRODUCT_LOW_POS = 0x01;
    public static final int FILENAME_DEV_INFO_HARDWARE_TYPE_POS = 0x02;
    public static final int FILENAME_FIRMWARE_TYPE_POS = 0x03;
    public static final int FILENAME_FIRMWARE_COM_POS = 0x04;
    public static final int FILENAME_FIRMWARE_SOFTWARE_POS = 0x05;

    /**
     * In the file-name number the software version is the lowest byte and product high the
     * highest, the reverse of the firmware long's type-to-version order.
     */
    private static final int FILENAME_FIRMWARE_SOFTWARE_SHIFT = 0x00;
    private static final int FILENAME_FIRMWARE_COM_SHIFT = 0x08;
    private static final int FILENAME_FIRMWARE_TYPE_SHIFT = 0x10;
    private static final int FILENAME_DEV_INFO_HARDWARE_TYPE_SHIFT = 0x18;
    private static final int FILENAME_DEV_INFO_PRODUCT_LOW_SHIFT = 0x20;
    private static final int FILENAME_DEV_INFO_PRODUCT_HIGH_SHIFT = 0x28;


    /**
     * Indices into a metadata array: device-info bytes 0-2, then firmware bytes 3-5.
     */
    private static final int METADATA_PRODUCT_HIGH = 0;
    private static final int METADATA_PRODUCT_LOW = 1;
    private static final int METADATA_HARDWARE_TYP = 2;
    private static final int METADATA_FIRMWARE_TYPE = 3;
    private static final int METADATA_COM_VERSION = 4;
    private static final int METADATA_SOFTWARE_VERSION = 5;

    /**
     * A serial number packs main, major, minor and revision from bits 31-24 down to 7-0.
     */
    private static final int SERIAL_NR_BUFFER_LENGTH = 0x04;
    private static final int SERIAL_NR_MAIN_POS = 0x00;
    private static final int SERIAL_NR_MAJOR_POS = 0x01;
    private static final int SERIAL_NR_MINOR_POS = 0x02;
    private static final int SERIAL_NR_REVISION_POS = 0x03;
    private static final int SERIAL_NR_MAIN_SHIFT = 0x18;
    private static final int SERIAL_NR_MAJOR_SHIFT = 0x10;
    private static final int SERIAL_NR_MINOR_SHIFT = 0x08;
    private static final int SERIAL_NR_REVISION_SHIFT = 0x00;


    /**
     * Packs the six bytes into bits 47-0: product high 47-40, product low 39-32, hardware type
     * 31-24, hardware version 23-16, add info high 15-8, add info low 7-0. Each byte is masked to
     * 0-255 first, so negative bytes do not spread ones into other fields. Example: 00 04 01 02 03
     * 05 gives 0x000401020305.
     */
    private static long getDeviceInfoAsLong(byte productHigh, byte productLow, byte hardType, byte hardVer, byte addHigh, byte addLow) {
        // hardType uses 0xFFL because 0x80 shifted left 24 as an int would be negative and
        // sign-extend into the upper 32 bits when combined with the long; the other three shifts
        // stay below bit 31 as ints.
        long deviceInfo = (((hardType & 0xFFL) << DEVICE_INFO_HARDWARE_TYPE_SHIFT)
                | ((hardVer & 0xFF) << DEVICE_INFO_HARDWARE_VERSION_SHIFT)
                | ((addHigh & 0xFF) << DEVICE_INFO_ADD_INFO_HIGH_SHIFT)
                | ((addLow & 0xFF) << DEVICE_INFO_ADD_INFO_LOW_SHIFT));

        long high = (((productHigh & 0xFF) << DEVICE_INFO_PRODUCT_HIGH_SHIFT)
                | ((productLow & 0xFF) << DEVICE_INFO_PRODUCT_LOW_SHIFT));

        // This shift must happen on the long; an int shifted by 32 keeps its value because Java
        // uses only the low five bits of an int shift count.
        high <<= 32L;
        deviceInfo |= high;

        return deviceInfo;
    }

    /**
     * Reads indices 0-5 of the raw buffer; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static long getDeviceInfoAsLongFromRawBuffer(byte[] rawDeviceInfo) {
        return getDeviceInfoAsLong(
                rawDeviceInfo[DEVICE_INFO_PRODUCT_HIGH_POS],
                rawDeviceInfo[DEVICE_INFO_PRODUCT_LOW_POS],
                rawDeviceInfo[DEVICE_INFO_HARDWARE_TYPE_POS],
                rawDeviceInfo[DEVICE_INFO_HARDWARE_VER_POS],
                rawDeviceInfo[DEVICE_INFO_ADD_INFO_HIGH_POS],
                rawDeviceInfo[DEVICE_INFO_ADD_INFO_LOW_POS]);
    }

    /**
     * Bits 0-1 plus one give 1 to 4; for add info low 0x0B, 0x0B & 3 = 3, so 4 is returned.
     */
    public static int getValveCountFromRawBuffer(byte[] rawDeviceInfo) {
        return ((rawDeviceInfo[DEVICE_INFO_ADD_INFO_LOW_POS] & 0x03) + 1);
    }

    /**
     * Returns bit 2 as 0 or 1; 0x0B gives 0 and 0x0C gives 1.
     */
    public static final int getLRFromRawBuffer(byte[] rawDeviceInfo) {
        return (rawDeviceInfo[DEVICE_INFO_ADD_INFO_LOW_POS] & 0x04) >> 2;
    }

    /**
     * Tests bit 3; 0x0B has it set, so the result is true.
     */
    public static final boolean getIsP4MaxPowerFromRawBuffer(byte[] rawDeviceInfo) {
        if ((rawDeviceInfo[DEVICE_INFO_ADD_INFO_LOW_POS] & 0x08) != 0) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Inverse of getDeviceInfoAsLong using the LOWER_SHIFT values; bits above 47 are ignored, so
     * 0x000401020305 gives back 00 04 01 02 03 05.
     */
    public static byte[] getDeviceInfoAsBufferFromLong(long deviceInfo) {
        byte[] deviceInfoBuffer = new byte[DEVICE_INFO_BUFFER_LENGTH];

        deviceInfoBuffer[DEVICE_INFO_PRODUCT_HIGH_POS] = (byte) ((deviceInfo >> DEVICE_INFO_PRODUCT_HIGH_LOWER_SHIFT) & 0x0FF);
        deviceInfoBuffer[DEVICE_INFO_PRODUCT_LOW_POS] = (byte) ((deviceInfo >> DEVICE_INFO_PRODUCT_LOW_LOWER_SHIFT) & 0x0FF);
        deviceInfoBuffer[DEVICE_INFO_HARDWARE_TYPE_POS] = (byte) ((deviceInfo >> DEVICE_INFO_HARDWARE_TYPE_LOWER_SHIFT) & 0x0FF);
        deviceInfoBuffer[DEVICE_INFO_HARDWARE_VER_POS] = (byte) ((deviceInfo >> DEVICE_INFO_HARDWARE_VERSION_LOWER_SHIFT) & 0x0FF);
        deviceInfoBuffer[DEVICE_INFO_ADD_INFO_HIGH_POS] = (byte) ((deviceInfo >> DEVICE_INFO_ADD_INFO_HIGH_LOWER_SHIFT) & 0x0FF);
        deviceInfoBuffer[DEVICE_INFO_ADD_INFO_LOW_POS] = (byte) ((deviceInfo >> DEVICE_INFO_ADD_INFO_LOW_LOWER_SHIFT) & 0x0FF);

        return deviceInfoBuffer;
    }

    /**
     * Copies product and hardware type from metadata indices 0-2 and zeroes the hardware version
     * and both add-info bytes, so the result carries no valve, LR or max-power bits.
     */
    public static byte[] getDeviceInfoAsBufferFromMetaData(byte[] metaData) {
        byte[] deviceInfoBuffer = new byte[DEVICE_INFO_BUFFER_LENGTH];

        deviceInfoBuffer[DEVICE_INFO_PRODUCT_HIGH_POS] = metaData[METADATA_PRODUCT_HIGH];
        deviceInfoBuffer[DEVICE_INFO_PRODUCT_LOW_POS] = metaData[METADATA_PRODUCT_LOW];
        deviceInfoBuffer[DEVICE_INFO_HARDWARE_TYPE_POS] = metaData[METADATA_HARDWARE_TYP];
        deviceInfoBuffer[DEVICE_INFO_HARDWARE_VER_POS] = 0;
        deviceInfoBuffer[DEVICE_INFO_ADD_INFO_HIGH_POS] = 0;
        deviceInfoBuffer[DEVICE_INFO_ADD_INFO_LOW_POS] = 0;

        return deviceInfoBuffer;
    }

    /**
     * Built from the metadata buffer, so only bits 47-24 can be set, and it can equal a raw-buffer
     * long only when that device reports zero hardware version and add info.
     */
    public static long getDeviceInfoAsLongFromMetaData(byte[] metaData) {
        byte[] devInfoBuffer = getDeviceInfoAsBufferFromMetaData(metaData);

        return getDeviceInfoAsLong(
                devInfoBuffer[DEVICE_INFO_PRODUCT_HIGH_POS],
                devInfoBuffer[DEVICE_INFO_PRODUCT_LOW_POS],
                devInfoBuffer[DEVICE_INFO_HARDWARE_TYPE_POS],
                devInfoBuffer[DEVICE_INFO_HARDWARE_VER_POS],
                devInfoBuffer[DEVICE_INFO_ADD_INFO_HIGH_POS],
                devInfoBuffer[DEVICE_INFO_ADD_INFO_LOW_POS]);
    }

    public static String getDeviceInfoAsString(long deviceInfo) {
        byte[] devInfoBuffer = getDeviceInfoAsBufferFromLong(deviceInfo);
        String devInfoString = Integer.toHexString(devInfoBuffer[DEVICE_INFO_ADD_INFO_LOW_POS] & 0x0FF);

        if( devInfoString.length() < 2) {
            devInfoString = "0" + devInfoString;
        }

        devInfoString = Integer.toHexString(devInfoBuffer[DEVICE_INFO_ADD_INFO_HIGH_POS] & 0x0FF) + "." + devInfoString;

        if( devInfoString.length() < 5) {
            devInfoString = "0" + devInfoString;
        }

        devInfoString = Integer.toHexString(devInfoBuffer[DEVICE_INFO_HARDWARE_VER_POS] & 0x0FF) + "." + devInfoString;

        if( devInfoString.length() < 8) {
            devInfoString = "0" + devInfoString;
        }

        devInfoString = Integer.toHexString(devInfoBuffer[DEVICE_INFO_HARDWARE_TYPE_POS] & 0x0FF) + "." + devInfoString;

        if( devInfoString.length() < 11) {
            devInfoString = "0" + devInfoString;
        }


        return devInfoString.toUpperCase();
    }



    /**
     * Packs type into bits 7-0, communication version into 15-8 and software version into 23-16;
     * every term stays below bit 24, so the int arithmetic cannot turn negative before widening.
     * Example: type 02, com 01, version 10 gives 0x100102.
     */
    private static long getFirmwareAsLong(byte type, byte com, byte ver) {
        return ((type & 0xFF) << FIRMWARE_SOFTWARE_TYPE_SHIFT)
                | ((com & 0xFF) << FIRMWARE_COMMUNICATION_VERSION_SHIFT)
                | ((ver & 0xFF) << FIRMWARE_SOFTWARE_VERSION_SHIFT);
    }

    /**
     * Reads raw indices 6-8, so the buffer needs at least nine bytes.
     */
    public static long getFirmwareAsLongFromRawBuffer(byte[] rawBuffer) {
        return getFirmwareAsLong(
                rawBuffer[FIRMWARE_SOFTWARE_TYPE_RAW_POS],
                rawBuffer[FIRMWARE_COMMUNICATION_VERSION_RAW_POS],
                rawBuffer[FIRMWARE_SOFTWARE_VERSION_RAW_POS]);
    }

    /**
     * Inverse of getFirmwareAsLong; 0x100102 gives 02 01 10, and bits above 23 are dropped.
     */
    public static byte[] getFirmwareAsBufferFromLong(long firmware) {
        byte[] firmwareBuffer = new byte[FIRMWARE_BUFFER_LENGTH];

        firmwareBuffer[FIRMWARE_SOFTWARE_TYPE_POS] = (byte) ((firmware >> FIRMWARE_SOFTWARE_TYPE_LOWER_SHIFT) & 0x0FF);
        firmwareBuffer[FIRMWARE_COMMUNICATION_VERSION_POS] = (byte) ((firmware >> FIRMWARE_COMMUNICATION_VERSION_LOWER_SHIFT) & 0x0FF);
        firmwareBuffer[FIRMWARE_SOFTWARE_VERSION_POS] = (byte) ((firmware >> FIRMWARE_SOFTWARE_VERSION_LOWER_SHIFT) & 0x0FF);

        return firmwareBuffer;
    }

    /**
     * Firmware bytes come from metadata indices 3-5 in type, communication, software order.
     */
    public static byte[] getFirmwareAsBufferFromMetaData(byte[] metaData) {
        byte[] firmwareBuffer = new byte[FIRMWARE_BUFFER_LENGTH];

        firmwareBuffer[FIRMWARE_SOFTWARE_TYPE_POS] = metaData[METADATA_FIRMWARE_TYPE];
        firmwareBuffer[FIRMWARE_COMMUNICATION_VERSION_POS] = metaData[METADATA_COM_VERSION];
        firmwareBuffer[FIRMWARE_SOFTWARE_VERSION_POS] = metaData[METADATA_SOFTWARE_VERSION];

        return firmwareBuffer;
    }

    public static long getFirmwareAsLongFromMetaData(byte[] metaData) {
        byte[] firmwareBuffer = getFirmwareAsBufferFromMetaData(metaData);

        return getFirmwareAsLong(firmwareBuffer[FIRMWARE_SOFTWARE_TYPE_POS],
                firmwareBuffer[FIRMWARE_COMMUNICATION_VERSION_POS],
                firmwareBuffer[FIRMWARE_SOFTWARE_VERSION_POS]);
    }

    /**
     * Prints type, communication version and software version as two-digit uppercase hex joined by
     * dots, built right to left with the same padding as the device-info string; 0x100102 yields
     * "02.01.10".
     */
    public static String getFirmwareAsString(long firmware) {
        byte[] firmwareBuffer = getFirmwareAsBufferFromLong(firmware);
        String firmwareString = Integer.toHexString(firmwareBuffer[FIRMWARE_SOFTWARE_VERSION_POS] & 0x0FF);

        if( firmwareString.length() < 2) {
            firmwareString = "0" + firmwareString;
        }

        firmwareString = Integer.toHexString(firmwareBuffer[FIRMWARE_COMMUNICATION_VERSION_POS] & 0x0FF) + "." + firmwareString;

        if( firmwareString.length() < 5) {
            firmwareString = "0" + firmwareString;
        }

        firmwareString = Integer.toHexString(firmwareBuffer[FIRMWARE_SOFTWARE_TYPE_POS] & 0x0FF) + "." + firmwareString;

        if( firmwareString.length() < 8) {
            firmwareString = "0" + firmwareString;
        }

        return firmwareString.toUpperCase();
    }



    /**
     * Takes the text between the first underscore and the first occurrence of the bootloader
     * extension, parses it as a decimal long and splits it into product high, product low,
     * hardware type, firmware type, communication version and software version, from bits 47-40
     * down to 7-0. Example: 17196777744 is 0x000401020110 and gives 00 04 01 02 01 10. A name
     * without the extension gives an end index of -1, so substring throws; non-digit text makes
     * parseLong throw NumberFormatException.
     */
    public static byte[] getDeviceInfoAndFirmwareFromFileName(String fileName) {
        long longDevInfoAndFirmware = Long.parseLong(fileName.substring(fileName.indexOf('_') + 1, fileName.indexOf(Constants.BootloaderDataFileExtensions.BOOTLOADER_DATA_FILE_EXTENSION)));
        byte[] devInfoAndFirmwareBuffer = new byte[FILENAME_FIRMWARE_SOFTWARE_POS + 1];

        // Each byte cast keeps only the low eight bits of the shifted value, so higher fields do
        // not leak into lower positions.
        devInfoAndFirmwareBuffer[FILENAME_DEV_INFO_PRODUCT_HIGH_POS] = (byte) (longDevInfoAndFirmware >> FILENAME_DEV_INFO_PRODUCT_HIGH_SHIFT);
        devInfoAndFirmwareBuffer[FILENAME_DEV_INFO_PRODUCT_LOW_POS] = (byte) (longDevInfoAndFirmware >> FILENAME_DEV_INFO_PRODUCT_LOW_SHIFT);
        devInfoAndFirmwareBuffer[FILENAME_DEV_INFO_HARDWARE_TYPE_POS] = (byte) (longDevInfoAndFirmware >> FILENAME_DEV_INFO_HARDWARE_TYPE_SHIFT);
        devInfoAndFirmwareBuffer[FILENAME_FIRMWARE_TYPE_POS] = (byte) (longDevInfoAndFirmware >> FILENAME_FIRMWARE_TYPE_SHIFT);
        devInfoAndFirmwareBuffer[FILENAME_FIRMWARE_COM_POS] = (byte) (longDevInfoAndFirmware >> FILENAME_FIRMWARE_COM_SHIFT);
        devInfoAndFirmwareBuffer[FILENAME_FIRMWARE_SOFTWARE_POS] = (byte) (longDevInfoAndFirmware >> FILENAME_FIRMWARE_SOFTWARE_SHIFT);

        return devInfoAndFirmwareBuffer;
    }


    /**
     * Dragon files must carry product 0x0004, that is high byte 0x00 and low byte 0x04.
     */
    public static int compareFileNameWithDragonDeviceInfoAndFirmware(String fileName, byte hardType, byte type, byte com, byte version) {
        return compareFileNameWithDeviceInfoAndFirmware(fileName, PRODUCT_DRAGON, hardType, type, com, version);
    }


    /**
     * Matches only the light quickshifter code 0x01, so a file named for product 0x02 yields
     * Integer.MIN_VALUE here.
     */
    public static int compareFileNameWithQsDeviceInfoAndFirmware(String fileName, byte hardType, byte type, byte com, byte version) {
        return compareFileNameWithDeviceInfoAndFirmware(fileName, PRODUCT_QUICKSHIFTER_LIGHT, hardType, type, com, version);
    }


    /**
     * Returns Integer.MIN_VALUE when the product, hardware type or firmware type differs from the
     * file name. Otherwise it orders from the caller's side, communication version first: 1 or 2
     * when the passed value is higher than the file's, -1 or -2 when lower, 0 when both match. A
     * communication difference decides alone, so caller com 0 against file com 1 gives -1 whatever
     * the software versions. All bytes are compared unsigned.
     */
    private static int compareFileNameWithDeviceInfoAndFirmware(String fileName, int validProduct, byte hardType, byte type, byte com, byte version) {
        byte[] devInfoAndFirmwareFromFileNameBuffer = getDeviceInfoAndFirmwareFromFileName(fileName);

        if( ((validProduct >> 8) & 0x0FF) == (devInfoAndFirmwareFromFileNameBuffer[FILENAME_DEV_INFO_PRODUCT_HIGH_POS] & 0x0FF)
            && (validProduct & 0x0FF) == (devInfoAndFirmwareFromFileNameBuffer[FILENAME_DEV_INFO_PRODUCT_LOW_POS] & 0x0FF) ) {
            if ((hardType & 0x0FF) != (devInfoAndFirmwareFromFileNameBuffer[FILENAME_DEV_INFO_HARDWARE_TYPE_POS] & 0x0FF)) {
                return Integer.MIN_VALUE;
            }

            if ((type & 0x0FF) != (devInfoAndFirmwareFromFileNameBuffer[FILENAME_FIRMWARE_TYPE_POS] & 0x0FF)) {
                return Integer.MIN_VALUE;
            }

            if ((com & 0x0FF) > (devInfoAndFirmwareFromFileNameBuffer[FILENAME_FIRMWARE_COM_POS] & 0x0FF)) {
                return 1;
            } else if ((com & 0x0FF) < (devInfoAndFirmwareFromFileNameBuffer[FILENAME_FIRMWARE_COM_POS] & 0x0FF)) {
                return -1;
            }

            // Reached only with equal communication versions; caller version 0x12 against file
            // version 0x10 gives 2.
            if ((version & 0x0FF) > (devInfoAndFirmwareFromFileNameBuffer[FILENAME_FIRMWARE_SOFTWARE_POS] & 0x0FF)) {
                return 2;
            } else if ((version & 0x0FF) < (devInfoAndFirmwareFromFileNameBuffer[FILENAME_FIRMWARE_SOFTWARE_POS] & 0x0FF)) {
                return -2;
            }

            return 0;
        }

        return Integer.MIN_VALUE;
    }



    /**
     * Packs main, major, minor and revision into bits 31-0, counting only the low eight bits of
     * each argument. main uses 0xFFL because 0x80 shifted by 24 as an int would go negative and
     * sign-extend over bits 63-32.
     */
    public static long getSerialNrAsLong(int main, int maj, int min, int rev) {
        return ((main & 0xFFL) << SERIAL_NR_MAIN_SHIFT)
                | ((maj & 0xFF) << SERIAL_NR_MAJOR_SHIFT)
                | ((min & 0xFF) << SERIAL_NR_MINOR_SHIFT)
                | ((rev & 0xFF) << SERIAL_NR_REVISION_SHIFT);
    }

    /**
     * Each byte cast keeps the low eight bits of the shifted value, reversing getSerialNrAsLong;
     * bits above 31 are ignored.
     */
    public static byte[] getSerialNrAsBufferFromLong(long serialNr) {
        byte[] serialNrBuffer = new byte[SERIAL_NR_BUFFER_LENGTH];

        serialNrBuffer[SERIAL_NR_MAIN_POS] = (byte) (serialNr >> SERIAL_NR_MAIN_SHIFT);
        serialNrBuffer[SERIAL_NR_MAJOR_POS] = (byte) (serialNr >> SERIAL_NR_MAJOR_SHIFT);
        serialNrBuffer[SERIAL_NR_MINOR_POS] = (byte) (serialNr >> SERIAL_NR_MINOR_SHIFT);
        serialNrBuffer[SERIAL_NR_REVISION_POS] = (byte) (serialNr >> SERIAL_NR_REVISION_SHIFT);

        return serialNrBuffer;
    }

    /**
     * Byte elements widen to sign-extended ints, but getSerialNrAsLong masks them back, so byte
     * 0x9A still counts as 154.
     */
    public static long getSerialNrAsLongFromBuffer(byte[] serialNr) {
        return getSerialNrAsLong(
                serialNr[SERIAL_NR_MAIN_POS],
                serialNr[SERIAL_NR_MAJOR_POS],
                serialNr[SERIAL_NR_MINOR_POS],
                serialNr[SERIAL_NR_REVISION_POS]);
    }


    /**
     * Prints main, major, minor and revision as two-digit uppercase hex joined by dots, padded
     * like the device-info string; 0x01020A9A yields "01.02.0A.9A".
     */
    public static String getSerialNrAsString(long serialNr) {
        byte[] serialNrBuffer = getSerialNrAsBufferFromLong(serialNr);
        String serialNrString = Integer.toHexString(serialNrBuffer[SERIAL_NR_REVISION_POS] & 0x0FF);

        if( serialNrString.length() < 2) {
            serialNrString = "0" + serialNrString;
        }

        serialNrString = Integer.toHexString(serialNrBuffer[SERIAL_NR_MINOR_POS] & 0x0FF) + "." + serialNrString;

        if( serialNrString.length() < 5) {
            serialNrString = "0" + serialNrString;
        }

        serialNrString = Integer.toHexString(serialNrBuffer[SERIAL_NR_MAJOR_POS] & 0x0FF) + "." + serialNrString;

        if( serialNrString.length() < 8) {
            serialNrString = "0" + serialNrString;
        }

        serialNrString = Integer.toHexString(serialNrBuffer[SERIAL_NR_MAIN_POS] & 0x0FF) + "." + serialNrString;

        if( serialNrString.length() < 11) {
            serialNrString = "0" + serialNrString;
        }

        return serialNrString.toUpperCase();
    }
}
