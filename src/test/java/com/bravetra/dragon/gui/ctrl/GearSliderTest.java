/*
 * Tests the quickshifter and shift-light dialogs, each built on the event thread from one main
 * pane that is started once in a temporary program directory. The tests reach the sliders and the
 * gear-selective check box by field name through get, set values and read them back. The Settings
 * flags are checked after each toggle. The first two tests check that the slider ranges do not
 * clamp high values. The last two check that the gear 2-5 controls lie inside the dialog and that
 * gear-selective mode decouples gear 5 from gear 1.
 */
package com.bravetra.dragon.gui.ctrl;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;

import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Gear 1 is mirrored into the gear 2-5 sliders; their range must not clamp it. */
class GearSliderTest {

	/**
	 * JUnit creates this directory once for the class, and startDragon uses it as the program
	 * directory.
	 */
	@TempDir
	static Path programDir;

	static MainPane mainPane;

	@BeforeAll
	static void start() throws Exception {
		// All four tests share this main pane, and each builds its own dialog on top of it.
		mainPane = GuiTestSupport.startDragon(programDir);
	}

	@Test
	void quickshifterKeepsKillTime150AndMinimumRpm15000() throws Exception {
		QuickshifterPane pane = onEdt(() -> new QuickshifterPane(get(mainPane, "mainFrame"), mainPane, false));
		onEdt(() -> {
			((JSlider) get(pane, "killTime1")).setValue(150);
			((JSlider) get(pane, "minRpm1")).setValue(150);
			// JSlider.setValue clamps to the model's range, so reading 150 back proves that the
			// maximum of both sliders reaches at least 150.
			assertEquals(150, ((JSlider) get(pane, "killTime1")).getValue());
			assertEquals(150, ((JSlider) get(pane, "minRpm1")).getValue());
		});
	}

	@Test
	void shiftLightKeepsMinimumRpm15000() throws Exception {
		ShiftLightPane pane = onEdt(() -> new ShiftLightPane(get(mainPane, "mainFrame"), mainPane, false));
		onEdt(() -> {
			((JSlider) get(pane, "minRpm1")).setValue(150);
			assertEquals(150, ((JSlider) get(pane, "minRpm1")).getValue());
		});
	}

	/** In the dialog and inside its bounds. */
	private static void assertShown(JDialog dialog, JComponent component) {
		assertTrue(SwingUtilities.isDescendingFrom(component, dialog));
		// getY is taken in the parent's coordinates, so the bottom edge is compared against the
		// height the dialog asks for.
		assertTrue(component.getY() + component.getHeight() <= dialog.getPreferredSize().height);
	}

	@Test
	void quickshifterShowsGears2To5AndItsGearSelectiveToggleActs() throws Exception {
		QuickshifterPane pane = onEdt(() -> new QuickshifterPane(get(mainPane, "mainFrame"), mainPane, false));
		onEdt(() -> {
			JCheckBox gearSelective = get(pane, "gearSelective");
			JSlider minRpm5 = get(pane, "minRpm5");
			assertShown(pane, gearSelective);
			assertShown(pane, get(pane, "killTime5"));
			assertShown(pane, minRpm5);
			// doClick toggles the box and fires its listeners; the assertion after the first click
			// shows the mode started off.
			gearSelective.doClick();
			assertTrue(Settings.isQsGearSelective());
			minRpm5.setValue(150);
			// While gear selective is on, moving gear 5 to 150 leaves gear 1 at 40, the value it
			// holds in this new pane.
			assertEquals(40, ((JSlider) get(pane, "minRpm1")).getValue());
			gearSelective.doClick();
			assertFalse(Settings.isQsGearSelective());
			// Turning gear selective off sets gear 5 back to gear 1's value of 40, undoing the
			// 150.
			assertEquals(40, minRpm5.getValue());
		});
	}

	@Test
	void shiftLightShowsGears2To5AndItsGearSelectiveToggleActs() throws Exception {
		ShiftLightPane pane = onEdt(() -> new ShiftLightPane(get(mainPane, "mainFrame"), mainPane, false));
		onEdt(() -> {
			JCheckBox gearSelective = get(pane, "gearSelective");
			JSlider minRpm5 = get(pane, "minRpm5");
			assertShown(pane, gearSelective);
			assertShown(pane, minRpm5);
			gearSelective.doClick();
			assertTrue(Settings.isShiftLightGearSelective());
			minRpm5.setValue(150);
			// The shift light works the same way, with 90 as gear 1's value in this pane.
			assertEquals(90, ((JSlider) get(pane, "minRpm1")).getValue());
			gearSelective.doClick();
			assertFalse(Settings.isShiftLightGearSelective());
			assertEquals(90, minRpm5.getValue());
		});
	}
}
