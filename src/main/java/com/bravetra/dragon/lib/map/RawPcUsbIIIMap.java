/*
 * Holds the unscaled cell data of a map as a list of tables plus one shared list of gas resolution
 * steps that forms the column axis of every table. Tables and steps are appended in order and read
 * back by position. print dumps the remark, the column axis, and then each table row by row,
 * labelling rows from the table's own start rpm and rpm step.
 */
package com.bravetra.dragon.lib.map;

import java.util.Vector;

/**
 * 
 * Klasse, die die Rohdaten des Kennfeldes hält. In dieser Klasse liegen die
 * noch nicht reskalierten Daten. Sinnvoll anzuwenden
 * kann diese Daten nur jemand, der die RPM und die HPA Anzahl kennt, welche
 * die Daten linearisieren. 
 * 
 *
 */
public class RawPcUsbIIIMap {
	
	private Vector<Integer> gasResolution;
	private Vector<RawPcUsbIIIMapTable> mapTables;
	
	private String bemerkung;
	
	public RawPcUsbIIIMap() {
		gasResolution = new Vector<Integer>();
		mapTables = new Vector<RawPcUsbIIIMapTable>();
	}
	
	public int getGasResolutionAtPos(int pos) {
		return gasResolution.elementAt(pos);
	}
	
	public void addGasResolution(int gasResolution) {
		this.gasResolution.add(new Integer(gasResolution));
	}
	
	public int getGasResolutionCount() {
		return gasResolution.size();
	}
	
	public int getMapCount() {
		return mapTables.size();
	}
	
	public void addMapTable(RawPcUsbIIIMapTable mapTable) {
		mapTables.add(mapTable);
	}
	
	public RawPcUsbIIIMapTable getMapAtPos(int pos) {
		return mapTables.elementAt(pos);
	}

	public String getBemerkung() {
		return bemerkung;
	}

	public void setBemerkung(String bemerkung) {
		this.bemerkung = bemerkung;
	}
	
	public void print() {
		System.out.println("Bemerkung: " + bemerkung);
		
		System.out.print("GasAuflösung: ");
		// All steps but the last get a separator, the last ends the line; with no steps added this
		// throws.
		for (int i=0;i<gasResolution.size()-1;i++) {
			System.out.print(gasResolution.elementAt(i) + " - ");
		}
		System.out.println(gasResolution.elementAt(gasResolution.size()-1));
		
		for (int i=0;i<mapTables.size();i++) {
			RawPcUsbIIIMapTable mapTable = mapTables.elementAt(i);
			System.out.println("Zylinder: " + (i+1));
			int[] data = mapTable.getData();
			// c walks the whole flat data array, so data is read row-major with one column per gas
			// step; e.g. 3 steps put row 1, column 0 at index 3, and the array needs rowCount
			// times that many entries.
			for (int row=0,c=0; row<mapTable.getRowCount(); row++) {
				// Row label example: start 1000, resolution 250, row 2 prints 1500.
				System.out.print((mapTable.getStartRpm() + row*mapTable.getRpmResolution()) + ": \t");
				for (int column=0; column<gasResolution.size(); column++, c++) {
					System.out.print(data[c]);
					if (column < gasResolution.size()-1) {
						System.out.print(" - ");
					}
					else {
						System.out.println();
					}
				}
			}
			System.out.println("-------------------------------------------");
		}
	}

}
