package com.bravetra.dragon.gui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * as MouseListener to the row header component, this class listens for mouse
 * clicks on a row header cell and changes the selection on the table (this
 * table gets passed as one parameter to the constructor) according to the mouse
 * click.
 */

public class RowHeaderListener extends MouseAdapter {

    /**
     * parent table
     */
    private JTable table;

    /**
     * Konstruktor
     * 
     * @param table
     */
    public RowHeaderListener(JTable table) {
        this.table = table;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        // row index derived from the click position and the fixed row height
        int row = evt.getY() / table.getRowHeight();
        // a click below the last row selects nothing
        if (row >= table.getRowCount()) {
            return;
        }

        // Selecting the clicked row and every column marks the whole row. With a row height of 16,
        // a click at y = 47 gives 47 / 16 = row 2.
        table.setRowSelectionInterval(row, row);
        table.setColumnSelectionInterval(0, table.getColumnModel()
                .getColumnCount() - 1);
    }
}
