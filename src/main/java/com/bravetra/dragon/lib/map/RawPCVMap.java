/*
 * Collects any number of raw PCV map tables in insertion order, together with a shared rpm axis
 * and map resolution. addMapTable appends a table and also records its gear and valve in two
 * hashtables, so getGearCount and getValveCount report distinct values rather than the table
 * count. Lookups by gear, valve or both scan the tables in order and return the first match or
 * null. setRpms must be called before any row, start-rpm or resolution query, since those index
 * straight into the array.
 */
package com.bravetra.dragon.lib.map;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * Klasse in die beliebig viele PCV-Kennfelder geladen werden können.
 * 
 *
 */
public class RawPCVMap {
	
	private Vector<RawPCVMapTable> mapTables;
	/**
	 * Used as a set: key and value are both the gear, so duplicates collapse and only the size
	 * matters.
	 */
	private Hashtable<Integer, Integer> gears;
	private Hashtable<Integer, Integer> valves;
	private int mapResolution;
	private int[] rpms;
	/**
	 * -1 marks the rpm step as not yet computed; getRpmResolution fills it on first call and keeps
	 * it.
	 */
	private int rpmResolution = -1;
	
	private String bemerkung;
	
	public RawPCVMap() {
		mapTables = new Vector<RawPCVMapTable>();
		gears = new Hashtable<Integer, Integer>();
		valves = new Hashtable<Integer, Integer>();
	}
	
	/**
	 * 
	 * @param pos
	 * @return Gibt die Tabelle an der jeweiligen Position zurück.
	 */
	public RawPCVMapTable getRawPCVMapTableAt(int pos) {
		// Position follows the order of addMapTable calls; outside 0..getMapCount()-1 this throws.
		return mapTables.elementAt(pos);
	}
	
	public RawPCVMapTable getFirstRawPCVMapTable() {
		// Throws when no table has been added.
		return mapTables.elementAt(0);
	}
	
	/**
	 * Compares against the index stored by RawPCVMapTable.setGear, not the raw byte; a table with
	 * an unrecognised gear byte holds -1.
	 */
	public RawPCVMapTable getRawPCVMapTableForGear(int gear) {
		Iterator<RawPCVMapTable> iterator = mapTables.iterator();
		while (iterator.hasNext()) {
			RawPCVMapTable mapTable = iterator.next();
			if (mapTable.getGear() == gear) {
				return mapTable;
			}
		}
		return null;
	}
	
	public RawPCVMapTable getRawPCVMapTableForValve(int valve) {
		Iterator<RawPCVMapTable> iterator = mapTables.iterator();
		while (iterator.hasNext()) {
			RawPCVMapTable mapTable = iterator.next();
			if (mapTable.getValve() == valve) {
				return mapTable;
			}
		}
		return null;
	}
	
	public RawPCVMapTable getRawPCVMapTableForGearAndValve(int gear, int valve) {
		Iterator<RawPCVMapTable> iterator = mapTables.iterator();
		while (iterator.hasNext()) {
			RawPCVMapTable mapTable = iterator.next();
			if (mapTable.getValve() == valve && mapTable.getGear() == gear) {
				return mapTable;
			}
		}
		return null;
	}
	
	public int getMapCount() {
		return mapTables.size();
	}
	
	public void addMapTable(RawPCVMapTable mapTable) {
		mapTables.add(mapTable);
		// A second table for the same gear raises getMapCount but not getGearCount.
		gears.put(mapTable.getGear(), mapTable.getGear());
		valves.put(mapTable.getValve(), mapTable.getValve());
	}
	
	public int getGearCount() {
		return gears.size();
	}
	
	public int getValveCount() {
		return valves.size();
	}

	public String getBemerkung() {
		return bemerkung;
	}

	public void setBemerkung(String bemerkung) {
		this.bemerkung = bemerkung;
	}
	
	public int getRowCount() {
		// Throws NullPointerException until setRpms has been called.
		return rpms.length;
	}
	
	public int getMapResolution() {
		return mapResolution;
	}
	
	public void setMapResolution(int mapResolution) {
		this.mapResolution = mapResolution;
	}

	public void setRpms(int[] rpms) {
		// Stored as given; setting a new array does not reset a step already cached by
		// getRpmResolution.
		this.rpms = rpms;
	}

	public int getRpmForRow(int row) {
		return rpms[row];
	}
	
	public int getRpmResolution() {
		// Assumes evenly spaced rows and takes the step from the first two entries, e.g. {1000,
		// 1250, ...} gives 250; fewer than two entries throws.
		if (rpmResolution == -1) {
			rpmResolution = rpms[1]-rpms[0];
		}
		return rpmResolution;
	}
	
	public int getStartRpm() {
		return rpms[0];
	}
}
