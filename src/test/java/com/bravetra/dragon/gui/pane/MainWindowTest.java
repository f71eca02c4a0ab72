/*
 * Starts the program once, with no device connected, and checks the main window through real
 * input. The tests check the shape and headers of the start map table, a real mouse click on the
 * row header made with java.awt.Robot, and where a radio-button dialog opens. Robot moves the
 * actual pointer, so these tests need a display with the main window visible and on top. The table
 * and dialog are read on the event thread, while clicks and waits run on the test thread.
 */
package com.bravetra.dragon.gui.pane;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.table.PkTable;
import com.bravetra.gui.dialogs.PkRadioButtonsDialog;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainWindowTest {

	@TempDir
	static Path programDir;

	static MainPane mainPane;

	@BeforeAll
	static void start() throws Exception {
		mainPane = GuiTestSupport.startDragon(programDir);
	}

	@Test
	void startShowsTheFirstMapTableWithItsHeaders() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		onEdt(() -> {
			assertTrue(mainPane.isShowing());
			assertTrue(table.isShowing());
			// the model holds the start map: 500..16000 rpm in 250 steps, TP 0..100, all 0 %
			assertEquals(63, table.getRowCount());
			assertEquals(11, table.getColumnCount());
			assertEquals("100", table.getColumnName(10));
			// Row 62, column 10 is the last cell: 16000 rpm at 100 % TP.
			assertEquals(Integer.valueOf(0), table.getValueAt(62, 10));
			JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
			assertNotNull(scrollPane.getRowHeader().getView());
			assertTrue(table.getTableHeader().isShowing());
			assertFalse(mainPane.isDeviceConnected());
		});
	}

	@Test
	void aRowHeaderClickSelectsTheRowAndLeavesTheFocusOnTheTable() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		onEdt(() -> table.requestFocusInWindow());
		// The table has to own the focus first, so that the click can be shown to leave it there.
		waitFor("the table's focus", 5000, table::isFocusOwner);
		Point p = onEdt(() -> {
			JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
			Point q = scrollPane.getRowHeader().getView().getLocationOnScreen();
			// Moving 25 pixels right and half a row down puts the point in the middle of the first
			// row's header; Robot works in screen coordinates, hence getLocationOnScreen.
			q.translate(25, table.getRowHeight() / 2);
			return q;
		});
		Robot robot = new Robot();
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// waitForIdle only drains the events posted so far, so the extra pause lets the selection
		// and focus changes settle.
		Thread.sleep(500);
		onEdt(() -> {
			assertEquals(0, table.getSelectedRow());
			// A row-header click selects all 11 columns of row 0.
			assertEquals(11, table.getSelectedColumnCount());
			assertTrue(table.isFocusOwner());
		});
	}

	@Test
	void aRadioButtonDialogOpensAtTheGivenPlace() throws Exception {
		Vector<String> texts = new Vector<String>();
		texts.add("English");
		texts.add("Deutsch");
		// The test expects the dialog at x 40, y 50.
		SwingUtilities.invokeLater(() -> mainPane.showRadioButtonDialog("Sprache", texts, 0, 40, 50));
		waitFor("the radio button dialog", 5000, () -> showing(PkRadioButtonsDialog.class) != null);
		PkRadioButtonsDialog dialog = showing(PkRadioButtonsDialog.class);
		Point location = onEdt(() -> {
			Point p = dialog.getLocation();
			((AbstractButton) get(dialog, "cancelButton")).doClick();
			// The location is taken before the dialog is cancelled.
			return p;
		});
		waitFor("the dialog to close", 5000, () -> !dialog.isShowing());
		// without a window manager the main window gets the focus back only by a click
		Window mainWindow = SwingUtilities.getWindowAncestor(mainPane);
		Point p = onEdt(() -> mainWindow.getLocationOnScreen());
		Robot robot = new Robot();
		// The click lands 20 pixels inside the main window's bottom-right corner.
		robot.mouseMove(p.x + mainWindow.getWidth() - 20, p.y + mainWindow.getHeight() - 20);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor("the main window's focus", 5000, mainWindow::isFocused);
		// The location is asserted last, so that a failure still leaves the main window focused
		// for the other tests.
		assertEquals(new Point(40, 50), location);
	}
}
