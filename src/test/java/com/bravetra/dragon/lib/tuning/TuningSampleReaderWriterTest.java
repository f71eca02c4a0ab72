/*
 * Checks storing and reloading tuning samples, a zero AFR reading in AFRTuning, and map
 * corrections that AdAfrTuningController writes as readings arrive. The first test stores one
 * sample in the db folder and reads it back as the last tuning. The third test starts the program,
 * sets up the controller with an organizer that does nothing, and feeds it readings whose AFR
 * rises with rpm. It then reads the corrections back from the main pane.
 */
package com.bravetra.dragon.lib.tuning;

import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.lib.objects.AFR;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TuningSampleReaderWriterTest {

	@TempDir
	Path programDir;

	@Test
	void storedSamplesAreLoadedToContinueTheLastTuning() throws Exception {
		// The db folder is created before the store, which writes its file there.
		Files.createDirectories(programDir.resolve("db"));
		Settings.init(programDir.toString());
		TuningSample sample = new TuningSample();
		sample.setRpm(2600);
		// The raw rpm 2600 and the rounded 3000 are set separately. The load checks that the
		// rounded 3000 and AFR 13.20 (1320 hundredths) come back.
		sample.setRoundedRpm(3000);
		sample.setAfr1(1320);
		Vector<TuningSample> run = new Vector<TuningSample>();
		run.add(sample);
		// as AdAfrTuningController stores a run and AdAFRSettingsPane loads for "Continue last tuning"
		TuningSampleReaderWriter.storeTuningSamples(run, 50, "R1_M");
		try (var files = Files.list(programDir.resolve("db"))) {
			// The file name ends in 13 digits after the model.
			assertTrue(files.anyMatch(f -> f.getFileName().toString().matches("TuningSamples_R1_M_\\d{13}\\.db")));
		}

		TuningSamplesCollection last = TuningSampleReaderWriter.loadLastTuningSamples();
		assertEquals("R1_M", last.getBikeModel());
		TuningSample loaded = last.getSamplesForTpPos(50).firstElement().getSamples().firstElement();
		assertEquals(3000, loaded.getRoundedRpm());
		assertEquals(1320, loaded.getAfr1());
	}

	@Test
	void anAfrReadingOfZeroGivesNoFirstCorrection() {
		AFRTuning afrTuning = new AFRTuning();
		afrTuning.clear();
		// The timeout turns a hang on a zero reading into a failure, and the result must be 0.0.
		assertEquals(0.0, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> afrTuning.getNextCorrecture(0, 1300)));
	}

	@Test
	void runsAtTheStartRpmAndUpToTheTopCellAreTuned() throws Exception {
		System.setProperty("bravetra.device", "dragon");
		MainPane mainPane = GuiTestSupport.startDragon(programDir);
		waitFor("the Dragon", 10000, mainPane::isDeviceConnected);
		AdAfrTuningController controller = new AdAfrTuningController(mainPane, new IAdAfrTuningOrganizer() {
			public void showAfrValues(Vector<TuningSamplesContainer> afrValues, AFR[] targetAfrValues,
					AFR[] bulkTargetAfrValues, Vector<Integer> sampledCells, int bulkFactor) {
			}
			public void stopAdAfrMeasuring() {
			}
			public void setStatus(int ledStatus) {
			}
			public void close() {
			}
		});
		controller.setTargetAfrValues(TargetAfrCollection.createTargetAfrCollectionFromSettings()); // 13.0 everywhere
		controller.setBikeModelAndLastTuningSamplesCollection("R1", new TuningSamplesCollection("R1"));
		controller.setStartRpm(3000);
		// No delay and smoothing 5 are set before the first reading, together with one enabled
		// lambda sensor.
		controller.setMsDelay(0);
		controller.setSmoothing(5);
		controller.setLambda1Enabled(true);
		controller.setLambdaCount(1);

		// armed at low rpm, started with samples at and just above the start rpm, up to 6000 and back
		feed(controller, 2000, 2000, 2000, 3000, 3010, 3020);
		for (int rpm = 3250; rpm <= 6000; rpm += 250) {
			feed(controller, rpm);
		}
		feed(controller, 5100, 3900);
		// AFR 13.0 at 3000 meets its target, 13.25 at 3250 is 2 % lean
		assertEquals(0, mainPane.getMapValueForRpmTpAndLambda(3000, 0, 0));
		// 13.25 against a target of 13.0 is 0.25 / 13.0 ≈ 1.9 %, which the map holds as 2.
		assertEquals(2, mainPane.getMapValueForRpmTpAndLambda(3250, 0, 0));

		// a second run climbs into the top cell of the target table
		feed(controller, 2000, 2000, 2000, 3000, 3010, 3020);
		for (int rpm = 5000; rpm <= 19000; rpm += 2000) {
			feed(controller, rpm);
		}
		// The reading above the second climb must be handled without an exception.
		assertDoesNotThrow(() -> feed(controller, 20000));
	}

	/** One reading per rpm, its AFR rising with the rpm: 13.0 at 3000, 16.0 at 6000. */
	private static void feed(AdAfrTuningController controller, int... rpms) {
		for (int rpm : rpms) {
			// The first argument is 10 + rpm / 1000, so 3000 rpm gives 13.0, 3250 gives 13.25 and
			// 6000 gives 16.0; the two other arguments stay 0.
			controller.adAfrReceived(10 + rpm / 1000.0, 0, rpm, 0);
		}
	}
}
