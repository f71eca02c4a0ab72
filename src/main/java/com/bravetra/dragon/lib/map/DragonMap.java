/*
 * Models a set of valve tables, one DragonMapTable per valve and gear, kept in one vector in
 * gear-major order, so table gear*valveCount+valve belongs to that valve and gear. The byte form
 * is a big-endian version int, a big-endian valve count int, each table's 869 bytes in vector
 * order and a 512-byte comment; the byte-array constructor reads it and getAllRawData writes it.
 * The static helpers check such buffers, build maps, and compare or copy tables by that index
 * rule, writing through getRawData so changes land in the map directly.
 */
package com.bravetra.dragon.lib.map;

import java.util.Vector;

public class DragonMap
{
	public static final int DRAGON_MAP_CURRENT_VERSION 	= 1;

	public static final int GEAR_COUNT = 6;

	public static final int MAX_RPM = 19500;
	
	public static final int DRAGON_MAP_MAXIMUM_VALUE = 60;
	public static final int DRAGON_MAP_MINIMUM_VALUE = -60;

	
	/**
	 * Row labels for print: entry r is r*250 rpm, one per table row, so 79 entries cover 0 to
	 * 19500.
	 */
	private static final int[] rpm = { 0, 250, 500, 750, 1000,
			1250, 1500, 1750, 2000, 2250, 2500, 2750, 3000, 3250, 3500, 3750,
			4000, 4250, 4500, 4750, 5000, 5250, 5500, 5750, 6000, 6250, 6500,
			6750, 7000, 7250, 7500, 7750, 8000, 8250, 8500, 8750, 9000, 9250,
			9500, 9750, 10000, 10250, 10500, 10750, 11000, 11250, 11500, 11750,
			12000, 12250, 12500, 12750, 13000, 13250, 13500, 13750, 14000,
			14250, 14500, 14750, 15000, 15250, 15500, 15750, 16000, 16250,
			16500, 16750, 17000, 17250, 17500, 17750, 18000, 18250, 18500,
			18750, 19000, 19250, 19500 };

	private static final int VALVE_TABLE_ROW_COUNT = 79;
	private static final int VALVE_TABLE_COLUMN_COUNT = 11;

	private static final int RPM_RESOLUTION = 250;
	public static final int TP_RESOLUTION = 10;

	// Anzahl aller Zellen einer Ventiltabelle
	private static final int VALVE_TABLE_SIZE = (VALVE_TABLE_ROW_COUNT * VALVE_TABLE_COLUMN_COUNT);

	// Vector enthält alle Tabellen
	private Vector<DragonMapTable> mapTables;

	private String bemerkung;
	private int version;
	private int valveCount;
	private int rpmResolution;

	/**
	 * zum Erzeugen neuer ZeroMap
	 * 
	 * @param valveCount
	 */
	public DragonMap(int valveCount)
	{
		// Only capacity is reserved here; the vector stays empty until tables are added, as
		// createZeroDragonMapTables does.
		mapTables = new Vector<DragonMapTable>(valveCount * GEAR_COUNT);
		this.valveCount = valveCount;
		this.rpmResolution = -1;
		version = DRAGON_MAP_CURRENT_VERSION;
		bemerkung = "";
	}

	/**
	 * zum Erzeugen einer DragonMap aus dem empfangenen EEPROM Puffer
	 * 
	 * rawData enthält abwechselnd 8 Bit Daten vom Dragon (immer 6*n Tables)
	 * 
	 * 
	 * @param rawData
	 */
	public DragonMap(byte[] rawData)
	{
		int totalPos = 8;
		int aktPos = 0;
		DragonMapTable dmp;

		rpmResolution = -1;
		bemerkung = "";

		// ----------- Version lesen -------------
		version = ((rawData[0]) << 24);
		// Bytes 0 to 3 form a big-endian int. The lower three are masked with 0xFF so a negative
		// byte's sign extension cannot set higher bits, and byte 0 needs no mask because its shift
		// pushes those bits out.
		version = version | ((rawData[1] & 0xFF) << 16);
		version = version | ((rawData[2] & 0xFF) << 8);
		version = version | ((rawData[3] & 0xFF));

		// ----------- Anzahl der Ventile lesen -------------
		valveCount = ((rawData[4]) << 24);
		valveCount = valveCount | ((rawData[5] & 0xFF) << 16);
		valveCount = valveCount | ((rawData[6] & 0xFF) << 8);
		valveCount = valveCount | ((rawData[7] & 0xFF));

		mapTables = new Vector<DragonMapTable>(valveCount * GEAR_COUNT);

		// Only gear 0 is read here: the first valveCount tables of the buffer become indices 0 to
		// valveCount-1.
		for (int i = 0; i < valveCount; i++)
		{
			aktPos = 0;
			dmp = new DragonMapTable();
			for (int k = 0; k < DragonMapTable.VALVE_TABLE_SIZE; k++)
			{
				byte value = rawData[totalPos++];
				dmp.setDataAtPos(aktPos++, value);
			}
			addMapTable(dmp);
		}

		// Ladmatrizen für andere Gänge anlegen
		for (int j = 1; j < GEAR_COUNT; j++)
		{
			for (int i = 0; i < valveCount; i++)
			{
				aktPos = 0;
				// Gears 1 to 5 get fresh tables of 100 whatever the buffer holds;
				// createDragonMapFromRecoveryData copies the stored ones in afterwards.
				dmp = new DragonMapTable();
				for (int k = 0; k < DragonMapTable.VALVE_TABLE_SIZE; k++)
				{
					dmp.setDataAtPos(aktPos++, (byte) 100);
				}
				addMapTable(dmp);
			}
		}

		// The comment is taken after all valveCount*GEAR_COUNT stored tables, so the buffer must
		// hold every gear plus 512 bytes. For 2 valves that is offset 8 + 12*869 = 10436 and
		// length 10948. trim drops the zero padding along with spaces.
		bemerkung = (new String(rawData, 8
				+ (valveCount * GEAR_COUNT * DragonMapTable.VALVE_TABLE_SIZE),
				512)).trim();
	}

	public byte[] getAllRawData()
	{
		// Size follows the tables actually held, not valveCount: 12 tables give 8 + 10428 + 512 =
		// 10948 bytes. Unused comment bytes stay zero.
		byte[] rawData = new byte[8 + mapTables.size()
				* DragonMapTable.VALVE_TABLE_SIZE + 512];

		rawData[0] = (byte) (version >> 24);
		rawData[1] = (byte) (version >> 16);
		rawData[2] = (byte) (version >> 8);
		rawData[3] = (byte) version;

		rawData[4] = (byte) (valveCount >> 24);
		rawData[5] = (byte) (valveCount >> 16);
		rawData[6] = (byte) (valveCount >> 8);
		rawData[7] = (byte) valveCount;

		for (int i = 0; i < mapTables.size(); i++)
		{
			DragonMapTable mapTable = mapTables.elementAt(i);
			System.arraycopy(mapTable.getRawData(), 0, rawData, i
					* DragonMapTable.VALVE_TABLE_SIZE + 8,
					DragonMapTable.VALVE_TABLE_SIZE);
		}

		// setBemerkung limits characters, but a multi-byte charset can still give more than 512
		// bytes, hence the min on the copy length.
		byte[] bemBuffer = bemerkung.getBytes();

		System.arraycopy(bemBuffer, 0, rawData, mapTables.size()
				* DragonMapTable.VALVE_TABLE_SIZE + 8, Math.min(bemBuffer.length, 512));

		return rawData;
	}

	public DragonMapTable getMapTableAt(int pos)
	{
		// Returns the stored table itself, so edits to it change this map.
		return mapTables.elementAt(pos);
	}

	public void addMapTable(DragonMapTable mapTable)
	{
		mapTables.add(mapTable);
	}

	public void removeLastMapTable()
	{
		mapTables.removeElementAt(mapTables.size() - 1);
	}

	public int getMapTableCount()
	{
		return mapTables.size();
	}

	public String getBemerkung()
	{
		return bemerkung;
	}

	public void setBemerkung(String bemerkung)
	{
		if (bemerkung.length() > 512)
		{
			bemerkung = bemerkung.substring(0, 512);
		}
		this.bemerkung = bemerkung;
	}

	public int getVersion()
	{
		return version;
	}

	public int getRpmResolution()
	{
		return rpmResolution;
	}

	public void setRpmResolution(int rpmResolution)
	{
		this.rpmResolution = rpmResolution;
	}

	public int getValveCount()
	{
		return valveCount;
	}

	public void clear()
	{
		mapTables.clear();
	}

	public static int getAddressForRpmAndTp(int rpm, int tp)
	{
		// Example: rpm 4300 and tp 35 give row 17, column 3, address 17*11 + 3 = 190, the same
		// rule DragonMapTable uses.
		return ((rpm / RPM_RESOLUTION) * VALVE_TABLE_COLUMN_COUNT)
				+ (tp / TP_RESOLUTION);
	}

	/**
	 * Returns -1 for null or empty, -2 when shorter than header plus comment, -3 when the rest is
	 * not whole tables, and -4 when the tables do not split into GEAR_COUNT gears of 1 to 4
	 * valves.
	 */
	public static int getValveCountFromRecoveryData(byte[] rawData)
	{
		if (rawData == null || rawData.length == 0)
		{
			return -1;
		}

		int length = rawData.length - 8 - 512;

		if (length < 0)
		{
			return -2;
		}

		if ((length % DragonMapTable.VALVE_TABLE_SIZE) != 0)
		{
			return -3;
		}

		// Example: 10948 bytes leave 10428, which is 12 tables and so 2 valves.
		int count = length / DragonMapTable.VALVE_TABLE_SIZE;

		if ((count % GEAR_COUNT) != 0)
		{
			return -4;
		}

		count = count / GEAR_COUNT;

		if (count == 0 || count > 4)
		{
			return -4;
		}
		
		return count;
	}

	/**
	 * Returns -1 when a cell of the valveCount * GEAR_COUNT tables lies outside min..max,
	 * otherwise 0. The data must hold the 8-byte header and all these tables.
	 */
	public static int checkRecoveryData(byte[] data, int valveCount)
	{
		int pos = 8;
		int max = 160;
		int min = 40;

		for (int valve = 0; valve < valveCount; valve++)
		{
			for (int gear = 0; gear < DragonMap.GEAR_COUNT; gear++)
			{
				for (int k = 0; k < DragonMapTable.VALVE_TABLE_SIZE; k++, pos++)
				{
					// Bytes compare unsigned, so 0xA0 counts as 160 and passes while 0xA1 fails;
					// pos just advances through the tables in buffer order.
					if ((data[pos] & 0xFF) > max || (data[pos] & 0xFF) < min)
					{
						return -1;
					}
				}
			}
		}
		return 0;
	}

	public static DragonMap createZeroDragonMapTables(int valveCount)
	{
		// Every new table holds 100 in each cell, so loop order does not matter.
		DragonMap dm = new DragonMap(valveCount);

		for (int i = 0; i < valveCount; i++)
		{
			for (int j = 0; j < DragonMap.GEAR_COUNT; j++)
			{
				DragonMapTable dmp = new DragonMapTable();
				dm.addMapTable(dmp);
			}
		}

		return dm;
	}

	public static DragonMap createDragonMapFromRecoveryData(byte[] data)
	{
		DragonMap dm = new DragonMap(data);
		// Recovery data holds all GEAR_COUNT gears, so the gear 1-5 tables are taken from it too.
		for (int i = dm.valveCount; i < dm.getMapTableCount(); i++)
		{
			// Table i sits at 8 + i*869, the layout getAllRawData writes, and the copy goes
			// straight into the table's own array.
			System.arraycopy(data, 8 + i * DragonMapTable.VALVE_TABLE_SIZE, dm.getMapTableAt(i).getRawData(), 0, DragonMapTable.VALVE_TABLE_SIZE);
		}
		return dm;
	}

	public static int compareValvesInFirstGear(DragonMap dm, int valveCount)
	{
		// Gear 0 tables are at indices 0 to valveCount-1, so the result is both the valve and the
		// table index of the first one differing from valve 0; -1 when all match or valveCount is
		// 1.
		int result = -1;
		
		byte[] firstValveData = dm.getMapTableAt(0).getRawData();
		
		for (int valve = 1; valve < valveCount; valve++)
		{
			byte[] comparedValveData = dm.getMapTableAt(valve).getRawData();
			
			for (int i = 0; i < DragonMapTable.VALVE_TABLE_SIZE; i++)
			{
				if (firstValveData[i] != comparedValveData[i])
				{
					return valve;
				}
			}
		}
		
		return result;
	}

	public static int compareGearsForFirstValve(DragonMap dm, int valveCount)
	{
		int result = -1;
		
		byte[] firstValveData = dm.getMapTableAt(0).getRawData();
		
		for (int gear = 1; gear < DragonMap.GEAR_COUNT; gear++)
		{
			// Valve 0's table for gear g is at g*valveCount; the first gear differing from gear 0
			// is returned.
			byte[] comparedValveData = dm.getMapTableAt(gear * valveCount).getRawData();
			
			for (int i = 0; i < DragonMapTable.VALVE_TABLE_SIZE; i++)
			{
				if (firstValveData[i] != comparedValveData[i])
				{
					return gear;
				}
			}
		}
		
		return result;
	}

	public static int compareMaps(DragonMap dm, int valveCount)
	{
		// The first pass already compares table 0 with every table, valves outer and gears inner,
		// so any difference is returned there as a gear*valveCount+valve index. With valveCount 1
		// the outer loop has no pass and -1 comes back.
		int result = -1;
		for (int firstValve = 0; firstValve < valveCount-1; firstValve++)
		{
			for (int firstGear = 0; firstGear < DragonMap.GEAR_COUNT; firstGear++)
			{
				byte[] firstData = dm.getMapTableAt(firstGear*valveCount + firstValve).getRawData();
				for (int secondValve = firstValve; secondValve < valveCount;secondValve++)
				{
					for (int secondGear = 0; secondGear < DragonMap.GEAR_COUNT;secondGear++)
					{
						byte[] secondData = dm.getMapTableAt(secondGear*valveCount + secondValve).getRawData();
						for (int i = 0; i < DragonMapTable.VALVE_TABLE_SIZE; i++)
						{
							if (firstData[i] != secondData[i])
							{
								return secondGear*valveCount + secondValve;
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	public static int compareAllGearMapsForEachValve(DragonMap dm, int valveCount)
	{
		// Compares every pair of gears of one valve; -1 means each valve repeats one table over
		// all gears.
		int result = -1;
		for (int valve = 0; valve < valveCount; valve++)
		{
			for (int firstGear = 0; firstGear < DragonMap.GEAR_COUNT-1; firstGear++)
			{
				byte[] firstData = dm.getMapTableAt(firstGear*valveCount + valve).getRawData();
				for (int secondGear = firstGear+1; secondGear < DragonMap.GEAR_COUNT;secondGear++)
				{
					byte[] secondData = dm.getMapTableAt(secondGear*valveCount + valve).getRawData();
					for (int i = 0; i < DragonMapTable.VALVE_TABLE_SIZE; i++)
					{
						if (firstData[i] != secondData[i])
						{
							return valve*valveCount + secondGear;
						}
					}
				}
			}
		}
		
		return result;
	}

	public static int compareAllValveMapsForEachGear(DragonMap dm, int valveCount)
	{
		// Compares every pair of valves within one gear; -1 means each gear holds one table for
		// all valves.
		int result = -1;
		for (int gear = 0; gear < DragonMap.GEAR_COUNT; gear++)
		{
			for (int firstValve = 0; firstValve < valveCount-1; firstValve++)
			{
				byte[] firstData = dm.getMapTableAt(gear*valveCount + firstValve).getRawData();
				for (int secondValve = firstValve+1; secondValve < valveCount;secondValve++)
				{
					byte[] secondData = dm.getMapTableAt(gear*valveCount + secondValve).getRawData();
					for (int i = 0; i < DragonMapTable.VALVE_TABLE_SIZE; i++)
					{
						if (firstData[i] != secondData[i])
						{
							return secondValve*valveCount + gear;
						}
					}
				}
			}
		}
		
		return result;
	}

	public static void copyDataToAllValvesAndGearsForValveAndGear(DragonMap dm, int valveToCopy, int gearToCopy, int valveCount)
	{
		// Afterwards every table holds the bytes of the table at
		// gearToCopy*valveCount+valveToCopy.
		byte[] dataToCopy = dm.getMapTableAt(gearToCopy * valveCount + valveToCopy).getRawData();
		for (int valve = 0; valve < valveCount; valve++)
		{
			for (int gear = 0; gear < DragonMap.GEAR_COUNT; gear++)
			{
				if (valve != valveToCopy || gear != gearToCopy)
				{
					byte[] dataToChange = dm.getMapTableAt(gear * valveCount + valve).getRawData();
					System.arraycopy(dataToCopy, 0, dataToChange, 0,
							dataToCopy.length);
				}
			}
		}
	}

	public static void copyDataToEachValveForGear(DragonMap dm,
			int gearToCopy, int valveCount)
	{
		// Works per valve: that valve's gearToCopy table fills its other gears, so valves may
		// still differ from one another.
		for (int valve = 0; valve < valveCount; valve++)
		{
			byte[] dataToCopy = dm.getMapTableAt(gearToCopy * valveCount + valve)
					.getRawData();

			for (int gear = 0; gear < DragonMap.GEAR_COUNT; gear++)
			{
				if (gear != gearToCopy)
				{
					byte[] dataToChange = dm.getMapTableAt(gear * valveCount + valve)
							.getRawData();
					System.arraycopy(dataToCopy, 0, dataToChange, 0,
							dataToCopy.length);
				}
			}
		}
	}

	public static void copyDataFromFirstValveToOtherValvesForGear(DragonMap dm, int gearToCopy, int valveCount)
	{
		// Valve 0 of gearToCopy sits at gearToCopy*valveCount; only that gear's other valves
		// change.
		byte[] dataToCopy = dm.getMapTableAt(gearToCopy * valveCount).getRawData();

		for (int valve = 1; valve < valveCount; valve++)
		{
			byte[] dataToChange = dm.getMapTableAt(gearToCopy * valveCount + valve).getRawData();
			System.arraycopy(dataToCopy, 0, dataToChange, 0, dataToCopy.length);
		}
	}

	public static void copyDataToEachGearForValve(DragonMap dm, int valveToCopy, int valveCount)
	{
		// Works per gear: valveToCopy's table fills the other valves of the same gear, so gears
		// may still differ.
		for (int gear = 0; gear < DragonMap.GEAR_COUNT; gear++)
		{
			byte[] dataToCopy = dm.getMapTableAt(gear * valveCount + valveToCopy)
					.getRawData();

			for (int valve = 0; valve < valveCount; valve++)
			{
				if (valve != valveToCopy)
				{
					byte[] dataToChange = dm.getMapTableAt(gear * valveCount + valve)
							.getRawData();
					System.arraycopy(dataToCopy, 0, dataToChange, 0,
							dataToCopy.length);
				}
			}
		}
	}

	public static void copyDataFromFirstGearToEachOtherGearsForValve(DragonMap dm, int valveToCopy, int valveCount)
	{
		// The gear 0 index equals the valve number; only that valve's gears 1 to 5 change.
		byte[] dataToCopy = dm.getMapTableAt(valveToCopy).getRawData();

		for (int gear = 1; gear < DragonMap.GEAR_COUNT; gear++)
		{
			byte[] dataToChange = dm.getMapTableAt(gear * valveCount + valveToCopy).getRawData();
			System.arraycopy(dataToCopy, 0, dataToChange, 0, dataToCopy.length);
		}
	}

	public static void fillValveDataForEachGear(DragonMap dm, int valveCount) 
	{
		for (int gear = 0; gear < DragonMap.GEAR_COUNT; gear++)
		{
			byte[] dataToCopy = dm.getMapTableAt(gear * valveCount).getRawData();
			for (int valve = 1; valve < valveCount; valve++)
			{
				byte[] dataToChange = dm.getMapTableAt(gear * valveCount + valve).getRawData();
				System.arraycopy(dataToCopy, 0, dataToChange, 0, dataToCopy.length);
			}
		}
	}

	public static void fillGearDataForEachValve(DragonMap dm, int valveCount)
	{
		for (int valve = 0; valve < valveCount; valve++)
		{
			// Gear 0 of each valve fills that valve's gears 1 to 5.
			byte[] dataToCopy = dm.getMapTableAt(valve).getRawData();
		
			for (int gear = 1; gear < DragonMap.GEAR_COUNT; gear++)
			{
				byte[] dataToChange = dm.getMapTableAt(gear * valveCount + valve).getRawData();
				System.arraycopy(dataToCopy, 0, dataToChange, 0, dataToCopy.length);
			}
		}
	}
	
	public static void interpolateColumns(DragonMap dm, int startColumn, int valve, int gear, int valveCount)
	{
		DragonMapTable table = dm.getMapTableAt(gear*valveCount + valve);
		byte[] data = table.getRawData();
		
		for (int row = 0; row < DragonMap.VALVE_TABLE_ROW_COUNT; row++)
		{
			// Cells read unsigned and the halved difference truncates toward zero: 100 and 131
			// give 115, while 131 and 100 give 116. startColumn 0 to 8 keeps all three cells in
			// one row.
			int firstValue = data[row*VALVE_TABLE_COLUMN_COUNT + startColumn] & 0xff;
			int secondValue = data[row*VALVE_TABLE_COLUMN_COUNT + startColumn+2] & 0xff;
			int middleValue = firstValue + (secondValue - firstValue)/2;
			
			data[row*VALVE_TABLE_COLUMN_COUNT + startColumn+1] = (byte) middleValue;
		}
	}

	public static void print(DragonMap dm) 
	{
		int i, j;
		DragonMapTable mapTable;

		System.out.println("Bemerkung: " + dm.bemerkung);
		System.out.print("GasAuflösung: ");
		for (i = 0; i < 10; i++)
		{
			System.out.print(i*10 + " - ");
		}
		System.out.println("100");

		// Tables are labelled by vector position plus one, counting across all gears. getDataAtPos
		// returns signed values, so cells above 127 print negative.
		for (i = 0; i < dm.mapTables.size(); i++)
		{
			mapTable = dm.mapTables.elementAt(i);
			
			System.out.println("Zylinder: " + (i + 1));
			int dataPos = 0;
			for (j = 0; j < VALVE_TABLE_ROW_COUNT; j++)
			{
				System.out.print(rpm[j] + ": \t");
				for (int k = 0; k < VALVE_TABLE_COLUMN_COUNT; k++)
				{
					System.out.print(mapTable.getDataAtPos(dataPos++));
					if (k < 10)
					{
						System.out.print("\t");
					}
					else
					{
						System.out.println();
					}
				}
			}
			System.out
					.println("-------------------------------------------");
		}
	}
}
