/*
 * Shows a modal, undecorated Yes/No question over a parent frame or dialog and returns which
 * button closed it. A constructor builds the controls once through init. Each showMessage call
 * then passes the text to reorganize, which lays out the label and buttons by hand and packs the
 * window. It then blocks in setVisible(true) until actionPerformed stores the answer in result and
 * hides the dialog. Mouse listeners let the user drag the borderless window.
 */
package com.bravetra.gui.dialogs;

import com.bravetra.qs.controls.PkButton;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.lib.constants.Colors;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.sun.awt.AWTUtilities;
import com.sun.awt.AWTUtilities.Translucency;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.View;

public class PkYesNoDialog extends JDialog implements ICloseable, ActionListener, ILanguageListener {

	private static final long serialVersionUID = -5091082835525066517L;

	/**
	 * SIDE_DISTANCE is the total horizontal margin around a wrapped message, split in half on each
	 * side; TOP is the label's y offset.
	 */
	private static final int SIDE_DISTANCE = 50;
	private static final int BETWEEN_BUTTON_DISTANCE = 30;
	private static final int TOP = 30;

	/**
	 * Holds this dialog so the anonymous shape listener can pass it to AWTUtilities.
	 */
	private PkYesNoDialog me;

	private PkLabel lbMessage;
	private PkButton yesButton, noButton;
	private String message;

	private PkPanel panel;

	/**
	 * 0 means Yes and 1 means No; showMessage returns whatever actionPerformed last stored,
	 * starting at 0.
	 */
	private int result = 0;
	/**
	 * Press point in window coordinates, read by the drag handler to keep the grab offset fixed.
	 */
	private Point initialClick = new Point();
	private JFrame parentFrame;
	private JDialog parentDialog;

	private boolean isAlpha;
	private ComponentAdapter shapeListener;

	public PkYesNoDialog(JFrame parentFrame, boolean isAlpha) {
		super(parentFrame, true);
		this.isAlpha = isAlpha;
		// This writes to the shared UIManager defaults, not to this dialog only, and happens
		// before init builds the components.
		UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		this.parentFrame = parentFrame;
		me = this;
		init();
	}

	public PkYesNoDialog(JDialog parentDialog, boolean isAlpha) {
		super(parentDialog, true);
		this.isAlpha = isAlpha;
		UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		this.parentDialog = parentDialog;
		me = this;
		init();
	}

	private void init() {
		lbMessage = new PkLabel();
		yesButton = new PkButton();
		noButton = new PkButton();
		panel = new PkPanel(false, false, isAlpha);

		setUndecorated(true);

		// Makes the message font 2 points larger than the label's default font.
		lbMessage.setFont(lbMessage.getFont().deriveFont(lbMessage.getFont().getSize2D() + 2f));
		lbMessage.setForeground(Colors.LABEL_FOREGROUND_COLOR);

		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		loadTexte();

		panel.setLayout(null);
		// With isAlpha true the 0xAA alpha byte gives a translucent black; with false, Color drops
		// the alpha and the panel is opaque black.
		panel.setBackgroundColor(new Color(0xAA000000, isAlpha));
		installListeners();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void loadTexte() {
		Language.sharedInstance().addToLanguageListener(this);
		noButton.setText(Language.sharedInstance().getText(106));
		yesButton.setText(Language.sharedInstance().getText(105));
	}

	/*
	 * Die Postion der Сomponenten anpassen
	 */
	private void reorganize() {
		// Removing everything first lets showMessage be called again on the same dialog without
		// adding the components twice.
		remove(lbMessage);
		remove(yesButton);
		remove(noButton);
		remove(panel);
		FontMetrics fm = getFontMetrics(lbMessage.getFont());
		// Measured on the plain text before the HTML wrapping below, so markup tags do not count
		// toward the width.
		int messageWidth = fm.stringWidth(message);

		setLayout(null);

		// The HTML wrapper centers each line and makes Swing install the HTML view that
		// getPreferredLabelSize reads.
		if (!message.startsWith("<html>"))
			message = "<html><p align='center'>" + message + "</p></html>";

		// Too wide for one line: wrap to the dialog width minus SIDE_DISTANCE. For example, a
		// 400-pixel dialog gives a 350-pixel label at x=25, leaving 25 pixels on each side.
		if (messageWidth > Sizes.MESSAGE_DIALOG.width - SIDE_DISTANCE) {
			Dimension d = getPreferredLabelSize(lbMessage, message, true, Sizes.MESSAGE_DIALOG.width - SIDE_DISTANCE);
			lbMessage.setPreferredSize(d);

			lbMessage.setText(message);
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
			lbMessage.setVerticalAlignment(SwingConstants.CENTER);
			lbMessage.setBounds(SIDE_DISTANCE/2, TOP, lbMessage.getPreferredSize().width,
					lbMessage.getPreferredSize().height);
		} else {
			// Fits on one line: the label spans the full dialog width and is only the font size
			// plus 5 pixels tall.
			lbMessage.setPreferredSize(new Dimension(Sizes.MESSAGE_DIALOG.width,
					lbMessage.getFont().getSize() + 5));
			lbMessage.setText(message);
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
			lbMessage.setVerticalAlignment(SwingConstants.CENTER);
			lbMessage.setBounds(0, TOP, Sizes.MESSAGE_DIALOG.width, lbMessage.getPreferredSize().height);
		}

		// 120 pixels are reserved for the top gap, the buttons and the bottom margin; the rest
		// grows with the label height.
		setPreferredSize(new Dimension(Sizes.MESSAGE_DIALOG.width, 120 + lbMessage.getPreferredSize().height));

		if (AWTUtilities.isTranslucencySupported(Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this, false);
			// Drops the listener from an earlier call so only one reshapes the window; on the
			// first call the field is null, which removeComponentListener ignores.
			removeComponentListener(shapeListener);
			addComponentListener(shapeListener = new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent evt) {
					// The rounded shape uses the preferred size set in reorganize, so it matches
					// the size that pack gives the window.
					Shape shape = null;
					shape = new RoundRectangle2D.Float(0f, 0f, getPreferredSize().width, getPreferredSize().height,
							Sizes.ROUND_CORNER_DIAMETER, Sizes.ROUND_CORNER_DIAMETER);
					AWTUtilities.setWindowShape(me, shape);
					if (isAlpha)
						AWTUtilities.setWindowOpacity(me, 0.95f);
				}

			});
		}

		// Buttons anlocieren
		int x = (getPreferredSize().width - BETWEEN_BUTTON_DISTANCE - yesButton.getPreferredSize().width - noButton
				.getPreferredSize().width) / 2;

		// x centers the pair of buttons plus their 30-pixel gap: a 400-pixel dialog with two
		// 100-pixel buttons gives x=85 for Yes and 85+30+100=215 for No. Both sit 20 pixels below
		// the label.
		yesButton.setBounds(x,
				(lbMessage.getBounds().y + lbMessage.getPreferredSize().height + 20),
				yesButton.getPreferredSize().width, yesButton.getPreferredSize().height);
		x = x + BETWEEN_BUTTON_DISTANCE + yesButton.getPreferredSize().width;

		noButton.setBounds((x), (lbMessage.getBounds().y + lbMessage.getPreferredSize().height + 20),
				noButton.getPreferredSize().width, noButton.getPreferredSize().height);

		// In a null layout the component added first is painted on top, so the background panel,
		// added last, stays behind the label and buttons.
		add(lbMessage);
		add(yesButton);
		add(noButton);

		panel.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
		panel.setPreferredSize(getPreferredSize());
		add(panel);

		// pack sizes the window to the preferred size set above before it is centered over
		// whichever parent was given.
		pack();
		setResizable(false);

		if (parentFrame != null) {
			setLocationRelativeTo(parentFrame);
		} else {
			setLocationRelativeTo(parentDialog);
		}

		validate();
	}

	/**
	 * Measures HTML text laid out at a fixed size on one axis. The text must be HTML so the label
	 * holds a View under BasicHTML.propertyKey. With width true, the view's width is fixed to
	 * prefSize, so the Y span is the wrapped height; a span of 48.3 rounds up to 49.
	 */
	public static Dimension getPreferredLabelSize(JLabel label, String text, boolean width, int prefSize) {
		label.setText(text);
		View view = (View) label.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
		view.setSize(width ? prefSize : 0, width ? 0 : prefSize);
		float w = view.getPreferredSpan(View.X_AXIS);
		float h = view.getPreferredSpan(View.Y_AXIS);
		return new Dimension((int) Math.ceil(w), (int) Math.ceil(h));
	}

	/**
	 * Lets the user drag the borderless dialog with the mouse anywhere on it.
	 */
	private void installListeners() {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PkYesNoDialog.this.initialClick = e.getPoint();
				PkYesNoDialog.this.getComponentAt(initialClick);
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {

				// Get Location of Window
				int thisX = PkYesNoDialog.this.getLocation().x;
				int thisY = PkYesNoDialog.this.getLocation().y;

				// Determine how much the mouse moved since the initial click
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

				// Move window to this position
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				// The thisX terms cancel, so the window moves by the mouse's offset from the press
				// point: pressing at (10,5) and dragging to (40,5) shifts it 30 pixels right.
				PkYesNoDialog.this.setLocation(X, Y);
			}
		});
	}

	/**
	 * Both buttons store their answer and then hide the dialog, which releases the blocked
	 * showMessage.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == yesButton) {
			result = 0;
			close();
		} else if (e.getSource() == noButton) {
			result = 1;
			close();
		}
	}

	/**
	 * Because the dialog is modal, setVisible(true) blocks until close hides it, so the return
	 * reads the result stored by actionPerformed.
	 */
	public int showMessage(String message) {
		this.message = message;
		reorganize();
		// Enter triggers No, so a stray key press does not confirm.
		getRootPane().setDefaultButton(noButton);
		setVisible(true);
		repaint();
		return result;
	}

	@Override
	public void close() {
		// The dialog is only hidden, not disposed, so the same instance can show another message.
		setVisible(false);
	}
}
