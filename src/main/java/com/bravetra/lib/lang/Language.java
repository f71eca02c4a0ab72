/*
 * Holds the shared instance's active text table and the listeners to notify when it changes.
 * loadLanguage swaps the table and then calls every listener, and getText reads from whichever
 * table is current. Because lang starts null, loadLanguage must run before any getText call.
 */
package com.bravetra.lib.lang;

import com.bravetra.lib.interfaces.ILanguage;
import com.bravetra.lib.interfaces.ILanguageListener;

import java.util.Vector;
import java.util.regex.Matcher;

public class Language {
	public static final int LANGUAGE_EN = 0;
	public static final int LANGUAGE_DE = 1;
	
	private static Language sharedInstance;
	
	private Vector<ILanguageListener> languageListeners = new Vector<ILanguageListener>();
	private ILanguage lang;
	
	/**
	 * An id other than LANGUAGE_EN or LANGUAGE_DE keeps the previous table, but the listeners are
	 * still notified.
	 */
	public void loadLanguage (final int lang) {
		
		if (lang == LANGUAGE_EN) {
			this.lang = new LanguageEN ();
		}
		else if (lang == LANGUAGE_DE) {
			this.lang = new LanguageDE ();
		}
		
		for (ILanguageListener languageListener : languageListeners) {
			languageListener.loadTexte();
		}
	}

	public void addToLanguageListener (ILanguageListener listener) {
		// A listener that is already registered is ignored, so it never receives two calls for one
		// change.
		if (!languageListeners.contains (listener)) {
			languageListeners.add(listener);
		}
	}
	
	public void removeFromLanguageListener (ILanguageListener listener) {
	    languageListeners.remove(listener);
	}
	
	
	public String getText (final int textId) {
		return lang.getText(textId);
	}
	
	public String getText (final int textId, final int par) {
		return this.getText(textId, String.valueOf(par));
	}
	
	/**
	 * For example, getText(10, 2000, 8000) turns the ints into "2000" and "8000", which then
	 * replace {0} and {1}.
	 */
	public String getText (final int textId, final int p1, final int p2) {
		return this.getText(textId, String.valueOf(p1), String.valueOf(p2));
	}
	
	public String getText (final int textId, String par) {
		par = Matcher.quoteReplacement(par); // Escape backslashes and dollar signs for use as regex replacement, e.g. C:\test
		// replaceAll replaces every {0} in the text. A text with no placeholder comes back
		// unchanged.
		String text = this.getText(textId).replaceAll("\\{0\\}", par);

		return text;
	}
	
	public String getText (final int textId, String p1, String p2) {
		p1 = Matcher.quoteReplacement(p1); // Escape backslashes and dollar signs for use as regex replacement, e.g. C:\test
		p2 = Matcher.quoteReplacement(p2); // Escape backslashes and dollar signs for use as regex replacement, e.g. C:\test
		
		// {0} is replaced before {1}, each with its own quoted parameter.
		String text = this.getText(textId).replaceAll("\\{0\\}", p1).replaceAll("\\{1\\}", p2);
		return text;
	}

	/**
	 * The instance is created on the first call and the same one is returned after that.
	 */
	public static Language sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new Language();
		}
		return sharedInstance;
	}
}
