package com.bravetra.dragon.gui.table;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of one injection map table: one row per rpm step, one column per TP value. The
 * cells hold the correction in percent, the device byte less 100.
 */
public class InjectionMapTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private PkTable table;
	private int[] columns;
	private Integer[][] values;
	private boolean fireCellUpdate = true;

	public InjectionMapTableModel(PkTable table, int rowCount, int[] columns) {
		this.table = table;
		this.columns = columns;
		this.values = new Integer[rowCount][columns.length];
		for (Integer[] row : values) {
			java.util.Arrays.fill(row, Integer.valueOf(0));
		}
	}

	@Override
	public int getRowCount() {
		return values.length;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int column) {
		return String.valueOf(columns[column]);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return Integer.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return values[rowIndex][columnIndex];
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		values[rowIndex][columnIndex] = (Integer) value;
		if (fireCellUpdate) {
			fireTableCellUpdated(rowIndex, columnIndex);
		}
		table.valueChanged();
	}

	/**
	 * The cells row by row as device bytes (correction + 100).
	 */
	public byte[] getRawData() {
		byte[] data = new byte[values.length * columns.length];
		int pos = 0;
		for (Integer[] row : values) {
			for (Integer value : row) {
				data[pos++] = (byte) (value.intValue() + 100);
			}
		}
		return data;
	}

	public void disableCellTableFireUpdate() {
		fireCellUpdate = false;
	}

	public void enableCellTableFireUpdate() {
		fireCellUpdate = true;
	}
}
