/*
 * Tests the recovery feature: the timer-driven autosave, the recovery list, a restore, and a
 * restore that is refused. The tests run in a fixed order because recovery files pile up in one
 * folder. Later tests pick entry 0 of a list that is newest first, and the refused restore checks
 * for the remark left by the test before it. writeRecoveryFile writes files in the autosave
 * layout, with each cell stored as percent + 100. openRecoveryList presses the button and answers
 * yes to the unsaved-changes question.
 */
package com.bravetra.dragon.gui.pane;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.table.PkTable;
import com.bravetra.dragon.lib.map.DragonMap;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.gui.dialogs.PkYesNoDialog;
import com.bravetra.gui.pane.ListPaneWithInfoLabel;
import com.bravetra.lib.lang.Language;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** "Recovery": the autosave, the list of saved maps, newest first, and the restore of the chosen one. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecoveryTest {

	@TempDir
	static Path programDir;

	static MainPane mainPane;

	/**
	 * The remark area is read once at start and then used by several tests.
	 */
	static JTextArea remark;

	@BeforeAll
	static void start() throws Exception {
		mainPane = GuiTestSupport.startDragon(programDir);
		remark = get(mainPane, "txtBemerkung");
	}

	@Test
	@Order(1)
	void autosavedMapIsListedWithItsDateAndRestored() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		AbstractButton btnRecovery = get(mainPane, "btnRecovery");
		Timer recoveryTimer = get(mainPane, "recoveryTimer");
		// the test fires the timer's tick itself instead of waiting for it
		onEdt(recoveryTimer::stop);

		// With no recovery file yet, the button shows message 138 instead of the list.
		SwingUtilities.invokeLater(btnRecovery::doClick);
		waitFor("message 138", 5000, () -> showing(PkMessageDialog.class) != null);
		PkMessageDialog message = showing(PkMessageDialog.class);
		assertTrue(GuiTestSupport.<String>get(message, "message").contains(Language.sharedInstance().getText(138)));
		onEdt(message::close);

		onEdt(() -> table.setValueAt(12, 10, 4));
		// The event's source is the timer, as a real tick's would be.
		onEdt(() -> mainPane.actionPerformed(new ActionEvent(recoveryTimer, ActionEvent.ACTION_PERFORMED, null)));
		File recoveryDir = programDir.resolve("Recovery").toFile();
		waitFor("the recovery file", 5000, () -> recoveryDir.list().length == 1);
		String name = recoveryDir.list()[0];
		// "Recovery_" is 9 characters long, so characters 9 to 22 are the 13 digits of the
		// millisecond timestamp.
		assertTrue(name.matches("Recovery_\\d{13}\\.txt"), name);

		// The cell is reset to 0 so that the restore of 12 becomes visible.
		onEdt(() -> table.setValueAt(0, 10, 4));
		ListPaneWithInfoLabel listPane = openRecoveryList();
		JList<?> list = get(listPane, "list");
		// The date is formatted the way the list entry is expected to show it.
		String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(Long.parseLong(name.substring(9, 22))));
		onEdt(() -> {
			assertEquals(1, list.getModel().getSize());
			assertTrue(list.getModel().getElementAt(0).toString().contains(date));
			list.setSelectedIndex(0);
			GuiTestSupport.<AbstractButton>get(listPane, "okButton").doClick();
		});
		waitFor("the restored cell", 5000, () -> Integer.valueOf(12).equals(table.getValueAt(10, 4)));
	}

	@Test
	@Order(2)
	void restoreAcceptsACellOfPlus50() throws Exception {
		// Stored value 150 is +50 %, because 100 stands for 0 %.
		writeRecoveryFile(0, 150, "plus fifty");
		ListPaneWithInfoLabel list = openRecoveryList();
		onEdt(() -> {
			((JList<?>) get(list, "list")).setSelectedIndex(0);
			GuiTestSupport.<AbstractButton>get(list, "okButton").doClick();
		});
		waitFor("the restored remark", 5000, () -> "plus fifty".equals(remark.getText()));
	}

	@Test
	@Order(3)
	void closingTheListRestoresNothing() throws Exception {
		writeRecoveryFile(0, 100, "not chosen");
		// The remark is read on the event thread before the list opens.
		String before = onEdt(() -> remark.getText());
		ListPaneWithInfoLabel list = openRecoveryList();
		onEdt(() -> list.close());
		onEdt(() -> assertEquals(before, remark.getText()));
	}

	@Test
	@Order(4)
	void restoreKeepsTheTablesOfTheOtherGears() throws Exception {
		// the first cell of gear 2, valve 1 (table 4) holds +10
		writeRecoveryFile(4 * 869, 110, "gears");
		ListPaneWithInfoLabel list = openRecoveryList();
		onEdt(() -> {
			((JList<?>) get(list, "list")).setSelectedIndex(0);
			GuiTestSupport.<AbstractButton>get(list, "okButton").doClick();
		});
		waitFor("the restored remark", 5000, () -> "gears".equals(remark.getText()));
		onEdt(() -> assertEquals(110, GuiTestSupport.<DragonMap>get(mainPane, "dragonMapTables").getMapTableAt(4).getDataAtPos(0)));
	}

	@Test
	@Order(5)
	void restoreRefusesACellOutsideMinus60ToPlus60() throws Exception {
		// Stored value 170 is +70 %, outside the allowed range.
		writeRecoveryFile(1, 170, "plus seventy");
		ListPaneWithInfoLabel list = openRecoveryList();
		onEdt(() -> {
			((JList<?>) get(list, "list")).setSelectedIndex(0);
			GuiTestSupport.<AbstractButton>get(list, "okButton").doClick();
		});
		waitFor("message 88", 5000, () -> showing(PkMessageDialog.class) != null);
		PkMessageDialog message = showing(PkMessageDialog.class);
		assertTrue(GuiTestSupport.<String>get(message, "message").contains(Language.sharedInstance().getText(88, "")));
		onEdt(message::close);
		// The remark is still "gears" from the previous test, so nothing from the refused file was
		// taken.
		onEdt(() -> assertEquals("gears", remark.getText()));
	}

	/** A 4-valve recovery file as the autosave writes it, all cells 0 % but the given one. */
	private static void writeRecoveryFile(int cell, int value, String text) throws Exception {
		// Two ints (8 bytes) and 24 × 869 = 20856 cells come first; the 512 remaining bytes hold
		// the text, and the rest stays zero.
		ByteBuffer data = ByteBuffer.allocate(520 + 24 * 869);
		data.putInt(1).putInt(4);
		for (int i = 0; i < 24 * 869; i++) {
			data.put((byte) (i == cell ? value : 100));
		}
		data.put(text.getBytes());
		// The name carries the current millisecond time, so this file sorts newest and becomes
		// entry 0 of the list.
		Files.write(new File(Settings.getRecoveryPath(), "Recovery_" + System.currentTimeMillis() + ".txt").toPath(), data.array());
	}

	/** Presses Recovery, answers "yes" where it asks about unsaved changes (131), and waits for the list. */
	private static ListPaneWithInfoLabel openRecoveryList() throws Exception {
		SwingUtilities.invokeLater(() -> GuiTestSupport.<AbstractButton>get(mainPane, "btnRecovery").doClick());
		waitFor("the recovery list", 5000, () -> {
			PkYesNoDialog question = showing(PkYesNoDialog.class);
			// Yes is queued on each poll that sees the question until the list shows.
			if (question != null)
				SwingUtilities.invokeLater(() -> GuiTestSupport.<AbstractButton>get(question, "yesButton").doClick());
			return showing(ListPaneWithInfoLabel.class) != null;
		});
		return showing(ListPaneWithInfoLabel.class);
	}
}
