/*
 * Shows target air-fuel ratios as an editable Swing grid with one row per RPM step and one column
 * per lambda sensor; init must run before any other method, since it builds the model, renderers
 * and listeners and loads saved targets. Cells hold strings with a comma as the decimal separator,
 * and copy, paste and stepping all read and write that form. Selection changes from both selection
 * models reach cellSelectionChanged through SelectionListener, which keeps the cell renderer's
 * highlight state in step and repaints. Keyboard shortcuts handled in keyPressed drive the
 * clipboard and the value stepping.
 */
package com.bravetra.dragon.gui.tuning;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.menu.MapTablePopUpMenu;
import com.bravetra.dragon.gui.table.AFRMapTableModel;
import com.bravetra.dragon.gui.table.AFRTableCellEditor;
import com.bravetra.dragon.gui.table.ColumnHeaderListener;
import com.bravetra.dragon.gui.table.RowHeaderUtil;
import com.bravetra.dragon.gui.table.SelectionListener;
import com.bravetra.dragon.gui.table.SimpleMapTableCellRenderer;
import com.bravetra.dragon.gui.table.SimpleMapTableHeaderRenderer;
import com.bravetra.dragon.lib.Utilities;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.tuning.TargetAfrCollection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class AFRTable extends JTable implements KeyListener {


	private static final long serialVersionUID = 5934078670614323296L;
	private AFRMapTableModel simpleMapTableModel;
	private int rowCount;
	private int columnCount;
	/**
	 * Accepts only lines of two digits with an optional comma and one more digit, joined by
	 * newlines, with an optional trailing newline.
	 */
	private Pattern clipboardPattern;
	private MapTablePopUpMenu popUpMenu;
	private Rectangle oldRepaintRectangle, newRepaintRectangle;
	/**
	 * Bounds kept from init so loadAfrValues can skip values outside the table's RPM range.
	 */
	private int startRpm, maxRpm;
	private SimpleMapTableCellRenderer cellRenderer;
	
	public void init(int startRpm, int maxRpm, int rpmResolution) {

		this.startRpm = startRpm;
		this.maxRpm = maxRpm;

		
		
		try {
			clipboardPattern = Pattern.compile("^(([0-9]{2}(,[0-9]{1})?)\\n)*(([0-9]{2}(,[0-9]{1})?)\\n?)$");
		}
		catch (Exception e) {
			clipboardPattern = Pattern.compile("^(([0-9]{2}(,[0-9]{1})?)\\n)*(([0-9]{2}(,[0-9]{1})?)\\n?)$");
		}
		
		// Integer division drops a partial last step: 1000 to 3000 at 250 gives 9 rows (1000 to
		// 3000), and 1000 to 3100 also gives 9, ending at 3000.
		rowCount = (maxRpm - startRpm) / rpmResolution + 1;
		columnCount = Settings.getLambdaSensorCount();
		
		// build rows globally
		int[] injectionRows = new int[rowCount];

		for(int i = 0; i < injectionRows.length; i++)
			injectionRows[i] = startRpm + i * rpmResolution;

		// init main map table
		setOpaque(false);
		// Alpha 0 makes the background fully transparent, which, together with setOpaque(false),
		// lets the container behind the table show through.
		setBackground(new Color(0,true));

		simpleMapTableModel = new AFRMapTableModel(injectionRows.length, columnCount);
		setModel(simpleMapTableModel);
		setColumnSelectionAllowed(true);
		
        JTableHeader header = getTableHeader();  
        getTableHeader().setResizingAllowed(false);  
        getTableHeader().setReorderingAllowed(false);  
		
		// Add listeners
		SelectionListener listener = new SelectionListener(this);
		getSelectionModel().addListSelectionListener(listener);
		// Registered on both the row and the column selection models so a change along either axis
		// refreshes the highlight.
		getColumnModel().getSelectionModel().addListSelectionListener(listener);

		// set Header
		SimpleMapTableHeaderRenderer headerRenderer = new SimpleMapTableHeaderRenderer(this);
		getTableHeader().setDefaultRenderer(headerRenderer);
		header.addMouseListener(new ColumnHeaderListener());
		listener.setHeaderRenderer(headerRenderer);
		
		
		getColumnModel().getColumn(0).setResizable(false);

		// Set row headers
		RowHeaderUtil.setRowHeader(this, injectionRows);

		// build renderer for all string cells
		cellRenderer = new SimpleMapTableCellRenderer(rowCount, 11);
		setDefaultRenderer(String.class, cellRenderer);
		setDefaultEditor(String.class, new AFRTableCellEditor());
		
		// Fills the grid with the saved targets; this runs after the model exists, because
		// loadAfrValues writes through setValueAt.
		TargetAfrCollection tac = TargetAfrCollection.createTargetAfrCollectionFromSettings();
		loadAfrValues(tac);
		

		// Install a keylistener which allows copy and paste with the
		// clipboard
		setSurrendersFocusOnKeystroke(true);
		// Keystrokes that start an edit hand focus to the cell editor, while the key listener
		// still sees shortcuts pressed on the table itself.
		addKeyListener(this);
		
	
	}

	/**
	 * Only the first 79 entries of each sensor array are read; an empty entry ends the array, as
	 * in one loaded from settings with fewer values. Entries below startRpm are skipped, and the
	 * first entry above maxRpm ends that column. Rows are filled in order of the in-range entries,
	 * which assumes ascending RPM.
	 */
	public void loadAfrValues(TargetAfrCollection tac) {
	
	

		for (int col = 0; col < columnCount; col++) {
			int row = 0;
			AFR[] values = tac.getAfrValuesForLambdaSensor(col);
			for (int i = 0; i < 79 && values[i] != null; i++) {
				
				int rpm = values[i].getRpm();
				if(rpm >= startRpm) {
					if(rpm > maxRpm)
						break;
					
					setValueAt(AFR.getAfrAsString(values[i]), row++, col);
				}
			}
		}
		
		
	}
	
	
	
	
	/**
	 * Repaints both the area of the previous selection and that of the new one, so the old
	 * highlight is erased and the new one drawn.
	 */
	public void cellSelectionChanged() {
		// Get Selection
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();

		// The old area must be read from the renderer before setSelectedRowsAndColumns overwrites
		// its state. The area spans the selected columns and runs from the top down to the first
		// selected row; for example, a label width of 50, columns 1 to 2, row start 4 and row
		// height 16 give x=50, width=100, height=64.
		if (cellRenderer.getSelectedRowStart() > -1) {

			oldRepaintRectangle = new Rectangle();
			oldRepaintRectangle.x = cellRenderer.getLabelWidth()
					* cellRenderer.getSelectedColumnStart();
			oldRepaintRectangle.y = 0;
			oldRepaintRectangle.width = (cellRenderer.getSelectedColumnEnd()
					- cellRenderer.getSelectedColumnStart() + 1)
					* cellRenderer.getLabelWidth();
			oldRepaintRectangle.height = cellRenderer.getSelectedRowStart()
					* getRowHeight();

		} else
			oldRepaintRectangle = null;

		// inform the renderer
		cellRenderer.setSelectedRowsAndColumns(selectedRows, selectedColumns);

		// The new area uses the renderer values just set, with the same geometry as the old one.
		if (selectedRows == null || selectedRows.length == 0)
			newRepaintRectangle = null;
		else {
			newRepaintRectangle = new Rectangle();
			newRepaintRectangle.x = cellRenderer.getLabelWidth()
					* cellRenderer.getSelectedColumnStart();
			newRepaintRectangle.y = 0;
			newRepaintRectangle.width = (cellRenderer.getSelectedColumnEnd()
					- cellRenderer.getSelectedColumnStart() + 1)
					* cellRenderer.getLabelWidth();
			newRepaintRectangle.height = cellRenderer.getSelectedRowStart()
					* getRowHeight();
		}

		if (oldRepaintRectangle != null)
			repaint(oldRepaintRectangle);

		if (newRepaintRectangle != null)
			repaint(newRepaintRectangle);
	}

	
	
	
	
	
	
	/**
	 * Rows of the selection are joined by the row separator and the cells within a row by the
	 * column separator, with no separator after the last row or cell.
	 */
	public void copySelectedValuesToClipboard() {
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();

		String clipboardContent = "";
		for (int row = 0; row < selectedRows.length; row++) {
			for (int column = 0; column < selectedColumns.length; column++) {
				clipboardContent += getValueAt(selectedRows[row],
						selectedColumns[column]);
				if (column < selectedColumns.length - 1)
					clipboardContent += Settings.getColumnSeparatorPattern();
			}
			if (row < selectedRows.length - 1)
				clipboardContent += Settings.getRowSeparatorPattern();
		}
		
		// Add string to clipboard
		Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection transfer = new StringSelection(clipboardContent);
		systemClip.setContents(transfer, null);
	}

	
	/**
	 * Copies from the lead selected cell down to the last row of its column, one value per row, so
	 * a value can be pasted down the rest of a column.
	 */
	public void copySelectedColumnToEndToClipboard() {
		
		
		String clipboardContent = "";
		int selectedRow = getSelectedRow();
		int selectedColumn = getSelectedColumn();
	
		for (; selectedRow < getRowCount(); selectedRow++) {
			clipboardContent += getValueAt(selectedRow, selectedColumn);
			if (selectedRow < getRowCount() - 1)
				clipboardContent += Settings.getRowSeparatorPattern();
		}
	
		// Add string to clipboard
		Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection transfer = new StringSelection(clipboardContent);
		systemClip.setContents(transfer, null);
	}

	
	

	/**
	 * All validation happens before any cell is written, so a rejected paste leaves the table
	 * unchanged.
	 */
	public void pasteValuesFromClipboard() {
		Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transfer = systemClip.getContents(null);

		String clipboardContent = null;

		// Get Clipboard content
		try {
			clipboardContent = 
					(String) transfer.getTransferData(DataFlavor.stringFlavor);

			Matcher m = clipboardPattern.matcher(clipboardContent);

			if (!m.matches())
				return;

		} catch (UnsupportedFlavorException uf) {
			uf.printStackTrace();
			return;
		} catch (IOException io) {
			io.printStackTrace();
			return;
		}

		// Split lines
		String[] rows = clipboardContent.split(Settings
				.getRowSeparatorPattern());
		int rowCount = rows.length;

		// Every line must pass checkAFRTableValue, otherwise nothing is pasted.
		for (int i = 0; i < rows.length; i++) {
			if (!Utilities.checkAFRTableValue(rows[i]))
				return;
		}

		if (rowCount == 0)
			return;

				
		
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();
		
		// Check if there is a valid selection.
		if(selectedRows.length == 0)
			return;
		
		int startRow;
		int startColumn;
		int maxRow;
		int maxColumn;
		
		startRow = selectedRows[0];
		startColumn = selectedColumns[0];
		
		// A single selected cell lets the paste run to the table's edges, while a larger selection
		// clips it to the span from the first to the last selected row and column. For example,
		// with one cell in row 3 of a 9-row table, 8 pasted lines fill rows 3 to 8 and the
		// remaining two are dropped.
		if(selectedRows.length ==1 && selectedColumns.length == 1) {
			maxRow = getRowCount()-1;
			maxColumn = getColumnCount()-1;
		}
		else {
			maxRow = selectedRows[selectedRows.length-1];
			maxColumn = selectedColumns[selectedColumns.length-1];
		}
		
		// Start writing to the cells
		for (int row = 0; row < rowCount && (row + startRow) <= maxRow ; row++) {
			String[] columns = rows[row].split(Settings
					.getColumnSeparatorPattern());
			for (int column = 0; column < columns.length
					&& (column + startColumn) <= maxColumn; column++) {

				setValueAt(columns[column],
						row + startRow, column + startColumn);
			}
		}
	}

	
	
	
	
	/**
	 * Ctrl+C copies the selection, Ctrl+V pastes, and Ctrl+Y copies from the selected cell to the
	 * end of its column. Page Up and Page Down step each selected value by one, within the 11 to 18
	 * that checkAFRTableValue accepts.
	 */
	public void keyPressed(KeyEvent e) {

		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_C) {
			copySelectedValuesToClipboard();
			e.consume();
		} 
		else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) {
			pasteValuesFromClipboard();
			e.consume();
		}
		else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Y) {
			copySelectedColumnToEndToClipboard();
			e.consume();
		}
		else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
			
			// Steps the block starting at the first selected cell and spanning the selected row
			// and column counts. For example, "13,5" becomes "14,5", while "17,5" gives 18.5,
			// which is capped to "18,0".
			int[] selectedRows = getSelectedRows();
			int[] selectedColumns = getSelectedColumns();
			
			if(selectedRows.length == 0)
				return;
			
			int startRow = selectedRows[0];
			int startColumn = selectedColumns[0];
			
			for (int row = 0; row < selectedRows.length; row++) {
				for (int column = 0; column < selectedColumns.length; column++) {
					BigDecimal value = new BigDecimal(((String) getValueAt(row + startRow, column
							+ startColumn)).replaceAll(",", ".")).add(BigDecimal.ONE).min(new BigDecimal("18.0"));
					setValueAt(value.toString().replaceAll("\\.", ","), row + startRow, column	+ startColumn);
				}
			}
			e.consume();
		}
		else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
			
			int[] selectedRows = getSelectedRows();
			int[] selectedColumns = getSelectedColumns();
			
			if(selectedRows.length == 0)
				return;
			
			int startRow = selectedRows[0];
			int startColumn = selectedColumns[0];
			
			for (int row = 0; row < selectedRows.length; row++) {
				for (int column = 0; column < selectedColumns.length; column++) {
					// Steps down with a floor: "12,0" becomes "11,0", and "11,5" gives 10.5, which
					// is raised to "11,0".
					BigDecimal value = new BigDecimal(((String) getValueAt(row + startRow, column
							+ startColumn)).replaceAll(",", ".")).subtract(BigDecimal.ONE).max(new BigDecimal("11.0"));
					setValueAt(value.toString().replaceAll("\\.", ","), row + startRow, column
							+ startColumn);
				}
			}
			e.consume();
		}
	}

	/**
	 * Left empty because KeyListener requires it; all handling happens on key press.
	 */
	public void keyTyped(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {

	}

	/**
	 * Adapts the menu to the column selection before showing it: three columns offer interpolation
	 * of the middle one, a single column offers copying to the column's end, and any other count
	 * removes both items.
	 */
	public void showPopupMenu(Component invoker, int x, int y) {
		int[] selectedColumns = getSelectedColumns();

		if (selectedColumns != null && selectedColumns.length == 3)
			popUpMenu.addInterpolateMiddleColumnItemAndRemoveCopyColumnToEndItem();
		else if (selectedColumns != null && selectedColumns.length == 1)
			popUpMenu.addCopyColumnToEndItemAndRemoveInterpolateMiddleColumnItem();
		else
			popUpMenu.removeCopyColumnToEndItemAndInterpolateMiddleColumnItem();
		
		popUpMenu.show(invoker, x, y);
	}
	
	/**
	 * Expects at least one selected cell, because the first selected row and column are read
	 * without a check. A dot is turned into a comma to match the stored cell format.
	 */
	public void setValueForSelection(String value) {
		
		value = value.replaceAll("\\.", ",");
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();

		int startRow = selectedRows[0];
		int startColumn = selectedColumns[0];

		for (int row = 0; row < selectedRows.length; row++) {
			for (int column = 0; column < selectedColumns.length; column++) {
				setValueAt(value, row + startRow, column + startColumn);
			}
		}
	}
	
}
