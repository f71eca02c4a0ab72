/*
 * Reads a force-install flag byte from a bootloader file header and tests two of its bits
 * independently, so a code of 3 makes both tests true.
 */
package com.bravetra.lib.ver;

public class BootloaderFileHeaderChecker {
    private static final int FORCE_INSTALL_POS = 2;

    public static int getForceInstallCode(byte[] bootLoaderFileHeader) {
        // Masking keeps the byte in 0-255, so 0x83 becomes 131 instead of -125.
        return bootLoaderFileHeader[FORCE_INSTALL_POS] & 0xFF;
    }

    // bit position in the force code
    private static final int FORCE_CODE_TO_LOW_VERSION = 0;
    public static boolean forceInstallToLowVersion(int forceCode) {
        if ((forceCode & (1 << FORCE_CODE_TO_LOW_VERSION)) != 0) {
            return true;
        }
        return false;
    }

    // bit position in the force code
    private static final int FORCE_CODE_VERSION_EQUAL = 1;
    public static boolean forceInstallVersionEqual(int forceCode) {
        if ((forceCode & (1 << FORCE_CODE_VERSION_EQUAL)) != 0) {
            return true;
        }
        return false;
    }
}
