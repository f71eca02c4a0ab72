package com.bravetra.gui.controls;

import com.bravetra.qs.controls.PkTextField;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Text field that shows a grey hint while it is empty. The hint is only painted, so getText()
 * returns what was typed.
 */
public class PkHintTextField extends PkTextField {

	private static final long serialVersionUID = 1L;
	private String hint = "";

	public void setHint(String hint) {
		this.hint = hint;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (getText().isEmpty() && hint != null) {
			g.setColor(Color.GRAY);
			g.drawString(hint, getInsets().left + 2, (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
		}
	}
}
