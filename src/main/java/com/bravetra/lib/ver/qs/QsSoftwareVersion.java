package com.bravetra.lib.ver.qs;

/** 
 * The Software version of the current build, the version number and the software as long.
 */
public class QsSoftwareVersion {

	/** Qs Software Version Main **/
	public final static int QS_VERSION_MAIN = 1;
	/** Qs Software Version Major **/
	public final static int QS_VERSION_MAJOR = 1;
	/** Qs Software Version Minor **/
	public final static int QS_VERSION_MINOR = 1;
	/** Qs Software Version Revision Number **/
	public final static int QS_VERSION_REVISION = 1;
	
	/** 
	 * The actual software version. 
	 * Don't confuse the Software Version with the Firmware Version! 
	 *
	 * main.major . minor . revision
	 */	 
	public final static String QS_SOFTWARE_VERSION = new StringBuilder()
			.append(QS_VERSION_MAIN).append(".").append(QS_VERSION_MAJOR).append(".")
			.append(QS_VERSION_MINOR).append(".").append(QS_VERSION_REVISION).toString();
	
	/** Shift for the Main-version **/
	private final static int SOFTWARE_MAIN_SHIFT = 24;
	/** Shift for the Major-version **/
	private final static int SOFTWARE_MAJOR_SHIFT = 16;
	/** Shift for the Minor-version **/
	private final static int SOFTWARE_MINOR_SHIFT = 8;		
	
	/** 
	 * The actual software version as long. 
	 * Don't confuse the Software Version with the Firmware Version! 
	 *
	 * main . major . minor . revision
	 */	 
	public final static long CURRENT_SOFTWARE_VERSION = QsSoftwareVersion.getSoftwareAsLong(
			QsSoftwareVersion.QS_VERSION_MAIN, 
			QsSoftwareVersion.QS_VERSION_MAJOR,
			QsSoftwareVersion.QS_VERSION_MINOR,
			QsSoftwareVersion.QS_VERSION_REVISION);
	
	/**
	 * Gets the current software version (main.major.minor.revi) as a long value.
	 * 
	 * @param main 
	 * 			The main-software-version
	 * @param major
	 * 			The major-software-version
	 * @param minor
	 * 			The minor-software-version
	 * @param revi
	 * 			The revision-software-version
	 * 
	 * @return The current software version.
	 */
	public static long getSoftwareAsLong(int main, int major, int minor, int revi) {
		// One byte per part, main in the top byte, and anything above 255 loses its high bits. For
		// example, 1, 1, 1, 1 packs to 0x01010101 = 16843009. The shifting happens in int before
		// widening.
		return ((main&0xFF)<<SOFTWARE_MAIN_SHIFT)|((major&0xFF)<<SOFTWARE_MAJOR_SHIFT)|((minor&0xFF)<<SOFTWARE_MINOR_SHIFT)|((revi&0xFF));
	}
	
	/**
	 * Gets the current software version to show as two-digit hex parts in upper case.
	 */
	public static String getSoftwareVersionToShow() {
		// Hex with a leading zero for single digits, so the current values show as 01.01.01.01.
		// QS_SOFTWARE_VERSION is decimal, so the two forms differ for parts of 10 or more, e.g. 0A
		// versus 10.
		String softwareVersion = Integer.toHexString(QS_VERSION_MAIN);
		softwareVersion = (softwareVersion.length() < 2) ? "0" + softwareVersion : softwareVersion;
		
		String partHex = Integer.toHexString(QS_VERSION_MAJOR);
		partHex = (partHex.length() < 2) ? "0" + partHex : partHex;
		softwareVersion +=  "." + partHex;
		
		partHex = Integer.toHexString(QS_VERSION_MINOR);
		partHex = (partHex.length() < 2) ? "0" + partHex : partHex;
		softwareVersion +=  "." + partHex;
		
		partHex = Integer.toHexString(QS_VERSION_REVISION);
		partHex = (partHex.length() < 2) ? "0" + partHex : partHex;
		softwareVersion +=  "." + partHex;
		
		return softwareVersion.toUpperCase();
	}
	
	
	
}
