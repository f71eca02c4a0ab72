package com.bravetra.gui.controls;

import com.bravetra.lib.constants.Colors;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * Standard text button of the dialogs and the main window, drawn by the look and feel at its
 * bounds with light text.
 */
public class PkButtonStd extends JButton {

	private static final long serialVersionUID = 1L;

	public PkButtonStd() {
		super();
		setForeground(Colors.LABEL_FOREGROUND_COLOR);
		setFocusPainted(false);
		setMargin(new Insets(2, 2, 2, 2));
	}
}
