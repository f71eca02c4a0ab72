package com.bravetra.dragon.gui.tuning;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.gui.viewer.AfrMainViewer;
import com.bravetra.dragon.lib.map.DragonMap;
import com.bravetra.gui.controls.PkButtonStd;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Start AFR measuring" in the tuning dialog, then "Start AFR Tuning", with a Dragon and the AFR sensor
 * device plugged.
 */
class AfrMeasuringTest {

	@TempDir
	Path programDir;

	@Test
	void aMeasuringRunShowsItsGraphThatEscClosesAndLeavesTheMapAndATuningRunAfterItShowsItsGraph() throws Exception {
		System.setProperty("bravetra.device", "dragon");
		System.setProperty("bravetra.afr", "true");
		MainPane mainPane = GuiTestSupport.startDragon(programDir);
		waitFor("the Dragon", 10000, mainPane::isDeviceConnected);
		byte[] mapBefore = ((DragonMap) get(mainPane, "dragonMapTables")).getAllRawData();

		onEdt(() -> ((PkButtonStd) get(mainPane, "btnTuning")).doClick());
		waitFor("the tuning dialog", 5000, () -> showing(MainTuningPane.class) != null);
		SwingUtilities.invokeLater(() -> ((PkButtonStd) get(showing(MainTuningPane.class), "btnAfrMeassure")).doClick());
		waitFor("the target AFR dialog", 5000, () -> showing(AdAFRSettingsPane.class) != null);
		onEdt(() -> ((PkButtonStd) get(showing(AdAFRSettingsPane.class), "okButton")).doClick());

		// the stand-in's engine idles, runs up to its peak and back within 14 s
		waitFor("the AFR graph of the run", 40000, () -> showing(AfrMainViewer.class) != null);
		AfrMainViewer graph = showing(AfrMainViewer.class);
		Thread.sleep(500); // the main pane's 100 ms timers go on meanwhile
		// the program still answers: Esc closes the graph
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> onEdt(() -> graph.dispatchEvent(
				new KeyEvent(graph, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED))));
		waitFor("the graph closed", 5000, () -> !graph.isShowing());
		assertArrayEquals(mapBefore, ((DragonMap) get(mainPane, "dragonMapTables")).getAllRawData());

		// "Start AFR Tuning" then opens the same target dialog, built without the tuning process choice
		onEdt(() -> ((PkButtonStd) get(mainPane, "btnTuning")).doClick());
		waitFor("the tuning dialog again", 5000, () -> showing(MainTuningPane.class) != null);
		SwingUtilities.invokeLater(() -> ((PkButtonStd) get(showing(MainTuningPane.class), "btnAdAFR")).doClick());
		waitFor("the target AFR dialog again", 5000, () -> showing(AdAFRSettingsPane.class) != null);
		onEdt(() -> ((PkButtonStd) get(showing(AdAFRSettingsPane.class), "okButton")).doClick());
		waitFor("the AFR graph of the tuning run", 40000, () -> showing(AfrMainViewer.class) != null);
	}
}
