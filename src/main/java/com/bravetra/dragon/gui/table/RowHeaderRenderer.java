/*
 * Renders each row-header cell as a new label showing that row's number, and makes it bold and
 * coloured when the matching table row is selected. The numbers are turned into strings once, in
 * the constructor. Fonts come from the table header at that time. The list index is used both as
 * the array index and as the table row, so the list must have the same rows in the same order as
 * the table.
 */
package com.bravetra.dragon.gui.table;

import com.bravetra.dragon.lib.constants.DragonConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Implements the ListCellRenderer interface to get the row header renderer for
 * the jtable chart Needed to highlight the selected rows as code numbers
 */
public class RowHeaderRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;
    private JTable table;
    private Font selectedFont;
    private Font normalFont;
    private String rows[];

    /**
     * Renderer
     * 
     * @param table
     * @param rows
     */
    RowHeaderRenderer(JTable table, int[] rows) {

        this.rows = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            this.rows[i] = String.valueOf(rows[i]);
        }
        this.table = table;
        JTableHeader header = table.getTableHeader();
        normalFont = header.getFont();
        selectedFont = normalFont.deriveFont(normalFont.getStyle() | Font.BOLD);
        setForeground(header.getForeground());
        setBackground(header.getBackground());
        setOpaque(true);
        setHorizontalAlignment(CENTER);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        JLabel l = new JLabel();
        // Selection is read from the table's row selection model rather than from the list's
        // isSelected flag, so the header follows selections made in the table body.
        if (table.getSelectionModel().isSelectedIndex(index)) {
            l.setFont(selectedFont);
            l.setForeground(new Color(DragonConstants.PkTable.SELECTED_HEADER_FONT_COLOR, true));
        } else {
            l.setFont(normalFont);
        }
        String label = rows[index];
        l.setText(label);
        l.setHorizontalAlignment(CENTER);
        l.setVerticalAlignment(CENTER);
        return l;
    }

}
