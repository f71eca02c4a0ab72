/*
 * Shows one map as an editable Swing table of rpm rows by eleven tp columns (0 to 100 in steps of
 * 10), and moves its values between the table, DragonMap byte tables, the system clipboard and
 * MainPane. init must run before any other method: it fixes startRpm, rpmResolution and rowCount,
 * which every rpm-to-row mapping here relies on, and builds the model, renderers and listeners.
 * showDragonMap loads one map table into the model and fillDragonMapWithTableData writes it back,
 * both on a 250-rpm grid of 11 bytes per row. Live rpm and tp readings are snapped to a traced
 * cell, kept in tracedRow, tracedColumn and aktTracedValue, which the traced-cell getters, setters
 * and step methods then act on. Keyboard shortcuts, the popup menu and the paste and send methods
 * change the selected block and pass (rpm, tp, value) triples to MainPane.
 */
package com.bravetra.dragon.gui.table;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.menu.MainPanePopUpListener;
import com.bravetra.dragon.gui.menu.MapTablePopUpMenu;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.lib.Utilities;
import com.bravetra.dragon.lib.map.DragonMap;
import com.bravetra.dragon.lib.map.DragonMapTable;
import com.bravetra.dragon.lib.objects.RpmTpValueData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

public class PkTable extends JTable implements KeyListener {

	private static final long serialVersionUID = 5934078670614323296L;

	/**
	 * A reading within this many rpm of a row's rpm snaps to that row while tracing; the same
	 * margin extends the accepted range past the last row.
	 */
	private static final int DEFAULT_MAX_RPM_DEVIATION_FOR_TRACING = 125;

	/**
	 * A reading whose tp modulo 10 exceeds this rounds up to the next column.
	 */
	private static final int DEFAULT_MAX_TP_DEVIATION_FOR_TRACING = 5;

	private InjectionMapTableModel simpleMapTableModel;

	/**
	 * tp of each column, 0, 10, ... 100, filled by init.
	 */
	private int[] injectionColumns;

	/**
	 * rpm label of each row, startRpm + i * rpmResolution.
	 */
	private int[] injectionRows;

	private int startRpm;

	private int maxRpm;

	private int rpmResolution;

	private int rowCount;

	/**
	 * Row and column of the traced cell; -1 in either means nothing is traced.
	 */
	private int tracedRow = -1;

	private int tracedColumn = -1;

	/**
	 * Value the step methods start from; it is read when the traced cell changes, rather than at
	 * each step.
	 */
	private int aktTracedValue = -1;

	/**
	 * Height of the parent container and half of it, cached on the first
	 * selectCellForRpmAndTpAndGetItsValue call and used to centre the traced row when scrolling;
	 * -1 until then.
	 */
	private int tableHigh = -1;

	private int tableHalfHigh = -1;

	/**
	 * Cleared while showDragonMap loads a map, so valueChanged doesn't report the load to
	 * MainPane.
	 */
	private boolean valueChangedListenerEnabled;

	private Pattern clipboardPattern;

	private MainPanePopUpListener mainPopUpListener;

	private MapTablePopUpMenu popUpMenu;

	/**
	 * Areas repainted for the previous and the new selection by cellSelectionChanged.
	 */
	private Rectangle oldRepaintRectangle;

	private Rectangle newRepaintRectangle;

	private SimpleMapTableCellRenderer cellRenderer;

	private MainPane mainPane;

	/**
	 * Only wires popup handling here; the model, renderers and editor come later from init.
	 */
	public PkTable(MainPane mainPane) {
		super();
		this.mainPane = mainPane;
		this.mainPopUpListener = new MainPanePopUpListener(this);
		this.addMouseListener(this.mainPopUpListener);
		this.popUpMenu = new MapTablePopUpMenu(mainPane, this);
		this.valueChangedListenerEnabled = true;
	}

	public void init(int startRpm, int maxRpm, int rpmResolution) {
		this.startRpm = startRpm;
		this.maxRpm = maxRpm;
		this.rpmResolution = rpmResolution;
		try {
			// The pattern must match pasted text as a whole; if compiling the Settings pattern
			// fails, the fallback accepts tab-separated rows of optionally negative integers of up
			// to three digits, separated by newlines, with an optional final newline.
			this.clipboardPattern = Pattern.compile(Settings.getClipboardPattern());
		}
		catch (Exception e) {
			this.clipboardPattern = Pattern
					.compile("^((-?[0-9]{1,3}\\t)*-?[0-9]{1,3}\\n)*(-?[0-9]{1,3}\\t)*(-?[0-9]{1,3}\\n?)$");
		}
		// Both ends count as rows: start 1000, max 3000, resolution 500 gives 2000 / 500 + 1 = 5
		// rows.
		this.rowCount = (maxRpm - startRpm) / rpmResolution + 1;
		injectionRows = new int[rowCount];
		for (int i = 0; i < injectionRows.length; i++) {
			injectionRows[i] = startRpm + (i * rpmResolution);
		}

		// The column count is fixed at 11 here, in the cell renderer and in every loop that walks
		// a row.
		injectionColumns = new int[11];
		for (int i = 0; i < injectionColumns.length; i++) {
			injectionColumns[i] = i * 10;
		}

		setOpaque(false);
		setBackground(new Color(0x00000000, true));
		simpleMapTableModel = new InjectionMapTableModel(this, injectionRows.length, injectionColumns);
		setModel(simpleMapTableModel);

		setColumnSelectionAllowed(true);
		JTableHeader header = getTableHeader();
		getTableHeader().setResizingAllowed(false);
		getTableHeader().setReorderingAllowed(false);
		// One listener watches both the row and the column selection models, so a change in either
		// reaches it.
		SelectionListener listener = new SelectionListener(this);
		getSelectionModel().addListSelectionListener(listener);
		getColumnModel().getSelectionModel().addListSelectionListener(listener);
		SimpleMapTableHeaderRenderer headerRenderer = new SimpleMapTableHeaderRenderer(this);
		getTableHeader().setDefaultRenderer(headerRenderer);
		header.addMouseListener(new ColumnHeaderListener());
		listener.setHeaderRenderer(headerRenderer);
		for (int i = 0; i < injectionColumns.length; i++) {
			getColumnModel().getColumn(i).setResizable(false);
		}
		RowHeaderUtil.setRowHeader(this, injectionRows);
		cellRenderer = new SimpleMapTableCellRenderer(rowCount, 11);
		// Cells hold Integer values, as the casts of getValueAt throughout assume, so renderer and
		// editor are registered for that class.
		setDefaultRenderer(Integer.class, cellRenderer);
		setDefaultEditor(Integer.class, new MapTableCellEditor());
		setSurrendersFocusOnKeystroke(true);
		addKeyListener(this);
	}

	public void cellSelectionChanged() {
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();
		// The old area must be taken before setSelectedRowsAndColumns overwrites the renderer's
		// selection bounds; it spans the previously selected columns from the table top down to
		// the previous first selected row.
		if (cellRenderer.getSelectedRowStart() > -1) {
			oldRepaintRectangle = new Rectangle();
			oldRepaintRectangle.x = cellRenderer.getLabelWidth() * cellRenderer.getSelectedColumnStart();
			oldRepaintRectangle.y = 0;
			oldRepaintRectangle.width = (cellRenderer.getSelectedColumnEnd() - cellRenderer.getSelectedColumnStart() + 1)
					* cellRenderer.getLabelWidth();
			oldRepaintRectangle.height = cellRenderer.getSelectedRowStart() * getRowHeight();
		}
		else {
			oldRepaintRectangle = null;
		}
		cellRenderer.setSelectedRowsAndColumns(selectedRows, selectedColumns);
		if (selectedRows == null || selectedRows.length == 0) {
			newRepaintRectangle = null;
		}
		else {
			// Same shape for the new selection: label width 40, columns 2 to 4, first row 3 and
			// row height 16 give x 80, width 120, height 48.
			newRepaintRectangle = new Rectangle();
			newRepaintRectangle.x = cellRenderer.getLabelWidth() * cellRenderer.getSelectedColumnStart();
			newRepaintRectangle.y = 0;
			newRepaintRectangle.width = (cellRenderer.getSelectedColumnEnd() - cellRenderer.getSelectedColumnStart() + 1)
					* cellRenderer.getLabelWidth();
			newRepaintRectangle.height = cellRenderer.getSelectedRowStart() * getRowHeight();
		}
		if (oldRepaintRectangle != null) {
			repaint(oldRepaintRectangle);
		}
		if (newRepaintRectangle != null) {
			repaint(newRepaintRectangle);
		}
	}

	public void fillDragonMapWithTableData(DragonMap mapTables, int mapPosition) {
		DragonMapTable mapTable = mapTables.getMapTableAt(mapPosition);
		// The DragonMap table holds one 11-byte row per 250 rpm, so startRpm picks the first row:
		// startRpm 1000 gives offset 44.
		int dragonMapTablePos = (startRpm / 250) * 11;
		byte[] mapTableData = mapTable.getRawData();
		byte[] rawData = simpleMapTableModel.getRawData();
		// For any other resolution each table row lands on every second 250-rpm row, 22 bytes
		// apart, and the row between each pair is filled with the pair's rounded midpoint.
		if (rpmResolution != 250) {
			// copy always first row;
			dragonMapTablePos = (startRpm / 250) * 11;
			System.arraycopy(rawData, 0, mapTableData, dragonMapTablePos, 11);

			for (int row = 1; row < rowCount; row++) {
				dragonMapTablePos += 22;
				System.arraycopy(rawData, row * 11, mapTableData, dragonMapTablePos,
						11);
				int rawDataFirstPos = ((row - 1) * 11);
				int rawDataSecondPos = rawDataFirstPos + 11;
				int dragonDataFirstPos = dragonMapTablePos - 11;
				int middleValue = 0;
				for (int column = 0; column < 11; column++) {
					// Bytes are read unsigned. Neighbours 100 and 105 give 100 + (int)(2.5 + 0.5)
					// = 103; reversed, 105 + (int)(-2.5 + 0.5) = 103 too, since the cast truncates
					// toward zero. Results above 250 are capped before the byte cast.
					middleValue = (rawData[rawDataFirstPos] & 0xFF)
							+ (int) (((double) (rawData[rawDataSecondPos] & 0xFF) - (rawData[rawDataFirstPos] & 0xFF)) / 2 + 0.5);
					if (middleValue > 250) {
						middleValue = 250;
					}
					mapTableData[dragonDataFirstPos++] = (byte) middleValue;
					rawDataSecondPos++;
					rawDataFirstPos++;
				}
			}

		}
		else {
			// At 250 rpm resolution the rows already line up, so the whole model is copied in one
			// block.
			System.arraycopy(rawData, 0, mapTableData, dragonMapTablePos, rawData.length);
		}
		repaint();
	}

	public void showDragonMap(DragonMap mapTables, int mapPosition) {
		// Off while loading so the setValueAt calls aren't reported as changes; the selection is
		// saved because fireTableDataChanged makes JTable clear it.
		valueChangedListenerEnabled = false;
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();

		DragonMapTable mapTable = mapTables.getMapTableAt(mapPosition);
		int dragonMapTablePos = (startRpm / 250) * 11;
		// Per-cell update events are held back during the loop and replaced by the single
		// fireTableDataChanged afterwards.
		simpleMapTableModel.disableCellTableFireUpdate();
		for (int row = 0; row < rowCount; row++) {
			for (int column = 0; column < 11; column++) {
				// Stored bytes carry an offset of 100: unsigned byte 100 shows as 0, 0xFF as 155,
				// 0 as -100.
				simpleMapTableModel.setValueAt(new Integer((mapTable.getDataAtPos(dragonMapTablePos++) & 0xff) - 100),
						row, column);
			}
			// At 500 rpm resolution the 250-rpm row in between is skipped.
			if (rpmResolution == 500) {
				dragonMapTablePos += 11;
			}
		}
		simpleMapTableModel.fireTableDataChanged();
		simpleMapTableModel.enableCellTableFireUpdate();
		// The saved selection comes back as one block from its first to its last row and column.
		if (selectedRows.length > 0) {
			setRowSelectionInterval(selectedRows[0], selectedRows[selectedRows.length - 1]);
			setColumnSelectionInterval(selectedColumns[0], selectedColumns[selectedColumns.length - 1]);
		}
		valueChangedListenerEnabled = true;
	}

	public void setValueForRpmAndTp(int rpm, int tp, int value) {
		// Rows are rpmResolution apart, counted from startRpm.
		int row = (rpm - startRpm) / rpmResolution;
		// Integer division drops any remainder, so tp 47 writes column 4 and an rpm between two
		// rows writes the lower row.
		int col = tp / 10;
		setValueAt(new Integer(value), row, col);
	}

	public int setValueForTracedCell(int value) {
		// Writes the value after Utilities.correctMapTableValue and returns what was written, or
		// Integer.MIN_VALUE when nothing is traced; aktTracedValue is left unchanged.
		if (tracedRow >= 0 && tracedColumn >= 0) {
			value = Utilities.correctMapTableValue(value);
			setValueAt(value, tracedRow, tracedColumn);
			return value;
		}
		return Integer.MIN_VALUE;
	}

	public int getValueFromTracedCell() {
		if (tracedRow >= 0 && tracedColumn >= 0) {
			return (Integer) getValueAt(tracedRow, tracedColumn);
		}
		return Integer.MIN_VALUE;
	}

	public int getCellValueForRpmAndTp(int rpm, int tp) {
		// Same truncating mapping as setValueForRpmAndTp.
		int row = (rpm - startRpm) / rpmResolution;
		int column = tp / 10;
		return (Integer) getValueAt(row, column);
	}

	public int selectCellForRpmAndTpAndGetItsValue(int rpm, int tp) {
		// The parent's height is read once, on first use, and reused by traceCellForRpmAndTp as
		// well; a parent must exist by then.
		if (tableHigh < 0) {
			Container c = getParent();
			tableHigh = c.getHeight();
			tableHalfHigh = tableHigh >> 1;
		}
		// check rpm and load
		if (rpm < startRpm || rpm > computeRpmForRow(rowCount - 1) + DEFAULT_MAX_RPM_DEVIATION_FOR_TRACING) {
			tracedColumn = -1;
			tracedRow = -1;
			Runnable scrollToPlayer = new Runnable() {

				public void run() {
					clearSelection();
				}
			};
			SwingUtilities.invokeLater(scrollToPlayer);
			return -1;
		}
		// The remainder is taken from the rpm itself, not from rpm - startRpm. At 500 rpm
		// resolution a remainder from 126 to 374 lies more than 125 rpm from either row and stops
		// tracing; at 250 the range (125, 125) is empty, so every reading passes.
		int rpmMod = rpm % rpmResolution;
		if (rpmMod > DEFAULT_MAX_RPM_DEVIATION_FOR_TRACING && rpmMod < rpmResolution - DEFAULT_MAX_RPM_DEVIATION_FOR_TRACING) {
			tracedColumn = -1;
			tracedRow = -1;
			Runnable scrollToPlayer = new Runnable() {

				public void run() {
					clearSelection();
				}
			};
			SwingUtilities.invokeLater(scrollToPlayer);
		}
		else {
			int tpMod = tp % 10;
			if (tpMod > DEFAULT_MAX_TP_DEVIATION_FOR_TRACING && tpMod < DEFAULT_MAX_TP_DEVIATION_FOR_TRACING) {
				tracedColumn = -1;
				tracedRow = -1;
				Runnable scrollToPlayer = new Runnable() {

					public void run() {
						clearSelection();
					}
				};
				SwingUtilities.invokeLater(scrollToPlayer);
			}
			else {
				int lastRow = tracedRow;
				int lastColumn = tracedColumn;
				// Rounds to the nearer row: start 1000, resolution 500 and rpm 1880 give remainder
				// 380 and row 880 / 500 = 1, bumped to 2, which is 2000 rpm.
				tracedRow = (rpm - startRpm) / rpmResolution;
				if (rpmMod > DEFAULT_MAX_RPM_DEVIATION_FOR_TRACING) {
					tracedRow++;
				}
				// tp 47 gives column 4, bumped to 5 (tp 50); tp 45 stays in column 4.
				tracedColumn = tp / 10;
				if (tpMod > DEFAULT_MAX_TP_DEVIATION_FOR_TRACING) {
					tracedColumn++;
				}
				try {
					// The runnable reads tracedRow and tracedColumn when it runs on the event
					// thread, so it selects whatever cell is traced by then; the scroll rectangle
					// starts half the parent's height above the row, keeping that row near the
					// middle.
					Runnable scrollToPlayer = new Runnable() {

						public void run() {
							setRowSelectionInterval(tracedRow, tracedRow);
							setColumnSelectionInterval(tracedColumn, tracedColumn);
							scrollRectToVisible(new Rectangle(0, tracedRow * getRowHeight() - tableHalfHigh, 30, tableHigh));
						}
					};
					SwingUtilities.invokeLater(scrollToPlayer);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Read whenever the traced cell changes, so increase/decreaseValueForTracedCell step
				// from its own value.
				if (tracedRow != lastRow || tracedColumn != lastColumn) {
					aktTracedValue = (Integer) getValueAt(tracedRow, tracedColumn);
				}
			}
		}

		// The result steps rpmResolution per row from startRpm. Returns -1 when nothing is traced.
		return ((tracedRow >= 0 && tracedColumn >= 0) ? tracedRow * rpmResolution + startRpm : -1);
	}

	public void stopTracing() {
		// Clears the traced cell, sets the stored value to 0 and clears the selection at once, not
		// through invokeLater.
		tracedColumn = -1;
		tracedRow = -1;
		aktTracedValue = 0;
		clearSelection();
	}

	public void startTracing() {
		// Resets exactly as stopTracing does, so tracing starts with no cell until the next
		// reading arrives.
		tracedColumn = -1;
		tracedRow = -1;
		aktTracedValue = 0;
		clearSelection();
	}

	public int traceCellForRpmAndTp(int rpm, int tp) {
		// check rpm and load
		if (rpm < startRpm || rpm > computeRpmForRow(rowCount - 1) + DEFAULT_MAX_RPM_DEVIATION_FOR_TRACING) {
			tracedColumn = -1;
			tracedRow = -1;
			clearSelection();
			return -1;
		}
		int rpmMod = rpm % rpmResolution;
		if (rpmMod > DEFAULT_MAX_RPM_DEVIATION_FOR_TRACING && rpmMod < rpmResolution - DEFAULT_MAX_RPM_DEVIATION_FOR_TRACING) {
			tracedColumn = -1;
			tracedRow = -1;
			clearSelection();
		}
		else {
			int tpMod = tp % 10;
			if (tpMod > DEFAULT_MAX_TP_DEVIATION_FOR_TRACING && tpMod < DEFAULT_MAX_TP_DEVIATION_FOR_TRACING) {
				tracedColumn = -1;
				tracedRow = -1;
				clearSelection();
			}
			else {
				int lastRow = tracedRow;
				int lastColumn = tracedColumn;
				tracedRow = ((rpm - startRpm) / rpmResolution);
				if (rpmMod > DEFAULT_MAX_RPM_DEVIATION_FOR_TRACING) {
					tracedRow++;
				}
				tracedColumn = (tp / 10);
				if (tpMod > DEFAULT_MAX_TP_DEVIATION_FOR_TRACING) {
					tracedColumn++;
				}

				setRowSelectionInterval(tracedRow, tracedRow);
				setColumnSelectionInterval(tracedColumn, tracedColumn);
				scrollRectToVisible(new Rectangle(0, tracedRow * getRowHeight() - tableHalfHigh, 30, tableHigh));
				// Read whenever the traced cell changes, so PgUp/PgDn step from its own value.
				if (tracedRow != lastRow || tracedColumn != lastColumn) {
					aktTracedValue = (Integer) getValueAt(tracedRow, tracedColumn);
				}
			}
		}
		return ((tracedRow >= 0 && tracedColumn >= 0) ? tracedRow * rpmResolution + startRpm : -1);
	}

	public void copySelectedValuesToClipboard() {
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();
		// Cells are joined with the Settings separators, none trailing; with no selection the
		// clipboard gets an empty string. The separators are appended as literal text here but
		// split on as regular expressions by pasteValuesFromClipboard, so they must work as both.
		String clipboardContent = "";
		for (int row = 0; row < selectedRows.length; row++) {
			for (int column = 0; column < selectedColumns.length; column++) {
				clipboardContent += getValueAt(selectedRows[row], selectedColumns[column]);
				if (column < selectedColumns.length - 1) {
					clipboardContent += Settings.getColumnSeparatorPattern();
				}
			}
			if (row < selectedRows.length - 1) {
				clipboardContent += Settings.getRowSeparatorPattern();
			}
		}
		Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();

		StringSelection transfer = new StringSelection(clipboardContent);
		// A null owner means no notice arrives when the clipboard contents are replaced.
		systemClip.setContents(transfer, null);
	}

	public void copySelectedColumnToEndToClipboard() {
		String clipboardContent = "";
		// Starts at the first selected row and column and runs to the table's last row, one value
		// per line.
		for (int row = getSelectedRow(), selectedColumn = getSelectedColumn(); row < getRowCount(); row++) {
			clipboardContent += getValueAt(row, selectedColumn);
			if (row < getRowCount() - 1) {
				clipboardContent += Settings.getRowSeparatorPattern();
			}
		}

		Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();

		StringSelection transfer = new StringSelection(clipboardContent);
		systemClip.setContents(transfer, null);
	}

	/**
	 * Sendet die markierten Werte an das Geraet.
	 */
	public void sendSelectedAreaToDevice() {
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();
		if (selectedRows.length == 0) {
			return;
		}
		// Treats the selection as the block from its first to its last row and column, so rows or
		// columns lying between them are included.
		int startRow = selectedRows[0];
		int startColumn = selectedColumns[0];
		int maxRow = selectedRows[selectedRows.length - 1];
		int maxColumn = selectedColumns[selectedColumns.length - 1];

		Vector<RpmTpValueData> rpmTpValues = new Vector<RpmTpValueData>();

		for (int row = 0; row < rowCount && row + startRow <= maxRow; row++) {
			// Each cell becomes an (rpm, tp, value) triple, with tp as column * 10; all triples go
			// to MainPane in one call.
			int rpm = computeRpmForRow(row + startRow);
			for (int column = 0; column < getColumnCount() && column + startColumn <= maxColumn; column++) {
				int tp = (column + startColumn) * 10;
				int value = ((Integer) getValueAt(row + startRow, column + startColumn)).intValue();
				RpmTpValueData rtv = new RpmTpValueData(rpm, tp, value);
				rpmTpValues.add(rtv);
			}
		}
		mainPane.sendValuesToDevice(rpmTpValues);
	}

	/**
	 * Computes the rpm value for the given row.
	 * @param row
	 * @return the rpm value.
	 */
	private int computeRpmForRow(int row) {
		return startRpm + row * rpmResolution;
	}

	/**
	 * Computes the tp value for the given column.
	 * @param column
	 * @return the tp value.
	 */
	private int computeTpForColumn(int column) {
		return column * 10;
	}

	public void pasteValuesFromClipboard() {

		Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();

		Transferable transfer = systemClip.getContents(null);

		String clipboardContent = null;
		try {
			// Text that doesn't match clipboardPattern as a whole is ignored, as is content
			// without a string flavour.
			clipboardContent = (String) transfer.getTransferData(DataFlavor.stringFlavor);
			Matcher m = clipboardPattern.matcher(clipboardContent);
			if (!m.matches()) {
				return;
			}
		}
		catch (UnsupportedFlavorException uf) {
			uf.printStackTrace();
			return;
		}
		catch (IOException io) {
			io.printStackTrace();
			return;
		}

		// String.split drops trailing empty strings, so a final line break adds no row. This local
		// rowCount counts clipboard lines and hides the field.
		String[] rows = clipboardContent.split(Settings.getRowSeparatorPattern());
		int rowCount = rows.length;

		if (rowCount == 0) {
			return;
		}

		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();
		if (selectedRows.length == 0) {
			return;
		}
		int startRow = selectedRows[0];
		int startColumn = selectedColumns[0];
		int maxRow;
		int maxColumn;
		// A single selected cell lets the paste run to the table's bottom-right corner; a larger
		// selection clips it to its own block. For example, one cell in column 9 with three values
		// per line fills only columns 9 and 10.
		if (selectedRows.length == 1 && selectedColumns.length == 1) {
			maxRow = getRowCount() - 1;
			maxColumn = getColumnCount() - 1;
		}
		else {
			maxRow = selectedRows[selectedRows.length - 1];
			maxColumn = selectedColumns[selectedColumns.length - 1];
		}
		Vector<RpmTpValueData> rpmTpValues = new Vector<RpmTpValueData>();

		for (int row = 0; row < rowCount && row + startRow <= maxRow; row++) {
			String[] columns = rows[row].split(Settings.getColumnSeparatorPattern());
			int rpm = startRpm + ((row + startRow) * rpmResolution);
			for (int column = 0; column < columns.length && column + startColumn <= maxColumn; column++) {
				// Each pasted value passes through Utilities.correctMapTableValue before it is
				// stored in the table and collected for MainPane.
				int value = Utilities.correctMapTableValue(Integer.parseInt(columns[column]));
				int tp = (column + startColumn) * 10;
				RpmTpValueData rtv = new RpmTpValueData(rpm, tp, value);
				rpmTpValues.add(rtv);
				setValueAt(value, row + startRow, column + startColumn);
			}
		}
		mainPane.sendValuesToDevice(rpmTpValues);
	}

	public void keyPressed(KeyEvent e) {
		// Ctrl+C, Ctrl+V and Ctrl+Y run copy, paste and copy-column-to-end; consuming the event
		// keeps JTable's own key bindings from also acting on it.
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
			int[] selectedRows = getSelectedRows();
			int[] selectedColumns = getSelectedColumns();
			if (selectedRows.length == 0) {
				return;
			}
			int startRow = selectedRows[0];
			int startColumn = selectedColumns[0];
			for (int row = 0; row < selectedRows.length; row++) {
				for (int column = 0; column < selectedColumns.length; column++) {
					setValueAt(Utilities.correctMapTableValue((((Integer) getValueAt(row + startRow, column
							+ startColumn)).intValue() + 1)), row + startRow, column + startColumn);
				}

			}
			e.consume();
			return;
		}
		else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
			int[] selectedRows = getSelectedRows();
			int[] selectedColumns = getSelectedColumns();
			if (selectedRows.length == 0) {
				return;
			}
			int startRow = selectedRows[0];
			int startColumn = selectedColumns[0];
			for (int row = 0; row < selectedRows.length; row++) {
				for (int column = 0; column < selectedColumns.length; column++) {
					setValueAt(Utilities.correctMapTableValue((((Integer) getValueAt(row + startRow, column
							+ startColumn)).intValue() - 1)), row + startRow, column + startColumn);
				}

			}
			e.consume();
			return;
		}
	}

	public int increaseValueForTracedCell() {
		if (tracedRow > -1 && tracedColumn > -1) {
			// Steps the value held since the traced cell last changed.
			aktTracedValue = Utilities.correctMapTableValue((aktTracedValue + 1));
			// Because the step starts from aktTracedValue, a stored 7 writes 8 even if the cell
			// meanwhile holds 20 through setValueForTracedCell or an edit.
			setValueAt(aktTracedValue, tracedRow, tracedColumn);
			return aktTracedValue;
		}
		return Integer.MIN_VALUE;
	}

	public int decreaseValueForTracedCell() {
		// Mirror of increaseValueForTracedCell, one step down; Integer.MIN_VALUE when nothing is
		// traced.
		if (tracedRow > -1 && tracedColumn > -1) {
			aktTracedValue = Utilities.correctMapTableValue((aktTracedValue - 1));
			setValueAt(aktTracedValue, tracedRow, tracedColumn);
			return aktTracedValue;
		}
		return Integer.MIN_VALUE;
	}

	public void showPopupMenu(Component invoker, int x, int y) {
		// Middle-column interpolation is offered only for exactly three selected columns and
		// copy-column-to-end only for exactly one; for any other count both entries are removed
		// before the menu shows.
		int[] selectedColumns = getSelectedColumns();
		if (selectedColumns != null && selectedColumns.length == 3) {
			popUpMenu.addInterpolateMiddleColumnItemAndRemoveCopyColumnToEndItem();
		}
		else if (selectedColumns != null && selectedColumns.length == 1) {
			popUpMenu.addCopyColumnToEndItemAndRemoveInterpolateMiddleColumnItem();
		}
		else {
			popUpMenu.removeCopyColumnToEndItemAndInterpolateMiddleColumnItem();
		}
		popUpMenu.show(invoker, x, y);
	}

	public void setValueForSelection(int value) {
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();
		// Needs a selection, since the first selected row and column are read without a length
		// check. Each cell of the block gets the value in the table and, cell by cell, through
		// MainPane with its rpm and tp.
		int startRow = selectedRows[0];
		int startColumn = selectedColumns[0];
		for (int row = 0; row < selectedRows.length; row++) {
			for (int column = 0; column < selectedColumns.length; column++) {
				setValueAt(value, row + startRow, column + startColumn);
				mainPane.setMapValueForSelectedValveAndSendIt(computeRpmForRow(row + startRow), computeTpForColumn(column + startColumn), value);
			}
		}
	}
	
	public boolean isZeroColumn(int tp) {
		// Same truncating column as the other tp lookups; true only when every row holds 0, which
		// is how a stored byte of 100 is shown. With no rows it returns true.
		int column = tp / 10;
		for (int i = 0; i < rowCount; i++) {
			if (((Integer)getValueAt(i, column)).intValue() != 0) {
				return false;
			} 
		}
		return true;
	}
	
	public void valueChanged() {
		// Passes a change on to MainPane unless showDragonMap is loading.
		if (valueChangedListenerEnabled) {
			mainPane.setTableDataChanged();
		}
	}

	/**
	 * Empty: only keyPressed is used, the other two come with KeyListener.
	 */
	public void keyReleased(KeyEvent arg0) {
	}

	public void keyTyped(KeyEvent arg0) {
	}

	public int getMaxRpm() {
		return maxRpm;
	}

	public int getTracedRpm() {
		// Not guarded: with nothing traced, tracedRow -1 gives startRpm - rpmResolution.
		return tracedRow * rpmResolution + startRpm;
	}

	public int getTracedTp() {
		// Gives -10 when nothing is traced.
		return tracedColumn * 10;
	}

}
