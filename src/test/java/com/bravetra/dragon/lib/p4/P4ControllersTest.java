package com.bravetra.dragon.lib.p4;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.lib.tuning.TargetAfrCollection;

import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The P4 controllers' handling of the messages their peer sends, without the messaging library. */
class P4ControllersTest {

	@TempDir
	Path programDir;

	@Test
	void aPointStartedAt3000RpmIsTunedWithTheChangeInEffect() throws Exception {
		System.setProperty("bravetra.device", "dragon");
		MainPane mainPane = GuiTestSupport.startDragon(programDir);
		waitFor("the Dragon", 10000, mainPane::isDeviceConnected);
		byte[] start = { 1, 0, 0x0B, (byte) 0xB8 };
		byte[] afr = { 3, 0x05, 0x78, 0, 0, 0, 0, 0, 0x0B, (byte) 0xB8 }; // AFR 14.00 at 3000 rpm

		P4MaxPowerController maxPower = new P4MaxPowerController(mainPane);
		maxPower.receiveMessage(start);
		assertTrue((Boolean) get(maxPower, "pointTuningStarted"));

		P4AfrTuningController afrTuning = new P4AfrTuningController(mainPane);
		afrTuning.setTargetAfrValues(TargetAfrCollection.createTargetAfrCollectionFromSettings()); // 13.0
		afrTuning.receiveMessage(start);
		assertTrue((Boolean) get(afrTuning, "pointTuningStarted"));
		// after the first start every fourth reading from the 20th on is used: the first sets the
		// change by its correction (7 %), each later one is stored and then steps the change by 1
		for (int i = 0; i < 32; i++) {
			afrTuning.receiveMessage(afr);
		}
		Vector<AfrForceChangeTripple> stored = get(afrTuning, "afrValues");
		assertEquals(List.of(7, 8, 9), stored.stream().map(AfrForceChangeTripple::getAbsoluteChage).toList());
	}
}
