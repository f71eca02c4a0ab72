/*
 * Maps a numeric text id to the display string for one language.
 */
package com.bravetra.lib.interfaces;

public interface ILanguage {

	public String getText (int textId);
}
