/*
 * Loads the shared Language in German and in English and checks a text lookup and parameter
 * insertion.
 */
package com.bravetra.lib.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LanguageTest {

	@Test
	void germanHasTheStopAfrMeasuringText() {
		Language.sharedInstance().loadLanguage(Language.LANGUAGE_DE);
		assertEquals("Stop AFR Messung", Language.sharedInstance().getText(181));
	}

	@Test
	void parametersWithDollarSignsAreInsertedAsGiven() {
		Language.sharedInstance().loadLanguage(Language.LANGUAGE_EN);
		// 5$, $1 and C:\a$b contain characters that regex replacement treats specially, so each
		// must appear literally.
		assertEquals("Correction factor 5$", Language.sharedInstance().getText(25, "5$"));
		assertEquals("Please set kill time between $1 and C:\\a$b ms!", Language.sharedInstance().getText(18, "$1", "C:\\a$b"));
	}
}
