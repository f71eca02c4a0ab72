package com.bravetra.lib.fio;

public class PkFileReaderWriter {

	static {
		// The native methods below need the BraveTraJFIO library. If it is missing, class
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("BraveTraJFIO");
	}

    private native int readDataFromFile(char[] Filename,int Length, byte[] data);
    private native int writeDataToFile(char[] Filename, int Length, byte[] data,int Len);
    
    /**
     * Passes the name's char count as Length; the return value comes straight from native code.
     */
    public int saveMapData(char[] fileName, byte[] buffer, int len) {
    	return writeDataToFile(fileName, fileName.length, buffer, len);
    }
    
    public int openMapData(char[] fileName, byte[] buffer) {
    	return readDataFromFile(fileName, fileName.length, buffer);
    }
}
