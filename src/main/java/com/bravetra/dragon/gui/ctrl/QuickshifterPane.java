/*
 * Modal, borderless dialog for editing quickshifter settings per gear: each of five gears has a
 * kill-time slider (40 to 200) and a minimum-rpm slider (30 to 180, shown and saved times 100).
 * Values are loaded through setKillTime and setMinRpmInTaktCycles, where minimum rpm arrives as
 * cycle counts and is converted with 120000000 / value. While the gear-selective checkbox is
 * clear, moving any slider copies its value to the same slider of every other gear through
 * stateChanged. Save converts the rpm values back to cycles and passes both arrays to
 * MainPane.storeQsData, and close hides the dialog and calls back into MainPane.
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

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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

/**
 * Serves as the action listener for the save button and the checkbox and as the change listener
 * for all ten sliders, so each handler tells its sources apart by object identity.
 */
public class QuickshifterPane extends JDialog implements ILanguageListener, ICloseable, ActionListener, ChangeListener {

	private static final long serialVersionUID = -6783336369063272479L;


	/**
	 * Receives the saved arrays in actionPerformed and is called again by close.
	 */
	private MainPane    mainPane;

	/** Fenster verschieben */
	private java.awt.Point initialClick = new java.awt.Point();

	/** Beschriftung des dialogs */
	private PkLabel lblQs;

	/**
	 * Checkbox zur trennung der Quickshifter optionen
	 */
	private JCheckBox gearSelective;

	/**
	 * Gang 1
	 */
	private PkLabel     lblGear1;
	/**
	 * Shows the kill-time text followed by the current slider value; rewritten by loadTexte and
	 * stateChanged.
	 */
	private PkLabel     lblKillTime1;
	private PkLabel     lblMinRpm1;
	/**
	 * Kill time for the gear as a raw slider value from 40 to 200, sent unchanged on save.
	 */
	private JSlider    killTime1;
	/**
	 * Minimum rpm in hundreds, 30 to 180, that is 3000 to 18000 rpm; converted to cycles on save.
	 */
	private JSlider    minRpm1;

	/**
	 * Gang 2
	 */
	private PkLabel     lblGear2;
	private PkLabel     lblKillTime2;
	private PkLabel     lblMinRpm2;
	private JSlider    killTime2;
	private JSlider    minRpm2;

	/**
	 * Gang 3
	 */
	private PkLabel     lblGear3;
	private PkLabel     lblKillTime3;
	private PkLabel     lblMinRpm3;
	private JSlider    killTime3;
	private JSlider    minRpm3;
	
	/**
	 * Gang 4
	 */
	private PkLabel     lblGear4;
	private PkLabel     lblKillTime4;
	private PkLabel     lblMinRpm4;
	private JSlider    killTime4;
	private JSlider    minRpm4;

	/**
	 * Gang 5
	 */
	private PkLabel     lblGear5;
	private PkLabel     lblKillTime5;
	private PkLabel     lblMinRpm5;
	private JSlider    killTime5;
	private JSlider    minRpm5;

	/**
	 * Save button
	 */
	private PkButtonStd       btnSave;


	/**
	 * Same object as this, handed to AWTUtilities from inside the resize listener.
	 */
	private QuickshifterPane qsPane;

	/**
	 * Full-size panel that is painted behind all controls.
	 */
	private PkPanel backgroundPane;


	/**
	 * When true, the alpha bytes of the hex colors are honored and the window gets 0.95 opacity;
	 * when false those colors are drawn opaque.
	 */
	private boolean isAlpha;

	/**
	 * Builds the whole dialog at once; decoration is turned off before initComponents so the
	 * window is borderless and can take the rounded shape set on resize.
	 */
	public QuickshifterPane(JFrame mainFrame, MainPane mp,boolean isAlpha) {
		super(mainFrame, "", true);

		this.isAlpha= isAlpha;

		mainPane = mp;

		// Clears a look-and-feel key that would otherwise paint its own title bar; with the next
		// two lines the dialog has no frame at all, so it is moved by dragging its body.
		UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
		this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setUndecorated(true);

		qsPane = this;

		initComponents();
	}


	/**
	 * Creates, positions and wires every control with absolute bounds, then adds them to the
	 * dialog. Initial slider values are set before the change listeners are attached, so no label
	 * update or mirroring fires during setup; the labels get their text afterwards in loadTexte.
	 */
	private void initComponents() {
		gearSelective = new JCheckBox();
		btnSave = new PkButtonStd();
		lblQs = new PkLabel();

		lblGear1 = new PkLabel();
		// Gear 1 sliders start with the default 0 to 100 range and get their real ranges in the
		// layout code below; gears 2 to 5 get theirs here.
		killTime1 = new JSlider();
		minRpm1 = new JSlider();
		lblKillTime1 = new PkLabel();
		lblMinRpm1 = new PkLabel();

		lblGear2 = new PkLabel();
		killTime2 = new JSlider(40, 200);
		minRpm2 = new JSlider(30, 180);
		lblKillTime2 = new PkLabel();
		lblMinRpm2 = new PkLabel();

		lblGear3 = new PkLabel();
		killTime3 = new JSlider(40, 200);
		minRpm3 = new JSlider(30, 180);
		lblKillTime3 = new PkLabel();
		lblMinRpm3 = new PkLabel();
		
		lblGear4 = new PkLabel();
		killTime4 = new JSlider(40, 200);
		minRpm4 = new JSlider(30, 180);
		lblKillTime4 = new PkLabel();
		lblMinRpm4 = new PkLabel();
		
		lblGear5 = new PkLabel();
		killTime5 = new JSlider(40, 200);
		minRpm5 = new JSlider(30, 180);
		lblKillTime5 = new PkLabel();
		lblMinRpm5 = new PkLabel();

		// Gears 2 to 5 take three rows of 20 px each below gear 1.
		setPreferredSize(new Dimension(Sizes.QS_FRAME_SIZE.width, Sizes.QS_FRAME_SIZE.height+4*60));
		// Closing through the window system only hides the dialog, so the same instance is shown
		// again by showQsDialog.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);

		// The rounded shape and opacity are applied only where the platform supports translucency;
		// elsewhere the dialog stays an opaque rectangle.
		if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT))
		{
			AWTUtilities.setWindowOpaque(this, false);
			// The shape has to follow the window size, so it is rebuilt on every resize, with 15
			// px arcs at the corners.
			this.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent evt) {

					Shape shape = null;
					shape = new RoundRectangle2D.Float(0, 0, QuickshifterPane.this.getWidth(), QuickshifterPane.this.getHeight(), 15, 15);
					AWTUtilities.setWindowShape(qsPane, shape);
					if(isAlpha){
						AWTUtilities.setWindowOpacity(qsPane, 0.95f);}
				}
			});

		}
		// Null layout: every component depends on the setBounds calls below.
		setLayout(null);

		int top=10;

		lblQs.setBounds(0,top, Sizes.QS_FRAME_SIZE.width, 20);
		lblQs.setFont(new java.awt.Font("Tahoma", 1, 16));
		lblQs.setForeground(new java.awt.Color(255, 255, 255));
		lblQs.setHorizontalAlignment(SwingConstants.CENTER);
		lblQs.setText("Quickshifter");


		// Gear 1 rows: header at y 50, kill time at 70, min rpm at 90; labels start at x 15, and
		// sliders start at x 150 and end 10 px before the right edge.
		top=50;
		int leftAbstand=15;


		lblGear1.setBounds(0, top, Sizes.QS_FRAME_SIZE.width, 20);
		lblGear1.setForeground(new java.awt.Color(203, 201, 253));
		lblGear1.setFont(new java.awt.Font("Tahoma", 1, 11));
		lblGear1.setHorizontalAlignment(SwingConstants.CENTER);
		lblGear1.setVerticalAlignment(SwingConstants.CENTER);

		top=top+20;
		lblKillTime1.setBounds(leftAbstand,top, Sizes.QS_FRAME_SIZE.width, 20);
		lblKillTime1.setForeground(new java.awt.Color(255, 255, 255));
		lblKillTime1.setHorizontalAlignment(SwingConstants.LEFT);
		lblKillTime1.setVerticalAlignment(SwingConstants.CENTER);
		leftAbstand=150;
		int rightAbstand=10;
		killTime1.setBounds(leftAbstand, top+2, Sizes.QS_FRAME_SIZE.width-leftAbstand-rightAbstand, 20);
		killTime1.setMinimum(40);
		killTime1.setMaximum(200);

		leftAbstand=15;
		top=top+20;
		lblMinRpm1.setBounds(leftAbstand, top, Sizes.QS_FRAME_SIZE.width, 20);
		lblMinRpm1.setForeground(new java.awt.Color(255, 255, 255));
		lblMinRpm1.setHorizontalAlignment(SwingConstants.LEFT);
		lblMinRpm1.setVerticalAlignment(SwingConstants.CENTER);

		leftAbstand=150;
		minRpm1.setBounds(leftAbstand, top+2, Sizes.QS_FRAME_SIZE.width-leftAbstand-rightAbstand, 20);
		minRpm1.setMinimum(30);
		minRpm1.setMaximum(180);

		// Gears 2 to 5 repeat the rows of gear 1, each 60 px further down.
		PkLabel[] lblGears= {lblGear2, lblGear3, lblGear4, lblGear5};
		PkLabel[] lblKillTimes= {lblKillTime2, lblKillTime3, lblKillTime4, lblKillTime5};
		PkLabel[] lblMinRpms= {lblMinRpm2, lblMinRpm3, lblMinRpm4, lblMinRpm5};
		JSlider[] killTimes= {killTime2, killTime3, killTime4, killTime5};
		JSlider[] minRpms= {minRpm2, minRpm3, minRpm4, minRpm5};
		// leftAbstand is still 150 from the gear 1 slider, so these sliders line up with gear 1.
		// Trace: top becomes 150, 210, 270, 330, giving gear 2 its header, kill and rpm rows at
		// 110, 130, 150 and gear 5 at 290, 310, 330.
		for(int i=0; i<4; i++){
			top=top+60;
			lblGears[i].setBounds(0, top-40, Sizes.QS_FRAME_SIZE.width, 20);
			lblGears[i].setForeground(lblGear1.getForeground());
			lblGears[i].setFont(lblGear1.getFont());
			lblGears[i].setHorizontalAlignment(SwingConstants.CENTER);
			lblKillTimes[i].setBounds(lblKillTime1.getX(), top-20, Sizes.QS_FRAME_SIZE.width, 20);
			lblKillTimes[i].setForeground(lblKillTime1.getForeground());
			killTimes[i].setBounds(leftAbstand, top-18, killTime1.getWidth(), 20);
			lblMinRpms[i].setBounds(lblMinRpm1.getX(), top, Sizes.QS_FRAME_SIZE.width, 20);
			lblMinRpms[i].setForeground(lblMinRpm1.getForeground());
			minRpms[i].setBounds(leftAbstand, top+2, minRpm1.getWidth(), 20);
		}

		gearSelective.setSelected(Settings.isQsGearSelective());
		gearSelective.addActionListener(this);

		
		// A min-rpm value of 40 is shown as 4000 rpm; a kill time of 70 is shown as is.
		minRpm1.setValue(40);
		minRpm1.addChangeListener(this);
		killTime1.setValue(70);
		killTime1.addChangeListener(this);
		
		minRpm2.setValue(40);
		minRpm2.addChangeListener(this);
		killTime2.setValue(70);
		killTime2.addChangeListener(this);
		
		minRpm3.setValue(40);
		minRpm3.addChangeListener(this);
		killTime3.setValue(70);
		killTime3.addChangeListener(this);
		
		minRpm4.setValue(40);
		minRpm4.addChangeListener(this);
		killTime4.setValue(70);
		killTime4.addChangeListener(this);
		
		minRpm5.setValue(40);
		minRpm5.addChangeListener(this);
		killTime5.setValue(70);
		killTime5.addChangeListener(this);

		// top is 330 after the loop, so the button row sits at y 370, 20 px below the last slider
		// row.
		top=top+40;
		
		
		int buttonWidth=100;
		// The save button is right-aligned with a 15 px margin; the checkbox runs from x 15 to 15
		// px before the button.
		int buttonX=Sizes.QS_FRAME_SIZE.width-buttonWidth-15;
		btnSave.setBounds(buttonX, top, buttonWidth, 30);
		// With isAlpha the 0xCC alpha byte makes the text slightly translucent; otherwise the
		// color is opaque white.
		btnSave.setForeground(new java.awt.Color(0xCCFFFFFF, isAlpha));
		btnSave.addActionListener(this);
		gearSelective.setBounds(15, top, buttonX-30, 30);

		// pack() applies the preferred size set above; with a null layout nothing else determines
		// the window size.
		this.pack();
		this.setResizable(false);

		installListeners();

		//Background panel
		backgroundPane= new PkPanel(this,true,true,isAlpha);
		backgroundPane.setBackgroundColor(new java.awt.Color(0xAA000000, isAlpha));
		backgroundPane.setPreferredSize(this.getPreferredSize());
		backgroundPane.setLayout(null);
		backgroundPane.setBounds(0,0,this.getPreferredSize().width, this.getPreferredSize().height);

		// Texts are written only after the sliders hold their defaults, because the labels show
		// the current values.
		loadTexte();

		add(lblMinRpm1);
		add(killTime1);
		add(lblKillTime1);
		add(minRpm1);
		add(lblGear1);
		for(int i=0; i<4; i++){
			add(lblGears[i]);
			add(lblKillTimes[i]);
			add(killTimes[i]);
			add(lblMinRpms[i]);
			add(minRpms[i]);
		}
		add(gearSelective);
		add(lblQs);
		add(btnSave);
		// Added last, the background has the highest index and so sits lowest in z-order, painted
		// behind every control.
		add(backgroundPane);
	}


	/**
	 * Methode zum starten des Dialoges
	 */
	public void showQsDialog(){

		// Centers the dialog on the screen; Math.max keeps the corner on screen when the dialog is
		// larger than the screen. Example: a 1920x1080 screen and a 400x600 dialog give (760,
		// 240).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		Dimension windowSize = getPreferredSize();


		int windowX = Math.max( 0, (screenSize.width  - windowSize.width  ) / 2 );
		int windowY = Math.max( 0, (screenSize.height - windowSize.height ) / 2 );


		setLocation(windowX, windowY);

		repaint();

		// The dialog is modal, so setVisible(true) blocks until it is hidden; running it on its
		// own thread lets showQsDialog return at once.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				setVisible(true);
			}
		}).start();
	}

	/**
	 * Registers this dialog with the shared language object and rewrites every text from numbered
	 * text ids; min-rpm labels show the slider value times 100, e.g. 40 as 4000, and gear headers
	 * pass the gear number as an argument.
	 */
	public void loadTexte() {
		// Sprachcontroller zum beobachten und vor bereiten vorbereiten
		Language.sharedInstance().addToLanguageListener(this);

		btnSave.setText(Language.sharedInstance().getText(7));
		gearSelective.setText(Language.sharedInstance().getText(155)+"?");

		lblKillTime1.setText(Language.sharedInstance().getText(33)+": "+killTime1.getValue());
		lblMinRpm1.setText(Language.sharedInstance().getText(47)+": "+minRpm1.getValue()*100);
		lblGear1.setText( Language.sharedInstance().getText(66,"1"));
		lblKillTime2.setText(Language.sharedInstance().getText(33)+": "+killTime2.getValue());
		lblMinRpm2.setText(Language.sharedInstance().getText(47)+": "+minRpm2.getValue()*100);
		lblGear2.setText( Language.sharedInstance().getText(66,"2"));
		lblKillTime3.setText(Language.sharedInstance().getText(33)+": "+killTime3.getValue());
		lblMinRpm3.setText(Language.sharedInstance().getText(47)+": "+minRpm3.getValue()*100);
		lblGear3.setText( Language.sharedInstance().getText(66,"3"));
		lblKillTime4.setText(Language.sharedInstance().getText(33)+": "+killTime4.getValue());
		lblMinRpm4.setText(Language.sharedInstance().getText(47)+": "+minRpm4.getValue()*100);
		lblGear4.setText( Language.sharedInstance().getText(66,"4"));
		lblKillTime5.setText(Language.sharedInstance().getText(33)+": "+killTime5.getValue());
		lblMinRpm5.setText(Language.sharedInstance().getText(47)+": "+minRpm5.getValue()*100);
		lblGear5.setText( Language.sharedInstance().getText(66,"5"));
	}


	/**
	 * Converts rpm to a cycle count as 120000000 / rpm, rounded half up by adding 0.5 before
	 * truncation. Example: 4000 rpm gives 30000, and 18000 rpm gives 6666.67 + 0.5, so 6667.
	 * Callers pass the slider value times 100, so rpm is at least 3000 and never zero.
	 */
	private int getMinRpmInTaktCycles(int rpm) {
		return (int) (120000000f/rpm +0.5f);
	}

	/**
	 * Same formula as the forward conversion because the relation is reciprocal: 30000 cycles
	 * gives back 4000 rpm. A zero count divides to float infinity, which the int cast turns into
	 * Integer.MAX_VALUE, and the slider then clamps the result.
	 */
	private int getMinRpmFromTaktCycles(int taktCycles) {
		return (int) (120000000f/taktCycles +0.5f);
	}


	/**
	 * Save reads all ten sliders and sends the five min-rpm values as cycle counts and the kill
	 * times unchanged, in gear order 1 to 5.
	 */
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		if(evt.getSource()==btnSave){

			int[] minRpm  = new int[5];
			int[] killTime  = new int[5];

			minRpm[0]  = getMinRpmInTaktCycles(minRpm1.getValue() * 100);
			minRpm[1]  = getMinRpmInTaktCycles(minRpm2.getValue() * 100);
			minRpm[2]  = getMinRpmInTaktCycles(minRpm3.getValue() * 100);
			minRpm[3]  = getMinRpmInTaktCycles(minRpm4.getValue() * 100);
			minRpm[4]  = getMinRpmInTaktCycles(minRpm5.getValue() * 100);
			killTime[0] = killTime1.getValue();
			killTime[1] = killTime2.getValue();
			killTime[2] = killTime3.getValue();
			killTime[3] = killTime4.getValue();
			killTime[4] = killTime5.getValue();

			mainPane.storeQsData(minRpm, killTime, 0);
		}else if(evt.getSource()==gearSelective){
			// isSelected already reflects the click. Clearing the checkbox makes every gear take
			// gear 1's values; the stateChanged calls these setValue calls trigger only copy the
			// same value and stop once all sliders are equal.
			if(!gearSelective.isSelected()){
				killTime2.setValue(killTime1.getValue());
				minRpm2.setValue(minRpm1.getValue());
				killTime3.setValue(killTime1.getValue());
				minRpm3.setValue(minRpm1.getValue());
				killTime4.setValue(killTime1.getValue());
				minRpm4.setValue(minRpm1.getValue());
				killTime5.setValue(killTime1.getValue());
				minRpm5.setValue(minRpm1.getValue());
			}
			// Stored on every toggle, in either direction.
			Settings.setQsGearSelective(gearSelective.isSelected());
		}
	}

	/**
	 * Hiding ends the modal wait of the thread started in showQsDialog.
	 */
	public void close() {
		setVisible(false);
		mainPane.startGetRunningData();
	}

	/**
	 * Lets the borderless window be dragged: a press stores the grab point in window coordinates,
	 * and each drag moves the window by the mouse offset from that point.
	 */
	private void  installListeners() {


		this.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});

		this.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {

			@Override
			public void mouseDragged(java.awt.event.MouseEvent e) {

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
	};

	
	/**
	 * Each branch refreshes its own slider's label and, while the checkbox is clear, copies the
	 * value to the same slider of the four other gears. Each copy fires this method again,
	 * updating that slider's label; recursion ends because a slider model fires no change when set
	 * to the value it already holds. Example: killTime1 moves to 80, killTime2 becomes 80, and its
	 * branch writes 80 to the others, which fire only for sliders not yet at 80.
	 */
	@Override
	public void stateChanged(ChangeEvent evt) {
		if(evt.getSource()==killTime1) {
			lblKillTime1.setText(Language.sharedInstance().getText(33)+": "+killTime1.getValue());
			if(!gearSelective.isSelected()){
				killTime2.setValue(killTime1.getValue());
				killTime3.setValue(killTime1.getValue());
				killTime4.setValue(killTime1.getValue());
				killTime5.setValue(killTime1.getValue());
			}
		}else if(evt.getSource()==minRpm1) {
			lblMinRpm1.setText(Language.sharedInstance().getText(47)+": "+minRpm1.getValue()*100);
			if(!gearSelective.isSelected()){
				minRpm2.setValue(minRpm1.getValue());
				minRpm3.setValue(minRpm1.getValue());
				minRpm4.setValue(minRpm1.getValue());
				minRpm5.setValue(minRpm1.getValue());
			}
		}else if(evt.getSource()==killTime2){
			lblKillTime2.setText(Language.sharedInstance().getText(33)+": "+killTime2.getValue());
			if(!gearSelective.isSelected()){
				killTime1.setValue(killTime2.getValue());
				killTime3.setValue(killTime2.getValue());
				killTime4.setValue(killTime2.getValue());
				killTime5.setValue(killTime2.getValue());
			}
		}else if(evt.getSource()==minRpm2){
			lblMinRpm2.setText(Language.sharedInstance().getText(47)+": "+minRpm2.getValue()*100);
			if(!gearSelective.isSelected()){
				minRpm1.setValue(minRpm2.getValue());
				minRpm3.setValue(minRpm2.getValue());
				minRpm4.setValue(minRpm2.getValue());
				minRpm5.setValue(minRpm2.getValue());
			}
		}else if(evt.getSource()==killTime3){
			lblKillTime3.setText(Language.sharedInstance().getText(33)+": "+killTime3.getValue());
			if(!gearSelective.isSelected()){
				killTime2.setValue(killTime3.getValue());
				killTime1.setValue(killTime3.getValue());
				killTime4.setValue(killTime3.getValue());
				killTime5.setValue(killTime3.getValue());
			}
		}else if(evt.getSource()==minRpm3){
			lblMinRpm3.setText(Language.sharedInstance().getText(47)+": "+minRpm3.getValue()*100);
			if(!gearSelective.isSelected()){
				minRpm1.setValue(minRpm3.getValue());
				minRpm2.setValue(minRpm3.getValue());
				minRpm4.setValue(minRpm3.getValue());
				minRpm5.setValue(minRpm3.getValue());
			}
		}else if(evt.getSource()==killTime4){
			lblKillTime4.setText(Language.sharedInstance().getText(33)+": "+killTime4.getValue());
			if(!gearSelective.isSelected()){
				killTime2.setValue(killTime4.getValue());
				killTime1.setValue(killTime4.getValue());
				killTime3.setValue(killTime4.getValue());
				killTime5.setValue(killTime4.getValue());
			}
		}else if(evt.getSource()==minRpm4){
			lblMinRpm4.setText(Language.sharedInstance().getText(47)+": "+minRpm4.getValue()*100);
			if(!gearSelective.isSelected()){
				minRpm1.setValue(minRpm4.getValue());
				minRpm2.setValue(minRpm4.getValue());
				minRpm3.setValue(minRpm4.getValue());
				minRpm5.setValue(minRpm4.getValue());
			}
		}else if(evt.getSource()==killTime5){
			lblKillTime5.setText(Language.sharedInstance().getText(33)+": "+killTime5.getValue());
			if(!gearSelective.isSelected()){
				killTime2.setValue(killTime5.getValue());
				killTime1.setValue(killTime5.getValue());
				killTime3.setValue(killTime5.getValue());
				killTime4.setValue(killTime5.getValue());
			}
		}else if(evt.getSource()==minRpm5){
			lblMinRpm5.setText(Language.sharedInstance().getText(47)+": "+minRpm5.getValue()*100);
			if(!gearSelective.isSelected()){
				minRpm1.setValue(minRpm5.getValue());
				minRpm2.setValue(minRpm5.getValue());
				minRpm3.setValue(minRpm5.getValue());
				minRpm4.setValue(minRpm5.getValue());
			}
		}
	}


	/**
	 * Loads one cycle count per gear into the min-rpm sliders. If the counts differ and
	 * gear-selective is off, it is switched on first; otherwise stateChanged would mirror each
	 * setValue and every gear would end with gear 5's value. The checkbox is never cleared here,
	 * and values outside 30 to 180 are clamped by the slider.
	 */
	public void setMinRpmInTaktCycles(int minRpmInTaktCycles1, int minRpmInTaktCycles2, int minRpmInTaktCycles3, int minRpmInTaktCycles4, int minRpmInTaktCycles5) {

		if(!gearSelective.isSelected()){
			if(minRpmInTaktCycles1!=minRpmInTaktCycles2 || 
			   minRpmInTaktCycles1!=minRpmInTaktCycles3 || 
			   minRpmInTaktCycles1!=minRpmInTaktCycles4 || 
			   minRpmInTaktCycles1!=minRpmInTaktCycles5){
				gearSelective.setSelected(true);
			}
		}
		// Rounded to the nearest slider step: 35000 cycles gives 3429 rpm, shown as 34, i.e. 3400,
		// and 6667 cycles gives 17999 rpm, shown as 180.
		int value= Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles1)/100f);
		minRpm1.setValue(value);
		value= Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles2)/100f);
		minRpm2.setValue(value);
		value= Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles3)/100f);
		minRpm3.setValue(value);
		value= Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles4)/100f);
		minRpm4.setValue(value);
		value= Math.round(getMinRpmFromTaktCycles(minRpmInTaktCycles5)/100f);
		minRpm5.setValue(value);
		

	}


	public void setDelay(int delay) {
	}


	/**
	 * Same pattern as setMinRpmInTaktCycles for kill times, which are set without conversion; the
	 * parameters shadow the slider fields, hence the this prefix. Values outside 40 to 200 are
	 * clamped by the slider.
	 */
	public void setKillTime(int killTime1, int killTime2, int killTime3, int killTime4, int killTime5) {
		if(!gearSelective.isSelected()){
			if(killTime1!=killTime2 || 
			   killTime1!=killTime3 || 
			   killTime1!=killTime4 || 
			   killTime1!=killTime5){
				gearSelective.setSelected(true);
			}
		}
		this.killTime1.setValue(killTime1);
		this.killTime2.setValue(killTime2);
		this.killTime3.setValue(killTime3);
		this.killTime4.setValue(killTime4);
		this.killTime5.setValue(killTime5);
		
	}

}
