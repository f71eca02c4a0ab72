package com.bravetra.dragon.gui.ctrl;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.pane.MainPane;

import java.nio.file.Path;

import javax.swing.JSlider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Gear 1 is mirrored into the hidden gear 2-5 sliders; their range must not clamp it. */
class GearSliderTest {

	@TempDir
	static Path programDir;

	static MainPane mainPane;

	@BeforeAll
	static void start() throws Exception {
		mainPane = GuiTestSupport.startDragon(programDir);
	}

	@Test
	void quickshifterKeepsKillTime150AndMinimumRpm15000() throws Exception {
		QuickshifterPane pane = onEdt(() -> new QuickshifterPane(get(mainPane, "mainFrame"), mainPane, false));
		onEdt(() -> {
			((JSlider) get(pane, "killTime1")).setValue(150);
			((JSlider) get(pane, "minRpm1")).setValue(150);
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
}
