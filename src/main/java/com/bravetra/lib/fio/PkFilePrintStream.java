/*
 * PrintStream to a file that puts a timestamp and ": " in front of each write and flushes after
 * it. A write of exactly the two bytes CR LF passes through without a prefix, so a line ending
 * written on its own does not get a stamp of its own.
 */
package com.bravetra.lib.fio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

public class PkFilePrintStream extends PrintStream {
    /**
     * @param fileName java.io.File
     * @throws FileNotFoundException 
     * @throws UnsupportedEncodingException 
     */
    public PkFilePrintStream(File fileName) throws FileNotFoundException, UnsupportedEncodingException {
        super(fileName);
    }

	@Override
	public void write(byte[] buf, int off, int len) {
		// Only a CRLF at offset 0 with length 2 counts; the same bytes at any other offset are
		// stamped.
		if(off == 0 && len == 2 && buf[0]==(byte)0x0D && buf[1] ==(byte)0x0A){
			super.write(buf,off,len);
			super.flush();
		}
		else{
			// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff, and getBytes
			// encodes it in the platform charset.
			byte[] bufTimestampString = (new Timestamp(System.currentTimeMillis())+": ").getBytes();
			super.write(bufTimestampString, 0, bufTimestampString.length);
			super.write(buf,off,len);
			super.flush();
		}
	}

	@Override
	public void write(byte[] buf) throws IOException {
		// This bare CRLF branch has no explicit flush, unlike the other branches.
		if(buf.length == 2 && buf[0]==(byte)0x0D && buf[1] ==(byte)0x0A){
			super.write(buf);
		}
		else{
			byte[] bufTimestampString = (new Timestamp(System.currentTimeMillis())+": ").getBytes();
			super.write(bufTimestampString, 0, bufTimestampString.length);
			super.write(buf);
			super.flush();
		}
	}

	@Override
	public void write(int b) {
		// Every call here stamps, so text sent one byte at a time through write(int) gets one
		// timestamp per byte.
		byte[] bufTimestampString = (new Timestamp(System.currentTimeMillis())+": ").getBytes();
		super.write(bufTimestampString, 0, bufTimestampString.length);
		super.write(b);
		super.flush();
	}
    
}
