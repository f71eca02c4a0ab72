/*
 * Paints the text itself, turned a quarter turn counterclockwise and centred in the bounds,
 * instead of the usual JLabel painting.
 */
package com.bravetra.gui.controls;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * Label whose text is painted turned by 90 degrees, reading from bottom to top.
 */
public class PkRotateLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public PkRotateLabel() {
		super();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setFont(getFont());
		g2.setColor(getForeground());
		g2.rotate(-Math.PI / 2);
		int textWidth = g2.getFontMetrics().stringWidth(getText());
		// After the turn, x runs up the height and y across the width; height 100 and text width
		// 40 give x = -70, so the text spans 70 to 30 from the top.
		g2.drawString(getText(), -(getHeight() + textWidth) / 2, (getWidth() + g2.getFontMetrics().getAscent()) / 2);
		g2.dispose();
	}
}
