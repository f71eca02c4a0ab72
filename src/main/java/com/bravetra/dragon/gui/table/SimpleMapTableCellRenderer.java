package com.bravetra.dragon.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A renderer to paint the body table cells of the chart table. This renderer
 * covers three main properties of the chart cells: - align the text
 * horizontally centered - paint values of currently selected areas of the
 * chart table - shadow the cells left of and above the selected area
 */
public class SimpleMapTableCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;
    // bounds of selected area
    private int selectedRowStart;
    private int selectedRowEnd;
    private int selectedColumnStart;
    private int selectedColumnEnd;
    // number of columns in current table
    private int columnCount;
    // selected area in chart
    private Color selectedBackgroundColor;
    private Color selectedForegroundColor;
    // default text color in chart
    private Color foregroundColor;
    // shadowed area in chart
    private Color shadowBackgroundColor;
    // array with cell labels
    private JLabel[] tableCells;

    /**
     * Konstruktor
     * 
     * @param rowCount
     * @param columnCount
     */
    public SimpleMapTableCellRenderer(int rowCount, int columnCount) {
        super();

        // first check out alignment for all table cells
        setHorizontalAlignment(SwingConstants.CENTER);

        // create table cells
        int size = rowCount * columnCount;
        this.columnCount = columnCount;
        // One reusable label per cell, stored row by row at row * columnCount + column. With 4
        // columns, row 2 column 1 is index 9. The table must not exceed the row and column counts
        // given here.
        tableCells = new JLabel[size];

        // create one label per cell
        for (int i = 0; i < size; i++) {
            JLabel comp = new JLabel();
            comp.setHorizontalAlignment(SwingConstants.CENTER);
            comp.setOpaque(true);

            // put label in array
            tableCells[i] = comp;
        }

        // reset selection and initiate default table colors
        selectedColumnStart = -1;
        // -1 in all four bounds means no selected area. No real row or column lies in -1..-1, so
        // no cell is shadowed.
        selectedColumnEnd = -1;
        selectedRowStart = -1;
        selectedRowEnd = -1;
        // The top byte 0xff is the alpha, so these colours are fully opaque.
        selectedBackgroundColor = new Color(0xffbadcfb, true);
        selectedForegroundColor = new Color(0xff333333, true);
        foregroundColor = new Color(0xffcccccc, true);
        shadowBackgroundColor = new Color(0xff333333, true);
    }

    /**
     * Returning the configured JLabel component
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // Getting the table cell to configure
        JLabel comp = tableCells[row * columnCount + column];

        // Values for the cell
        comp.setText(value.toString());
        // value must not be null, since its toString gives the cell text. The labels are shared
        // across calls, so alignment and opacity are reapplied each time.
        comp.setHorizontalAlignment(SwingConstants.CENTER);
        comp.setOpaque(true);

        // Value is inside the current selection
        if (isSelected) {
            // Selected cells return early, so they keep the selected foreground instead of the
            // default one below.
            comp.setBackground(selectedBackgroundColor);
            comp.setForeground(selectedForegroundColor);

            return comp;
        }

        // Value is outside the current selection
        //
        // Cells left of or above the selected area get the shadow background
        else if (((row >= selectedRowStart) && (row <= selectedRowEnd) && (column < selectedColumnStart))
                || ((column >= selectedColumnStart)
                        && (column <= selectedColumnEnd) && (row < selectedRowStart))) {
            // Shadowed cells are those in the selected rows left of the selection, and those in
            // the selected columns above it. For rows 2..3 and columns 4..5, cells (3,1) and (1,4)
            // are shadowed, but (1,1) is not.
            comp.setBackground(shadowBackgroundColor);
        } else {
            // A null background lets the label take its parent's background.
            comp.setBackground(null);
        }

        // Set the common default cell configuration
        comp.setForeground(foregroundColor);

        return comp;
    }

    /**
     * Manually set the selection range
     * 
     * @param rows
     * @param columns
     */
    public void setSelectedRowsAndColumns(int[] rows, int[] columns) {
        // A null or empty array on either axis clears the whole selected area.
        if ((rows == null) || (rows.length == 0) || (columns == null)
                || (columns.length == 0)) {
            selectedRowStart = -1;
            selectedRowEnd = -1;
            selectedColumnStart = -1;
            selectedColumnEnd = -1;
        } else {
            // Only the first and last entries are used, so the arrays are taken as ascending. Gaps
            // count as selected: rows {1, 3} give the band 1..3.
            selectedRowStart = rows[0];
            selectedRowEnd = rows[rows.length - 1];
            selectedColumnStart = columns[0];
            selectedColumnEnd = columns[columns.length - 1];
        }
    }

    /**
     * Get selected row start
     * 
     * @return selectedRowStart
     */
    public int getSelectedRowStart() {
        return selectedRowStart;
    }

    /**
     * Get selected row end
     * 
     * @return selectedRowEnd
     */
    public int getSelectedRowEnd() {
        return selectedRowEnd;
    }

    /**
     * Get selected column start
     * 
     * @return selectedColumnStart
     */
    public int getSelectedColumnStart() {
        return selectedColumnStart;
    }

    /**
     * Get selected column end
     * 
     * @return selectedColumnEnd
     */
    public int getSelectedColumnEnd() {
        return selectedColumnEnd;
    }

    /**
     * Get label width
     * 
     * @return width
     */
    public int getLabelWidth() {
        // Reads the first label, so at least one row and one column are required.
        return tableCells[0].getPreferredSize().width;
    }
}
