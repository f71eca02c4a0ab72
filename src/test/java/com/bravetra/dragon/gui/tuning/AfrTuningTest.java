/*
 * Starts the program as a two-valve Dragon with no AFR device, starts AFR tuning with two lambda
 * sensors, and checks which valve buttons return to the main pane after the tuning strip closes.
 * Clicks that open dialogs are queued with invokeLater, and each later step waits for the window
 * it needs before acting.
 */
package com.bravetra.dragon.gui.tuning;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.gui.dialogs.PkMessageDialog;

import java.awt.Component;
import java.nio.file.Path;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Start AFR Tuning" in the tuning dialog, with a two-valve Dragon and no AFR sensor device. */
class AfrTuningTest {

	@TempDir
	Path programDir;

	@Test
	void closingTheStripBringsBackOnlyTheDevicesValveButtons() throws Exception {
		// Set before startDragon: dragon2 chooses the two-valve device, and false leaves the AFR
		// device out.
		System.setProperty("bravetra.device", "dragon2");
		System.setProperty("bravetra.afr", "false");
		MainPane mainPane = GuiTestSupport.startDragon(programDir);
		waitFor("the Dragon", 10000, mainPane::isDeviceConnected);

		onEdt(() -> ((PkButtonStd) get(mainPane, "btnTuning")).doClick());
		waitFor("the tuning dialog", 5000, () -> showing(MainTuningPane.class) != null);
		SwingUtilities.invokeLater(() -> ((PkButtonStd) get(showing(MainTuningPane.class), "btnAdAFR")).doClick());
		// The OK click below runs on the event thread, because the dialog is already showing by
		// then.
		waitFor("the tuning settings", 5000, () -> showing(AdAFRSettingsPane.class) != null);
		onEdt(() -> {
			AdAFRSettingsPane settings = showing(AdAFRSettingsPane.class);
			// two sensors put the map into valve mode
			((JRadioButton) get(settings, "twoLambdaSensors")).doClick();
			((JTextField) get(settings, "txtBikeModel")).setText("Testbike");
			((PkButtonStd) get(settings, "okButton")).doClick();
		});

		// without the AFR device the strip closes after 2 s, once message 178 is confirmed
		waitFor("message 178", 10000, () -> showing(PkMessageDialog.class) != null);
		onEdt(() -> showing(PkMessageDialog.class).close());
		// The strip counts as gone once the main pane's afrTuningControlPane field is null again.
		waitFor("the strip closed", 5000, () -> get(mainPane, "afrTuningControlPane") == null);
		onEdt(() -> {
			// btnValve2 is back in the main pane while btnValve3 and btnValve4 have no parent,
			// which matches a device with two valves.
			assertSame(mainPane, ((Component) get(mainPane, "btnValve2")).getParent());
			assertNull(((Component) get(mainPane, "btnValve3")).getParent());
			assertNull(((Component) get(mainPane, "btnValve4")).getParent());
		});
	}
}
