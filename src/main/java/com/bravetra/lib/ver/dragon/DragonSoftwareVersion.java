package com.bravetra.lib.ver.dragon;

/** 
 * The Software version of the current build, the version number and the software as long.
 */
public class DragonSoftwareVersion {

	/** Software Version Main **/
	public final static int DRAGON_VERSION_MAIN = 1;
	/** Software Version Major **/
	public final static int DRAGON_VERSION_MAJOR = 2;
	/** Software Version Minor **/
	public final static int DRAGON_VERSION_MINOR = 2;
	/** Software Version Revision Number **/
	public final static int DRAGON_VERSION_REVISION = 1;
	
	/** 
	 * The actual software version. 
	 * Don't confuse the Software Version with the Firmware Version! 
	 *
	 * main.major . minor . revision
	 */	 
	public final static String DRAGON_SOFTWARE_VERSION = new StringBuilder()
			.append(DRAGON_VERSION_MAIN).append(".").append(DRAGON_VERSION_MAJOR).append(".")
			.append(DRAGON_VERSION_MINOR).append(".").append(DRAGON_VERSION_REVISION).toString();
	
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
	public final static long CURRENT_SOFTWARE_VERSION = DragonSoftwareVersion.getSoftwareAsLong(
			DragonSoftwareVersion.DRAGON_VERSION_MAIN, 
			DragonSoftwareVersion.DRAGON_VERSION_MAJOR,
			DragonSoftwareVersion.DRAGON_VERSION_MINOR,
			DragonSoftwareVersion.DRAGON_VERSION_REVISION);
	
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
		// Each part keeps only its low 8 bits and takes one byte, with main highest. For example,
		// 1, 2, 2, 1 gives 0x01020201 = 16908801. The shifts are done in int before the result
		// widens to long.
		return ((main&0xFF)<<SOFTWARE_MAIN_SHIFT)|((major&0xFF)<<SOFTWARE_MAJOR_SHIFT)|((minor&0xFF)<<SOFTWARE_MINOR_SHIFT)|((revi&0xFF));
	}
	
	/**
	 * Gets the current software version to show as two-digit hex parts in upper case.
	 */
	public static String getSoftwareVersionToShow() {
		// Each part is shown as hex padded to at least two digits, so 1, 2, 2, 1 gives
		// 01.02.02.01. A part of 10 shows as 0A here but as 10 in DRAGON_SOFTWARE_VERSION, which
		// is built in decimal.
		String softwareVersion = Integer.toHexString(DRAGON_VERSION_MAIN);
		softwareVersion = (softwareVersion.length() < 2) ? "0" + softwareVersion : softwareVersion;
		
		String partHex = Integer.toHexString(DRAGON_VERSION_MAJOR);
		partHex = (partHex.length() < 2) ? "0" + partHex : partHex;
		softwareVersion +=  "." + partHex;
		
		partHex = Integer.toHexString(DRAGON_VERSION_MINOR);
		partHex = (partHex.length() < 2) ? "0" + partHex : partHex;
		softwareVersion +=  "." + partHex;
		
		partHex = Integer.toHexString(DRAGON_VERSION_REVISION);
		partHex = (partHex.length() < 2) ? "0" + partHex : partHex;
		softwareVersion +=  "." + partHex;
		
		return softwareVersion.toUpperCase();
	}
	
	
	
}
