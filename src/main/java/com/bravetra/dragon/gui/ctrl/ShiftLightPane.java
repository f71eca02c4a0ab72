/*
 * Shows a modal, undecorated dialog where the user sets a minimum rpm for each of five gears and
 * saves them as cycle counts. Each slider holds rpm divided by 100, from 40 to 200, and its label
 * shows the full rpm. setMinRpmInTaktCycles loads cycle counts into the sliders, and the save
 * button converts the sliders back with 120000000 divided by rpm before passing all five to the
 * main pane. While the gear-selective box is cleared, stateChanged keeps the five sliders equal.
 * The window is dragged by its background and, where translucency is supported, has rounded
 * corners.
 */
package com.bravetra.dragon.gui.ctrl;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShiftLightPane extends JDialog implements ILanguageListener, ICloseable, ActionListener, ChangeListener{

	private static final long serialVersionUID = -6783336369063272479L;
	/**
	 * Receives the saved cycle counts and is told to resume reading running data when the dialog
	 * closes.
	 */
	private MainPane mainPane;
	/**
	 * Press point in dialog coordinates, kept so mouseDragged can move the window by the pointer's
	 * offset from it.
	 */
	private Point initialClick = new Point();
	private PkLabel lblSl;
	/**
	 * When cleared, the five sliders are mirrored so every gear shares one minimum rpm; its state
	 * is also persisted in Settings.
	 */
	private JCheckBox gearSelective;
	private PkButtonStd btnSave;
	private PkLabel lblMinRpm1;
	private JSlider minRpm1;
	private PkLabel lblMinRpm2;
	private JSlider minRpm2;
	private PkLabel lblMinRpm3;
	private JSlider minRpm3;
	private PkLabel lblMinRpm4;
	private JSlider minRpm4;
	private PkLabel lblMinRpm5;
	private JSlider minRpm5;
	private PkLabel lblGear1;
	private PkLabel lblGear2;
	private PkLabel lblGear3;
	private PkLabel lblGear4;
	private PkLabel lblGear5;
	/**
	 * Reference to this dialog for the anonymous listeners.
	 */
	private ShiftLightPane slPane;
	private PkPanel backgroundPane;
	/**
	 * Chooses whether colours keep their alpha bits and whether the window is drawn at 95 percent
	 * opacity.
	 */
	private boolean isAlpha;
	
	public ShiftLightPane(JFrame mainFrame, MainPane mp, boolean isAlpha) {
		// Modal, so setVisible(true) blocks its caller until the dialog is hidden.
		super(mainFrame, "", true);
		this.isAlpha = isAlpha;
		this.mainPane = mp;
		// Turns off the look and feel's own window decoration through UIManager, which also holds
		// for windows created after this one.
		UIManager.put( "Synthetica.window.decoration",  Boolean.FALSE );
		this.getRootPane().setWindowDecorationStyle( JRootPane.NONE );
		this.setUndecorated(true);
		slPane = this;
		initComponents();
	}
	
	private void initComponents() { 
		btnSave = new PkButtonStd();
		lblSl = new PkLabel();
		// Built with the default range and only given the range 40 to 200 further down, unlike the
		// other four sliders.
		minRpm1 = new JSlider();
		lblMinRpm1 = new PkLabel();
		minRpm2 = new JSlider(40, 200);
		lblMinRpm2 = new PkLabel();
		minRpm3 = new JSlider(40, 200);
		lblMinRpm3 = new PkLabel();
		minRpm4 = new JSlider(40, 200);
		lblMinRpm4 = new PkLabel();
		minRpm5 = new JSlider(40, 200);
		lblMinRpm5 = new PkLabel();
		gearSelective = new JCheckBox();
		lblGear1 = new PkLabel();
		lblGear2 = new PkLabel();
		lblGear3 = new PkLabel();
		lblGear4 = new PkLabel();
		lblGear5 = new PkLabel();
		
		// Gears 2 to 5 take two rows of 20 pixels each below gear 1.
		this.setPreferredSize(new Dimension(Sizes.SL_FRAME_SIZE.width, Sizes.SL_FRAME_SIZE.height + 4*40));
		// Hiding rather than disposing keeps the components and slider values for the next
		// showSlDialog.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this, false);
			this.addComponentListener(new ComponentAdapter() {
				
				@Override
				public void componentResized(ComponentEvent evt) {
					Shape shape = null;
					// Rebuilt on every resize so the rounded outline, with corner arcs of 15,
					// matches the current size.
					shape = new RoundRectangle2D.Float(0, 0, getWidth(),
							getHeight(), 15.0f, 15.0f);
					
					AWTUtilities.setWindowShape(slPane, shape);
					if (isAlpha)
						AWTUtilities.setWindowOpacity(slPane, 0.95f);
				}
			});
			
		}
		// Null layout, so every component needs explicit bounds; the background pane gets its own
		// further down.
		setLayout(null);
		int top = 10;
		lblSl.setBounds(0,top,Sizes.SL_FRAME_SIZE.width,20);
		lblSl.setFont(new Font("Tahoma", 1, 16));
		lblSl.setForeground(new Color(0xFFFFFFFF,true));
		lblSl.setHorizontalAlignment(SwingConstants.CENTER);

		top = 50;
		int leftAbstand = 15;
		lblGear1.setBounds(0,top,Sizes.SL_FRAME_SIZE.width,20);
		lblGear1.setForeground(new Color(0xFFCBC9FD,true));
		lblGear1.setFont(new Font("Tahoma", 1, 11));
		lblGear1.setHorizontalAlignment(SwingConstants.CENTER);
		lblGear1.setVerticalAlignment(SwingConstants.CENTER);
		
		top += 20;
		lblMinRpm1.setBounds(leftAbstand,top,Sizes.SL_FRAME_SIZE.width,20);
		lblMinRpm1.setForeground(new Color(0xFFFFFFFF,true));
		lblMinRpm1.setHorizontalAlignment(SwingConstants.LEFT);
		lblMinRpm1.setVerticalAlignment(SwingConstants.CENTER);
		
		leftAbstand = 150;
		int rightAbstand = 10;
		// The slider starts 150 pixels in and stops 10 short of the right edge; the loop below
		// gives the others this same width.
		minRpm1.setBounds(leftAbstand,top+2,Sizes.SL_FRAME_SIZE.width-leftAbstand-rightAbstand,20);
		minRpm1.setMinimum(40);
		minRpm1.setMaximum(200);
		// Set before the listener is added, so no label update fires here; loadTexte writes the
		// first label texts.
		minRpm1.setValue(90);
		minRpm1.addChangeListener(this);
		
		minRpm2.setValue(90);
		minRpm2.addChangeListener(this);
		
		minRpm3.setValue(90);
		minRpm3.addChangeListener(this);
		
		minRpm4.setValue(90);
		minRpm4.addChangeListener(this);
		
		minRpm5.setValue(90);
		minRpm5.addChangeListener(this);
		
		// Gears 2 to 5 repeat the rows of gear 1, each 40 pixels further down.
		PkLabel[] lblGears = {lblGear2, lblGear3, lblGear4, lblGear5};
		PkLabel[] lblMinRpms = {lblMinRpm2, lblMinRpm3, lblMinRpm4, lblMinRpm5};
		JSlider[] minRpms = {minRpm2, minRpm3, minRpm4, minRpm5};
		for (int i = 0; i < 4; i++) {
			// Gear 2's slider row lands at 110 and its label at 90, up to gear 5 at 230, since
			// gear 1's row is at 70.
			top += 40;
			lblGears[i].setBounds(0,top-20,Sizes.SL_FRAME_SIZE.width,20);
			lblGears[i].setForeground(lblGear1.getForeground());
			lblGears[i].setFont(lblGear1.getFont());
			lblGears[i].setHorizontalAlignment(SwingConstants.CENTER);
			lblMinRpms[i].setBounds(lblMinRpm1.getX(),top,Sizes.SL_FRAME_SIZE.width,20);
			lblMinRpms[i].setForeground(lblMinRpm1.getForeground());
			minRpms[i].setBounds(leftAbstand,top+2,minRpm1.getWidth(),20);
		}
		
		gearSelective.setSelected(Settings.isShiftLightGearSelective());
		gearSelective.addActionListener(this);

		top += 40;
		int buttonWidth = 100;
		// The button sits 15 pixels from the right edge, and the checkbox takes the width to its
		// left minus 15 pixels on each side.
		int buttonX = Sizes.SL_FRAME_SIZE.width-buttonWidth-15;
		btnSave.setBounds(buttonX, top, buttonWidth, 30);
		// With isAlpha false the alpha byte of the colour is ignored and the colour is opaque.
		btnSave.setForeground(new Color(0xCCFFFFFF,isAlpha));
		btnSave.addActionListener(this);
		gearSelective.setBounds(15, top, buttonX-30, 30);

		// Packed before the background pane exists, which is why that pane's bounds are set by
		// hand from the preferred size.
		this.pack();
		this.setResizable(false);
		installListeners();

		backgroundPane = new PkPanel(this, true,true,isAlpha);
		backgroundPane.setBackgroundColor(new Color(0xAA000000,isAlpha));
		
		backgroundPane.setPreferredSize(getPreferredSize());
		backgroundPane.setLayout(null);
		backgroundPane.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
		loadTexte();
		
		add(lblMinRpm1);
		add(minRpm1);
		add(lblGear1);
		for (int i = 0; i < 4; i++) {
			add(lblGears[i]);
			add(lblMinRpms[i]);
			add(minRpms[i]);
		}
		add(gearSelective);
		
		add(lblSl);
		add(btnSave);
		// Added last so it has the highest index in the container and is painted beneath all other
		// components.
		add(backgroundPane);
		
	}
	
	public void showSlDialog() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = getPreferredSize();
		// Centres the dialog on the screen, clamped at 0 so a dialog larger than the screen starts
		// at the top left corner.
		int windowX = Math.max(0, (screenSize.width  - windowSize.width ) / 2);
		int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);
		setLocation(windowX, windowY);
		repaint();
		// Shown on a new thread because the modal setVisible blocks, which lets showSlDialog
		// return at once.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				setVisible(true);	
			}
		}).start();
	}
	
	public void loadTexte() {
		Language.sharedInstance().addToLanguageListener(this);
		btnSave.setText(Language.sharedInstance().getText(7));
		lblSl.setText(Language.sharedInstance().getText(69));
		gearSelective.setText(Language.sharedInstance().getText(155)+"?");
		// Labels show the slider value times 100, so 90 reads as 9000.
		lblMinRpm1.setText(Language.sharedInstance().getText(47)+": "+(minRpm1.getValue()*100));
		lblGear1.setText(Language.sharedInstance().getText(66, "1"));
		lblMinRpm2.setText(Language.sharedInstance().getText(47)+": "+(minRpm2.getValue()*100));
		lblGear2.setText(Language.sharedInstance().getText(66, "2"));
		lblMinRpm3.setText(Language.sharedInstance().getText(47)+": "+(minRpm3.getValue()*100));
		lblGear3.setText(Language.sharedInstance().getText(66, "3"));
		lblMinRpm4.setText(Language.sharedInstance().getText(47)+": "+(minRpm4.getValue()*100));
		lblGear4.setText(Language.sharedInstance().getText(66, "4"));
		lblMinRpm5.setText(Language.sharedInstance().getText(47)+": "+(minRpm5.getValue()*100));
		lblGear5.setText(Language.sharedInstance().getText(66, "5"));
	}

	/**
	 * Turns rpm into cycles with rounding, so 9000 rpm gives 13333 and the slider limits 4000 and
	 * 20000 rpm give 30000 and 6000.
	 */
	private int getMinRpmInTaktCycles(int rpm) {
		return (int)((120000000f)/rpm + 0.5f);
	}

	/**
	 * Same formula as getMinRpmInTaktCycles, since dividing 120000000 by either value yields the
	 * other.
	 */
	private int getMinRpmFromTaktCycles(int taktCycles) {
		return (int)((120000000f)/taktCycles + 0.5f);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == btnSave) { 
			// One cycle count per gear, gear 1 first; saving leaves the dialog open.
			int[] minRpms = new int[5];
			minRpms[0] = getMinRpmInTaktCycles(minRpm1.getValue()*100);
			minRpms[1] = getMinRpmInTaktCycles(minRpm2.getValue()*100);
			minRpms[2] = getMinRpmInTaktCycles(minRpm3.getValue()*100);
			minRpms[3] = getMinRpmInTaktCycles(minRpm4.getValue()*100);
			minRpms[4] = getMinRpmInTaktCycles(minRpm5.getValue()*100);
			mainPane.storeShiftLightData(minRpms);
		} else if (event.getSource() == gearSelective) {
			// Clearing the box forces gears 2 to 5 to gear 1's value, so no differing values
			// remain once they are mirrored again.
			if (!gearSelective.isSelected()) {
				minRpm2.setValue(minRpm1.getValue());
				minRpm3.setValue(minRpm1.getValue());
				minRpm4.setValue(minRpm1.getValue());
				minRpm5.setValue(minRpm1.getValue());
			}
			Settings.setShiftLightGearSelective(gearSelective.isSelected());
		}
	}

	@Override
	public void close() {
		this.setVisible(false);
		// Hiding ends the blocking setVisible started by showSlDialog.
		this.mainPane.startGetRunningData();
	}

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

				int thisX = getLocation().x;
				int thisY = getLocation().y;

				// Reduces to the pointer's offset from the press point, since the window position
				// cancels out.
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				setLocation(X, Y);
			}
		});
	}
	
	@Override
	public void stateChanged(ChangeEvent event) {
		if (event.getSource() == minRpm1) {
			lblMinRpm1.setText(Language.sharedInstance().getText(47)+": "+(minRpm1.getValue()*100));
			// Each mirrored slider fires its own change event, which updates its own label and
			// sets the others again; a slider already holding the value fires nothing, so the
			// chain stops.
			if (!gearSelective.isSelected()) {
				minRpm2.setValue(minRpm1.getValue());
				minRpm3.setValue(minRpm1.getValue());
				minRpm4.setValue(minRpm1.getValue());
				minRpm5.setValue(minRpm1.getValue());
			}
		} else if (event.getSource() == minRpm2) {
			lblMinRpm2.setText(Language.sharedInstance().getText(47)+": "+(minRpm2.getValue()*100));
			if (!gearSelective.isSelected()) {
				minRpm1.setValue(minRpm2.getValue());
				minRpm3.setValue(minRpm2.getValue());
				minRpm4.setValue(minRpm2.getValue());
				minRpm5.setValue(minRpm2.getValue());
			}
		} else if (event.getSource() == minRpm3) {
			lblMinRpm3.setText(Language.sharedInstance().getText(47)+": "+(minRpm3.getValue()*100));
			if (!gearSelective.isSelected()) {
				minRpm1.setValue(minRpm3.getValue());
				minRpm2.setValue(minRpm3.getValue());
				minRpm4.setValue(minRpm3.getValue());
				minRpm5.setValue(minRpm3.getValue());
			}
		} else if (event.getSource() == minRpm4) {
			lblMinRpm4.setText(Language.sharedInstance().getText(47)+": "+(minRpm4.getValue()*100));
			if (!gearSelective.isSelected()) {
				minRpm1.setValue(minRpm4.getValue());
				minRpm2.setValue(minRpm4.getValue());
				minRpm3.setValue(minRpm4.getValue());
				minRpm5.setValue(minRpm4.getValue());
			}
		} else if (event.getSource() == minRpm5) {
			lblMinRpm5.setText(Language.sharedInstance().getText(47)+": "+(minRpm5.getValue()*100));
			if (!gearSelective.isSelected()) {
				minRpm1.setValue(minRpm5.getValue());
				minRpm2.setValue(minRpm5.getValue());
				minRpm3.setValue(minRpm5.getValue());
				minRpm4.setValue(minRpm5.getValue());
			}
		}
		
	}

	public void setMinRpmInTaktCycles(int minRpmInTaktCycles1, int minRpmInTaktCycles2, int minRpmInTaktCycles3, int minRpmInTaktCycles4, int minRpmInTaktCycles5) {
		// Differing values check the box before any slider is set; without this each setValue
		// would be mirrored to all sliders, leaving all five at gear 5's value. setSelected fires
		// no action event, so Settings keeps its old value.
		if (!gearSelective.isSelected()) {
			if (minRpmInTaktCycles1 != minRpmInTaktCycles2 || minRpmInTaktCycles1 != minRpmInTaktCycles3 ||
				minRpmInTaktCycles1 != minRpmInTaktCycles4 || minRpmInTaktCycles1 != minRpmInTaktCycles5) {
				gearSelective.setSelected(true);
			}
		}
		// Rounded to the nearest slider step, so 13333 cycles becomes 9000 rpm and then 90, and
		// 6061 cycles becomes 19799 rpm and then 198.
		int value = Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles1) / 100f);
		// A value outside 40 to 200 is clamped by the slider's model.
		minRpm1.setValue(value);
		value = Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles2) / 100f);
		minRpm2.setValue(value);
		value = Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles3) / 100f);
		minRpm3.setValue(value);
		value = Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles4) / 100f);
		minRpm4.setValue(value);
		value = Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles5) / 100f);
		minRpm5.setValue(value);
	}
}
