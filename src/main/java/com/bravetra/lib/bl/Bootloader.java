/*
 * Java bindings to the native PkBootloader library, which is loaded once when the class
 * initializes; every method is static native, covering header reading, software update, operation
 * counts and error values.
 */
package com.bravetra.lib.bl;

public class Bootloader {
	
	static {
		// If the library can't be found, loadLibrary throws UnsatisfiedLinkError and
		// initialization of this class fails.
		System.loadLibrary( "PkBootloader" );
	}
	
	public static native int getMetaDataAndHeader( char[] fileContent, int fileLen, byte[] metaData, byte[] textHeader );

	public static native int updateDragonSoftware( char[] fileContent, int fileLen );
	
	public static native int getTotalOpCount();
	
	public static native int getAktOpCount();
	
	public static native int getErrGlobal();
	
	public static native int getErrLocal();
	
	public static native int getErrDataCount();
	
	public static native int getErrData0();
	
}
