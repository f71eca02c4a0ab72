/*
 * Whole-file helpers: writeFile replaces a file's contents with a slice of a byte array, and
 * readFile returns a file's full contents as a new array. Both close their stream in finally and
 * ignore close errors, while open and read or write errors reach the caller.
 */
package com.bravetra.lib.fio;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PkSimpleFileReaderWriter {

	public void writeFile(String file,byte[] buffer, int offset, int length) throws FileNotFoundException, IOException {
		FileOutputStream fos = null;
		try{
			// Without the append flag an existing file is truncated first.
			fos = new FileOutputStream(file);
			fos.write(buffer,offset,length);
			fos.flush();
		}
		finally {
			if(fos != null){
				try{ fos.close(); } catch(Exception e){ }
			}
		}
	}
	
	public byte[] readFile(String file) throws FileNotFoundException, IOException {
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(file);
			byte[] buf = new byte[10240];
			int numBytesInBuf = 0;
			int numBytesRead = 0;
			// The requested length is never zero because the buffer grows as soon as it is full,
			// so the loop ends only when read returns -1 at end of file.
			while((numBytesRead = fis.read(buf,numBytesInBuf,buf.length-numBytesInBuf)) > 0){
				numBytesInBuf+=numBytesRead;
				if(numBytesInBuf == buf.length){
					// increase
					byte[] tmp = new byte[buf.length*2];
					System.arraycopy(buf,0,tmp,0,buf.length);
					buf = tmp;
				}
			}
			// truncate bufs:
			byte[] tmp = new byte[numBytesInBuf];
			System.arraycopy(buf,0,tmp,0,numBytesInBuf);
			return tmp;
		}
		finally {
			if(fis != null){
				try{ fis.close(); } catch(Exception e){ }
			}
		}
	}
	
}
