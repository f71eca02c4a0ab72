/*
 * Appends text lines to log files and swallows every I/O failure. It keeps one shared stream for
 * timestamped lines, and opens a separate stream on each call for named files under the log path.
 */
package com.bravetra.dragon.app;

import java.io.File;
import java.io.FileOutputStream;

public class Log {

	private static FileOutputStream fos = null;

	public static void log(String log) {
		// The shared stream is opened lazily and truncates the file. If opening fails, the write
		// below fails silently, and every later call retries the open.
		if (fos == null) {
			try {
				fos = new FileOutputStream(Settings.getLogFileName());
			} catch (Exception e) {
			}
		}
		try {
			fos.write((System.currentTimeMillis() + " - ").getBytes());
			fos.write(log.getBytes());
			fos.write("\r\n".getBytes());
			fos.flush();
		} catch (Exception e) {
		}
	}

	public static void close() {
		try {
			fos.close();
		} catch (Exception e) {
		}
	}

	public static void deleteLogFile(String fileName) {
		File f = new File(Settings.getLogPath() + fileName);

		f.delete();
	}

	public static void log(String fileName, String logMessage) {
		FileOutputStream fos = null;

		try {
			// Opened in append mode on every call and closed in finally, so no stream stays open
			// between calls.
			fos = new FileOutputStream(Settings.getLogPath() + fileName, true);

			fos.write(logMessage.getBytes());
			fos.write("\r\n".getBytes());
			fos.flush();
		} catch (Exception e) {
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
}
