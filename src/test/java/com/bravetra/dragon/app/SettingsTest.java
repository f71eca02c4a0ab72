/*
 * Checks that Settings writes its values to Settings/DragonSettings.ini under the program folder
 * and that a later init reads them from that file over the values held in memory.
 */
package com.bravetra.dragon.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

	@TempDir
	Path programDir;

	@Test
	void settingsPersistAcrossStarts() throws Exception {
		Files.createDirectories(programDir.resolve("Settings"));
		Settings.init(programDir.toString());
		Settings.setLanguage(1);
		Settings.setTableMode(2);
		Settings.setLastMapPath("/home/rider/maps");
		Settings.setRemarkVisible(false);
		Settings.setBackgroundImagePath("/home/rider/background.png");
		Path file = programDir.resolve("Settings").resolve("DragonSettings.ini");
		// The bytes are written back after the second set of setters, so whatever those setters
		// wrote, the file again holds the first values.
		byte[] written = Files.readAllBytes(file);
		// other values in memory, so the next start must take them from the file
		Settings.setLanguage(0);
		Settings.setTableMode(0);
		Settings.setLastMapPath("");
		Settings.setRemarkVisible(true);
		Settings.setBackgroundImagePath("");
		Files.write(file, written);

		// Passes only if init takes the values from the file, because memory now holds 0, 0,
		// empty, true and empty.
		Settings.init(programDir.toString());
		assertEquals(1, Settings.getLanguage());
		assertEquals(2, Settings.getTableMode());
		assertEquals("/home/rider/maps", Settings.getLastMapPath());
		assertFalse(Settings.isRemarkVisible());
		assertEquals("/home/rider/background.png", Settings.getBackgroundImagePath());
	}
}
