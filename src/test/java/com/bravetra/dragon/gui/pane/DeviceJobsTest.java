/*
 * Starts the program with the bravetra.device property set to "dragon", so the connect sequence
 * runs. The tests then drive the Load Map and Store Map buttons, the quickshifter and shift-light
 * dialogs, and the map table's tracing and selection. Some device-library classes are also called
 * directly. The tests share one main pane and the device's stored maps, and @Order(1) makes the
 * load of the fresh map run before any test sends a map. Clicks that wait on the device are queued
 * with invokeLater. The test thread then polls the pane's private fields with waitFor until a
 * field is replaced or cleared.
 */
package com.bravetra.dragon.gui.pane;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.operation;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.table.PkTable;
import com.bravetra.dragon.lib.devop.OpWriteMap;
import com.bravetra.gui.dialogs.PkProcessbarDialog;
import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.devex.DeviceOpHandler;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.ver.DeviceInfoAndFirmware;
import com.bravetra.lib.ver.VersionChecker;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The Dragon jobs of the main window against a plugged 4-valve Dragon (bravetra.device). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceJobsTest {

	@TempDir
	static Path programDir;

	static MainPane mainPane;

	@BeforeAll
	static void plugDragonAndStart() throws Exception {
		// The property is set before startDragon so that the program starts with it.
		System.setProperty("bravetra.device", "dragon");
		mainPane = GuiTestSupport.startDragon(programDir);
		// the sequence ends with the device settings read and running data polled
		waitFor("running data", 10000, () -> (int) get(mainPane, "currentRpm") > 0);
	}

	@Test
	void connectSequenceShowsTheDragonAndItsActiveMap() throws Exception {
		onEdt(() -> {
			assertTrue(mainPane.isDeviceConnected());
			assertEquals(0, (int) get(mainPane, "activeMapNr"));
			assertTrue(((JLabel) get(mainPane, "deviceInfoLabel")).getText().contains("Type: 01.01.00.03"));
			assertTrue(((JLabel) get(mainPane, "serialNrLabel")).getText().contains("SerialNo.: 01.02.03.04"));
			assertTrue(((JLabel) get(mainPane, "firmwareLabel")).getText().contains("Firmware: 01.02.05"));
		});
	}

	@Test
	@Order(1) // the device's maps are still the fresh ones
	void loadMapOnTheFreshDeviceShowsTheEmptyMapAndClosesTheProgressWindow() throws Exception {
		// A finished load puts a new object in this field, so the old reference is kept and
		// compared by identity.
		Object before = get(mainPane, "dragonMapTables");
		// the event thread is busy until the map is read, so the progress window is shown late
		onEdt(() -> {
			((JButton) get(mainPane, "btnLoadMap")).doClick();
			// The poll runs inside the event-thread task, so nothing else queued to the event
			// thread, such as the progress window, runs before the new map is in place.
			waitFor("the map loaded", 10000, () -> get(mainPane, "dragonMapTables") != before);
		});
		PkTable table = get(mainPane, "tsMapTable");
		onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				for (int column = 0; column < table.getColumnCount(); column++) {
					assertEquals(0, table.getValueAt(row, column));
				}
			}
			// Once the queued work has run, no progress window may still be showing.
			assertNull(GuiTestSupport.showing(PkProcessbarDialog.class));
		});
	}

	@Test
	void sentMapComesBackWithLoadMap() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		JTextArea remark = get(mainPane, "txtBemerkung");
		onEdt(() -> {
			// Row 5 is 1750 rpm (500 + 5 × 250) at 30 % TP, and row 60 is 15500 rpm at 100 % TP;
			// the neighbour at row 6 stays 0 as a control.
			table.setValueAt(12, 5, 3);
			table.setValueAt(-30, 60, 10);
			remark.setText("sent remark");
		});
		// The click is queued rather than run with onEdt so the test thread is free to poll;
		// tableDataChanged turning false is taken as the sign the map was sent.
		SwingUtilities.invokeLater(() -> ((JButton) get(mainPane, "btnStoreMap")).doClick());
		waitFor("the map sent", 10000, () -> !(boolean) get(mainPane, "tableDataChanged"));
		Object sent = get(mainPane, "dragonMapTables");
		// The remark is cleared so that it can only come back from the device.
		onEdt(() -> remark.setText(""));
		SwingUtilities.invokeLater(() -> ((JButton) get(mainPane, "btnLoadMap")).doClick());
		waitFor("the map loaded", 10000, () -> get(mainPane, "dragonMapTables") != sent);
		onEdt(() -> {
			assertEquals(12, table.getValueAt(5, 3));
			assertEquals(-30, table.getValueAt(60, 10));
			assertEquals(0, table.getValueAt(6, 3));
			assertEquals("sent remark", remark.getText());
		});
	}

	@Test
	void eraseAnsweredWithAnotherByteFailsTheMapWrite() {
		// a device that answers the erase (91) with 00 instead of the acknowledge 44
		ICommunicator device = (ICommunicator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ICommunicator.class }, (proxy, method, args) -> method.getName().equals("read") ? 1 : null);
		// The proxy returns 1 from every read and null from any other call; eraseSector alone
		// needs no other parts of OpWriteMap, so both constructor arguments are null.
		assertThrows(DevOpException.class, () -> new OpWriteMap(null, null).eraseSector(device, 0));
	}

	@Test
	void tracingPgUpStepsTheTracedCellsOwnValue() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		onEdt(() -> {
			// Row 10 is 3000 rpm and row 12 is 3500 rpm (500 + row × 250); column 3 is 30 % TP.
			table.setValueAt(7, 10, 3);
			table.setValueAt(-4, 12, 3);
			// the running data of tracing moves from 3000 to 3500 rpm at 30 % TP, then PgUp
			table.traceCellForRpmAndTp(3000, 30);
			table.traceCellForRpmAndTp(3500, 30);
			mainPane.increaseValueForTracedCell();
			// The step goes to the last traced cell: row 12 moves from -4 to -3, and row 10 keeps
			// its 7.
			assertEquals(-3, table.getValueAt(12, 3));
		});
	}

	@Test
	void anAfrTuningCellSelectionStepsTheSelectedCellsOwnValue() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		onEdt(() -> {
			table.setValueAt(5, 10, 4);
			table.setValueAt(-8, 12, 4);
			// AFR tuning selects the cell of 3000, then of 3500 rpm at 40 % TP, then a step up
			table.selectCellForRpmAndTpAndGetItsValue(3000, 40);
			table.selectCellForRpmAndTpAndGetItsValue(3500, 40);
			mainPane.increaseValueForTracedCell();
			// After the second selection, the step moves row 12 from -8 to -7.
			assertEquals(-7, table.getValueAt(12, 4));
		});
	}

	@Test
	void anRpmAboveTheLastRowTracesNoCell() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		onEdt(() -> {
			// the last row is 16000 rpm; 16000 and 16100 still snap to it
			assertEquals(16000, table.traceCellForRpmAndTp(16100, 30));
			assertEquals(-1, table.traceCellForRpmAndTp(16200, 30));
			assertEquals(0, table.getSelectedRowCount());
			assertEquals(-1, table.selectCellForRpmAndTpAndGetItsValue(16500, 30));
		});
		// The check is repeated in a later event-thread task, so any selection change that the
		// calls queued has run by then.
		onEdt(() -> assertEquals(0, table.getSelectedRowCount()));
	}

	@Test
	void aTableOf500RpmRowsWritesEachRowsOwnRpm() throws Exception {
		onEdt(() -> {
			PkTable table = new PkTable(mainPane);
			// Rows run 1000, 1500, 2000, 2500 rpm, …, so row 2 is 2000 rpm and row 3 is 2500 rpm;
			// column 3 is 30 % TP.
			table.init(1000, 16000, 500);
			table.setValueForRpmAndTp(2000, 30, 9);
			assertEquals(9, table.getValueAt(2, 3));
			// a value typed for the selected cell of 2500 rpm goes to the map at 2500 rpm
			table.changeSelection(3, 3, false, false);
			table.setValueForSelection(11);
			// The value typed for row 3 must land at 2500 rpm in the map, not at the rpm of a row
			// in the 250-step grid.
			assertEquals(11, mainPane.getMapValueForRpmTpAndLambda(2500, 30, 0));
		});
	}

	@Test
	void quickshifterDataStoredIsReadBack() throws Exception {
		// The keys are slider field names in the dialog, and the values are in slider units.
		storeThenRead("btnQuickshifter", "qsPane", Map.of("minRpm1", 180, "killTime1", 95));
	}

	@Test
	void shiftLightDataStoredIsReadBack() throws Exception {
		storeThenRead("btnShiftLight", "slPane", Map.of("minRpm1", 198));
	}

	@Test
	void deviceQueueRunsLaterOperationsAfterOneThrows() throws Exception {
		DeviceOpHandler handler = new DeviceOpHandler();
		CountDownLatch ran = new CountDownLatch(1);
		// The first queued operation throws, and its worker must end without stopping the queue
		// for later operations.
		handler.addOperationAndStart(operation(() -> {
			throw new IllegalStateException("reply not understood");
		}));
		// Waiting until isRunning is false makes the second add start a fresh worker.
		waitFor("the worker to end", 5000, () -> !(Boolean) get(handler, "isRunning"));
		handler.addOperationAndStart(operation(ran::countDown));
		// The latch reaches zero only if the second operation actually runs.
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	void dragonWithHardwareType0x80IsTakenForADragon() {
		// reply to 01: product 00 04, hardware type 0x80, version 00, info 00 03, firmware 01.02.05
		byte[] reply = { 0, 4, (byte) 0x80, 0, 0, 3, 1, 2, 5 };
		// The test expects 0 for this reply, with hardware type 0x80.
		assertEquals(0, VersionChecker.compareDragonSoftwareVersionWithDeviceInfo(
				DeviceInfoAndFirmware.getDeviceInfoAsLongFromRawBuffer(reply)));
	}

	/** Opens the dialog, sets the sliders and saves; opened again, the dialog reads them back. */
	private static void storeThenRead(String button, String pane, Map<String, Integer> sliders) throws Exception {
		// The click is queued so that the test thread does not wait on the dialog it opens; the
		// pane's field stays null until then.
		SwingUtilities.invokeLater(() -> ((JButton) get(mainPane, button)).doClick());
		waitFor("the dialog", 5000, () -> get(mainPane, pane) != null && ((JDialog) get(mainPane, pane)).isShowing());
		JDialog dialog = get(mainPane, pane);
		// A fixed pause lets the first read fill the sliders; values set before that read would be
		// overwritten.
		Thread.sleep(1000); // the dialog's first read fills the sliders
		onEdt(() -> sliders.forEach((name, value) -> ((JSlider) get(dialog, name)).setValue(value)));
		SwingUtilities.invokeLater(() -> ((JButton) get(dialog, "btnSave")).doClick());
		// Saving closes the dialog, so a hidden dialog marks the end of the store.
		waitFor("the data stored", 5000, () -> !dialog.isShowing());
		// The same dialog object is reused on the next click, so zeroing its sliders means only a
		// fresh read can restore the values.
		onEdt(() -> sliders.keySet().forEach(name -> ((JSlider) get(dialog, name)).setValue(0)));
		SwingUtilities.invokeLater(() -> ((JButton) get(mainPane, button)).doClick());
		waitFor("the data read back", 5000, () -> sliders.entrySet().stream()
				.allMatch(s -> ((JSlider) get(dialog, s.getKey())).getValue() == s.getValue()));
		// The dialog is closed through ICloseable so that later tests start without it.
		onEdt(() -> ((ICloseable) dialog).close());
	}
}
