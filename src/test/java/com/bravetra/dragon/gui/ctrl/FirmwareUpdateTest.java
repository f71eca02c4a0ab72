/*
 * Starts the Dragon GUI once in a temporary program folder and drives Environment -> Firmware
 * update through button clicks, reading private fields by reflection. One test checks which .pkb
 * files the list offers and follows the update through the progress dialog to message text 94. The
 * other clears the connection flag before the choice and expects message text 92. Both tests share
 * mainPane and the firmware folder.
 */
package com.bravetra.dragon.gui.ctrl;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.gui.dialogs.PkProcessbarDialog;
import com.bravetra.gui.pane.ListPaneWithInfoLabel;
import com.bravetra.lib.lang.Language;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Environment -> Firmware update with .pkb files (native PkBootloader) against the Dragon stand-in. */
class FirmwareUpdateTest {

	@TempDir
	static Path programDir;

	static MainPane mainPane;

	@BeforeAll
	static void start() throws Exception {
		// Set before startDragon, so it is in place when the program starts.
		System.setProperty("bravetra.device", "dragon");
		mainPane = GuiTestSupport.startDragon(programDir);
	}

	/** A .pkb: 32-byte header (byte 2 force code), 256 bytes of metadata (bytes 0-5), 40 steps of payload. */
	private static void writePkb(Path file, int... meta) throws Exception {
		// 32 + 256 + 40 * 256 = 10528 bytes, all zero apart from the metadata given; the 40
		// payload steps match the maxValue of 40 checked later.
		byte[] pkb = new byte[32 + 256 + 40 * 256];
		for (int i = 0; i < meta.length; i++)
			pkb[32 + i] = (byte) meta[i];
		Files.write(file, pkb);
	}

	/** Environment -> Update Firmware; the list of the files offered. */
	private static ListPaneWithInfoLabel openFirmwareList() throws Exception {
		// Clicked through invokeLater rather than onEdt, so the test thread does not wait for the
		// handler and polls for the window instead.
		SwingUtilities.invokeLater(() -> ((JButton) get(mainPane, "btnEnviroment")).doClick());
		waitFor("Environment", 5000, () -> showing(ControlPane.class) != null);
		ControlPane controlPane = showing(ControlPane.class);
		SwingUtilities.invokeLater(() -> ((JButton) get(controlPane, "btnFirmwareUpdate")).doClick());
		waitFor("firmware list", 5000, () -> showing(ListPaneWithInfoLabel.class) != null);
		return showing(ListPaneWithInfoLabel.class);
	}

	private static void setConnected(boolean connected) throws Exception {
		// Writes the private flag directly so the program takes the device as lost without a real
		// disconnect.
		Field field = MainPane.class.getDeclaredField("isDeviceConnected");
		field.setAccessible(true);
		field.setBoolean(mainPane, connected);
	}

	@Test
	void fittingFirmwareRunsToCompletedAndOtherProductIsNotOffered() throws Exception {
		// The connection comes up after the start, so each test waits for it before doing
		// anything.
		waitFor("the Dragon", 10000, () -> mainPane.isDeviceConnected());
		// the device has firmware 01.02.05, hardware type 1
		Path folder = Files.createDirectories(Path.of(Settings.getFirmwareUpdatePath()));
		writePkb(folder.resolve("DragonFirmware_1.pkb"), 0, 4, 1, 1, 2, 6);
		writePkb(folder.resolve("DragonFirmware_2.pkb"), 0, 1, 1, 1, 2, 7);

		ListPaneWithInfoLabel list = openFirmwareList();
		onEdt(() -> {
			DefaultListModel<?> model = get(list, "listModel");
			// Two files are in the folder but only one entry is expected, with the version text
			// shown here.
			assertEquals(1, model.size());
			assertEquals("Firmware: 01.02.06", model.get(0).toString());
			((JList<?>) get(list, "list")).setSelectedIndex(0);
			((JButton) get(list, "okButton")).doClick();
		});

		PkProcessbarDialog progress = get(mainPane, "processBar");
		// A value above zero shows the update has started sending.
		waitFor("progress", 5000, () -> (Integer) get(progress, "aktValue") > 0);
		assertEquals(40, (Integer) get(progress, "maxValue"));
		waitFor("message 94", 10000, () -> showing(PkMessageDialog.class) != null);
		PkMessageDialog message = showing(PkMessageDialog.class);
		// Closed before the assertion, so the dialog is gone even if the text check fails.
		onEdt(() -> message.close());
		assertTrue(((String) get(message, "message")).contains(Language.sharedInstance().getText(94)));
		// The device must be found again after the update, which leaves mainPane connected for the
		// other test.
		waitFor("the Dragon again", 10000, () -> mainPane.isDeviceConnected());
	}

	@Test
	void firmwareChosenAfterTheDragonIsLostShowsNotConnected() throws Exception {
		waitFor("the Dragon", 10000, () -> mainPane.isDeviceConnected());
		Path folder = Files.createDirectories(Path.of(Settings.getFirmwareUpdatePath()));
		writePkb(folder.resolve("DragonFirmware_1.pkb"), 0, 4, 1, 1, 2, 6);
		ListPaneWithInfoLabel list = openFirmwareList();
		// Cleared after the list is open but before OK, so only the handling of the choice sees no
		// device.
		setConnected(false);
		onEdt(() -> {
			((JList<?>) get(list, "list")).setSelectedIndex(0);
			((JButton) get(list, "okButton")).doClick();
		});

		waitFor("a message", 10000, () -> showing(PkMessageDialog.class) != null);
		PkMessageDialog message = showing(PkMessageDialog.class);
		onEdt(() -> message.close());
		assertTrue(((String) get(message, "message")).contains(Language.sharedInstance().getText(92)));
		// The flag and the open Environment pane are restored so the other test starts from the
		// same state.
		setConnected(true);
		onEdt(() -> showing(ControlPane.class).close());
	}
}
