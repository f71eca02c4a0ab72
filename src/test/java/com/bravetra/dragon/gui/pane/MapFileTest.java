/*
 * Drives Open Map and Save Map through the real file chooser, with map files written next to the
 * program folder in a temporary directory. chooseFile presses a button, answers yes to any
 * question about unsaved changes, and picks the file. closeMessage waits for a message dialog,
 * closes it and checks its text. The tests share one main pane and its table, so each test sets
 * the cells it checks. The .djm files are built byte by byte in little-endian order. Other tests
 * compare map tables directly through DragonMap, or switch the table mode before an edit is saved.
 */
package com.bravetra.dragon.gui.pane;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.table.PkTable;
import com.bravetra.dragon.lib.map.DragonMap;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.gui.dialogs.PkYesNoDialog;
import com.bravetra.lib.lang.Language;

import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Open Map" and "Save Map": .pkd files (native BraveTraJFIO), a .djm file, the table modes. */
class MapFileTest {

	@TempDir
	static Path dir;

	static MainPane mainPane;

	@BeforeAll
	static void start() throws Exception {
		// The program gets its own subfolder, so the map files written to dir stay apart from it.
		mainPane = GuiTestSupport.startDragon(dir.resolve("prog"));
	}

	@Test
	void savedMapOpensWithEveryValueAndTheRemark() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		JTextArea remark = get(mainPane, "txtBemerkung");
		onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				for (int c = 0; c < 11; c++)
					table.setValueAt(Integer.valueOf((r * 11 + c) % 121 - 60), r, c);
			// The non-ASCII letters check that the remark keeps its characters through save and
			// open.
			remark.setText("Test remark äß");
		});
		File file = dir.resolve("map.pkd").toFile();
		chooseFile("btnSaveMap", file);
		closeMessage(Language.sharedInstance().getText(87));
		// 24 tables (4 valves × 6 gears) of 869 cells, plus 8 and 512, gives 21376; doubled, that
		// is 42752 bytes.
		assertEquals(2 * (8 + 4 * 6 * 869 + 512), file.length());

		onEdt(() -> {
			// The first and last cells and the remark are changed, so opening the file has to
			// restore them.
			table.setValueAt(Integer.valueOf(5), 0, 0);
			table.setValueAt(Integer.valueOf(5), 62, 10);
			remark.setText("");
		});
		chooseFile("btnOpenMap", file);
		waitFor("the file's remark", 5000, () -> "Test remark äß".equals(remark.getText()));
		onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				for (int c = 0; c < 11; c++)
					assertEquals(Integer.valueOf((r * 11 + c) % 121 - 60), table.getValueAt(r, c));
			// the file's gear 2 tables are kept too: here copies of gear 1's
			DragonMap map = get(mainPane, "dragonMapTables");
			// Table 4 is the first table of gear 2, and here it matches table 0, gear 1's.
			assertArrayEquals(map.getMapTableAt(0).getRawData(), map.getMapTableAt(4).getRawData());
		});
	}

	@Test
	void unreadableMapFileShowsMessage89WithTheCode() throws Exception {
		File file = dir.resolve("broken.pkd").toFile();
		// The file holds 800 bytes of text that are not map data.
		Files.writeString(file.toPath(), "not hex ".repeat(100));
		chooseFile("btnOpenMap", file);
		// Message 89 has to name the file's absolute path and the code −2.
		closeMessage(Language.sharedInstance().getText(89, file.getAbsolutePath(), "-2"));
	}

	@Test
	void openingADjmFileShowsItsRemark() throws Exception {
		// the smallest .djm: remark, throttle 0..100 %, one injection block of 4 rows x 9 columns
		ByteBuffer djm = ByteBuffer.allocate(252).order(ByteOrder.LITTLE_ENDIAN);
		// Layout: the text at offset 28 ends at 36, nine throttle ints end at 72, three bytes plus
		// 17 skipped end at 92, and four rpm ints end at 108. That leaves 252 − 108 = 144 bytes,
		// which is 4 rows × 9 columns × 4 bytes of zero values.
		djm.putShort(12, (short) 8).position(28);
		djm.put("Test DJM".getBytes());
		for (int tp : new int[] { 0, 2, 5, 10, 20, 40, 60, 80, 100 }) {
			djm.putInt(tp);
		}
		djm.put(new byte[] { 1, 0, 4 }).position(djm.position() + 17);
		for (int rpm = 1000; rpm <= 2500; rpm += 500) {
			djm.putInt(rpm);
		}
		File file = dir.resolve("remark.djm").toFile();
		Files.write(file.toPath(), djm.array());

		chooseFile("btnOpenMap", file);
		JTextArea remark = get(mainPane, "txtBemerkung");
		waitFor("the file's remark", 5000, () -> "Test DJM".equals(remark.getText()));
	}

	@Test
	void djmGridPointBelowAnOffGridColumnIsInterpolatedBetweenItsNeighbours() throws Exception {
		// throttle 0..60, 75, 80, 90, 100 %; one block of 2 rows (1000, 1250 rpm): +30 at 75 %, 0 elsewhere
		int[] throttle = { 0, 10, 20, 30, 40, 50, 60, 75, 80, 90, 100 };
		// 28 header bytes, 11 throttle ints (44), three bytes plus 17 skipped (20), two rpm ints
		// (8), and 11 columns × 2 rows × 4 bytes (88); this file has no remark.
		ByteBuffer djm = ByteBuffer.allocate(28 + 44 + 20 + 8 + 88).order(ByteOrder.LITTLE_ENDIAN);
		djm.position(28);
		for (int tp : throttle) {
			djm.putInt(tp);
		}
		djm.put(new byte[] { 1, 0, 2 }).position(djm.position() + 17);
		djm.putInt(1000).putInt(1250);
		for (int tp : throttle) {
			// The values go column by column, one int per row, for both rows at each throttle
			// point.
			djm.putInt(tp == 75 ? 30 : 0).putInt(tp == 75 ? 30 : 0);
		}
		File file = dir.resolve("offgrid.djm").toFile();
		Files.write(file.toPath(), djm.array());

		PkTable table = get(mainPane, "tsMapTable");
		// Row 2 is 1000 rpm (500 + 2 × 250) and column 7 is 70 % TP; the 5 lets the wait notice
		// when the open has replaced the cell.
		onEdt(() -> table.setValueAt(Integer.valueOf(5), 2, 7));
		chooseFile("btnOpenMap", file);
		// 70 % lies between 60 % (0) and 75 % (+30): +20 at 1000 rpm (row 2)
		waitFor("the .djm map", 5000, () -> !Integer.valueOf(5).equals(table.getValueAt(2, 7)));
		onEdt(() -> assertEquals(20, table.getValueAt(2, 7)));
	}

	@Test
	void mapWhoseSixthGearDiffersIsNotShownAsEqual() {
		DragonMap map = DragonMap.createZeroDragonMapTables(2);
		// Table 5 × 2 = 10 is the first table of the sixth gear when each gear has two tables;
		// compareMaps must return that index.
		map.getMapTableAt(5 * 2).setDataAtPos(0, (byte) 110);
		assertEquals(5 * 2, DragonMap.compareMaps(map, 2));
	}

	@Test
	void anEditInSimpleModeAfterValveModeIsSaved() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		onEdt(() -> {
			((JRadioButton) get(mainPane, "mapModusValveButton")).doClick();
			((JToggleButton) get(mainPane, "btnValve3")).doClick();
			((JRadioButton) get(mainPane, "mapModusSimpleButton")).doClick();
			table.changeSelection(4, 5, false, false);
			// Editing through the cell editor and stopCellEditing commits the value the way typing
			// would.
			table.editCellAt(4, 5);
			((JTextField) table.getEditorComponent()).setText("12");
			table.getCellEditor().stopCellEditing();
			((JTextArea) get(mainPane, "txtBemerkung")).setText("edited");
		});
		File file = dir.resolve("edited.pkd").toFile();
		chooseFile("btnSaveMap", file);
		closeMessage(Language.sharedInstance().getText(87));

		// the file's remark marks the reopened map
		JTextArea remark = get(mainPane, "txtBemerkung");
		onEdt(() -> remark.setText(""));
		chooseFile("btnOpenMap", file);
		// The remark was cleared before the open, so its return marks the open as finished.
		waitFor("the reopened map", 5000, () -> "edited".equals(remark.getText()));
		onEdt(() -> assertEquals(12, table.getValueAt(4, 5)));
	}

	/**
	 * Presses the button, answers "yes" where it asks about unsaved changes, then picks the file in
	 * the file chooser it opens.
	 */
	private static void chooseFile(String button, File file) throws Exception {
		// The click is queued so the test thread stays free to answer the question and find the
		// chooser while they are open.
		SwingUtilities.invokeLater(() -> ((JButton) get(mainPane, button)).doClick());
		// The lambda can only capture effectively final locals, so a one-element array carries the
		// chooser out of it.
		JFileChooser[] chooser = new JFileChooser[1];
		waitFor("file chooser", 5000, () -> {
			PkYesNoDialog question = showing(PkYesNoDialog.class);
			// Yes is queued on every poll that sees the question, so it may be queued more than
			// once before the question closes.
			if (question != null)
				SwingUtilities.invokeLater(() -> ((JButton) get(question, "yesButton")).doClick());
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JFileChooser fc)
					chooser[0] = fc;
			return chooser[0] != null;
		});
		onEdt(() -> {
			chooser[0].setSelectedFile(file);
			// approveSelection acts like the chooser's approve button.
			chooser[0].approveSelection();
		});
	}

	private static void closeMessage(String text) throws Exception {
		waitFor("message " + text, 5000, () -> showing(PkMessageDialog.class) != null);
		PkMessageDialog message = showing(PkMessageDialog.class);
		// The message is closed before the text check, so a failed check leaves no dialog open for
		// the next test.
		onEdt(() -> message.close());
		assertTrue(((String) get(message, "message")).contains(text), text);
	}
}
