/*
 * Plain holder for one table's flat cell array plus the description of its row axis (start rpm,
 * rpm step and row count). RawPcUsbIIIMap.print reads the array row-major using these values and
 * the map's column count.
 */
package com.bravetra.dragon.lib.map;

/**
 * 
 * Klasse, die die Rohdaten einer Element-Tabelle des Kennfeldes hält.
 * 
 *
 */
public class RawPcUsbIIIMapTable {
	
	private int[] data;
	private int rpmResolution;
	private int startRpm;
	private int rowCount;
	
	public int[] getData() {
		return data;
	}
	
	public void setData(int[] data) {
		this.data = data;
	}
	
	public int getRpmResolution() {
		return rpmResolution;
	}
	
	public void setRpmResolution(int rpmResolution) {
		this.rpmResolution = rpmResolution;
	}
	
	public int getStartRpm() {
		return startRpm;
	}
	
	public void setStartRpm(int startRpm) {
		this.startRpm = startRpm;
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

}
