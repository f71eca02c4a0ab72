package com.bravetra.dragon.gui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * A click on the column header selects that column over all rows.
 */
public class ColumnHeaderListener extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent evt) {
		JTable table = ((JTableHeader) evt.getSource()).getTable();
		int column = table.columnAtPoint(evt.getPoint());
		if (column < 0 || table.getRowCount() == 0) {
			return;
		}
		table.setColumnSelectionInterval(column, column);
		table.setRowSelectionInterval(0, table.getRowCount() - 1);
	}
}
