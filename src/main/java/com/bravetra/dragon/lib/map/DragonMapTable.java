/*
 * Holds one 79 by 11 grid of signed bytes, stored row by row, with rows 250 rpm and columns 10 tp
 * apart; new grids start at 100. getRawData exposes the array itself, while clone copies it.
 */
package com.bravetra.dragon.lib.map;

public class DragonMapTable
{
	private static final int VALVE_TABLE_ROW_COUNT = 79;
	public static final int VALVE_TABLE_COLUMN_COUNT = 11;
	public static final int VALVE_TABLE_SIZE = (VALVE_TABLE_ROW_COUNT * VALVE_TABLE_COLUMN_COUNT);

	// 869 Bytes Mapdaten
	private byte[] data = new byte[VALVE_TABLE_SIZE];
	
	public DragonMapTable()
	{
		for (int i = 0; i < data.length; i++) 
		{
			data[i] = 100;
		}
	}

	public byte[] getRawData()
	{
		return data;
	}

	public int getDataAtPos(int pos)
	{
		return data[pos];
	}

	public void setDataAtPos(int pos, byte value)
	{
		data[pos] = value;
	}

	public DragonMapTable clone()
	{
		DragonMapTable clone = new DragonMapTable();
		System.arraycopy(this.data, 0, clone.data, 0, this.data.length);
		
		return clone;
	}

	public void setValueForRpmAndTP(int rpm, int tp, byte value)
	{
		// rpm 4300, tp 35 gives cell 17*11+3 = 190; tp up to 109 stays in its row.
		int zeile = (rpm / 250);
		int spalte = (tp / 10);
		
		data[zeile*VALVE_TABLE_COLUMN_COUNT + spalte] = value;
	}

	public int getValueForRpmAndTP(int rpm, int tp)
	{
		int zeile = (rpm / 250);
		int spalte = (tp / 10);
		
		return data[zeile*VALVE_TABLE_COLUMN_COUNT + spalte];
	}
}
