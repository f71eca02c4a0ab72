/*
 * Opens the measuring flow's target AFR dialog three times in one running program and checks how
 * edits in its AFRTable reach the settings. It then tests the table and the target collection on
 * their own. The same AdAFRSettingsPane and table are kept from the first opening and reused,
 * because later openings show that same pane. The measuring button opens the dialog, and while
 * measuring is on it stops measuring. In the settings string each entry is rpm, a dash and an AFR
 * with a decimal comma, ended by a semicolon.
 */
package com.bravetra.dragon.gui.tuning;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.tuning.TargetAfrCollection;
import com.bravetra.gui.controls.PkButtonStd;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The target AFR dialog of "Start AFR measuring", opened three times. */
class TargetAfrValuesTest {

	@TempDir
	Path programDir;

	@Test
	void oksAreSavedWithAnOpenEditAndCancelledEditsAreDropped() throws Exception {
		System.setProperty("bravetra.device", "dragon");
		System.setProperty("bravetra.afr", "true");
		MainPane mainPane = GuiTestSupport.startDragon(programDir);
		waitFor("the Dragon", 10000, mainPane::isDeviceConnected);
		onEdt(() -> ((PkButtonStd) get(mainPane, "btnTuning")).doClick());
		waitFor("the tuning dialog", 5000, () -> showing(MainTuningPane.class) != null);
		MainTuningPane tuningPane = showing(MainTuningPane.class);
		PkButtonStd measure = get(tuningPane, "btnAfrMeassure");

		// Queued, so the dialog this click opens does not hold up the test thread.
		SwingUtilities.invokeLater(measure::doClick);
		waitFor("the target AFR dialog", 5000, () -> showing(AdAFRSettingsPane.class) != null);
		AdAFRSettingsPane afrPane = showing(AdAFRSettingsPane.class);
		AFRTable table = get(afrPane, "afrTable");
		onEdt(() -> {
			// Row 0, column 0 is the target for the start rpm, written as text with a decimal
			// comma.
			table.setValueAt("12,5", 0, 0);
			((PkButtonStd) get(afrPane, "okButton")).doClick();
		});
		// This OK starts measuring, which shows in the tuning pane's isAdAFRMeasuring flag.
		waitFor("measuring", 5000, () -> get(tuningPane, "isAdAFRMeasuring"));
		onEdt(() -> measure.doClick()); // stops measuring

		SwingUtilities.invokeLater(measure::doClick);
		waitFor("the dialog again", 5000, afrPane::isShowing);
		onEdt(() -> {
			table.setValueAt("11,5", 2, 0);
			((PkButtonStd) get(afrPane, "cancelButton")).doClick();
		});
		// the targets that the tuning pane's "AFR waveform" takes after a cancel
		int row2 = (Settings.getStartRpm() + 500) / 250;
		// The cancelled 11,5 must not reach the collection, which keeps the 13,0 the row held.
		assertEquals("13,0", onEdt(() -> AFR.getAfrAsString(afrPane.getTargetAfrCollection().getAfrValuesForLambdaSensor(0)[row2])));

		SwingUtilities.invokeLater(measure::doClick);
		waitFor("the dialog a third time", 5000, afrPane::isShowing);
		onEdt(() -> {
			assertEquals("13,0", table.getValueAt(2, 0)); // the cancelled edit is gone
			// the first row's value is now the one loaded from the settings
			table.changeSelection(0, 0, false, false);
			// Ctrl+C on row 0 and then Ctrl+V on row 1 copy the 12,5 kept from the first OK, which
			// the settings check later finds at start + 250 rpm.
			table.keyPressed(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
			table.changeSelection(1, 0, false, false);
			table.keyPressed(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, 'v'));
			// a cell still being edited when OK is clicked
			table.changeSelection(3, 0, false, false);
			// The editor still holds an uncommitted 12,0 when OK is clicked, so OK must take the
			// open edit for it to be stored at start + 750 rpm.
			table.editCellAt(3, 0);
			((JTextField) table.getEditorComponent()).setText("12,0");
			((PkButtonStd) get(afrPane, "okButton")).doClick();
		});
		waitFor("measuring again", 5000, () -> get(tuningPane, "isAdAFRMeasuring"));

		Settings.init(programDir.toString()); // as a restart reads the settings file
		int rpm = Settings.getStartRpm();
		// Rows 0 and 1 hold 12,5 from the first OK and the paste. The next check finds row 2 back
		// at 13,0 after the cancel, and row 3 holding the open edit.
		assertTrue(Settings.getLastAFRValues().contains(rpm + "-12,5;" + (rpm + 250) + "-12,5;"));
		assertTrue(Settings.getLastAFRValues().contains((rpm + 500) + "-13,0;" + (rpm + 750) + "-12,0;"));
	}

	@Test
	void valuesWithFewerRowsThanTheTableAreWrittenBackAsRead() throws Exception {
		Files.createDirectories(programDir.resolve("Settings"));
		Settings.init(programDir.toString());
		String before = Settings.getLastAFRValues();
		// Three pairs, fewer than the table has rows, with rpm 0 given twice; toString must give
		// the string back unchanged.
		String values = "0-13,0;" + Settings.getStartRpm() + "-12,5;0-13,5";
		Settings.setLastAFRValues(values);
		try {
			assertEquals(values, TargetAfrCollection.createTargetAfrCollectionFromSettings().toString());
			// the target table loads them as well
			onEdt(() -> {
				AFRTable table = new AFRTable();
				new JScrollPane(table);
				table.init(Settings.getStartRpm(), Settings.getMaxRpm(), 250);
				// Row 0 is the start rpm, so the table takes 12,5 from the pair naming that rpm
				// and not a value from the rpm-0 pairs.
				assertEquals("12,5", table.getValueAt(0, 0));
			});
		} finally {
			// The old value is put back even when an assertion fails, because the static Settings
			// is shared with the tests that follow.
			Settings.setLastAFRValues(before);
		}
	}

	@Test
	void typingInACellTakesAValidAfrOnlyAndEscapeChangesNothing() throws Exception {
		Settings.init(programDir.toString());
		onEdt(() -> {
			AFRTable table = new AFRTable();
			new JScrollPane(table);
			table.init(Settings.getStartRpm(), Settings.getMaxRpm(), 250);
			table.changeSelection(0, 0, false, false);
			table.editCellAt(0, 0);
			// The x is refused and Enter commits the edit, leaving 14 as typed, with no decimal
			// part.
			type(table.getEditorComponent(), "1x4\n");
			assertEquals("14", table.getValueAt(0, 0));
			// a block of cells: the typed value is dropped on Escape
			table.changeSelection(1, 0, false, false);
			// Extending the selection makes rows 1 and 2 a block; Escape (character 27) then drops
			// the typed 12 from both rows.
			table.changeSelection(2, 0, false, true);
			table.editCellAt(2, 0);
			type(table.getEditorComponent(), "12\u001b");
			assertEquals("13,0", table.getValueAt(1, 0));
			assertEquals("13,0", table.getValueAt(2, 0));
		});
	}

	/** Each character's key press and, for a printable one, its key typed, straight to the field. */
	private static void type(Component field, String keys) {
		// redispatchEvent hands each event straight to the field, so the test does not depend on
		// which component has keyboard focus.
		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		for (char c : keys.toCharArray()) {
			// Enter and Escape get their own key codes; every other character takes its extended
			// key code.
			int code = c == '\n' ? KeyEvent.VK_ENTER : c == 27 ? KeyEvent.VK_ESCAPE : KeyEvent.getExtendedKeyCodeForChar(c);
			focusManager.redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, code, c));
			// Characters below a space, here Enter and Escape, send only a key press, because they
			// type no character.
			if (c >= ' ') {
				focusManager.redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
		}
	}
}
