/*
 * Reads a binary file holding a throttle position list followed by injection and ignition map
 * blocks, and converts the injection maps into a DragonMap on a 10% throttle grid. parseUSB3map
 * loads the whole file and reads the text, the throttle positions, and each injection block's rpm
 * axis and values, stepping over ignition blocks. copyDataFromPcUsbIIIMapAndInterpolateIt offsets
 * each value by 100 and interpolates grid points between source columns. It also fills 250 rpm
 * rows for 500 rpm steps and pads the result with clones to six blocks of valve tables. Malformed
 * data surfaces as IOException.
 */
package com.bravetra.dragon.lib.map;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PcUsbIIIReader {
	private static final int INJECTION_MAP_IDENTIFIER = 0x01;
	private static final int IGNITION_MAP_IDENTIFIER = 0x02;

	private static final int BEMERKUNG_START_BYTE = 0x1c;
	private static final int BEMERKUNG_LENGTH_START_BYTE = 0x0c;

	public PcUsbIIIReader() {}

	/**
	 * softwareValveCount becomes the table count only when deviceValveCount is -1 and the file
	 * holds a single injection map.
	 */
	public DragonMap readPcUsbIIITable(String fileName, int deviceValveCount, int softwareValveCount) throws FileNotFoundException, IOException {

		try {
			RawPcUsbIIIMap rawPcUsbIIIMap = parseUSB3map(fileName);
			DragonMap dragonMapTables = copyDataFromPcUsbIIIMapAndInterpolateIt(rawPcUsbIIIMap, deviceValveCount, softwareValveCount);
			return dragonMapTables;
		} catch (IndexOutOfBoundsException e) {
			throw new IOException("Invalid format error!", e);
		} catch (NegativeArraySizeException e) {
			throw new IOException("Invalid format error!", e);
		}
	}

	/**
	 * With several maps, each becomes one valve table, and a given valveCount must match their
	 * count. The rpm resolution of the whole result comes from the first map.
	 */
	private DragonMap copyDataFromPcUsbIIIMapAndInterpolateIt(RawPcUsbIIIMap rawMapTables
		,int valveCount, int softwareType) throws IOException {

		DragonMap dragonMapTables;
		if (valveCount == -1) {
			if (rawMapTables.getMapCount() > 1) {
				dragonMapTables = new DragonMap(rawMapTables.getMapCount());
			} else {
				dragonMapTables = new DragonMap(softwareType);
			}
		} else {
			if (rawMapTables.getMapCount() > 1 && rawMapTables.getMapCount() != valveCount) {
				throw new IOException("176");
			}
			dragonMapTables = new DragonMap(valveCount);
		}
		dragonMapTables.setBemerkung(rawMapTables.getBemerkung());
		dragonMapTables.setRpmResolution(rawMapTables.getMapAtPos(0).getRpmResolution());

		int columnCount = rawMapTables.getGasResolutionCount();
		for (int mapTablePos = 0; mapTablePos < rawMapTables.getMapCount(); mapTablePos++) {
			
			RawPcUsbIIIMapTable rawMapTable = rawMapTables.getMapAtPos(mapTablePos);

			int rowCount = rawMapTable.getRowCount();
			DragonMapTable dragonMapTable = new DragonMapTable();
			int[] rawData = rawMapTable.getData();

			int rawDataPos = 0;
			
			for (int row = 0; row < rowCount; row++) {
				int rpm = rawMapTable.getStartRpm() + (row * rawMapTable.getRpmResolution());
				int dragonTpPos = 0;
				// source columns off the 10% grid are skipped once the grid has passed them, grid points between source columns are interpolated
				for (int column = 0; column < columnCount;) {
					final int gasPos = rawMapTables.getGasResolutionAtPos(column);
					// An off-grid column ahead of the grid is kept as an interpolation end. With
					// columns 0, 15, 20, the 10% point is interpolated between 0 and 15, and at
					// 20% the 15 column is skipped.
					if (gasPos%10 != 0 && gasPos < dragonTpPos) {
						rawDataPos++;
						column++;
						continue;
					}
					if (dragonTpPos == gasPos) {
						// Raw values are offsets around 100, so raw 0 is stored as 100.
						int value = 100+rawData[rawDataPos++];
						if (value > 250) value = 250;
						dragonMapTable.setValueForRpmAndTP(rpm, gasPos, (byte) value);
						column++;
					} else {
						double firstChange = rawData[rawDataPos - 1];
						double secondChange = rawData[rawDataPos];
						double firstGasPos = rawMapTables.getGasResolutionAtPos(column - 1);
						double secondGasPos = gasPos;
						double aktTpPos = dragonTpPos;

						// Interpolation and rounding work on raw offsets, and 100 is added
						// afterwards. Raw -9 at 0% and 0 at 15% give -3.5 at 10%, which truncates
						// to -3 and is stored as 97.
						double change = firstChange
							+(secondChange - firstChange)*((aktTpPos-firstGasPos)/(secondGasPos-firstGasPos));
						if (change >= 0) {
							change += 0.5;
						} else {
							change -= 0.5;
						}
						
						change = (int) change;
						change += 100;
						if (change >250) change = 250;
						dragonMapTable.setValueForRpmAndTP(rpm, dragonTpPos, (byte) change);
					}
					dragonTpPos += 10;
				}
				// 500 rpm steps: fill the 250 rpm row in between with the mean of its neighbours
				if (rawMapTable.getRpmResolution() == 500 && row > 0) {
					// Positions assume 11 values per 250 rpm row, indexed by rpm / 250. For rpm
					// 1500, the 1000 and 1500 rows at 44 and 66 set the 1250 row at 55.
					int firstPos = ((rpm)/250-2)*11;
					int middlePos = firstPos + 11;
					int aktPos = middlePos + 11;
					for (int column = 0; column < 11; column++) {
						int firstValue = dragonMapTable.getDataAtPos(firstPos)&0xff;
						int aktValue = dragonMapTable.getDataAtPos(aktPos)&0xff;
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
		}
		

		// A single map serves every valve and is cloned into all 6 × valveCount positions.
		// Otherwise the valve tables are repeated five more times.
		if(dragonMapTables.getMapTableCount() == 1){
			for (int pos = 1; pos < dragonMapTables.getValveCount(); pos++) {
				dragonMapTables.addMapTable(dragonMapTables.getMapTableAt(0).clone());
			}
			for (int i = 0; i < 5; i++) {
				for (int pos = 0; pos < dragonMapTables.getValveCount(); pos++) {
					dragonMapTables.addMapTable(dragonMapTables.getMapTableAt(0).clone());
				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				for (int pos = 0; pos < dragonMapTables.getValveCount(); pos++) {
					dragonMapTables.addMapTable(dragonMapTables.getMapTableAt(pos).clone());
				}
			}
		}
		return dragonMapTables;
	}

	/**
	 * The buffer doubles whenever it fills, so large files are read completely. It is then cut to
	 * the exact length so the block loop can stop at the end of the file.
	 */
	private RawPcUsbIIIMap parseUSB3map(String datName) throws FileNotFoundException, IOException {

		FileInputStream fr = null;
		RawPcUsbIIIMap rawMapTables = new RawPcUsbIIIMap();
		try {
			fr = new FileInputStream(new File(datName));
			byte[] tempBuffer;
			byte[] buffer = new byte[0x10000];
			int gelesen = 0;
			for (;;) {
				int temp;
				if ((temp = fr.read(buffer, gelesen, buffer.length - gelesen)) <= 0) {
					break;
				}
				gelesen += temp;
				if (gelesen == buffer.length) {
					tempBuffer = buffer;
					buffer = new byte[gelesen * 2];
					System.arraycopy(tempBuffer, 0, buffer, 0, tempBuffer.length);
				}
			}
			tempBuffer = buffer;
			buffer = new byte[gelesen];
			System.arraycopy(tempBuffer, 0, buffer, 0, gelesen);

			int pos = BEMERKUNG_LENGTH_START_BYTE;
			// The 16-bit little-endian text length sits at 0x0C and the text starts at 0x1C, so
			// pos lands just after the text, where the throttle list begins.
			int lengthBuffer = (buffer[pos + 1] & 0xff) << 8 | (buffer[pos] & 0xff);
			pos += lengthBuffer + 16;
			String bemerkung = new String(buffer, BEMERKUNG_START_BYTE, lengthBuffer);
			rawMapTables.setBemerkung(bemerkung);


			int i = pos;
			// The count includes the 100% entry itself. Each throttle entry takes 4 bytes, of
			// which only the first is read, so 0, 10, ..., 100 give 11 columns.
			int gasresolutionCount = 1;

			// throttle positions end with the 100% column
			while(true){
				if(buffer[i] == (unsignedByte(100))){
					break;
				}
				rawMapTables.addGasResolution(unsignedByte(buffer[i]));
				i+=4;
				gasresolutionCount++;
			}
			rawMapTables.addGasResolution(unsignedByte(buffer[i]));
			i+=4;
			
			bigLoop:
			while(true){
				// The row count sits 2 bytes after the identifier, and the rpm list starts 18
				// bytes after that as 4-byte little-endian values. The value grid follows the rpm
				// list.
				if(unsignedByte(buffer[i]) == INJECTION_MAP_IDENTIFIER){
				
				RawPcUsbIIIMapTable rawMapTable = new RawPcUsbIIIMapTable();
				i++;
				i++;
				int rowCount = buffer[i] & 0xff;
				rawMapTable.setRowCount(rowCount);
				i+=18;
				int rpmStart = ((buffer[i+3] & 0xff) << 24)
					|((buffer[i+2] & 0xff) << 16)
					|((buffer[i+1] & 0xff) << 8)
					|(buffer[i] & 0xff);
				// The step is the difference of the first two rpm entries, so 500 and 1000 give
				// 500. Later entries are skipped, and rows are placed at start + row × step.
				int rpmResolution = (((buffer[i+7] & 0xff) << 24)
					|((buffer[i+6] & 0xff) << 16)
					|((buffer[i+5] & 0xff) << 8)
					|(buffer[i+4] & 0xff))
					- rpmStart;
				rawMapTable.setStartRpm(rpmStart);
				rawMapTable.setRpmResolution(rpmResolution);
				i+=rowCount*4;
				// values are stored column by column, each column holding rowCount values
				int[] intBuf = new int[rowCount*gasresolutionCount];
				int intBufPos = 0;
				for(int rowPos = 0; rowPos < rowCount; rowPos++){
					for(int gasResolutionPos = 0; gasResolutionPos < gasresolutionCount; gasResolutionPos++){
						// Column c of row r sits at blockStart + (c*rowCount + r)*4. With 20 rows
						// and 11 columns the block is 880 bytes; the row loop and the step after it
						// move i past all of it.
						int value = (buffer[i + gasResolutionPos*rowCount * 4 + 3]&0xff)<<24
							|(buffer[i + gasResolutionPos*rowCount * 4 + 2]&0xff)<<16
							|(buffer[i + gasResolutionPos*rowCount * 4 + 1]&0xff)<<8
							|(buffer[i + gasResolutionPos*rowCount * 4 + 0]&0xff);
						intBuf[intBufPos++] = value;
					}
					i += 4;
				}
				i += (gasresolutionCount - 1)*rowCount*4;
				rawMapTable.setData(intBuf);
				rawMapTables.addMapTable(rawMapTable);
				// Reaching or passing the end finishes the file. Any other byte where a block
				// should start is rejected below.
				if(i >= buffer.length){
					break bigLoop;
				}
				}
				else if(unsignedByte(buffer[i]) == IGNITION_MAP_IDENTIFIER){
					// Ignition blocks have the same layout and are only stepped over, and nothing
					// from them is kept.
					int rowCount;
					i++;
					i++;
					rowCount = unsignedByte(buffer[i]);
					i+=18;
					i+=rowCount*4;
					for(int rowPos = 0; rowPos < rowCount; rowPos++){
						for(int gasResolutionPos = 0; gasResolutionPos < gasresolutionCount; gasResolutionPos++){
						}
						i += 4;
					}
					i += (gasresolutionCount - 1)*rowCount*4;
					if(i >= buffer.length){
						break bigLoop;
					}
				}
				else{
					throw new IOException("Invalid format error!");
				}
				
			}
		}
		finally {
			try { fr.close(); } catch (Exception e) {}
		}

		return rawMapTables;
	}

	/**
	 * Maps a signed byte back to 0 to 255, so -56 becomes 200. Larger inputs keep only their low 8
	 * bits.
	 */
	private static int unsignedByte(int intValue) {
		if (intValue < 0) {
			intValue += 256;
		}
		return (intValue & 0xff);
	}
}
