package com.bravetra.gui.controls;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Scroll pane with a transparent viewport, so the tables show on the dark window.
 */
public class PkScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public PkScrollPane() {
		super();
		setOpaque(false);
		getViewport().setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder());
		setBackground(new Color(0, 0, 0, 0));
	}
}
