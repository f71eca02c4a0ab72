package com.bravetra.lib.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LanguageTest {

	@Test
	void germanHasTheStopAfrMeasuringText() {
		Language.sharedInstance().loadLanguage(Language.LANGUAGE_DE);
		assertEquals("Stop AFR Messung", Language.sharedInstance().getText(181));
	}
}
