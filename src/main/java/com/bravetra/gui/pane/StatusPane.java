/*
 * Paints a status icon chosen by the last value passed to setStatus. In the waiting state it draws
 * a base image with a rotated overlay and advances the angle each paint, so repeated repaints
 * animate a spinner. The ready and warning states draw their own image, and any other value draws
 * only the default panel contents.
 */
package com.bravetra.gui.pane;

import com.bravetra.lib.constants.Constants;

import images.Images;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class StatusPane extends JPanel {

	private static final long serialVersionUID = 8617620367056595822L;

	private int status;

	/**
	 * Current spinner angle in degrees, increased by 45 after every waiting-state paint.
	 */
	private int waitingWinkel = 0;
	private int waitingCount = 0;

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		switch (status) {
		case Constants.State.STATE_WAITING:
			g.drawImage(Images.WAITING_IMAGE, 0, 0, getWidth(), getHeight(), 0, 0, getWidth(), getHeight(), null);

			// The overlay is rotated inside an ARGB buffer so the transform never touches the
			// panel's own Graphics.
			BufferedImage bi = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics imageGraphics = bi.getGraphics();
			AffineTransform old = ((Graphics2D) imageGraphics).getTransform();

			AffineTransform at = (AffineTransform) old.clone();
			// Converts degrees to radians, so 90 gives PI/2.
			at.rotate(Math.PI * waitingWinkel / 180.0, getWidth() / 2, getWidth() / 2);

			((Graphics2D) imageGraphics).setTransform(at);
			((Graphics2D) imageGraphics).drawImage(Images.WAITING_IMAGE_RED_POINT, 0, 0, getWidth(), getHeight(), 0, 0, getWidth(), getHeight(), null);

			((Graphics2D) imageGraphics).setTransform(old);

			Graphics2D g2d = (Graphics2D) g;
			Composite oldComp = g2d.getComposite();

			// SRC_ATOP draws the overlay only where the panel already has opaque pixels, blended
			// at 75 percent.
			Composite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.75f);
			g2d.setComposite(alphaComp);
			g2d.drawImage(bi, 0, 0, getWidth(), getHeight(), 0, 0, getWidth(), getHeight(), null);
			g2d.setComposite(oldComp);

			waitingCount++;
			// Eight paints make one full turn, so the spinner's speed follows how often repaint is
			// called.
			waitingWinkel += 45;
			waitingCount = 0;
			break;

		case Constants.State.STATE_READY:
			g.drawImage(Images.READY_IMAGE, 0, 0, getWidth(), getHeight(), 0, 0, getWidth(), getHeight(), null);
			break;

		case Constants.State.STATE_WARNING:
			g.drawImage(Images.WARNING_IMAGE, 0, 0, getWidth(), getHeight(), 0, 0, getWidth(), getHeight(), null);
			break;
		}

	}

	/**
	 * Only stores the value; the new image appears on the next paint.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
