/*
 * Callback that Language.loadLanguage runs on each registered listener after switching tables.
 */
package com.bravetra.lib.interfaces;

public interface ILanguageListener {
	public void loadTexte();
}
