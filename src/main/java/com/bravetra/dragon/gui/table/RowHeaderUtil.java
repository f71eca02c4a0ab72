/*
 * Builds a JList row header whose model reads the rows array on each call and puts it into the
 * table's enclosing scroll pane, so the table must already sit in a JScrollPane.
 */
package com.bravetra.dragon.gui.table;

import java.awt.Container;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Puts the rpm row header beside a table that already sits in its scroll pane.
 */
public class RowHeaderUtil {

	public static void setRowHeader(JTable table, final int[] rows) {
		final JList rowHeader = new JList(new AbstractListModel() {
			private static final long serialVersionUID = 1L;

			public int getSize() {
				return rows.length;
			}

			public Object getElementAt(int index) {
				return rows[index];
			}
		});
		rowHeader.setFixedCellWidth(50);
		// Matching the table's row height keeps each header cell level with its row; the height is
		// read once here.
		rowHeader.setFixedCellHeight(table.getRowHeight());
		rowHeader.setOpaque(false);
		rowHeader.setFocusable(false);
		rowHeader.setCellRenderer(new RowHeaderRenderer(table, rows));
		rowHeader.addMouseListener(new RowHeaderListener(table));
		table.getSelectionModel().addListSelectionListener(e -> rowHeader.repaint());
		// Null when the table is not inside a JScrollPane, and then no header is set at all.
		Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
		if (scrollPane != null) {
			((JScrollPane) scrollPane).setRowHeaderView(rowHeader);
		}
	}
}
