/*
 * Uncaught-exception handler that appends each throwable to a log file, framed by a timestamp line
 * before it and a dashed separator after it, using CRLF line ends. The stream is opened once in
 * the constructor and reused for every report.
 */
package com.bravetra.lib.ex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;

import javax.swing.filechooser.FileSystemView;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private PrintStream ps;
	
    /**
     * Appends to BraveTraException.log in the first file-system root. If opening fails, ps stays
     * null and uncaught exceptions are not recorded.
     */
    public DefaultExceptionHandler(){
    	FileSystemView fsv = FileSystemView.getFileSystemView();
    	// An empty roots array makes roots[0] throw inside the try below, where it is swallowed
    	// like any open failure.
    	File[] roots = fsv.getRoots();
    	try{
    		ps = new PrintStream(new FileOutputStream(new File(roots[0].toString(),"BraveTraException.log"),true));
    	}
    	catch(Exception e){
    		
    	}
    }

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if(ps != null){
			try {
				Timestamp ts = new Timestamp(System.currentTimeMillis());
				ps.write(("\r\n"+ts+"\r\n").getBytes());
				e.printStackTrace(ps);
				ps.write(("------------------------------------------------------------\r\n").getBytes());
			} catch (Throwable nothing) { }
			
			ps.flush();
		}
	}
}
