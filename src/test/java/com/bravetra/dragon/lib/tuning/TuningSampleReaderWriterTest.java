package com.bravetra.dragon.lib.tuning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.dragon.app.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TuningSampleReaderWriterTest {

	@TempDir
	Path programDir;

	@Test
	void storedSamplesAreLoadedToContinueTheLastTuning() throws Exception {
		Files.createDirectories(programDir.resolve("db"));
		Settings.init(programDir.toString());
		TuningSample sample = new TuningSample();
		sample.setRpm(2600);
		sample.setRoundedRpm(3000);
		sample.setAfr1(1320);
		Vector<TuningSample> run = new Vector<TuningSample>();
		run.add(sample);
		// as AdAfrTuningController stores a run and AdAFRSettingsPane loads for "Continue last tuning"
		TuningSampleReaderWriter.storeTuningSamples(run, 50, "R1_M");
		try (var files = Files.list(programDir.resolve("db"))) {
			assertTrue(files.anyMatch(f -> f.getFileName().toString().matches("TuningSamples_R1_M_\\d{13}\\.db")));
		}

		TuningSamplesCollection last = TuningSampleReaderWriter.loadLastTuningSamples();
		assertEquals("R1_M", last.getBikeModel());
		TuningSample loaded = last.getSamplesForTpPos(50).firstElement().getSamples().firstElement();
		assertEquals(3000, loaded.getRoundedRpm());
		assertEquals(1320, loaded.getAfr1());
	}
}
