package com.bravetra.qs.pane;

import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.qs.constants.Colors;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Background panel of the quickshifter windows and dialogs, filled with its background colour.
 * Its children may overlap (the kill-mode radio and the Save/Info buttons), so a child's repaint
 * paints them all in order.
 */
public class PkPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public PkPanel(ICloseable owner) {
		super();
		setBackgroundColor(Colors.BACKGROUND_COLOR);
	}

	public void setBackgroundColor(Color c) {
		setBackground(c);
		setOpaque(true);
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}
}
