/*
 * Reads a binary map file into a RawPCVMap and converts it into a DragonMap of byte tables on a
 * 10% throttle grid. readPcvTable calls parsePCVmap, which loads the file into a buffer and picks
 * out the text, the table directory, the rpm list and each table's bytes. It also infers from the
 * first two directory entries whether data varies per valve, per gear, both or neither.
 * copyDataFromPcvMapAndInterpolateIt then turns raw tables into DragonMapTables, interpolating 10%
 * points that fall between source columns, and pads the result with clones to the layout that
 * resolution needs. Index and negative-size errors from malformed files surface as IOException.
 */
package com.bravetra.dragon.lib.map;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PCVReader {
	private static final int MAP_RESOLUTION_BASIC = 0;
	private static final int MAP_RESOLUTION_VALVE = 1;
	private static final int MAP_RESOLUTION_GEAR = 2;
	private static final int MAP_RESOLUTION_GEAR_AND_VALVE = 3;

	private static final int COLUMN_COUNT = 10;
	/**
	 * Source throttle columns in percent. 2, 5 and 15 are skipped, 0, 10, 20, 40, 60, 80 and 100
	 * are copied, and 30, 50, 70 and 90 are interpolated, so each row of 10 source values yields
	 * 11 grid points.
	 */
	private static final int[] TP_POSITIONS = { 0 ,2 ,5 ,10 ,15 ,20 ,40 ,60 ,80 ,100 };
	private static final int MAP_ADVANCED_SETTINGS_START_ADDRESS = 0x08;
	private static final int BEMERKUNG_ADDR_START_POS = 0x10;
	private static final int BEMERKUNG_LENGTH = 0x100;
	

	/**
	 * Any negative deviceValveCount skips the valve check, but only -1 makes the file's own valve
	 * count the table count. Gear-based files must have exactly DragonMap.GEAR_COUNT gears. The
	 * IOException messages are codes passed on as plain strings.
	 */
	public DragonMap readPcvTable(String fileName, int deviceValveCount, int softwareValveCount) throws FileNotFoundException, IOException {
		try {
			RawPCVMap rawPCVMap = parsePCVmap(fileName);
			if (rawPCVMap.getValveCount() != deviceValveCount && deviceValveCount > -1)
				throw new IOException("176");
			if((rawPCVMap.getMapResolution() == MAP_RESOLUTION_GEAR || rawPCVMap.getMapResolution() == MAP_RESOLUTION_GEAR_AND_VALVE) && rawPCVMap.getGearCount() != DragonMap.GEAR_COUNT)
				throw new IOException("177");
			int vc = deviceValveCount;
			if (vc == -1) {
				vc = rawPCVMap.getValveCount();
			}
			DragonMap dragonMapTables = copyDataFromPcvMapAndInterpolateIt(rawPCVMap, vc);
			return dragonMapTables;
		} catch (IndexOutOfBoundsException e) {
			throw new IOException("Invalid format error!", e);
		} catch (NegativeArraySizeException e) {
			throw new IOException("Invalid format error!", e);
		}
	}

	/**
	 * Builds one DragonMapTable per raw table visited and then arranges them by resolution. Basic
	 * and per-valve results end with 6 × valveCount tables: the visited tables, then five repeated
	 * blocks of clones. Per-gear results hold gearCount × valveCount tables. Gear-and-valve
	 * results keep one table per raw entry in gear-major order.
	 */
	private DragonMap copyDataFromPcvMapAndInterpolateIt(RawPCVMap rawMapTables, int valveCount) throws IOException {

		DragonMap dragonMapTables = new DragonMap(valveCount);
		dragonMapTables.setBemerkung(rawMapTables.getBemerkung());
		dragonMapTables.setRpmResolution(rawMapTables.getRpmResolution());

		int currentGear = 0;
		int currentValve = 0;

		for (int mapTablePos = 0; mapTablePos < rawMapTables.getMapCount(); mapTablePos++) {

			RawPCVMapTable rawMapTable = null;
			if (rawMapTables.getMapResolution() == MAP_RESOLUTION_BASIC) {
				rawMapTable = rawMapTables.getFirstRawPCVMapTable();
			} else
				if (rawMapTables.getMapResolution() == MAP_RESOLUTION_VALVE) {
				rawMapTable = rawMapTables.getRawPCVMapTableForValve(currentValve);
				currentValve++;
			} else
			if (rawMapTables.getMapResolution() == MAP_RESOLUTION_GEAR) {
				rawMapTable = rawMapTables.getRawPCVMapTableForGear(currentGear);
				currentGear++;
			} else
			if (rawMapTables.getMapResolution() == MAP_RESOLUTION_GEAR_AND_VALVE) {
				// Valves advance fastest. With 2 valves the order is gear 0 valve 0, gear 0 valve
				// 1, gear 1 valve 0, and so on.
				rawMapTable = rawMapTables.getRawPCVMapTableForGearAndValve(currentGear, currentValve);
				currentValve++;
				if (currentValve % rawMapTables.getValveCount() == 0) {
					currentValve = 0;
					currentGear++;
				}
			}

			int rowCount = rawMapTables.getRowCount();
			DragonMapTable dragonMapTable = new DragonMapTable();
			int[] rawData = rawMapTable.getData();

			int rawDataPos = 0;
			for (int row = 0; row < rowCount; row++) {
				// Raw rows are evenly spaced. With start 1000 and resolution 500, row 2 is 2000
				// rpm.
				int rpm = rawMapTables.getStartRpm() + (row * rawMapTables.getRpmResolution());
				int dragonTpPos = 0;
				// source columns off the 10% grid are skipped, grid points between source columns are interpolated
				for (int column = 0; column < COLUMN_COUNT;) {
					final int gasPos = TP_POSITIONS[column];
					// The raw index still advances so the next column reads its own value, while
					// dragonTpPos stays put because no grid point was produced.
					if (gasPos % 10 != 0) {
						rawDataPos++;
						column++;
						continue;
					}
					// A grid point that matches a source column copies its value and consumes the
					// column. Otherwise the column is kept for the next grid point, and this point
					// is interpolated from the previous and current source values.
					if (dragonTpPos == gasPos) {
						int value = rawData[rawDataPos++];
						// Values are clamped to 250 and stored as bytes, so 128 to 250 become
						// negative bytes and are read back with & 0xff.
						if (value > 250) value = 250;
						dragonMapTable.setValueForRpmAndTP(rpm, gasPos, (byte) value);
						column++;
					} else {
						double firstChange = rawData[rawDataPos - 1];
						double secondChange = rawData[rawDataPos];
						double firstGasPos = TP_POSITIONS[column - 1];
						double secondGasPos = gasPos;
						double aktTpPos = dragonTpPos;

						// Rounds half away from zero before truncating. Raw 20 at 20% and 31 at
						// 40% give 25.5 at 30%, which is stored as 26.
						double change = firstChange
							+(secondChange - firstChange)*((aktTpPos-firstGasPos)/(secondGasPos-firstGasPos));
						if (change >= 0) {
							change += 0.5;
						} else {
							change -= 0.5;
						}
						
						change = (int) change;
						if (change >250) change = 250;
						dragonMapTable.setValueForRpmAndTP(rpm, dragonTpPos, (byte) change);
					}

					dragonTpPos += 10;
				}
				// 500 rpm steps: fill the 250 rpm row in between with the mean of its neighbours
				if (rawMapTables.getRpmResolution() == 500 && row > 0) {
					// Positions assume 11 values per 250 rpm row, indexed by rpm / 250. For rpm
					// 1000, the rows at 500, 750 and 1000 start at 22, 33 and 44, and the 750 row
					// is set from the other two.
					int firstPos = ((rpm)/250-2)*(COLUMN_COUNT+1);
					int middlePos = firstPos + COLUMN_COUNT+1;
					int aktPos = middlePos + COLUMN_COUNT+1;
					for (int column = 0; column < COLUMN_COUNT+1; column++) {
						int firstValue = dragonMapTable.getDataAtPos(firstPos)&0xff;
						int aktValue = dragonMapTable.getDataAtPos(aktPos)&0xff;
						// The >> 1 halves the difference, rounding toward negative infinity, and
						// the byte cast drops the added 0.5. So 100 and 111 give 105, and 111 and
						// 100 also give 105.
						double middleValue = firstValue+((aktValue-firstValue)>>1) +0.5;
						if (middleValue > 250) middleValue = 250;
						dragonMapTable.setDataAtPos(middlePos,(byte)middleValue);
						firstPos++;
						aktPos++;
						middlePos++;
					}
				}
			}
			dragonMapTables.addMapTable(dragonMapTable);

			// Basic files use one table for everything. Per-valve and per-gear files stop once
			// each valve or gear has one table, even if the directory lists more entries.
			if(rawMapTables.getMapResolution() == MAP_RESOLUTION_BASIC){
				break;
			}
			else if(rawMapTables.getMapResolution() == MAP_RESOLUTION_VALVE && currentValve == rawMapTables.getValveCount()){
				break;
			}
			else if(rawMapTables.getMapResolution() == MAP_RESOLUTION_GEAR && currentGear == rawMapTables.getGearCount()){
				break;
			}
		}


		if (rawMapTables.getMapResolution() == MAP_RESOLUTION_BASIC) {
			// Fills the remaining valves of the first block, then appends five more blocks of
			// valveCount clones of table 0.
			for (int pos = 1; pos < valveCount; pos++) {
				dragonMapTables.addMapTable(dragonMapTables.getMapTableAt(0).clone());
			}
			for (int i = 0; i < 5; i++) {
				for (int pos = 0; pos < valveCount; pos++) {
					dragonMapTables.addMapTable(dragonMapTables.getMapTableAt(0).clone());
				}
			}
			return dragonMapTables;
		}
		if (rawMapTables.getMapResolution() == MAP_RESOLUTION_VALVE) {
			for (int i = 0; i < 5; i++) {
				for (int pos = 0; pos < valveCount; pos++) {
					// Repeats the first valveCount tables five more times, keeping the valve order
					// of the first block.
					dragonMapTables.addMapTable(dragonMapTables.getMapTableAt(pos).clone());
				}
			}
			return dragonMapTables;
		}
		if (rawMapTables.getMapResolution() == MAP_RESOLUTION_GEAR) {
			// Saves one table per gear, clears the map, and re-adds each gear as valveCount
			// consecutive entries, original first and clones after it. Gear g therefore starts at
			// position g × valveCount.
			DragonMapTable[] data = new DragonMapTable[rawMapTables.getGearCount()];
			for (int pos = 0; pos < data.length; pos++) {
				data[pos] = dragonMapTables.getMapTableAt(pos);
			}
			dragonMapTables.clear();

			for (int gear = 0; gear < rawMapTables.getGearCount(); gear++) {
				for (int i = 0; i < valveCount; i++) {
					if (i == 0) {
						dragonMapTables.addMapTable(data[gear]);
					} else {
						dragonMapTables.addMapTable(data[gear].clone());
					}
				}
			}
			return dragonMapTables;
		}
		return dragonMapTables;
	}

	/**
	 * Reads at most 0x10000 bytes into a zero-filled buffer. All offsets below index that buffer,
	 * so a position past the data read sees zeros, and one past the buffer throws
	 * IndexOutOfBoundsException.
	 */
	private RawPCVMap parsePCVmap(String datName) throws FileNotFoundException, IOException {

		FileInputStream fr = null;
		RawPCVMap rawMapTables = null;
		try {
			rawMapTables = new RawPCVMap();

			fr = new FileInputStream(datName);
			byte[] buffer = new byte[0x10000];
			for (int gelesen = 0;;) {
				int temp;
				if ((temp = fr.read(buffer, gelesen, buffer.length - gelesen)) <= 0) {
					break;
				}
				gelesen += temp;
			}

			int pos = BEMERKUNG_ADDR_START_POS;
			// The little-endian 16-bit address of the zero-terminated text comes from bytes 0x10
			// and 0x11. The scan stops at the first zero or after BEMERKUNG_LENGTH bytes, and the
			// string uses the platform default charset.
			int bemerkungAddr = (((buffer[pos + 1]) & 0xff) << 8 | (buffer[pos] & 0xff));
			pos = 0;
			while (pos < BEMERKUNG_LENGTH) {
				if (buffer[bemerkungAddr + pos] == 0) break;
				pos++;
			}
			String bemerkung = new String(buffer, bemerkungAddr, pos).trim();
			rawMapTables.setBemerkung(bemerkung);

			pos = 8;
			// The unsigned byte at 8 is the directory offset. The entry count byte sits at that
			// offset, and the 16-byte entries start 8 bytes later. A count of zero means 25
			// entries.
			int offset = buffer[pos] & 0xff;
			int advancedSettingsAddr = offset + 8;

			int zaehler = buffer[advancedSettingsAddr - 8];
			if(zaehler == 0) zaehler = 25;

			int startAdresseAddr = advancedSettingsAddr;
			for (int i = 0; i < zaehler; i++) {
				// Entries end early when bytes 2 and 3 hold '?' and '|'. Otherwise byte 2 is the
				// gear, byte 3 the valve, and bytes 12 and 13 the data start address.
				if(buffer[startAdresseAddr + 2] == '?' && buffer[startAdresseAddr + 3] == '|'){
					break;
				}
				RawPCVMapTable rawMapTable = new RawPCVMapTable();
				rawMapTable.setGear(buffer[startAdresseAddr + 2]);
				rawMapTable.setValve(buffer[startAdresseAddr + 3]);
				rawMapTable.setStartAddress(buffer[startAdresseAddr + 12], buffer[startAdresseAddr + 13]);

				rawMapTables.addMapTable(rawMapTable);
				startAdresseAddr += 16;
			}

			// tables sharing one start address do not differ per valve (gear -1) or per gear
			int mapResolution = MAP_RESOLUTION_BASIC;
			// Only the first two directory entries are compared.
			if (rawMapTables.getMapCount() == 1) {
				mapResolution = MAP_RESOLUTION_BASIC;
			} else {
				RawPCVMapTable firstTable = rawMapTables.getRawPCVMapTableAt(0);
				RawPCVMapTable secondTable = rawMapTables.getRawPCVMapTableAt(1);
				if (firstTable.getGear() == -1) {
					if (firstTable.getStartAddress() == secondTable.getStartAddress()) {
						mapResolution = MAP_RESOLUTION_BASIC;
					} else {
						mapResolution = MAP_RESOLUTION_VALVE;
					}
				} else if (firstTable.getStartAddress() == secondTable.getStartAddress()) {
					mapResolution = MAP_RESOLUTION_GEAR;
				} else {
					mapResolution = MAP_RESOLUTION_GEAR_AND_VALVE;
				}
			}
			rawMapTables.setMapResolution(mapResolution);

			// The rpm block lies past a directory region sized for zaehler + 2 entries plus 172
			// bytes, so offset 0x20 with 25 entries gives 636. Its first byte is the row count and
			// its second the extra count, and 16-bit little-endian rpm values follow from byte 4.
			int rpmAddr = offset + (zaehler + 2) * 16 + 160 + 12;
			int rpmRowCount = buffer[rpmAddr];
			int[] rpms = new int[rpmRowCount];
			int addRpmRowCount = buffer[rpmAddr + 1];
			int[] addRpms = new int[addRpmRowCount];
			rpmAddr += 4;
			for (int i = 0; i < rpmRowCount; i++) {
				rpms[i] = ((buffer[rpmAddr + 1] & 0xff) << 8) | (buffer[rpmAddr] & 0xff);
				rpmAddr += 2;
			}
			rawMapTables.setRpms(rpms);
			// The extra rpm values are read only when the first byte after the main list is
			// nonzero.
			if (buffer[rpmAddr] != 0) {
				for (int i = 0; i < addRpmRowCount; i++) {
					addRpms[i] = ((buffer[rpmAddr + 1] & 0xff) << 8) | (buffer[rpmAddr] & 0xff);
					rpmAddr += 2;
				}
			}

			// Each table is copied as 10 bytes per rpm row, rows one after another from its start
			// address, so 16 rows give 160 bytes.
			int changedTableSize = COLUMN_COUNT * rpmRowCount;
			for (int i = 0; i < rawMapTables.getMapCount(); i++) {
				RawPCVMapTable rawMapTable = rawMapTables.getRawPCVMapTableAt(i);
				rawMapTable.initChangedTable(changedTableSize);
				for (int j = 0; j < changedTableSize; j++) {
					rawMapTable.setValueAtAddress(j, buffer[rawMapTable.getStartAddress() + j]);
				}
			}
        }
		finally {
			// Also runs when the stream was never opened, and the empty catch absorbs any failure
			// from close.
			try { fr.close(); } catch (Exception e) {}
		}


		return rawMapTables;
	}
}
