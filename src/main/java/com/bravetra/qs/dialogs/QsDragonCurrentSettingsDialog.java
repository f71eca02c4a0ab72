/*
 * Shows a modal, borderless dialog with the quickshifter settings passed in by the caller. The
 * caller builds it with the owner frame and then calls showCurrentSettings, which stores the
 * configuration and the device strings, sets the preferred size, builds the components, centres
 * the window, installs drag handling and shows it. Components are placed with absolute bounds, and
 * each row is placed below the one before it, so the order of positioning matters. The
 * quickshifter type picks one of three layouts. The OK button hides the dialog through close, and
 * that ends the modal wait in showCurrentSettings.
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
import com.bravetra.qs.start.BraveTraQuickshifterDragonFrame;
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

/**
 * Acts as its own listener for the OK button and is closed through ICloseable by other code as
 * well as by that button.
 */
public class QsDragonCurrentSettingsDialog extends JDialog implements ActionListener, ICloseable {

	private static final long serialVersionUID = -3919828371198516789L;

	/**
	 * Pixel margins: TOP is the picture's distance from the top edge, LEFT is the caption column's
	 * distance from the left inset.
	 */
	private static final int TOP = 15;
	private static final int LEFT = 20;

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
	 * Mouse-press point in dialog coordinates, kept so a drag can move the window by the pointer's
	 * offset from it.
	 */
	private Point initialClick = new Point();
	/**
	 * Device strings shown as given in the value column, only in the type 1 layout.
	 */
	private String serialNr;
	private String type;
	private String firmware;
	/**
	 * Reference to the dialog itself, needed inside the anonymous resize listener where this
	 * refers to the adapter.
	 */
	private QsDragonCurrentSettingsDialog csd;

	/**
	 * Only sets the owner, the title text and the modal flag, and strips the decorations. No
	 * content exists until showCurrentSettings runs.
	 */
	public QsDragonCurrentSettingsDialog(BraveTraQuickshifterDragonFrame mainFrame) {
		super(mainFrame, Language.sharedInstance().getText(31), true);
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);

		csd = this;
	}

	/**
	 * Needs qsConfig and the preferred size set first, as done in showCurrentSettings: the type
	 * decides the layout and every width is derived from getPreferredSize().
	 */
	private void initComponents() {
		// Without translucency support the window stays a plain opaque rectangle.
		if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this, false);
			this.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent evt) {
					Shape shape = null;
					// The shape is rebuilt on each resize so the 30 px rounded corners follow the
					// current size; opacity is set to 0.95 at the same time.
					shape = new RoundRectangle2D.Float(0, 0, csd.getWidth(), csd.getHeight(), 30, 30);
					AWTUtilities.setWindowShape(csd, shape);
					AWTUtilities.setWindowOpacity(csd, 0.95f);
				}
			});
		}

		pkPanel = new PkPanel(this);
		pkPanel.setBackgroundColor(new Color(0.0f, 0.0f, 0.0f, 1f));
		lQuickshifterPictureValue = new PkLabel();
		bOk = new PkButton();
		bOk.setText("Ok");
		bOk.addActionListener(this);
		// With no layout manager, nothing is visible unless setBounds is given a size, so each
		// component below gets explicit bounds.
		pkPanel.setLayout(null);
		pkPanel.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
		setLayout(null);

		Insets insets = getInsets();

		ImageIcon imageIcon = null;

		// Types 1, 2 and 3 get a picture and the OK button; the caption and value rows below are
		// built only for type 1.
		if (qsConfig.getQuickshifterType() == Constants.Quickshifters.STANDARD_QS) {
			imageIcon = Utilities.createImageIcon(getClass(), Constants.QuickshifterPictures.STANDARD_QS_PICTURE, "Quickshifter");
		} else if (qsConfig.getQuickshifterType() == Constants.Quickshifters.DMS_QS_SELF_INDICATION
				|| qsConfig.getQuickshifterType() == Constants.Quickshifters.DMS_QS_FIXED_TIME) {
			imageIcon = Utilities.createImageIcon(getClass(), Constants.QuickshifterPictures.DMS_QS_PICTURE, "Quickshifter");
		} else {
			// no known quickshifter type configured: show only a notice and the OK button
			lDeviceNoConfigured = new PkLabel();
			lDeviceNoConfigured.setText(Language.sharedInstance().getText(42));
			lDeviceNoConfigured.setHorizontalAlignment(SwingConstants.CENTER);
			// Subtracting 40 leaves LEFT (20 px) of margin on both sides of the centred notice,
			// which sits at y 100.
			lDeviceNoConfigured.setPreferredSize(new Dimension(
					getPreferredSize().width - insets.left - insets.right - 40, 40));
			Dimension size = lDeviceNoConfigured.getPreferredSize();
			lDeviceNoConfigured.setBounds(insets.left + LEFT, 100, size.width, size.height);
			size = bOk.getPreferredSize();
			// Centres the button horizontally: with a 400 px dialog and an 80 px button, (400 -
			// 80) >> 1 = 160.
			bOk.setBounds((getPreferredSize().width - size.width) >> 1,
					(lDeviceNoConfigured.getBounds().y + lDeviceNoConfigured.getPreferredSize().height + 20), size.width,
					size.height);
			pkPanel.add(lDeviceNoConfigured);
			pkPanel.add(bOk);
			add(pkPanel);
			return;
		}

		lMinRpm = new PkLabel();
		lMinRpmValue = new PkLabel();
		lSerialNr = new PkLabel();
		lType = new PkLabel();
		lFirmware = new PkLabel();
		lSerialNrValue = new PkLabel();
		lTypeValue = new PkLabel();
		lFirmwareValue = new PkLabel();

		lMinRpm.setText(Language.sharedInstance().getText(47) + ": ");
		lMinRpm.setVerticalAlignment(SwingConstants.TOP);
		lMinRpm.setFont(new Font("Tahoma", Font.BOLD, 11));

		// The stored minimum value is converted to rpm using the configured rpm factor before it
		// is shown.
		lMinRpmValue.setText(
				"" + MindestDrehzahl.convertCyclesInRpm(qsConfig.getMinRpmForEnableQs(), qsConfig.getRpmFactor()) + " Rpm");

		lQuickshifterPictureValue.setIcon(imageIcon);
		lQuickshifterPictureValue.setPreferredSize(Sizes.QS_PREFERED_PICTURE_SIZE);

		Dimension size = lQuickshifterPictureValue.getPreferredSize();
		// Centres the picture between the insets: with a width of 400, zero insets and a 200 px
		// picture, x is (400 - 200) >> 1 = 100, at y TOP = 15.
		lQuickshifterPictureValue.setBounds(
				(getPreferredSize().width - insets.left - insets.right - size.width) >> 1, TOP, size.width,
				size.height);
		pkPanel.add(lQuickshifterPictureValue);

		if (qsConfig.getQuickshifterType() == Constants.Quickshifters.STANDARD_QS) {
			Color valueColor = new Color(100, 214, 252);

			lKillTime = new PkLabel();
			lKillTime.setVerticalAlignment(SwingConstants.TOP);
			lKillTime.setPreferredSize(new Dimension(150, 20));
			lKillTime.setFont(new Font("Tahoma", Font.BOLD, 11));
			lKillTime.setText(Language.sharedInstance().getText(33) + ": ");
			size = lKillTime.getPreferredSize();
			// The first row starts 40 px below the picture, for example 15 + 150 + 40 = 205 for a
			// 150 px tall picture.
			lKillTime.setBounds(insets.left + LEFT,
					(lQuickshifterPictureValue.getBounds().y + lQuickshifterPictureValue.getPreferredSize().height + 40),
					size.width, size.height);

			lKillTimeValue = new PkLabel();
			lKillTimeValue.setVerticalAlignment(SwingConstants.TOP);
			lKillTimeValue.setText(
					"" + Utilities.convertKillTimeFromCyclesToMillis(qsConfig.getKillTime()) + " ms");
			// The value column fills the rest of the width up to a right margin of LEFT: with a
			// width of 400 and zero insets, the caption sits at x 20 with width 150, so the value
			// starts at 170 and is 400 - 0 - 20 - 150 - 20 = 210 wide.
			lKillTimeValue.setPreferredSize(new Dimension(
					getPreferredSize().width - insets.left - lKillTime.getBounds().x
							- lKillTime.getPreferredSize().width - LEFT,
					lKillTime.getPreferredSize().height));
			size = lKillTimeValue.getPreferredSize();
			lKillTimeValue.setBounds(lKillTime.getBounds().x + lKillTime.getPreferredSize().width,
					lKillTime.getBounds().y, size.width, size.height);
			lKillTimeValue.setForeground(valueColor);

			lMinRpm.setVerticalAlignment(SwingConstants.TOP);
			lMinRpm.setFont(new Font("Tahoma", Font.BOLD, 11));
			lMinRpm.setPreferredSize(lKillTime.getPreferredSize());
			size = lMinRpm.getPreferredSize();
			// Each later row copies the previous row's size and sits directly below it, so the
			// rows are stacked 20 px apart with no gap.
			lMinRpm.setBounds(lKillTime.getBounds().x, lKillTime.getBounds().y + lKillTime.getPreferredSize().height,
					size.width, size.height);

			lMinRpmValue.setVerticalAlignment(SwingConstants.TOP);
			lMinRpmValue.setPreferredSize(lKillTimeValue.getPreferredSize());
			size = lMinRpmValue.getPreferredSize();
			lMinRpmValue.setBounds(lKillTime.getBounds().x + lMinRpm.getPreferredSize().width, lMinRpm.getBounds().y,
					size.width, size.height);
			lMinRpmValue.setForeground(valueColor);

			lDelay = new PkLabel();
			lDelay.setVerticalAlignment(SwingConstants.TOP);
			lDelay.setFont(new Font("Tahoma", Font.BOLD, 11));
			lDelay.setPreferredSize(lMinRpm.getPreferredSize());
			lDelay.setText(Language.sharedInstance().getText(169) + ": ");
			size = lDelay.getPreferredSize();
			lDelay.setBounds(lMinRpm.getBounds().x, lMinRpm.getBounds().y + lMinRpm.getPreferredSize().height,
					size.width, size.height);

			lDelayValue = new PkLabel();
			lDelayValue.setVerticalAlignment(SwingConstants.TOP);
			lDelayValue.setPreferredSize(lMinRpmValue.getPreferredSize());
			// The delay is shown as stored, unlike the kill time, which is converted from cycles
			// to milliseconds above.
			lDelayValue.setText("" + qsConfig.getDelay() + " ms");
			size = lDelayValue.getPreferredSize();
			lDelayValue.setBounds(lDelay.getBounds().x + lDelay.getPreferredSize().width, lDelay.getBounds().y,
					size.width, size.height);
			lDelayValue.setForeground(valueColor);

			lSerialNr.setVerticalAlignment(SwingConstants.TOP);
			lSerialNr.setFont(new Font("Tahoma", Font.BOLD, 11));
			lSerialNr.setText(Language.sharedInstance().getText(48) + ": ");
			lSerialNr.setPreferredSize(lDelay.getPreferredSize());
			size = lSerialNr.getPreferredSize();
			lSerialNr.setBounds(lDelay.getBounds().x, lDelay.getBounds().y + lDelay.getPreferredSize().height, size.width,
					size.height);

			lSerialNrValue.setVerticalAlignment(SwingConstants.TOP);
			lSerialNrValue.setPreferredSize(lDelayValue.getPreferredSize());
			size = lSerialNrValue.getPreferredSize();
			lSerialNrValue.setBounds(lSerialNr.getBounds().x + lSerialNr.getPreferredSize().width,
					lSerialNr.getBounds().y, size.width, size.height);
			lSerialNrValue.setForeground(valueColor);

			lSerialNrValue.setText(serialNr);

			lType.setVerticalAlignment(SwingConstants.TOP);
			lType.setFont(new Font("Tahoma", Font.BOLD, 11));
			lType.setText(Language.sharedInstance().getText(49) + ": ");
			lType.setPreferredSize(lSerialNr.getPreferredSize());
			size = lType.getPreferredSize();
			lType.setBounds(lSerialNr.getBounds().x, lSerialNr.getBounds().y + lSerialNr.getPreferredSize().height,
					size.width, size.height);

			lTypeValue.setVerticalAlignment(SwingConstants.TOP);
			lTypeValue.setPreferredSize(lSerialNrValue.getPreferredSize());
			size = lTypeValue.getPreferredSize();
			lTypeValue.setBounds(lType.getBounds().x + lType.getPreferredSize().width, lType.getBounds().y, size.width,
					size.height);
			lTypeValue.setText(type);
			lTypeValue.setForeground(valueColor);

			lFirmware.setVerticalAlignment(SwingConstants.TOP);
			lFirmware.setFont(new Font("Tahoma", Font.BOLD, 11));
			lFirmware.setText(Language.sharedInstance().getText(46) + ": ");
			lFirmware.setPreferredSize(lType.getPreferredSize());
			size = lType.getPreferredSize();
			lFirmware.setBounds(lType.getBounds().x, lType.getBounds().y + lType.getPreferredSize().height, size.width,
					size.height);

			lFirmwareValue.setVerticalAlignment(SwingConstants.TOP);
			lFirmwareValue.setPreferredSize(lTypeValue.getPreferredSize());
			size = lFirmwareValue.getPreferredSize();
			lFirmwareValue.setBounds(lFirmware.getBounds().x + lFirmware.getPreferredSize().width,
					lFirmware.getBounds().y, size.width, size.height);
			lFirmwareValue.setForeground(valueColor);
			lFirmwareValue.setText(firmware);

			size = bOk.getPreferredSize();
			// The button sits 30 px below the last row, which is firmware.
			bOk.setBounds((getPreferredSize().width - size.width) >> 1,
					(lFirmware.getBounds().y + lFirmware.getPreferredSize().height + 30), size.width, size.height);

			// The order of adding does not move anything, because every component already has
			// absolute bounds.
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
			size = bOk.getPreferredSize();
			// Types 2 and 3 get the OK button 30 px below the picture.
			bOk.setBounds((getPreferredSize().width - size.width) >> 1,
					(lQuickshifterPictureValue.getBounds().y + lQuickshifterPictureValue.getPreferredSize().height + 30),
					size.width, size.height);
			pkPanel.add(bOk);
		}
		add(pkPanel);
	}

	/**
	 * Dragging anywhere on the dialog background moves the borderless window, since it has no
	 * title bar to grab.
	 */
	private void installListeners() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {

				// get dialog's location on screen
				int thisX = getLocation().x;
				int thisY = getLocation().y;

				// compute next location with initialClick
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

				// set the new location
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				setLocation(X, Y);
			}
		});
	}

	/**
	 * Entry point: must be called after construction to fill and show the dialog, and it returns
	 * only after the dialog is hidden, because the dialog is modal.
	 */
	public void showCurrentSettings(QsConfiguration qsConfig, String serialNr, String type, String firmware) {
		this.qsConfig = qsConfig;
		this.serialNr = serialNr;
		this.type = type;
		this.firmware = firmware;

		// Must come before initComponents, which derives the panel bounds and all widths from this
		// preferred size.
		setPreferredSize(Sizes.CURRENT_SETTINGS_DIALOG);
		initComponents();

		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = getPreferredSize();

		// Centres on the screen and clamps at 0 so a dialog larger than the screen keeps its
		// top-left corner visible: a 1920x1080 screen and a 400x500 dialog give (760, 290).
		int windowX = Math.max(0, (screenSize.width - windowSize.width) / 2);
		int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);

		setLocation(windowX, windowY);
		setResizable(false);
		installListeners();
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the OK button registers this listener; the source check keeps other events from
		// closing the dialog.
		if (e.getSource() == bOk) {
			close();
		}
	}

	/**
	 * Close the dialog
	 */
	@Override
	public void close() {
		// The dispose setting applies only to closing through the window system; here the dialog
		// is only hidden, which releases the modal block in showCurrentSettings.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(false);
	}

}
