package com.bravetra.gui.controls;

import com.bravetra.lib.constants.Colors;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Full-size background panel of the dialogs: paints a rounded fill in its background colour and
 * has no mouse listener of its own, so a drag on it reaches the dialog. With closeButton set it
 * shows a small close control in its top right corner that closes the owner.
 */
public class PkPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private Color backgroundColor = Colors.BACKGROUND_COLOR;
	private JButton btnClose;

	public PkPanel(boolean closeButton, boolean flag2, boolean isAlpha) {
		this(null, closeButton, flag2, isAlpha);
	}

	public PkPanel(final ICloseable owner, boolean closeButton, boolean flag2, boolean isAlpha) {
		setOpaque(false);
		if (closeButton && owner != null) {
			btnClose = new JButton("x");
			btnClose.setMargin(new java.awt.Insets(0, 0, 0, 0));
			btnClose.setFocusable(false);
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					owner.close();
				}
			});
			add(btnClose);
		}
	}

	public void setBackgroundColor(Color c) {
		this.backgroundColor = c;
		repaint();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		if (btnClose != null) {
			btnClose.setBounds(width - 22, 6, 16, 16);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(backgroundColor);
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), Sizes.ROUND_CORNER_DIAMETER, Sizes.ROUND_CORNER_DIAMETER);
		g2.dispose();
	}
}
