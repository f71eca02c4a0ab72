package com.bravetra.dragon.gui.table;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A ListSelectionListener to handle the selection of the row header and chart
 * columns. The class needs to be informed of both, the table (jTable) and the
 * column header renderer (headerRenderer) to set the correct highlighting of
 * the selected column.
 */
public class SelectionListener implements ListSelectionListener {

    private PkTable pkTable;
    private JTable jTable;
    private SimpleMapTableHeaderRenderer headerRenderer;

    /**
     * Konstruktor
     * 
     * @param jTable
     */
    public SelectionListener(JTable jTable) {
        // pkTable stays null here, so only column header highlighting is updated.
        this.jTable = jTable;
    }

    /**
     * Konstruktor
     * 
     * @param pkTable
     */
    public SelectionListener(PkTable pkTable) {
        // Both fields point to the same table, so column and row header highlighting are both
        // updated.
        this.pkTable = pkTable;
        jTable = pkTable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Getting the column header highlighting correct
        if (e.getSource() == jTable.getColumnModel().getSelectionModel()) {
            // These bound the range whose selection may have changed; they are not the selected
            // columns themselves.
            int firstChanged = e.getFirstIndex();
            int lastChanged = e.getLastIndex();
            // setHeaderRenderer must have been called before the first column selection event
            // arrives.
            headerRenderer.setSelectedColumns(firstChanged, lastChanged);
        }
        // Getting the row header highlighting correct
        // Hard way via the class PkTable
        if (pkTable != null) {
            // Runs for row and column selection events alike, since the source is not checked
            // here.
            pkTable.cellSelectionChanged();
        }
    }

    /**
     * Sets a SimpleMapTableRenderer
     * 
     * @param headerRenderer
     */
    public void setHeaderRenderer(SimpleMapTableHeaderRenderer headerRenderer) {
        this.headerRenderer = headerRenderer;
    }
}
