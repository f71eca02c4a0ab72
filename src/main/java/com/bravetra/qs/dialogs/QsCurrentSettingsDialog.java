/*
 * Modal, undecorated dialog that shows a quickshifter's stored settings and device details.
 * Callers construct it with the main frame, then call showCurrentSettings. That method stores the
 * configuration and device strings, fixes the preferred size, builds the controls, packs, centres,
 * adds drag listeners and shows the dialog. Because the dialog is modal, showing it blocks until
 * close hides it. Layout is absolute: every control is placed with setBounds on a null-layout
 * panel, each row directly below the previous one. Where the platform supports translucency, the
 * window is cut to a rounded rectangle and made slightly transparent. Dragging the dialog moves
 * it, and OK hides it.
 */
package com.bravetra.qs.dialogs;

import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.lang.Language;
import com.bravetra.qs.conf.QsConfiguration;
import com.bravetra.qs.constants.Constants;
import com.bravetra.qs.constants.MindestDrehzahl;
import com.bravetra.qs.constants.Sizes;
import com.bravetra.qs.controls.PkButton;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.qs.lib.Utilities;
import com.bravetra.qs.pane.PkPanel;
import com.bravetra.qs.start.BraveTraQuickshifterFrame;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;

public class QsCurrentSettingsDialog extends JDialog implements
		ActionListener, ICloseable {
	private static final long serialVersionUID = -3919828371198516789L;

	/**
	 * y position of the quickshifter picture, which is the top of every layout.
	 */
	private static final int TOP = 15;

	/**
	 * Horizontal indent of the label column from the left inset.
	 */
	private static final int LEFT = 20;

	/**
	 * Set only by showCurrentSettings; initComponents reads it, so it must be assigned first.
	 */
	private QsConfiguration qsConfig;

	private PkLabel lDeviceNoConfigured;

	private PkLabel lKillTime;

	private PkLabel lMinRpm;

	private PkLabel lDelay;

	private PkLabel lSerialNr;

	private PkLabel lType;

	private PkLabel lFirmware;

	private PkLabel lQuickshifterPictureValue;

	private PkLabel lKillTimeValue;

	private PkLabel lMinRpmValue;

	private PkLabel lDelayValue;

	private PkLabel lSerialNrValue;

	private PkLabel lTypeValue;

	private PkLabel lFirmwareValue;

	private PkButton bOk;

	private PkPanel pkPanel;

	/**
	 * Press point in dialog coordinates; each drag measures its offset from here.
	 */
	private Point initialClick = new Point();

	/**
	 * Shown as-is in the value column, together with type and firmware, only in the type 1 layout.
	 */
	private String serialNr;

	private String type;

	private String firmware;
	/**
	 * Refers to the dialog itself, because inside the anonymous listener below `this` is the
	 * adapter.
	 */
	private QsCurrentSettingsDialog csd;

	public QsCurrentSettingsDialog(BraveTraQuickshifterFrame mainFrame) {
		// The final argument makes the dialog modal; the title comes from language text 31.
		super(mainFrame, Language.sharedInstance().getText(31), true);
		// Must happen before the dialog becomes displayable, which Swing enforces with an
		// exception.
		setUndecorated(true);
		this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		csd = this;
	}

	private void initComponents() {

		// Shaping and transparency are applied only when the platform reports translucency
		// support; otherwise the dialog stays a plain rectangle.
		if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this, false);

			this.addComponentListener(new ComponentAdapter() {

				@Override
				public void componentResized(ComponentEvent evt) {
					// The shape is rebuilt on every resize, with 30-pixel corner arcs, so the
					// rounded outline always matches the current size.
					Shape shape = null;
					shape = new RoundRectangle2D.Float(0, 0, getWidth(),
							getHeight(), 30.0f, 30.0f);
					AWTUtilities.setWindowShape(csd, shape);

					AWTUtilities.setWindowOpacity(csd, 0.95f);

				}
			});
		}

		pkPanel = new PkPanel(this);

		// Fully opaque black, since the alpha is 1.0.
		pkPanel.setBackgroundColor(new Color(0.0f, 0.0f, 0.0f, 1.0f));

		lQuickshifterPictureValue = new PkLabel();

		bOk = new PkButton();
		bOk.setText("Ok");
		bOk.addActionListener(this);

		pkPanel.setLayout(null);

		// The panel covers the dialog's preferred size, which showCurrentSettings sets before
		// calling this method.
		pkPanel.setBounds(0, 0, this.getPreferredSize().width,
				this.getPreferredSize().height);
		// Null layouts on both the dialog and the panel mean the setBounds calls below alone
		// decide positions.
		this.setLayout(null);

		Insets insets = this.getInsets();

		ImageIcon imageIcon = null;

		// Type 1 gets the plain picture and the full set of rows below. Types 2 and 3 get the DMS
		// picture and the OK button only. Any other value shows a message and the OK button, then
		// returns early.
		if (qsConfig.getQuickshifterType() == Constants.Quickshifters.STANDARD_QS) {
			imageIcon = Utilities.createImageIcon(getClass(),
					Constants.QuickshifterPictures.STANDARD_QS_PICTURE, "Quickshifter");
		} else if ((qsConfig.getQuickshifterType() == Constants.Quickshifters.DMS_QS_SELF_INDICATION)
				|| (qsConfig.getQuickshifterType() == Constants.Quickshifters.DMS_QS_FIXED_TIME)) {
			imageIcon = Utilities.createImageIcon(getClass(),
					Constants.QuickshifterPictures.DMS_QS_PICTURE, "Quickshifter");
		} else {
			// Eventuell kein Device verfügbar
			lDeviceNoConfigured = new PkLabel();
			lDeviceNoConfigured
					.setText(Language.sharedInstance().getText(42));
			lDeviceNoConfigured.setHorizontalAlignment(SwingConstants.CENTER);
			// Width leaves 20 pixels on each side, matching LEFT. The message sits at a fixed y of
			// 100 with a height of 40.
			lDeviceNoConfigured.setPreferredSize(new Dimension(this
					.getPreferredSize().width - insets.left - insets.right - 40,
					40));
			Dimension size = lDeviceNoConfigured.getPreferredSize();
			lDeviceNoConfigured.setBounds(insets.left + LEFT, 100, size.width,
					size.height);

			size = bOk.getPreferredSize();
			// Centres the button by halving the free width with a shift: dialog width 400 and
			// button width 40 give x = 180. It is placed 20 pixels under the message.
			bOk.setBounds((this.getPreferredSize().width - size.width) >> 1,
					(lDeviceNoConfigured.getBounds().y
							+ lDeviceNoConfigured.getPreferredSize().height + 20),
					size.width, size.height);

			pkPanel.add(lDeviceNoConfigured);
			pkPanel.add(bOk);
			this.add(pkPanel);
			// Leaves before any row labels are created or any configuration values are read.
			return;
		}

		// These labels are created for types 1, 2 and 3, but only the type 1 branch adds them to
		// the panel.
		lMinRpm = new PkLabel();
		lMinRpmValue = new PkLabel();

		lSerialNr = new PkLabel();
		lType = new PkLabel();
		lFirmware = new PkLabel();

		lSerialNrValue = new PkLabel();
		lTypeValue = new PkLabel();
		lFirmwareValue = new PkLabel();

		lMinRpm.setText(Language.sharedInstance().getText(47)
				+ ": ");
		lMinRpm.setVerticalAlignment(SwingConstants.TOP);
		lMinRpm.setFont(new Font("Tahoma", Font.BOLD, 11));
		// Minimum RPM is derived from the stored cycle count and the RPM factor by
		// MindestDrehzahl.convertCyclesInRpm. It is computed before the type split.
		lMinRpmValue
				.setText(String.valueOf(MindestDrehzahl
						.convertCyclesInRpm(qsConfig.getMinRpmForEnableQs(),
								qsConfig.getRpmFactor()))
						+ " Rpm");

		lQuickshifterPictureValue.setIcon(imageIcon);
		lQuickshifterPictureValue.setPreferredSize(Sizes.QS_PREFERED_PICTURE_SIZE);
		Dimension size = lQuickshifterPictureValue.getPreferredSize();
		// The picture is centred within the width left after the insets, at y = TOP.
		lQuickshifterPictureValue.setBounds(
				(this.getPreferredSize().width - insets.left - insets.right - size.width) >> 1,
				TOP, size.width, size.height);
		pkPanel.add(lQuickshifterPictureValue);

		if (qsConfig.getQuickshifterType() == Constants.Quickshifters.STANDARD_QS) {
			// Light blue used for every value label in the right-hand column.
			Color valueColor = new Color(100, 214, 252);
			lKillTime = new PkLabel();
			lKillTime.setVerticalAlignment(SwingConstants.TOP);
			// This 150 by 20 size is copied to every later row label, so changing it here resizes
			// the whole label column.
			lKillTime.setPreferredSize(new Dimension(150, 20));
			lKillTime.setFont(new Font("Tahoma", Font.BOLD, 11));
			lKillTime.setText(Language.sharedInstance().getText(33)
					+ ": ");
			size = lKillTime.getPreferredSize();
			// The first row starts 40 pixels below the bottom of the picture.
			lKillTime.setBounds(
					insets.left + LEFT,
					lQuickshifterPictureValue.getBounds().y
							+ lQuickshifterPictureValue.getPreferredSize().height
							+ 40, size.width,
					size.height);

			lKillTimeValue = new PkLabel();
			lKillTimeValue.setVerticalAlignment(SwingConstants.TOP);
			lKillTimeValue.setText(String
					.valueOf(Utilities
							.convertKillTimeFromCyclesToMillis(qsConfig.getKillTime()))
					+ " ms");

			// The value width fills the rest of the row and stops 20 pixels before the right edge.
			// Example: width 400, zero insets, label x 20 and width 150 give a value width of 400
			// - 20 - 150 - 20 = 210, starting at x 170.
			lKillTimeValue.setPreferredSize(new Dimension(this
					.getPreferredSize().width
					- insets.left
					- lKillTime.getBounds().x
					- lKillTime.getPreferredSize().width - 20, lKillTime
					.getPreferredSize().height));
			size = lKillTimeValue.getPreferredSize();
			lKillTimeValue.setBounds(lKillTime.getBounds().x
					+ lKillTime.getPreferredSize().width, lKillTime
					.getBounds().y, size.width, size.height);
			lKillTimeValue.setForeground(valueColor);

			lMinRpm.setVerticalAlignment(SwingConstants.TOP);
			lMinRpm.setFont(new Font("Tahoma", Font.BOLD, 11));
			lMinRpm.setPreferredSize(lKillTime.getPreferredSize());
			size = lMinRpm.getPreferredSize();
			// Each row's y is the previous row's y plus its 20-pixel height, so the rows stack
			// with no gap in this order: kill time, minimum RPM, delay, serial number, type,
			// firmware.
			lMinRpm.setBounds(lKillTime.getBounds().x,
					(lKillTime.getBounds().y + lKillTime.getPreferredSize().height),
					size.width, size.height);

			lMinRpmValue.setVerticalAlignment(SwingConstants.TOP);
			lMinRpmValue.setPreferredSize(lKillTimeValue.getPreferredSize());
			size = lMinRpmValue.getPreferredSize();
			lMinRpmValue.setBounds((lKillTime.getBounds().x + lMinRpm
					.getPreferredSize().width), lMinRpm.getBounds().y,
					size.width, size.height);
			lMinRpmValue.setForeground(valueColor);

			lDelay = new PkLabel();
			lDelay.setVerticalAlignment(SwingConstants.TOP);
			lDelay.setFont(new Font("Tahoma", Font.BOLD, 11));
			lDelay.setPreferredSize(lMinRpm.getPreferredSize());
			lDelay.setText(Language.sharedInstance().getText(169)
					+ ": ");
			size = lDelay.getPreferredSize();
			lDelay.setBounds(lMinRpm.getBounds().x,
					(lMinRpm.getBounds().y + lMinRpm.getPreferredSize().height),
					size.width, size.height);

			lDelayValue = new PkLabel();
			lDelayValue.setVerticalAlignment(SwingConstants.TOP);
			lDelayValue.setPreferredSize(lMinRpmValue.getPreferredSize());
			// Delay is shown as stored, with " ms" appended, while kill time above is first
			// converted from cycles.
			lDelayValue.setText(qsConfig.getDelay() + " ms");
			size = lDelayValue.getPreferredSize();
			lDelayValue.setBounds((lDelay.getBounds().x + lDelay
					.getPreferredSize().width), lDelay.getBounds().y,
					size.width, size.height);
			lDelayValue.setForeground(valueColor);

			lSerialNr.setVerticalAlignment(SwingConstants.TOP);
			lSerialNr.setFont(new Font("Tahoma", Font.BOLD, 11));
			lSerialNr.setText(Language.sharedInstance().getText(48)
					+ ": ");
			lSerialNr.setPreferredSize(lDelay.getPreferredSize());
			size = lSerialNr.getPreferredSize();
			lSerialNr.setBounds(lDelay.getBounds().x, (lDelay.getBounds().y + lDelay
					.getPreferredSize().height), size.width, size.height);

			lSerialNrValue.setVerticalAlignment(SwingConstants.TOP);
			lSerialNrValue.setPreferredSize(lDelayValue.getPreferredSize());
			size = lSerialNrValue.getPreferredSize();
			lSerialNrValue.setBounds(
					(lSerialNr.getBounds().x + lSerialNr.getPreferredSize().width),
					lSerialNr.getBounds().y, size.width, size.height);
			
			lSerialNrValue.setForeground(valueColor);
			lSerialNrValue.setText(serialNr);

			lType.setVerticalAlignment(SwingConstants.TOP);
			lType.setFont(new Font("Tahoma", Font.BOLD, 11));
			lType.setText(Language.sharedInstance().getText(49)
					+ ": ");
			lType.setPreferredSize(lSerialNr.getPreferredSize());
			size = lType.getPreferredSize();
			lType.setBounds(lSerialNr.getBounds().x, (lSerialNr.getBounds().y + lSerialNr
					.getPreferredSize().height), size.width, size.height);

			lTypeValue.setVerticalAlignment(SwingConstants.TOP);
			lTypeValue.setPreferredSize(lSerialNrValue.getPreferredSize());
			size = lTypeValue.getPreferredSize();
			lTypeValue.setBounds((lType.getBounds().x + lType.getPreferredSize().width),
					lType.getBounds().y, size.width, size.height);
			lTypeValue.setText(type);
			lTypeValue.setForeground(valueColor);

			lFirmware.setVerticalAlignment(SwingConstants.TOP);
			lFirmware.setFont(new Font("Tahoma", Font.BOLD, 11));
			lFirmware.setText(Language.sharedInstance().getText(46)
					+ ": ");
			lFirmware.setPreferredSize(lType.getPreferredSize());
			// lFirmware was just given lType's preferred size, so taking the size from lType
			// yields the same dimensions.
			size = lType.getPreferredSize();
			lFirmware.setBounds(lType.getBounds().x, (lType.getBounds().y + lType
					.getPreferredSize().height), size.width, size.height);

			lFirmwareValue.setVerticalAlignment(SwingConstants.TOP);
			lFirmwareValue.setPreferredSize(lTypeValue.getPreferredSize());
			size = lFirmwareValue.getPreferredSize();
			lFirmwareValue.setBounds(
					(lFirmware.getBounds().x + lFirmware.getPreferredSize().width),
					lFirmware.getBounds().y, size.width, size.height);
			lFirmwareValue.setForeground(valueColor);
			lFirmwareValue.setText(firmware);

			size = bOk.getPreferredSize();
			// OK is centred horizontally, 30 pixels below the firmware row.
			bOk.setBounds((getPreferredSize().width - size.width) >> 1,
					(lFirmware.getBounds().y + lFirmware.getPreferredSize().height + 30),
					size.width, size.height);

			// Positions come from setBounds, so the order of these adds does not change the
			// layout.
			pkPanel.add(lKillTime);
			pkPanel.add(lKillTimeValue);
			pkPanel.add(lMinRpm);
			pkPanel.add(lMinRpmValue);
			pkPanel.add(lDelay);
			pkPanel.add(lSerialNr);
			pkPanel.add(lSerialNrValue);
			pkPanel.add(lFirmware);
			pkPanel.add(lDelayValue);
			pkPanel.add(lType);
			pkPanel.add(lTypeValue);
			pkPanel.add(lFirmwareValue);
			pkPanel.add(bOk);
		} else {
			// The type 2 and 3 layout has only the picture and the button.
			size = bOk.getPreferredSize();
			// Types 2 and 3 get the OK button 30 pixels below the picture.
			bOk.setBounds((getPreferredSize().width - size.width) >> 1,
					(lQuickshifterPictureValue.getBounds().y + lQuickshifterPictureValue.getPreferredSize().height + 30),
					size.width, size.height);
			pkPanel.add(bOk);
		}
		// The panel joins the dialog only after all its children are positioned and added.
		this.add(pkPanel);

	}

	private void installListeners() {
		// Called from showCurrentSettings after packing; each call registers a further pair of
		// listeners.
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});

		this.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {
				int thisX = getLocation().x;
				int thisY = getLocation().y;

				// Determine how much the mouse moved since the initial click
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

				// Move window to this position
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				setLocation(X, Y);
			}
		});
	}

	/**
	 * The order matters: the fields and preferred size must be set before initComponents reads
	 * them. Pack comes next, and the resize it causes fires the shape listener.
	 */
	public void showCurrentSettings(QsConfiguration qsConfig, String serialNr,
			String type, String firmware) {
		this.qsConfig = qsConfig;
		this.serialNr = serialNr;
		this.type = type;
		this.firmware = firmware;
		this.setPreferredSize(Sizes.CURRENT_SETTINGS_DIALOG);
		initComponents();
		pack();

		// --- Center Window on Screen --- //
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = this.getPreferredSize();
		// Clamping to 0 keeps a dialog larger than the screen at the top-left corner rather than
		// off-screen. A 1920 by 1080 screen and a 400 by 300 dialog give (760, 390).
		int windowX = Math.max(0, (screenSize.width - windowSize.width) / 2);
		int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);
		setLocation(windowX, windowY);

		this.setResizable(false);

		installListeners();
		// As the dialog is modal, this call blocks until close hides the window.
		this.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// bOk is the only control that registers this listener.
		if (e.getSource() == bOk) {
			close();
		}
	}

	@Override
	public void close() {
		// Hiding ends the modal wait in showCurrentSettings; the dialog is hidden here, not
		// disposed.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setVisible(false);
	}

}
