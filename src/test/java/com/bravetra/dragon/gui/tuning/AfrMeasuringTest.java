package com.bravetra.dragon.gui.tuning;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.gui.viewer.AfrMainViewer;
import com.bravetra.dragon.lib.map.DragonMap;
import com.bravetra.gui.controls.PkButtonStd;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Start AFR measuring" in the tuning dialog, with a Dragon and the AFR sensor device plugged. */
class AfrMeasuringTest {

	@TempDir
	Path programDir;

	@Test
	void aMeasuringRunShowsItsGraphAndLeavesTheMap() throws Exception {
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
		assertArrayEquals(mapBefore, ((DragonMap) get(mainPane, "dragonMapTables")).getAllRawData());
	}
}
