package com.bravetra.gui.controls;

import com.bravetra.lib.constants.Colors;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JToggleButton;

/**
 * Toggle button whose text colour can be set from outside; null restores the default colour.
 */
public class PkToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	public PkToggleButton() {
		super();
		setForeground(Colors.LABEL_FOREGROUND_COLOR);
		setFocusPainted(false);
		setMargin(new Insets(2, 2, 2, 2));
	}

	public void setForegroundExtern(Color c) {
		setForeground(c == null ? Colors.LABEL_FOREGROUND_COLOR : c);
	}
}
