package com.bravetra.dragon.gui.table;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the target AFR table: one row per rpm step, one column per lambda sensor. The
 * cells hold the AFR as text with a decimal comma ("13,0").
 */
public class AFRMapTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private String[][] values;

	public AFRMapTableModel(int rowCount, int columnCount) {
		this.values = new String[rowCount][columnCount];
		for (String[] row : values) {
			java.util.Arrays.fill(row, "13,0");
		}
	}

	@Override
	public int getRowCount() {
		return values.length;
	}

	@Override
	public int getColumnCount() {
		return values.length == 0 ? 0 : values[0].length;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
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
		values[rowIndex][columnIndex] = (String) value;
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
