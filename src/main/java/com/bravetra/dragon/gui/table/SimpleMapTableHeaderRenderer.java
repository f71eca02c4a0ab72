package com.bravetra.dragon.gui.table;

import com.bravetra.dragon.lib.constants.DragonConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer that hines the column headers and highlight the headers of the
 * selected columns
 */
public class SimpleMapTableHeaderRenderer extends JLabel implements
        TableCellRenderer {
    private static final long serialVersionUID = 1L;
    private JTable table;
    private Font selectedFont;
    private Font normalFont;
    private Color standardForeground;
    private Color selectedForeground;
    private JLabel[] headerLabels;
    private boolean[] selection;

    /**
     * Konstruktor
     * 
     * @param table
     */
    public SimpleMapTableHeaderRenderer(JTable table) {

        this.table = table;
        JTableHeader header = table.getTableHeader();

        // get font for selected and normal cells
        normalFont = header.getFont();
        normalFont = Font.decode("helvetica-bold");
        normalFont = normalFont.deriveFont(normalFont.getStyle() | Font.BOLD);
        selectedFont = normalFont.deriveFont(normalFont.getStyle() | Font.BOLD);

        // get all kind of colours
        standardForeground = header.getForeground();
        setForeground(header.getForeground());
        setBackground(header.getBackground());
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        selectedForeground = new Color(DragonConstants.PkTable.SELECTED_HEADER_FONT_COLOR);

        // create header cells
        headerLabels = new JLabel[table.getColumnCount()];
        // Holds the highlight state per column, sized to the column count at construction time.
        selection = new boolean[table.getColumnCount()];

        // create one label per header cell
        for (int i = 0; i < headerLabels.length; i++) {
            JLabel l = new JLabel();
            l.setHorizontalAlignment(CENTER);
            // Every header label uses the bold font; selection is shown by colour only.
            l.setFont(selectedFont);

            headerLabels[i] = l;
            selection[i] = false;
        }

        // fixed minimum and preferred sizes
        setMinimumSize(new Dimension(20, 94));
        setPreferredSize(new Dimension(20, 24));
    }

    /**
     * Intentionally does nothing.
     */
    @Override
    public void validate() {
    }

    /**
     * Intentionally does nothing.
     */
    @Override
    public void revalidate() {
    }

    /**
     * Intentionally does nothing; no property change events are fired.
     */
    @Override
    protected void firePropertyChange(String propertyName, Object oldValue,
            Object newValue) {
    }

    /**
     * Intentionally does nothing; no property change events are fired.
     */
    @Override
    public void firePropertyChange(String propertyName, boolean oldValue,
            boolean newValue) {
    }

    /**
     * Column header has changed in its current selection. Check differences
     * between last and current state of selection and update only those columns
     * where anything changed - i.e. decolorize unselected columns and colorize
     * selected cells. Finally make the header repaint itself.
     */
    public void setSelectedColumns(int firstChanged, int lastChanged) {
        // Getting the column header highlighting correct
        int[] columns = table.getSelectedColumns();

        // Build a map of current selection state for all header cells
        boolean[] tempSelection = new boolean[selection.length];
        // The new state is built from the table's current selection, not from the event range.
        for (int j = 0; j < columns.length; j++) {
            tempSelection[columns[j]] = true;
        }

        // Check each column within the given range
        for (int i = firstChanged; i <= lastChanged; i++) {
            // With a negative bound no label is changed, but the new state is still stored below.
            if ((firstChanged >= 0) && (lastChanged >= 0)) {
                // Only care for real changes
                if (tempSelection[i] != selection[i]) {
                    // colorize!
                    if (tempSelection[i]) {
                        headerLabels[i].setForeground(selectedForeground);
                    }

                    // decolorize!
                    else {
                        headerLabels[i].setForeground(standardForeground);
                    }
                }
            }
        }
        // The whole array is replaced, so later paints read the current selection for every
        // column, not only those in the range.
        selection = tempSelection;

        // Enforce immediate repaint
        table.getTableHeader().repaint();
    }

    /**
     * redetermine colors for header cells for all selected and normal cells
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int rowIndex,
            int vColIndex) {

        // set cell text
        headerLabels[vColIndex].setText(value.toString());

        // set foreground color
        if (selection[vColIndex]) {
            // The colour is recomputed from the stored state on every paint. This keeps columns
            // outside the last changed range correct too.
            headerLabels[vColIndex].setForeground(selectedForeground);
        }

        // either set the unselected one
        else {
            headerLabels[vColIndex].setForeground(standardForeground);
        }

        return headerLabels[vColIndex];
    }
}
