/*
 * Stores tuning samples as versioned text files in the settings database directory and loads them
 * back newest first. storeTuningSamples names each file after the bike model and the current
 * milliseconds. It writes a header of version, TP and timestamp, then one TuningSample.toString
 * line per sample. getDescSortedTuningSampleFileNames filters the directory by name and sorts it
 * with this class's compare. getLastTuningFileNames keeps the leading run of one bike model, and
 * loadLastTuningSamples reads those files into a TuningSamplesCollection grouped by TP.
 */
package com.bravetra.dragon.lib.tuning;

import com.bravetra.dragon.app.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Schreibt und liest unter Berücksichtigung der Version die Tuningsamples. Die
 * Files werden absteigend nach dem Zeitstempel sortiert.
 * 
 * Dateiname: TuningSamples_<Modellname>_<timestamp>.db
 * timestamp: Millisekunden seit 1970
 * 
 * 
 * Aufbau der Datei: 
 * Version=1 
 * <tp>
 * <timestamp>
 * <rpm>\t<rounded_rpms>\t<afrLambdaSensor1>\t<afrLambdaSensor2>\t<inj1change>\t<inj2change>\t<group>\t<targetAfr1>\t<targetAfr2>\r\n 
 * repeat from <rpm>
 * 
 */
public class TuningSampleReaderWriter implements Comparator<String> {
	private static final String TUNING_SAMPLE_FILE_NAME = "TuningSamples_";
	private static final int TUNING_SAMPLE_FILE_NAME_LENGTH = TUNING_SAMPLE_FILE_NAME.length();
	private static final String TUNING_SAMPLE_FILE_EXTENTION = ".db";
	private static final int VERSION = 1;

	/**
	 * Parses the digits between the last '_' and the last '.' of each name, so larger timestamps
	 * come first: "..._200.db" sorts before "..._100.db". Equal timestamps compare as 0. A name
	 * without that numeric part prints a stack trace and gives -1.
	 */
	@Override
	public int compare(String fileName1, String fileName2) {
		try {
			long timeStamp1 = Long
					.parseLong(fileName1.substring(fileName1.lastIndexOf("_") + 1, fileName1.lastIndexOf(".")));
			long timeStamp2 = Long
					.parseLong(fileName2.substring(fileName2.lastIndexOf("_") + 1, fileName2.lastIndexOf(".")));
			if (timeStamp1 > timeStamp2) {
				return -1; // neuere Datei in der Liste vorher
			} else if (timeStamp1 >= timeStamp2) {
				return 0;
			} else {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Accepts only paths containing a separator whose file name has the prefix, the .db extension
	 * and a numeric part after the last '_'.
	 */
	private static boolean isValidFileName(String fileName) {
		int pos = fileName.lastIndexOf(File.separatorChar);
		if (pos == -1) {
			return false;
		}
		fileName = fileName.substring(pos+1);
		if (!fileName.startsWith(TUNING_SAMPLE_FILE_NAME)) {
			return false;
		}
		if (!fileName.endsWith(TUNING_SAMPLE_FILE_EXTENTION)) {
			return false;
		}
		// For example, in "TuningSamples_R1_12345.db" the text from after the last '_' up to ".db"
		// is "12345", which parses.
		pos = fileName.lastIndexOf('_')+1;
		int end = fileName.length() - TUNING_SAMPLE_FILE_EXTENTION.length();
		try {
			Long.parseLong(fileName.substring(pos, end));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns absolute paths. If the directory is missing or cannot be listed, listFiles returns
	 * null and the result is an empty vector.
	 */
	public static Vector<String> getDescSortedTuningSampleFileNames() {
		File dir = new File(Settings.getDbPath());
		File[] fileList = dir.listFiles();
		Vector<String> fileNames = new Vector<String>();
		if (fileList == null) {
			return fileNames;
		}

		for (File f : fileList) {
			if (isValidFileName(f.getAbsolutePath())) {
				fileNames.add(f.getAbsolutePath());
			}
		}

		Collections.sort(fileNames, new TuningSampleReaderWriter());
		return fileNames;
	}

	/**
	 * Returnt alle Dateinamen der Tuningsamples für das Bike, dessen Dateien am
	 * neuesten sind.
	 * 
	 * @return
	 */
	public static Vector<String> getLastTuningFileNames() {
		Vector<String> fileNames = getDescSortedTuningSampleFileNames();
		if (fileNames.size() == 0) {
			return fileNames;
		}
		// The newest file decides the model, and the scan stops at the first file of another
		// model. With files A_300, B_200 and A_100, only A_300 is returned.
		String firstBikeModel = getBikeModelFromFileName(fileNames.firstElement());

		Vector<String> bikeModelTuningSamples = new Vector<String>();
		for (String s : fileNames) {
			String bikeModel = getBikeModelFromFileName(s);
			if (!bikeModel.equals(firstBikeModel)) {
				return bikeModelTuningSamples;
			}
			bikeModelTuningSamples.add(s);
		}

		return bikeModelTuningSamples;
	}

	/**
	 * Returns null when there is no valid file. Files are added newest first, so each TP's list
	 * keeps that order. An IOException from any single file aborts the whole load.
	 */
	public static TuningSamplesCollection loadLastTuningSamples() throws IOException {
		Vector<String> fileNames = getLastTuningFileNames();
		if (fileNames.size() == 0) {
			return null;
		}

		String bikeModel = getBikeModelFromFileName(fileNames.firstElement());
		TuningSamplesCollection col = new TuningSamplesCollection(bikeModel);
		for (String s : fileNames) {
			TuningSamplesContainer c = readTuningSamples(s);
			col.addTuningSamplesContainer(c);
		}
		return col;
	}

	/**
	 * Extrahiert aus dem Dateinamen das Bikemodel.
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getBikeModelFromFileName(String fileName) {
		// Das letzte, da das Model Unterstriche enthalten kann
		int last = fileName.lastIndexOf('_');
		// For example, "/db/TuningSamples_R_1_12345.db" gives "R_1".
		int first = fileName.indexOf(TUNING_SAMPLE_FILE_NAME) + TUNING_SAMPLE_FILE_NAME_LENGTH;
		return fileName.substring(first, last);
	}

	public static void storeTuningSamples(Vector<TuningSample> values, int tp, String bikeModel) throws IOException {
		FileOutputStream fos = null;
		try {
			long milis = System.currentTimeMillis();
			fos = new FileOutputStream(Settings.getDbPath() + File.separator + TUNING_SAMPLE_FILE_NAME + bikeModel + "_" + milis
					+ TUNING_SAMPLE_FILE_EXTENTION);
			// Lines end with CRLF to match the split in readTuningSamples. getBytes uses the
			// platform default charset, as does the String constructor used when reading.
			fos.write(("Version=" + VERSION + "\r\n").getBytes());
			fos.write((tp + "\r\n").getBytes());
			fos.write((milis + "\r\n").getBytes());
			for (TuningSample ts : values) {
				fos.write((TuningSample.toString(ts) + "\r\n").getBytes());
			}
			fos.flush();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Liest die Tuningsamples inkl. TP und Zeitstempel aus der übergebenen Datei aus
	 * 
	 * @param fileName
	 * @return Einen TuningSamplesContainer mit den Daten; bei unbekannter Version
	 *         ohne Samples.
	 * @throws IOException
	 */
	public static TuningSamplesContainer readTuningSamples(String fileName) throws IOException {
		FileInputStream fis = null;
		TuningSamplesContainer tsc = null;
		Vector<TuningSample> samples = new Vector<TuningSample>();
		long timeStamp = 0;
		int tp = 0;

		try {
			fis = new FileInputStream(fileName);
			byte[] buffer = new byte[8192];
			int gelesen = 0;
			int gelesenTotal = 0;
			while ((gelesen = fis.read(buffer, gelesenTotal, buffer.length - gelesenTotal)) > -1) {
				gelesenTotal += gelesen;
				// Doubling the buffer as soon as it fills, for example from 8192 to 16384 bytes,
				// keeps the requested length above zero. read therefore never returns 0, and the
				// loop ends only at end of file.
				if (gelesenTotal == buffer.length) {
					byte[] temp = new byte[buffer.length << 1];
					System.arraycopy(buffer, 0, temp, 0, buffer.length);
					buffer = temp;
				}
			}
			String fileContent = new String(buffer, 0, gelesenTotal);
			String[] zeilen = fileContent.split("\r\n");
			int version = 0;
			try {
				// A missing or malformed version line leaves version at 0. Any version other than
				// 1 then gives a container with TP 0 and timestamp 0.
				version = Integer.parseInt(zeilen[0].split("=")[1]);
			} catch (Exception e) {
			}
			if (version == 1) {
				tp = Integer.parseInt(zeilen[1]);
				timeStamp = Long.parseLong(zeilen[2]);
				for (int i = 3; i < zeilen.length; i++) {
					String[] zeile = zeilen[i].split("\t");
					// Lines that do not split into exactly nine tab fields are skipped. A
					// non-numeric field throws NumberFormatException.
					if (zeile.length == 9) {
						TuningSample ts = new TuningSample();
						ts.setRpm(Integer.parseInt(zeile[0]));
						ts.setRoundedRpm(Integer.parseInt(zeile[1]));
						ts.setAfr1(Integer.parseInt(zeile[2]));
						ts.setAfr2(Integer.parseInt(zeile[3]));
						ts.setChange1(Integer.parseInt(zeile[4]));
						ts.setChange2(Integer.parseInt(zeile[5]));
						ts.setGroup(Integer.parseInt(zeile[6]));
						ts.setTargetAfr1(Integer.parseInt(zeile[7]));
						ts.setTargetAfr2(Integer.parseInt(zeile[8]));
						samples.add(ts);
					}
				}
			}
			tsc = new TuningSamplesContainer(samples, tp, timeStamp);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return tsc;
	}
}
