/*
 * Undecorated modal dialog that shows the lowest and highest position values reported through
 * setCurrentTpPos on two read-only sliders and lets the user store that range. showTpDialog resets
 * both sliders so that each reading can only widen the range. The setup button packs both slider
 * values into a TpSettings object: MainPane stores it if checkTpSettings accepts it, and otherwise
 * MainPane shows an error. Each move of the filter slider is sent to MainPane. close stops the
 * position reading and then restarts the running-data reading. Without a title bar, the window is
 * moved by dragging with the mouse.
 */
package com.bravetra.dragon.gui.tp;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.lib.TpSettings;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Dimension;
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

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * TP Pane für die Anzeige der aktuellen TP Position und das Einstellen der
 * Lernpositionen für min und max
 */
public class MainTpPane extends JDialog implements ILanguageListener,
		ICloseable, ActionListener, ChangeListener {

	private static final long serialVersionUID = -7792468332280495514L;
	private final static int TOP = 5;
	private MainTpPane mainTpPane;
	private MainPane mainPane;
	private Point initialClick = new Point();
	private PkLabel lblTitle;
	private PkLabel lblTpMinText;
	private PkLabel lblTpMaxText;
	private PkLabel lblTpFilterValue;
	private JSlider tpMinSlider;
	private JSlider tpMaxSlider;
	private JSlider tpFilter;
	private PkButtonStd btnSetup;
	private boolean isAlpha;

	/**
	 * Konstruktor
	 * 
	 * @param mainFrame
	 * @param mp
	 * @param isAlpha
	 */
	public MainTpPane(JFrame mainFrame, MainPane mp, boolean isAlpha) {
		super(mainFrame, "", true);

		this.isAlpha = isAlpha;
		mainPane = mp;

		// Decorations are switched off before the dialog is first shown, because setUndecorated
		// throws once the dialog is displayable.
		UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setUndecorated(true);

		// Self reference used inside the resize listener's anonymous class.
		mainTpPane = this;

		initComponents();
	}

	/**
	 * Initialisiere alle GUI Elemente
	 */
	private void initComponents() {
		lblTitle = new PkLabel();
		lblTpMinText = new PkLabel();
		lblTpMaxText = new PkLabel();
		tpMinSlider = new JSlider();
		tpMaxSlider = new JSlider();
		btnSetup = new PkButtonStd();
		lblTpFilterValue = new PkLabel();
		tpFilter = new JSlider();

		setPreferredSize(Sizes.TP_FRAME_SIZE);
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		// The rounded shape, with a corner arc of 15, is rebuilt on every resize so it matches the
		// current size; 0.95 opacity is applied only when isAlpha is set.
		if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this, false);

			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent evt) {
					Shape shape = null;
					shape = new RoundRectangle2D.Float(0, 0,
							mainTpPane.getWidth(), mainTpPane.getHeight(), 15,
							15);
					AWTUtilities.setWindowShape(mainTpPane, shape);

					if (isAlpha)
						AWTUtilities.setWindowOpacity(mainTpPane, 0.95f);
				}
			});
		}

		// With no layout manager, every child gets absolute bounds from the running top value: the
		// title at y=5, the min row at 55, the max row at 85, and the button and filter row at
		// 120.
		setLayout(null);

		int top = TOP;
		lblTitle.setBounds(0, top, Sizes.TP_FRAME_SIZE.width, 20);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setVerticalAlignment(SwingConstants.BOTTOM);

		top = top + 50;
		int leftAbstand = 20;
		lblTpMinText.setBounds(leftAbstand, top, 200, 20);
		lblTpMinText.setHorizontalAlignment(SwingConstants.LEFT);
		lblTpMinText.setVerticalAlignment(SwingConstants.CENTER);

		leftAbstand = 110;
		int rightAbstand = 20;
		// The slider width is the frame width minus its 110 left offset and 20 right margin.
		tpMinSlider.setBounds(leftAbstand, top + 2, Sizes.TP_FRAME_SIZE.width
				- leftAbstand - rightAbstand, 20);
		// Disabled so the user cannot drag it; only setCurrentTpPos moves it, within 0 to 1023.
		tpMinSlider.setEnabled(false);
		tpMinSlider.setMinimum(0);
		tpMinSlider.setMaximum(1023);

		top = top + 30;
		leftAbstand = 20;
		lblTpMaxText.setBounds(leftAbstand, top, 200, 20);
		lblTpMaxText.setHorizontalAlignment(SwingConstants.LEFT);
		lblTpMaxText.setVerticalAlignment(SwingConstants.CENTER);

		leftAbstand = 110;
		rightAbstand = 20;
		tpMaxSlider.setBounds(leftAbstand, top + 2, Sizes.TP_FRAME_SIZE.width
				- leftAbstand - rightAbstand, 20);
		tpMaxSlider.setEnabled(false);
		tpMaxSlider.setMinimum(0);
		tpMaxSlider.setMaximum(1023);

		top = top + 35;
		btnSetup.setBounds(Sizes.TP_FRAME_SIZE.width - 120, top,
				100, 30);
		// The second Color argument keeps the 0xcc alpha only when isAlpha is true; otherwise the
		// colour is opaque.
		btnSetup.setForeground(new Color(0xccffffff, isAlpha));
		btnSetup.addActionListener(this);

		lblTpFilterValue.setBounds(20, top, 50, 20);
		lblTpFilterValue.setHorizontalAlignment(SwingConstants.LEFT);
		lblTpFilterValue.setVerticalAlignment(SwingConstants.CENTER);

		tpFilter.setBounds(40,top + 2,100,20);
		tpFilter.setEnabled(true);
		tpFilter.setMinimum(1);
		tpFilter.setMaximum(6);
		tpFilter.addChangeListener(this);
		
		pack();

		setResizable(false);

		installListeners();

		loadTexte();

		// Added last, so Swing paints it behind all earlier children, which have lower indexes and
		// are drawn on top.
		PkPanel backgroundPane = new PkPanel(this, true, true, isAlpha);
		backgroundPane.setBackgroundColor(new Color(0xaa000000, isAlpha));
		backgroundPane.setPreferredSize(getPreferredSize());
		backgroundPane.setLayout(null);
		backgroundPane.setBounds(0, 0, getPreferredSize().width,
				getPreferredSize().height);

		add(lblTitle);
		add(lblTpMinText);
		add(tpMinSlider);
		add(lblTpMaxText);
		add(tpMaxSlider);
		add(btnSetup);
		// The filter controls are always created and listened to, but are shown only when the
		// setting allows it.
		if (Settings.isShowTpFilter()) {
			add(tpFilter);
			add(lblTpFilterValue);
		}

		add(backgroundPane);
	}

	/**
	 * Lade alle Texte
	 */
	public void loadTexte() {
		Language.sharedInstance().addToLanguageListener(this);

		// Texts are looked up by numeric id in the current language.
		lblTitle.setText(Language.sharedInstance().getText(77));
		lblTpMinText.setText(Language.sharedInstance().getText(78));
		lblTpMaxText.setText(Language.sharedInstance().getText(79));
		btnSetup.setText(Language.sharedInstance().getText(7));
	}

	/**
	 * Zeige den Dialog und initialisiere alle Slider
	 */
	public void showTpDialog() {

		// Min starts at the top of the range and max at the bottom, so the first reading pulls
		// both sliders to that value.
		tpMinSlider.setValue(1023);
		tpMaxSlider.setValue(0);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = getPreferredSize();

		// Centres the window on the screen, and Math.max keeps it on screen when it is larger than
		// the screen: a 1920 wide screen with a 400 wide window gives x=760.
		int windowX = Math.max(0, (screenSize.width - windowSize.width) / 2);
		int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);

		setLocation(windowX, windowY);

		repaint();

		// setVisible on a modal dialog blocks until it is hidden, so it runs later on the event
		// thread and this method does not block its caller.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(true);
			}
		});
	}

	/**
	 * Füge notwendige Listener hinzu
	 */
	private void installListeners() {
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Stores the grab point in dialog coordinates for the drag handler.
				initialClick = e.getPoint();
				MainTpPane.this.getComponentAt(initialClick);
			}
		});

		this.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				// get location of Window
				int thisX = MainTpPane.this.getLocation().x;
				int thisY = MainTpPane.this.getLocation().y;

				// Determine how much the mouse moved since the initial click
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

				// Move window to this position
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				MainTpPane.this.setLocation(X, Y);
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnSetup) {
			TpSettings newTpSettings = new TpSettings();
			newTpSettings.setMinimum(tpMinSlider.getValue());
			newTpSettings.setMaximum(tpMaxSlider.getValue());

			// If the check fails, nothing is stored, and text 83 is shown with 500 inserted.
			if (newTpSettings.checkTpSettings()) {
				mainPane.stopReadCurrentTpPosition();
				mainPane.storeTpSettings(newTpSettings);
			} else {
				mainPane.showMessageDialog(Language.sharedInstance().getText(
						83, String.valueOf(500)),
						PkMessageDialog.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Verstecke das TP Pane
	 */
	public void hideTpPane() {
		setVisible(false);
	}

	@Override
	public void close() {
		// Position reading is stopped before the dialog is hidden, and running-data reading
		// restarts after it.
		mainPane.stopReadCurrentTpPosition();
		setVisible(false);
		mainPane.startGetRunningData();
	}

	/**
	 * Setze den aktuellen TP Wert
	 * 
	 * @param currentTpPos
	 */
	public void setCurrentTpPos(int currentTpPos) {
		System.out.println(currentTpPos);
		int minValue = tpMinSlider.getValue();
		// The range only grows: starting from min 1023 and max 0, a reading of 400 sets both
		// sliders to 400, then 350 lowers min and 600 raises max.
		if (currentTpPos < minValue) {
			tpMinSlider.setValue(currentTpPos);
		}
		int maxValue = tpMaxSlider.getValue();
		if (currentTpPos > maxValue) {
			tpMaxSlider.setValue(currentTpPos);
		}
	}

	/**
	 * Setze den Tp Filterwert von außen. Werte außerhalb von 1 bis 6 werden
	 * durch 4 ersetzt.
	 * 
	 * @param value
	 */
	public void setTpFilterValue(int value) {
		// setValue fires stateChanged when the value changes, so a value set here is also sent to
		// MainPane; for example, 9 becomes 4.
		if (value < 1 || value > 6) {
			tpFilter.setValue(4);
			lblTpFilterValue.setText(String.valueOf(4));
		} else {
			tpFilter.setValue(value);
			lblTpFilterValue.setText(String.valueOf(value));
		}
	}

	@Override
	public void stateChanged(ChangeEvent ce) {
		// Runs on every change, including during a drag, so MainPane receives each value in
		// between.
		if(ce.getSource() == tpFilter){
			lblTpFilterValue.setText(String.valueOf(tpFilter.getValue()));
			mainPane.sendTpFilter(tpFilter.getValue());
		}
	}
}
