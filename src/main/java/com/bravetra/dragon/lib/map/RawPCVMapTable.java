/*
 * Holds one table of a PCV map: gear, valve, start address and an int array of cell values. The
 * setters take raw bytes and convert them: cell bytes become unsigned 0..255, the gear byte
 * becomes a bit index, the valve keeps its low four bits. initChangedTable or setData must run
 * before cell access.
 */
package com.bravetra.dragon.lib.map;

/**
 * Beschreibt eine einzelne Tabelle in einem Kennfeld.
 * 
 *
 */
public class RawPCVMapTable {
	
	private int gear;
	private int valve;
	private int startAddress;
	private int[] data;
	
	public void initChangedTable(int size) {
		data = new int[size];
	}
	
	public void setValueAtAddress(int address, byte value) {
		data[address] = value & 0xFF;
	}
	
	public int getValueAtAddress(int address) {
		return data[address];
	}
	
	public int getGear() {
		return gear;
	}
	
	public void setGear(byte gear) {
		// A single set bit maps to its position, 0x01 to 0 up to 0x20 to 5; zero or combined bits
		// such as 0x03 give -1.
		switch (gear) {
			case 0x01:
				this.gear = 0;
				break;
			case 0x02:
				this.gear = 1;
				break;
			case 0x04:
				this.gear = 2;
				break;
			case 0x08:
				this.gear = 3;
				break;
			case 0x10:
				this.gear = 4;
				break;
			case 0x20:
				this.gear = 5;
				break;
			default:
				this.gear = -1;
				break;
		}
	}
	
	public int getValve() {
		return valve;
	}
	
	public void setValve(byte valve) {
		this.valve = (valve & 0x0F);
	}
	
	public int getStartAddress() {
		return startAddress;
	}
	
	public void setStartAddress(byte low, byte high) {
		// Little-endian: low 0x34 and high 0x12 give 0x1234.
		startAddress = ((high & 0xFF) << 8) | (low & 0xFF);
	}

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}
}
