/*
 * Opens the quickshifter windows from a BraveTraDragonFrame, with the device chosen by a system
 * property, and checks the Current Settings dialog, the settings form and the device operation
 * queue. Each window test sets the property and the settings, installs the look and feel, switches
 * the frame and waits for the dialog the window opens. It then presses OK and waits until the
 * control pane's QsDeviceOpHandler is no longer running before touching the form. Clicks that open
 * dialogs are queued with invokeLater, other clicks run on the event thread, and private fields
 * are read by name.
 */
package com.bravetra.qs.start;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.operation;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.app.BraveTraDragonFrame;
import com.bravetra.dragon.app.Settings;
import com.bravetra.lib.devex.SyncObject;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.qsdevex.QsDeviceOpHandler;
import com.bravetra.libusb.LibUsb;
import com.bravetra.qs.dialogs.QsCurrentSettingsDialog;
import com.bravetra.qs.dialogs.QsDragonCurrentSettingsDialog;

import de.javasoft.plaf.synthetica.SyntheticaBlackEyeLookAndFeel;

import java.awt.Dimension;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The quickshifter windows as the Dragon window hands over to them, on the device stand-in: the
 * form's settings are saved and Info reads them back. Closing a window ends the program, so no test
 * closes one.
 */
class QuickshifterWindowsTest {

	@TempDir
	Path programDir;

	@Test
	void quickshifterInfoShowsTheSavedSettings() throws Exception {
		saveAndReadBack("quickshifter", BraveTraDragonFrame::gotoQsFrame, QsCurrentSettingsDialog.class);
	}

	@Test
	void qsDragonInfoShowsTheSavedSettings() throws Exception {
		saveAndReadBack("qsdragon", BraveTraDragonFrame::gotoQsDragonFrame, QsDragonCurrentSettingsDialog.class);
	}

	@Test
	void qsQueueRunsLaterOperationsAfterOneThrowsAndAfterANullClearsIt() throws Exception {
		// The handler runs queued operations on a worker, and isRunning going false marks the
		// queue as drained.
		QsDeviceOpHandler handler = new QsDeviceOpHandler();
		CountDownLatch ran = new CountDownLatch(2);
		handler.addOperationAndStart(operation(() -> {
			throw new IllegalStateException("reply not understood");
		}));
		// The first operation throws, and the worker must still stop so that a later add can start
		// it again.
		waitFor("the worker to end", 5000, () -> !(Boolean) get(handler, "isRunning"));
		handler.addOperationAndStart(operation(ran::countDown));
		// A count of 1 shows that the operation after the throwing one ran.
		waitFor("the next operation", 5000, () -> ran.getCount() == 1);
		// under the lock, as the control panes queue their operations
		synchronized (SyncObject.getSyncObject()) {
			// A null is queued ahead of the last operation; the latch reaching 0 shows the queue
			// went on after it.
			handler.addOperationAndStart(null);
			handler.addOperationAndStart(operation(ran::countDown));
		}
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	void dmsQuickshifterSettingsCloseWithOk() throws Exception {
		closeDmsSettings("quickshifter", BraveTraDragonFrame::gotoQsFrame, QsCurrentSettingsDialog.class);
	}

	@Test
	void qsDragonDmsSettingsCloseWithOk() throws Exception {
		closeDmsSettings("qsdragon", BraveTraDragonFrame::gotoQsDragonFrame, QsDragonCurrentSettingsDialog.class);
	}

	@Test
	void qsDragonWindowReadsAPlainQuickshifter() throws Exception {
		System.setProperty("bravetra.device", "qsdragon");
		Settings.init(programDir.toString());
		UIManager.setLookAndFeel(new SyntheticaBlackEyeLookAndFeel());
		BraveTraDragonFrame dragonFrame = new BraveTraDragonFrame();
		onEdt(() -> dragonFrame.gotoQsDragonFrame());
		JDialog dialog = waitForDialog(QsDragonCurrentSettingsDialog.class);
		// The control pane is reached through the dialog's owner window and its mainPane field.
		Object controlPane = get(get(dialog.getOwner(), "mainPane"), "controlPanel");
		pressOk(dialog, controlPane);

		// a plain quickshifter is plugged in instead; Info reads its settings
		System.setProperty("bravetra.device", "quickshifter");
		// The next read goes to the quickshifter now named by the property, while the qsdragon
		// window stays open.
		SwingUtilities.invokeLater(() -> button(get(controlPane, "setKillTimePane"), "btnCurrentSettings").doClick());
		dialog = waitForDialog(QsDragonCurrentSettingsDialog.class);
		// The dialog shows the serial number it read from that device.
		assertEquals("02.00.00.01", label(dialog, "lSerialNrValue"));
		pressOk(dialog, controlPane);
	}

	/** The device's settings name quickshifter type 2; the dialog shows its OK button, which closes it. */
	private void closeDmsSettings(String device, Consumer<BraveTraDragonFrame> gotoQs,
			Class<? extends JDialog> dialogType) throws Exception {
		System.setProperty("bravetra.device", device);
		// The 38 settings bytes are read, the first is set to 2 and they are written back before
		// the program starts.
		byte[] settings = qsSettings(null);
		settings[0] = 2;
		qsSettings(settings);
		Settings.init(programDir.toString());
		UIManager.setLookAndFeel(new SyntheticaBlackEyeLookAndFeel());
		BraveTraDragonFrame dragonFrame = new BraveTraDragonFrame();
		onEdt(() -> gotoQs.accept(dragonFrame));
		JDialog dialog = waitForDialog(dialogType);
		try {
			assertTrue(onEdt(() -> button(dialog, "bOk").isShowing()));
			pressOk(dialog, get(get(dialog.getOwner(), "mainPane"), "controlPanel"));
			// pressOk has already waited for the device operations, so the dialog is hidden by
			// this point.
			assertFalse(dialog.isShowing());
		} finally {
			// a dialog left open would hold the device lock for the following tests
			onEdt(() -> dialog.setVisible(false));
			// The first byte is set back to 1 even when an assertion fails.
			settings[0] = 1;
			qsSettings(settings);
		}
	}

	/** Reads the stand-in's quickshifter settings, or writes the given ones. */
	private static byte[] qsSettings(byte[] settings) throws Exception {
		ICommunicator usb = LibUsb.sharedInstance();
		// The device is opened before each exchange and closed after it.
		usb.openQsUsbDevice();
		// The reply is read into 38 bytes in both cases, the same size as the settings a write
		// sends.
		byte[] reply = new byte[38];
		if (settings == null) {
			usb.write(3, 0xF1);
		} else {
			// The frame is one leading code byte followed by the 38 settings bytes, 39 in all.
			byte[] frame = new byte[39];
			frame[0] = (byte) 0x87;
			System.arraycopy(settings, 0, frame, 1, 38);
			usb.write(3, frame);
		}
		usb.read(3, reply);
		usb.closeQsUsbDevice();
		return reply;
	}

	private void saveAndReadBack(String device, Consumer<BraveTraDragonFrame> gotoQs,
			Class<? extends JDialog> dialogType) throws Exception {
		System.setProperty("bravetra.device", device);
		Settings.init(programDir.toString());
		UIManager.setLookAndFeel(new SyntheticaBlackEyeLookAndFeel());
		BraveTraDragonFrame dragonFrame = new BraveTraDragonFrame();
		onEdt(() -> gotoQs.accept(dragonFrame));
		// once shown, the window reads the device's settings into the Current Settings dialog
		JDialog dialog = waitForDialog(dialogType);
		JPanel mainPane = get(dialog.getOwner(), "mainPane");
		// The window's main pane must be laid out at 500 × 600.
		assertEquals(new Dimension(500, 600), mainPane.getSize());
		Object controlPane = get(mainPane, "controlPanel");
		Object form = get(controlPane, "setKillTimePane");
		pressOk(dialog, controlPane);

		onEdt(() -> {
			slider(form, "killTime").setValue(20); // 100 ms
			slider(form, "minRpm").setValue(7); // 7000 rpm
			slider(form, "delay").setValue(20); // 200 ms
			button(form, "rpmFactor05").setSelected(true);
			button(form, "killModeMixed").setSelected(true);
			// Save queues device operations, so the chain is waited for before Info is pressed.
			button(form, "btnSave").doClick();
		});
		waitForChain(controlPane);
		// Queued, because Info opens the dialog and the test thread must be free to wait for it.
		SwingUtilities.invokeLater(() -> button(form, "btnCurrentSettings").doClick());

		dialog = waitForDialog(dialogType);
		assertEquals("100 ms", label(dialog, "lKillTimeValue"));
		assertEquals("7000 Rpm", label(dialog, "lMinRpmValue"));
		assertEquals("200 ms", label(dialog, "lDelayValue"));
		pressOk(dialog, controlPane);
		// the form took the settings read back
		onEdt(() -> {
			assertEquals(20, slider(form, "killTime").getValue());
			assertEquals(7, slider(form, "minRpm").getValue());
			assertEquals(20, slider(form, "delay").getValue());
			assertTrue(button(form, "rpmFactor05").isSelected());
			assertTrue(button(form, "killModeMixed").isSelected());
		});
	}

	private static JDialog waitForDialog(Class<? extends JDialog> type) throws Exception {
		waitFor("the Current Settings dialog", 5000, () -> showing(type) != null);
		// showing is called again after the wait to return the dialog that was found.
		return showing(type);
	}

	/** OK on the dialog, then waits until the read has filled the form. */
	private static void pressOk(JDialog dialog, Object controlPane) throws Exception {
		onEdt(() -> button(dialog, "bOk").doClick());
		waitForChain(controlPane);
	}

	/** Waits until the control pane's device operations have run. */
	private static void waitForChain(Object controlPane) throws Exception {
		// isRunning is read from the handler held in the control pane's qsDeviceOpHandler field.
		waitFor("the device operations", 5000, () -> !(Boolean) get(get(controlPane, "qsDeviceOpHandler"), "isRunning"));
	}

	private static String label(JDialog dialog, String field) {
		// The type argument is given because the call's result is used directly and no assignment
		// supplies the type.
		return GuiTestSupport.<JLabel>get(dialog, field).getText();
	}

	private static JSlider slider(Object form, String field) {
		return get(form, field);
	}

	private static AbstractButton button(Object owner, String field) {
		return get(owner, field);
	}
}
