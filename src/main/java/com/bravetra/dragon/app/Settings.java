/*
 * Keeps the application's settings in static fields, loads them once through init and saves them
 * to a binary settings file. init builds every path from the program directory. It then reads
 * DragonSettings.ini in the same field order that save writes, gated by a version number so older
 * files still load. Last it reads two CRLF text files for display flags and clipboard patterns.
 * Every setter stores its value and rewrites the whole binary file, while the text-file settings
 * have no setters and are never written back. Failures are never thrown: init's go to
 * loadException and save's are printed, so init should run before any setter or path getter.
 */
package com.bravetra.dragon.app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.filechooser.FileSystemView;

/**
 * Diese Klasse verwaltet die Anwendungseinstellungen, die zwischen den einzelnen Sessions gespeichert bleiben sollen.
 */
public class Settings {

	/**
	 * Accepts tab-separated rows of integers with one to three digits, each optionally negative,
	 * rows joined by \n with an optional final newline. For example "12\t-5\n7\t8\n" matches while
	 * "1234" does not. It is the starting value of clipboardPattern, which ClipboardFormat.ini can
	 * override.
	 */
	public static final String DEFAULT_CLIPBOARD_PATTERN = "^((-?[0-9]{1,3}\\t)*-?[0-9]{1,3}\\n)*(-?[0-9]{1,3}\\t)*(-?[0-9]{1,3}\\n?)$";
	
	/**
	 * Accepts one value per line: two digits with an optional comma and a single decimal digit,
	 * such as "13,5\n14\n". Values like "9" or "13.5" fail.
	 */
	public static final String AFR_DEFAULT_CLIPBOARD_PATTERN = "^(([0-9]{2}(,[0-9]{1})?)\\n)*(([0-9]{2}(,[0-9]{1})?)\\n?)$";
	
	/**
	 * Equals the entry count of one run in the default AFR string: 0 to 19500 rpm in steps of 250
	 * gives 19500/250 + 1 = 79.
	 */
	public static final int AFR_COUNT = 79;
	
	/**
	 * Defaults for the row and column separators, which ClipboardFormat.ini may replace.
	 */
	private static final String ROW_SEPARATOR_PATTERN = "\n";
	private static final String COLUMN_SEPARATOR_PATTERN = "\t";
	
	/**
	 * Written first by save and tested by init to decide which trailing fields exist. A new field
	 * needs a higher number here, a write at the end of save and a matching version-gated read in
	 * init.
	 */
	private static final int VERSION = 4;
	private static final String SETTINGS_FILE_NAME = "DragonSettings.ini";
	
	private static final int DEFAULT_RPM_RESOLUTION = 250;
	private static final int DEFAULT_START_RPM = 500;
	private static final int DEFAULT_MAX_RPM = 16000;
	private static final int DEFAULT_VALVE_COUNT = 4;
	
	private static String firmwareUpdatePath;
	private static String softwareUpdatePath;
	private static String recoveryPath;
	/**
	 * Kept when the settings file is missing or older than version 4, since only those files carry
	 * this path.
	 */
	private static String backgroundImagePath = "C:\\BraveTraDragon\\Background.png";
	private static String settingsPath;
	private static String driverPath = "";
	private static String errFileName = "";
	private static String outFileName = "";
	private static String logFileName = "";
	private static String logPath = "";
	/**
	 * Semicolon-separated "rpm-value" pairs with a comma decimal, for example "250-13,0", read and
	 * written as one string.
	 */
	private static String lastAFRValues;
	private static String dbPath = "";
	private static String desktopPath;

	private static String lastMapPath = "";
	private static String clipboardPattern = DEFAULT_CLIPBOARD_PATTERN;
	private static String rowSeparatorPattern = ROW_SEPARATOR_PATTERN;
	private static String columnSeparatorPattern = COLUMN_SEPARATOR_PATTERN;

	private static int rpmResolution = DEFAULT_RPM_RESOLUTION;
	private static int maxRpm = DEFAULT_MAX_RPM;
	private static int startRpm = DEFAULT_START_RPM;
	private static int tableMode = 0;
	private static int valveCount = DEFAULT_VALVE_COUNT;
	private static int adAFRTuningStartRpm;
	private static int adAFRTuningEndRpm;
	private static int msAdAfrDelay;
	private static int tuningSmoothing;
	private static int language;
	private static int lambdaSensorCount;
 	private static int correctionFactor;

	private static boolean isRemarkVisible = true;
	private static boolean isQsGearSelective, isShiftLightGearSelective;
	private static boolean showOrigAfrValues;
	private static boolean showLastAfrValues;
	private static boolean showTpFilter;
	private static boolean showAfrLabels;

	/**
	 * Holds only the last failure from init's three reads. A later failing read replaces an
	 * earlier one, and a successful read does not clear it.
	 */
	private static Exception loadException;

	static {
		// Default of four runs of AFR_COUNT entries, each run going from 0 to 19500 rpm with 13,0
		// everywhere.
		lastAFRValues = "0-13,0;250-13,0;500-13,0;750-13,0;1000-13,0;1250-13,0;1500-13,0;1750-13,0;2000-13,0;2250-13,0;2500-13,0;2750-13,0;3000-13,0;3250-13,0;3500-13,0;3750-13,0;4000-13,0;4250-13,0;4500-13,0;4750-13,0;5000-13,0;5250-13,0;5500-13,0;5750-13,0;6000-13,0;6250-13,0;6500-13,0;6750-13,0;7000-13,0;7250-13,0;7500-13,0;7750-13,0;8000-13,0;8250-13,0;8500-13,0;8750-13,0;9000-13,0;9250-13,0;9500-13,0;9750-13,0;10000-13,0;10250-13,0;10500-13,0;10750-13,0;11000-13,0;11250-13,0;11500-13,0;11750-13,0;12000-13,0;12250-13,0;12500-13,0;12750-13,0;13000-13,0;13250-13,0;13500-13,0;13750-13,0;14000-13,0;14250-13,0;14500-13,0;14750-13,0;15000-13,0;15250-13,0;15500-13,0;15750-13,0;16000-13,0;16250-13,0;16500-13,0;16750-13,0;17000-13,0;17250-13,0;17500-13,0;17750-13,0;18000-13,0;18250-13,0;18500-13,0;18750-13,0;19000-13,0;19250-13,0;19500-13,0;0-13,0;250-13,0;500-13,0;750-13,0;1000-13,0;1250-13,0;1500-13,0;1750-13,0;2000-13,0;2250-13,0;2500-13,0;2750-13,0;3000-13,0;3250-13,0;3500-13,0;3750-13,0;4000-13,0;4250-13,0;4500-13,0;4750-13,0;5000-13,0;5250-13,0;5500-13,0;5750-13,0;6000-13,0;6250-13,0;6500-13,0;6750-13,0;7000-13,0;7250-13,0;7500-13,0;7750-13,0;8000-13,0;8250-13,0;8500-13,0;8750-13,0;9000-13,0;9250-13,0;9500-13,0;9750-13,0;10000-13,0;10250-13,0;10500-13,0;10750-13,0;11000-13,0;11250-13,0;11500-13,0;11750-13,0;12000-13,0;12250-13,0;12500-13,0;12750-13,0;13000-13,0;13250-13,0;13500-13,0;13750-13,0;14000-13,0;14250-13,0;14500-13,0;14750-13,0;15000-13,0;15250-13,0;15500-13,0;15750-13,0;16000-13,0;16250-13,0;16500-13,0;16750-13,0;17000-13,0;17250-13,0;17500-13,0;17750-13,0;18000-13,0;18250-13,0;18500-13,0;18750-13,0;19000-13,0;19250-13,0;19500-13,0;0-13,0;250-13,0;500-13,0;750-13,0;1000-13,0;1250-13,0;1500-13,0;1750-13,0;2000-13,0;2250-13,0;2500-13,0;2750-13,0;3000-13,0;3250-13,0;3500-13,0;3750-13,0;4000-13,0;4250-13,0;4500-13,0;4750-13,0;5000-13,0;5250-13,0;5500-13,0;5750-13,0;6000-13,0;6250-13,0;6500-13,0;6750-13,0;7000-13,0;7250-13,0;7500-13,0;7750-13,0;8000-13,0;8250-13,0;8500-13,0;8750-13,0;9000-13,0;9250-13,0;9500-13,0;9750-13,0;10000-13,0;10250-13,0;10500-13,0;10750-13,0;11000-13,0;11250-13,0;11500-13,0;11750-13,0;12000-13,0;12250-13,0;12500-13,0;12750-13,0;13000-13,0;13250-13,0;13500-13,0;13750-13,0;14000-13,0;14250-13,0;14500-13,0;14750-13,0;15000-13,0;15250-13,0;15500-13,0;15750-13,0;16000-13,0;16250-13,0;16500-13,0;16750-13,0;17000-13,0;17250-13,0;17500-13,0;17750-13,0;18000-13,0;18250-13,0;18500-13,0;18750-13,0;19000-13,0;19250-13,0;19500-13,0;0-13,0;250-13,0;500-13,0;750-13,0;1000-13,0;1250-13,0;1500-13,0;1750-13,0;2000-13,0;2250-13,0;2500-13,0;2750-13,0;3000-13,0;3250-13,0;3500-13,0;3750-13,0;4000-13,0;4250-13,0;4500-13,0;4750-13,0;5000-13,0;5250-13,0;5500-13,0;5750-13,0;6000-13,0;6250-13,0;6500-13,0;6750-13,0;7000-13,0;7250-13,0;7500-13,0;7750-13,0;8000-13,0;8250-13,0;8500-13,0;8750-13,0;9000-13,0;9250-13,0;9500-13,0;9750-13,0;10000-13,0;10250-13,0;10500-13,0;10750-13,0;11000-13,0;11250-13,0;11500-13,0;11750-13,0;12000-13,0;12250-13,0;12500-13,0;12750-13,0;13000-13,0;13250-13,0;13500-13,0;13750-13,0;14000-13,0;14250-13,0;14500-13,0;14750-13,0;15000-13,0;15250-13,0;15500-13,0;15750-13,0;16000-13,0;16250-13,0;16500-13,0;16750-13,0;17000-13,0;17250-13,0;17500-13,0;17750-13,0;18000-13,0;18250-13,0;18500-13,0;18750-13,0;19000-13,0;19250-13,0;19500-13,0";
	}
	
	static {
		// Defaults kept unless a settings file of version 1 or later supplies values.
		adAFRTuningStartRpm = 12;
		adAFRTuningEndRpm = 72;
		msAdAfrDelay = 4;
		tuningSmoothing = 0;
	}

	static {
		isQsGearSelective = false;
		isShiftLightGearSelective = false;
	}

	static {
		language = 0;
	}
	
	static {
		// Defaults kept unless the settings file is version 3 or later.
		lambdaSensorCount = 1;
		correctionFactor = 10;
	}
	

	/**
	 * Schreibt die aktuellen Einstellungen in die Settings-Datei im Settings-Verzeichnis.
	 */
	private static void save() {
		FileOutputStream fos = null;
		DataOutputStream dos = null;

		try {
			// While settingsPath is still null because init has not run, File resolves the name
			// alone, so the file lands in the working directory.
			File settingsFile = new File(settingsPath, SETTINGS_FILE_NAME);
			if (!settingsFile.exists()) {
				settingsFile.createNewFile();
				// Polls for the new file to appear, up to 49 times at 50 ms apart, and then writes
				// whether or not it appeared.
				int count = 0;
				while (!settingsFile.exists()) {
					count++;
					if (count == 50) {
						break;
					}
					try {
						Thread.sleep(50);
					} catch (Exception e) {
					}
				}
			}
			// Opening the stream truncates the file, so every field is rewritten on each call.
			fos = new FileOutputStream(new File(settingsPath, SETTINGS_FILE_NAME));
			dos = new DataOutputStream(fos);
			// This order must match init's reads exactly, since DataInputStream has no field
			// names. A swapped pair would load values into the wrong settings.
			dos.writeInt(VERSION);
			dos.writeInt(rpmResolution);
			dos.writeInt(maxRpm);
			dos.writeInt(startRpm);
			dos.writeInt(tableMode);
			dos.writeInt(valveCount);
			dos.writeUTF(lastMapPath);
			dos.writeBoolean(isRemarkVisible);
			dos.writeBoolean(isQsGearSelective);
			dos.writeBoolean(isShiftLightGearSelective);
			dos.writeUTF(lastAFRValues);
			dos.writeInt(adAFRTuningStartRpm);
			dos.writeInt(adAFRTuningEndRpm);
			dos.writeInt(msAdAfrDelay);
			dos.writeInt(tuningSmoothing);
			dos.writeInt(language);
			dos.writeInt(lambdaSensorCount);
			dos.writeInt(correctionFactor);
			dos.writeUTF(backgroundImagePath);
			dos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close is guarded on its own because either stream may still be null when
			// opening failed.
			try {
				dos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Must run before the path getters are used. Until then those paths are null or empty. All
	 * paths use the platform's separator, except the driver path.
	 */
	public static void init(String programPath) {

		Calendar c = Calendar.getInstance();
		int monat = c.get(Calendar.MONTH);
		if(monat <= 7) {
			c.get(Calendar.YEAR);
		}
		
		FileSystemView fsv = FileSystemView.getFileSystemView();
		File[] roots = fsv.getRoots();
		// Takes the first root reported by FileSystemView, which throws if getRoots returns an
		// empty array.
		desktopPath = roots[0].toString();

		FileInputStream fis = null;
		DataInputStream dis = null;

		// The result carries literal double quotes around the absolute path.
		driverPath = "\"" + new File(programPath, "driver\\BraveTraDriver.inf").getAbsolutePath() + "\"";
		settingsPath = programPath + File.separator + "Settings";
		firmwareUpdatePath = programPath + File.separator + "Update" + File.separator + "Firmware";
		softwareUpdatePath = programPath + File.separator + "Update" + File.separator + "Software";
		recoveryPath = programPath + File.separator + "Recovery";
		outFileName = programPath + File.separator + "log" + File.separator + "out.log";
		errFileName = programPath + File.separator + "log" + File.separator + "err.log";
		logFileName = programPath + File.separator + "log" + File.separator + "log.log";
		// Unlike the other paths this one ends with a separator, so callers append a bare file
		// name.
		logPath = programPath + File.separator + "log" + File.separator;
		dbPath = programPath + File.separator + "db";

		try {
			// A missing file throws here. The catch records it and every field keeps its default.
			fis = new FileInputStream(new File(settingsPath, SETTINGS_FILE_NAME));
			dis = new DataInputStream(fis);
			// Each gate reads the fields added in that version, so older files load with defaults
			// for the rest. Example: a version 2 file fills the core fields and language, keeps
			// lambdaSensorCount 1 and correctionFactor 10, quadruples the AFR string and keeps the
			// default background path.
			int version = dis.readInt();
			if (version > 0) {
				rpmResolution = dis.readInt();
				maxRpm = dis.readInt();
				startRpm = dis.readInt();
				tableMode = dis.readInt();
				valveCount = dis.readInt();
				lastMapPath = dis.readUTF();
				isRemarkVisible = dis.readBoolean();
				isQsGearSelective = dis.readBoolean();
				isShiftLightGearSelective = dis.readBoolean();
				lastAFRValues = dis.readUTF();
				adAFRTuningStartRpm = dis.readInt();
				adAFRTuningEndRpm = dis.readInt();
				msAdAfrDelay = dis.readInt();
				tuningSmoothing = dis.readInt();
			}
			if (version > 1) {
				language = dis.readInt();
			}
			// For files below version 3, the else branch turns a stored AFR string of 79 entries
			// into 316.
			if (version > 2) {
				lambdaSensorCount = dis.readInt();
				correctionFactor = dis.readInt();
			} else {
				// Dateien vor Version 3: gelesenen AFR-Satz viermal aneinanderhaengen
				lastAFRValues = lastAFRValues + ";" + lastAFRValues + ";" + lastAFRValues + ";" + lastAFRValues;
			}
			if (version > 3) {
				backgroundImagePath = dis.readUTF();
			}
		} catch (Exception e) {
			loadException = e;
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		
		// Both text files are read even when the binary file failed, and each read may replace
		// loadException.
		readUserSettings(settingsPath);
		readClipboardFormat(settingsPath);
	}
	
	private static void readUserSettings(String settingsPath) { 
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(settingsPath, "UserSettings.ini"));
			// Reads the whole file into a buffer that doubles whenever it fills. A 1500-byte file
			// fills 1024 bytes, grows the buffer to 2048, then takes the remaining 476.
			byte[] buffer = new byte[1024];
			int gelesen = 0;
			int gelesenTotal = 0;
			while((gelesen = fis.read(buffer, gelesenTotal, buffer.length - gelesenTotal)) > 0) {
				gelesenTotal += gelesen;
				if(gelesenTotal == buffer.length) {
					byte[] temp = new byte[gelesenTotal * 2];
					System.arraycopy(buffer, 0, temp, 0, buffer.length);
					buffer = temp;
				}
			}
			// Decodes with the platform default charset.
			String content = new String(buffer, 0, gelesenTotal);
			// Lines must end in CRLF. With bare LF the content stays one string and only its start
			// is tested.
			String zeilen[] = content.split("\r\n");
			for(String zeile : zeilen) {
				if(!zeile.startsWith("#")) {
					// These are prefix tests, and the flags only ever turn on, so "ShowOrig=0" or
					// a missing key leaves a flag false.
					if(zeile.startsWith("ShowOrig=1")) {
						showOrigAfrValues = true;
					} else if(zeile.startsWith("ShowLastAfrValues=1")) {
						 showLastAfrValues = true;
					} else if(zeile.startsWith("ShowTpFilter=1")) {
						showTpFilter = true;
					} else if(zeile.startsWith("ShowAfrLabels=1")) {
						showAfrLabels = true;
					}
				}
			}
		} catch(Exception e) {
			loadException = e;
		} finally {
			try { fis.close(); } catch(Exception e) {}
		}		
	}


	private static void readClipboardFormat(String settingsPath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(settingsPath, "ClipboardFormat.ini"));
			byte[] buffer = new byte[1024];
			int gelesen = 0;
			int gelesenTotal = 0;
			while((gelesen = fis.read(buffer, gelesenTotal, buffer.length - gelesenTotal)) > 0) {
				gelesenTotal += gelesen;
				if(gelesenTotal == buffer.length) {
					byte[] temp = new byte[gelesenTotal * 2];
					System.arraycopy(buffer, 0, temp, 0, buffer.length);
					buffer = temp;
				}
			}
			String content = new String(buffer, 0, gelesenTotal);
			String zeilen[] = content.split("\r\n");
			for(String zeile : zeilen) {
				if(!zeile.startsWith("#")) {
					// split("=")[1] keeps only the text between the first and second '=', so a
					// value containing '=' is cut. A line with nothing after the key throws, which
					// stops parsing and lands in loadException.
					if(zeile.startsWith("MATCH_PATTERN")) {
						// The match pattern is taken as written, without the escape conversion the
						// separators get.
						clipboardPattern = zeile.split("=")[1];
					} else if(zeile.startsWith("ROW_SEPARATOR_PATTERN")) {
						rowSeparatorPattern = zeile.split("=")[1];
						// Turns the two characters backslash and n into a real newline, and
						// backslash and t into a tab. So "ROW_SEPARATOR_PATTERN=\n" in the file
						// yields a newline separator.
						rowSeparatorPattern = rowSeparatorPattern.replaceAll("\\\\n", "\n");
						rowSeparatorPattern = rowSeparatorPattern.replaceAll("\\\\t", "\t");
					} else if(zeile.startsWith("COLUMN_SEPARATOR_PATTERN")) {
						columnSeparatorPattern = zeile.split("=")[1];
						columnSeparatorPattern = columnSeparatorPattern.replaceAll("\\\\n", "\n");
						columnSeparatorPattern = columnSeparatorPattern.replaceAll("\\\\t", "\t");
					}
				}
			}
		
		} catch(Exception e) {
			loadException = e;
		} finally {
			try { fis.close(); } catch(Exception e) {}
		}
		
	}


	public static int getRpmResolution() {
		return rpmResolution;
	}

	/**
	 * Every setter stores the value and then rewrites the whole file through save, so setting
	 * several values rewrites the file once per call.
	 */
	public static void setRpmResolution(int rpmResolution) {
		Settings.rpmResolution = rpmResolution;
		save();
	}

	public static int getMaxRpm() {
		return maxRpm;
	}

	public static void setMaxRpm(int maxRpm) {
		Settings.maxRpm = maxRpm;
		save();
	}

	public static String getLastMapPath() {
		return lastMapPath;
	}

	public static void setLastMapPath(String lastPC3MapPath) {
		Settings.lastMapPath = lastPC3MapPath;
		save();
	}

	/**
	 * Null unless one of init's reads failed. Otherwise it returns the latest failure.
	 */
	public static Exception getLoadException() {
		return loadException;
	}

	public static int getStartRpm() {
		return startRpm;
	}

	public static void setStartRpm(int startRpm) {
		Settings.startRpm = startRpm;
		save();
	}

	public static int getTableMode() {
		return tableMode;
	}

	public static void setTableMode(int tableMode) {
		Settings.tableMode = tableMode;
		save();
	}

	public static int getValveCount() {
		return valveCount;
	}

	public static void setValveCount(int valveCount) {
		Settings.valveCount = valveCount;
		save();
	}

	public static String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public static void setBackgroundImagePath(String backgroundImagePath) {
		Settings.backgroundImagePath = backgroundImagePath;
		save();
	}

	public static String getClipboardPattern() {
		return clipboardPattern;
	}

	public static String getRowSeparatorPattern() {
		return rowSeparatorPattern;
	}

	public static String getColumnSeparatorPattern() {
		return columnSeparatorPattern;
	}

	public static String getDriverPath() {
		return driverPath;
	}

	/**
	 * Null until init runs, as are getSoftwareUpdatePath, getRecoveryPath and getDesktopPath. The
	 * log, driver and database getters return empty strings until then.
	 */
	public static String getFirmwareUpdatePath() {
		return firmwareUpdatePath;
	}

	public static String getSoftwareUpdatePath() {
		return softwareUpdatePath;
	}

	public static String getRecoveryPath() {
		return recoveryPath;
	}

	public static boolean isRemarkVisible() {
		return isRemarkVisible;
	}

	public static void setRemarkVisible(boolean isRemarkVisible) {
		Settings.isRemarkVisible = isRemarkVisible;
		save();
	}

	public static String getErrFileName() {
		return errFileName;
	}

	public static String getOutFileName() {
		return outFileName;
	}

	public static String getLogFileName() {
		return logFileName;
	}

	public static boolean isQsGearSelective() {
		return isQsGearSelective;
	}

	public static void setQsGearSelective(boolean isQsGearSelective) {
		Settings.isQsGearSelective = isQsGearSelective;
		save();
	}

	public static boolean isShiftLightGearSelective() {
		return isShiftLightGearSelective;
	}

	public static void setShiftLightGearSelective(boolean isShiftLightGearSelective) {
		Settings.isShiftLightGearSelective = isShiftLightGearSelective;
		save();
	}

	public static String getLastAFRValues() {
		return lastAFRValues;
	}

	/**
	 * Saved with writeUTF, so the string must encode to at most 65535 bytes, or save fails and
	 * prints the error.
	 */
	public static void setLastAFRValues(String lastAFRValues) {
		Settings.lastAFRValues = lastAFRValues;
		save();
	}

	public static String getLogPath() {
		return logPath;
	}

	public static int getAdAFRTuningStartRpm() {
		return adAFRTuningStartRpm;
	}

	public static void setAdAFRTuningStartRpm(int adAFRTuningStartRpm) {
		Settings.adAFRTuningStartRpm = adAFRTuningStartRpm;
		save();
	}

	public static int getAdAFRTuningEndRpm() {
		return adAFRTuningEndRpm;
	}

	public static void setAdAFRTuningEndRpm(int adAFRTuningEndRpm) {
		Settings.adAFRTuningEndRpm = adAFRTuningEndRpm;
		save();
	}

	public static String getDbPath() {
		return Settings.dbPath;
	}

	public static int getMsAdAfrDelay() {
		return msAdAfrDelay;
	}

	public static void setMsAdAfrDelay(int msAdAfrDelay) {
		Settings.msAdAfrDelay = msAdAfrDelay;
		save();
	}

	public static int getTuningSmoothing() {
		return tuningSmoothing;
	}

	public static void setTuningSmoothing(int tuningSmoothing) {
		Settings.tuningSmoothing = tuningSmoothing;
		save();
	}

	public static int getLanguage() {
		return language;
	}

	public static void setLanguage(int language) {
		Settings.language = language;
		save();
	}
	
	public static int getLambdaSensorCount() {
		return lambdaSensorCount;
	}

	public static void setLambdaSensorCount(int lambdaSensorCount) {
		Settings.lambdaSensorCount = lambdaSensorCount;
		save();
	}

	public static int getCorrectionFactor() {
		return correctionFactor;
	}

	public static void setCorrectionFactor(int correctionFactor) {
		Settings.correctionFactor = correctionFactor;
		save();
	}

	/**
	 * These four flags come only from UserSettings.ini. They have no setters and are not written
	 * by save.
	 */
	public static boolean isShowOrigAfrValues() {
		return showOrigAfrValues;
	}

	public static boolean isShowLastAfrValues() {
		return showLastAfrValues;
	}

	public static boolean isShowTpFilter() {
		return showTpFilter;
	}

	public static boolean isShowAfrLabels() {
		return showAfrLabels;
	}

	public static String getDesktopPath() {
		return desktopPath;
	}

}
