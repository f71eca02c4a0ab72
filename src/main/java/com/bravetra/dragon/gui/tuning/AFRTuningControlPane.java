/*
 * Builds the control panel for an automatic AFR tuning session and passes every user setting both
 * to an AdAfrTuningController and to the MainPane that owns the map table. The constructor must
 * build the widgets and load their values from Settings before it creates the controller, because
 * the controller's start values are read from those sliders and from the target-AFR pane. Each
 * slider change updates its label, stores the raw slider value in Settings and sends a scaled
 * value to the controller. The controller reports back through the IAdAfrTuningOrganizer callbacks
 * showAfrValues and setStatus. showAFRPane selects the forced TP position and starts a one-shot
 * connection check that stops tuning and closes the panel if the AD device is then not connected.
 */
package com.bravetra.dragon.gui.tuning;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.gui.viewer.AfrMainViewer;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.tuning.AdAfrTuningController;
import com.bravetra.dragon.lib.tuning.IAdAfrTuningOrganizer;
import com.bravetra.dragon.lib.tuning.TuningSample;
import com.bravetra.dragon.lib.tuning.TuningSamplesCollection;
import com.bravetra.dragon.lib.tuning.TuningSamplesContainer;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.gui.controls.PkToggleButton;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.gui.pane.StatusPane;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance is the listener for all of its own buttons, sliders, checkboxes and its timer, so
 * both actionPerformed and stateChanged tell events apart by comparing the event source with each
 * field.
 */
public class AFRTuningControlPane extends JPanel implements ILanguageListener, ICloseable, ActionListener, ChangeListener, IAdAfrTuningOrganizer {

	private static final long serialVersionUID = -8414750453067231767L;
	
	/* Wohin regeln wir ... */
	private static final int TOP_RPM = 72;
	/**
	 * Slider bounds are counted in steps of RPM_SLIDER_MULTIPLIER, so the start rpm ranges from 2
	 * * 250 = 500 to 72 * 250 = 18000.
	 */
	private static final int BOTTOM_RPM = 2;	
	
	/**
	 * The slider holds tenths, and the code divides by 10d before using the value: a slider value
	 * of 12 becomes 1.2 for the controller and "1,2" on the label.
	 */
	private static final int MIN_CORRECTION_FACTOR = 5; // 0.5
	private static final int MAX_CORRECTION_FACTOR = 20; // 2.0
	
	/* Für Slider: RPM korrigieren: RPM = Sliderwert * 250 */
	private static final int RPM_SLIDER_MULTIPLIER = 250;
		
	/**
	 * The label divides this value by 10 to show seconds, but setMsDelay receives the raw slider
	 * value, and Settings stores the raw value too.
	 */
	private static final int MIN_MS_DELAY = 2; // 0,2s
	private static final int MAX_MS_DELAY = 20; // 2s

	/**
	 * lastChangesState starts at the field default 0, which is neither constant. The store/dismiss
	 * handler treats any value other than DISSMIS_LAST_CHANGES like ADOPT_LAST_CHANGES.
	 */
	private static final int ADOPT_LAST_CHANGES = 1;
	private static final int DISSMIS_LAST_CHANGES = 2;
	
	/**
	 * Created in initTuningController only after initComponents has finished, so it is still null
	 * while the widgets are being built.
	 */
	private AdAfrTuningController adAfrTuningController;

	/* Map-Viewer */
	private AfrMainViewer amv;

	/* MainPane */
	private MainPane mp;
	
	/* Ziel-AFR's */
	private AdAFRSettingsPane targetAfrPane;

	/* Oberfläche fix transparent und sichtbar ? */
	private boolean isAlpha;
		
	/* Elemente */
	private PkButtonStd btnShowAfrGraph;
	private PkButtonStd btnShowAfrTargetTable;
	
	/**
	 * The selection of these toggles is inverted: the button of the valve map shown in MainPane
	 * stays unselected, and every other valve button stays selected.
	 */
	private PkToggleButton btnValve1;
	private PkToggleButton btnValve2;
	private PkToggleButton btnValve3;
	private PkToggleButton btnValve4;
	
	/**
	 * This button stays disabled until the controller delivers samples through showAfrValues. Each
	 * click after that switches its text and the value of lastChangesState.
	 */
	private PkButtonStd btnStoreDismissLastChanges;
	
	/**
	 * These eleven radio buttons share one ButtonGroup. Only the selected one shows a text, and
	 * the others stay blank.
	 */
	private JRadioButton forceTpPositonButtonOff;
	private JRadioButton forceTpPositonButton_10;
	private JRadioButton forceTpPositonButton_20;
	private JRadioButton forceTpPositonButton_30;
	private JRadioButton forceTpPositonButton_40;
	private JRadioButton forceTpPositonButton_50;
	private JRadioButton forceTpPositonButton_60;
	private JRadioButton forceTpPositonButton_70;
	private JRadioButton forceTpPositonButton_80;
	private JRadioButton forceTpPositonButton_90;
	private JRadioButton forceTpPositonButton_100;
	
	private PkLabel lblStartRpm;
	private PkLabel lblCorrectionFactor;
	/**
	 * The slider value times RPM_SLIDER_MULTIPLIER is the start rpm passed to the controller.
	 */
	private JSlider rpmMinSlider;
	private JSlider correctionFactorSlider;
	private JSlider msDelaySlider;
	private PkLabel lblDelay;
	/**
	 * Range 0 to 5. showAfrValues passes 7 minus this value, as stored in Settings, to the viewer.
	 */
	private JSlider smoothing;
	private PkLabel lblSmoothing;
		
	/**
	 * These checkboxes are added to the panel only when two lambda sensors are configured. The
	 * action handler keeps at least one of them ticked.
	 */
	private JCheckBox lambda1;
	private JCheckBox lambda2;
	
	private StatusPane statusPanel;
	
	/* Gerade der Zustand "übernehmen" oder "verwerfen" der letzten Änderungen */
	private int lastChangesState;
	
	/* Wenn der Timer auftritt --> AfrTuning stoppen */
	private Timer adConnectorTimer;
	
	/* MainFrame - für Viewer */
	private JFrame mainFrame;
	
	/* Anzahl Ventile */
	private int valveCount;
	
	/**
	 * initComponents must run before initTuningController because the controller reads
	 * rpmMinSlider, correctionFactorSlider, the lambda checkboxes and targetAfrPane. The
	 * connection timer is created here but started only by showAFRPane.
	 */
	public AFRTuningControlPane(JFrame mainFrame, MainPane mp, int valveCount, boolean isAlpha) {
		super(true);
		
		this.mainFrame = mainFrame;
		this.mp = mp;
		this.isAlpha = isAlpha;
		this.valveCount = valveCount;
		
		// Sets a process-wide UIManager default, not a setting for this panel alone.
		UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
        
		initComponents();		
		
		initTuningController();
		
		
		// Fires once, 2000 ms after it starts, and because this panel is its listener the check
		// runs in actionPerformed.
		adConnectorTimer = new Timer(2000, this);
		adConnectorTimer.setRepeats(false);
		
	}
	
	private void initTuningController() {
		// Passing this as the organizer lets the controller call showAfrValues, setStatus and
		// stopAdAfrMeasuring on this panel.
		adAfrTuningController = new AdAfrTuningController(mp, this);
		
		adAfrTuningController.setTargetAfrValues(targetAfrPane.getTargetAfrCollection());
		// Example: a slider value of 10 gives a start rpm of 2500.
		adAfrTuningController.setStartRpm(rpmMinSlider.getValue() * RPM_SLIDER_MULTIPLIER);
		adAfrTuningController.setCorrectionFactor(correctionFactorSlider.getValue() / 10d);
		
		adAfrTuningController.setLambdaCount(Settings.getLambdaSensorCount());
		// With two sensors both checkboxes are ticked at this point, because initComponents
		// selects both. With any other count only sensor 1 is enabled, whatever the checkboxes
		// show.
		if (Settings.getLambdaSensorCount() == 2) {
			adAfrTuningController.setLambda1Enabled(lambda1.isSelected());
			adAfrTuningController.setLambda2Enabled(lambda2.isSelected());
		} else {
			adAfrTuningController.setLambda1Enabled(true);
			adAfrTuningController.setLambda2Enabled(false);
		}
	}

	/**
	 * Uses absolute positioning and has side effects on MainPane: it reads the TP button bounds,
	 * the table mode and the selected valve, and it may switch MainPane into valve-map mode or
	 * simple-map mode.
	 */
	private void initComponents() {

		btnShowAfrGraph = new PkButtonStd();
		btnShowAfrTargetTable = new PkButtonStd();
		
		btnValve1 = new PkToggleButton();
		btnValve2 = new PkToggleButton();
		btnValve3 = new PkToggleButton();		
		btnValve4 = new PkToggleButton();
		
		btnStoreDismissLastChanges = new PkButtonStd();
		
		smoothing = new JSlider();
		lblSmoothing = new PkLabel();
		
		forceTpPositonButtonOff = new JRadioButton();
		forceTpPositonButton_10 = new JRadioButton();
		forceTpPositonButton_20 = new JRadioButton();
		forceTpPositonButton_30 = new JRadioButton();
		forceTpPositonButton_40 = new JRadioButton();
		forceTpPositonButton_50 = new JRadioButton();
		forceTpPositonButton_60 = new JRadioButton();
		forceTpPositonButton_70 = new JRadioButton();
		forceTpPositonButton_80 = new JRadioButton();
		forceTpPositonButton_90 = new JRadioButton();
		forceTpPositonButton_100 = new JRadioButton();
		
		lblStartRpm = new PkLabel();
		lblCorrectionFactor = new PkLabel();
		rpmMinSlider = new JSlider();
		correctionFactorSlider = new JSlider();
		
		
		msDelaySlider = new JSlider();
		lblDelay = new PkLabel();
		
		statusPanel = new StatusPane();
		
		lambda1 = new JCheckBox();
		lambda2 = new JCheckBox();
		
		setPreferredSize(Sizes.AFR_TUNING_FRAME_SIZE);
		// With a null layout every child needs explicit bounds, and the panel's size comes from
		// Sizes.AFR_TUNING_FRAME_SIZE.
		setLayout(null);

		// Radio Buttons:
		ButtonGroup forceTpPositionButtonGroup = new ButtonGroup();
		forceTpPositionButtonGroup.add(forceTpPositonButtonOff);
		forceTpPositionButtonGroup.add(forceTpPositonButton_10);
		forceTpPositionButtonGroup.add(forceTpPositonButton_20);
		forceTpPositionButtonGroup.add(forceTpPositonButton_30);
		forceTpPositionButtonGroup.add(forceTpPositonButton_40);
		forceTpPositionButtonGroup.add(forceTpPositonButton_50);
		forceTpPositionButtonGroup.add(forceTpPositonButton_60);
		forceTpPositionButtonGroup.add(forceTpPositonButton_70);
		forceTpPositionButtonGroup.add(forceTpPositonButton_80);
		forceTpPositionButtonGroup.add(forceTpPositonButton_90);
		forceTpPositionButtonGroup.add(forceTpPositonButton_100);
		
		/* Buttons Adresse:
		 * Top-Zeile: AFR-Graph + Altes AFR-Target
		 */
		btnShowAfrGraph.setBounds(20, 10, 140, 30);
		btnShowAfrTargetTable.setBounds(160, 10, 140, 30);
		btnStoreDismissLastChanges.setBounds(300, 10, 200, 30);
		
		/* Status */
		statusPanel.setLayout(null);
		// Placed 205 px to the left of the right edge of the frame width.
		statusPanel.setBounds(Sizes.AFR_TUNING_FRAME_SIZE.width - 100 - 105, 50, 40, 40);
		
		/* RPM-Abbruch und Regel-Faktor */
		lblStartRpm.setForeground(new Color(0xFFFFFFFF, true));
		lblStartRpm.setHorizontalAlignment(SwingConstants.LEFT);
		lblStartRpm.setVerticalAlignment(SwingConstants.BOTTOM);
		lblStartRpm.setBounds(25, 45, Sizes.AD_AFR_TUNING_TABLE_FRAME_SIZE.width, 20);

		rpmMinSlider.setBounds(140, 45, 200, 20);
		rpmMinSlider.setEnabled(true);
		// The range is set before the stored value is applied at the later setValue, so JSlider
		// clamps a stored start rpm outside 2 to 72 into that range.
		rpmMinSlider.setMinimum(BOTTOM_RPM);
		rpmMinSlider.setMaximum(TOP_RPM);		
		
		lblDelay.setBounds(360, 40, 200, 20);
		lblDelay.setForeground(new Color(0xFFFFFFFF, true));
		lblDelay.setHorizontalAlignment(SwingConstants.LEFT);
		lblDelay.setVerticalAlignment(SwingConstants.BOTTOM);
		
		lambda1.setBounds(353, 64, 90, 20);
		lambda2.setBounds(462, 64, 90, 20);
		
		msDelaySlider.setBounds(465, 45, 110, 20);
		msDelaySlider.setEnabled(true);
		msDelaySlider.setMinimum(MIN_MS_DELAY);
		msDelaySlider.setMaximum(MAX_MS_DELAY);
		// Set before any change listener is attached, so loading the stored value does not call
		// stateChanged.
		msDelaySlider.setValue(Settings.getMsAdAfrDelay());
		
		lblCorrectionFactor.setForeground(new Color(0xFFFFFFFF, true));
		lblCorrectionFactor.setHorizontalAlignment(SwingConstants.LEFT);
		lblCorrectionFactor.setVerticalAlignment(SwingConstants.BOTTOM);
		lblCorrectionFactor.setBounds(25, 60, Sizes.AD_AFR_TUNING_TABLE_FRAME_SIZE.width, 20);

		correctionFactorSlider.setBounds(140, 65, 200, 20);
		correctionFactorSlider.setEnabled(true);
		correctionFactorSlider.setMinimum(MIN_CORRECTION_FACTOR);
		correctionFactorSlider.setMaximum(MAX_CORRECTION_FACTOR);
	
		lblSmoothing.setForeground(new Color(0xFFFFFFFF, true));
		lblSmoothing.setBounds(360, 60, 200, 20);
		lblSmoothing.setHorizontalAlignment(SwingConstants.LEFT);
		lblSmoothing.setVerticalAlignment(SwingConstants.BOTTOM);
		
		smoothing.setBounds(465, 65, 110, 20);
		smoothing.setEnabled(true);
		smoothing.setMinimum(0);
		smoothing.setMaximum(5);
		smoothing.setValue(Settings.getTuningSmoothing());
		
		/* Buttons für Ventile */
		btnValve1.setBounds(Sizes.AFR_TUNING_FRAME_SIZE.width - 30 - 105, 5, 105, 30);
		btnValve2.setBounds(Sizes.AFR_TUNING_FRAME_SIZE.width - 30 - 105, 30, 105, 30);
		btnValve3.setBounds(Sizes.AFR_TUNING_FRAME_SIZE.width - 30 - 105, 55, 105, 30);
		btnValve4.setBounds(Sizes.AFR_TUNING_FRAME_SIZE.width - 30 - 105, 80, 105, 30);
		
		forceTpPositonButtonOff.setText("TP Off");
		// The radio x positions come from MainPane's TP button size: Off sits at w/2 - 10, and the
		// button for k*10% sits at w/2 - 10 + (k+1)*w. For w = 40 that puts Off at 10, 10% at 90
		// and 100% at 450. Because the cast binds before the division, the halving is an integer
		// division.
		Rectangle bounds = mp.getForceTpPositonButtonBounds();
		
		forceTpPositonButtonOff.setBounds((int) bounds.getWidth() / 2 - 10, 90, 80, (int) bounds.getHeight());
		
		forceTpPositonButton_10.setText("");
		forceTpPositonButton_10.setBounds((int) bounds.getWidth() / 2 - 10 + 2*(int)bounds.getWidth(), 90, 60, (int) bounds.getHeight());
		
		forceTpPositonButton_20.setText("");
		forceTpPositonButton_20.setBounds((int) bounds.getWidth() / 2 - 10 + 3*(int)bounds.getWidth(), 90, 60, (int) bounds.getHeight());
		
		forceTpPositonButton_30.setText("");
		forceTpPositonButton_30.setBounds((int) bounds.getWidth() / 2 - 10 + 4*(int)bounds.getWidth(), 90, 60, (int) bounds.getHeight());
		 
		forceTpPositonButton_40.setText("");
		forceTpPositonButton_40.setBounds((int) bounds.getWidth() / 2 - 10 + 5*(int)bounds.getWidth(), 90, 60, (int) bounds.getHeight());
		
		forceTpPositonButton_50.setText("");
		forceTpPositonButton_50.setBounds((int) bounds.getWidth() / 2 - 10 + 6*(int)bounds.getWidth(), 90, 60, (int) bounds.getHeight());
		
		forceTpPositonButton_60.setText("");
		forceTpPositonButton_60.setBounds((int) bounds.getWidth() / 2 - 10 + 7*(int)bounds.getWidth(), 90, 60, (int) bounds.getHeight());
		
		forceTpPositonButton_70.setText("");
		forceTpPositonButton_70.setBounds((int) bounds.getWidth() / 2 - 10 + 8*(int)bounds.getWidth(), 90, 60, (int) bounds.getHeight());
		
		forceTpPositonButton_80.setText("");
		forceTpPositonButton_80.setBounds((int) bounds.getWidth() / 2 - 10 + 9*(int)bounds.getWidth(), 90, 60, (int) bounds.getHeight());
		
		forceTpPositonButton_90.setText("");
		forceTpPositonButton_90.setBounds((int) bounds.getWidth() / 2 - 10 + 10*(int)bounds.getWidth(), 90, 60, (int) bounds.getHeight());
		
		forceTpPositonButton_100.setText("");
		forceTpPositonButton_100.setBounds((int) bounds.getWidth() / 2 - 10 + 11*(int)bounds.getWidth(), 90, 80, (int) bounds.getHeight());
			
		// Added to the panel last, so with the null layout it lies beneath all earlier children.
		// Its colour carries the 0xAA alpha only when isAlpha is true and is opaque black
		// otherwise.
		PkPanel backgroundPane = new PkPanel(this, false, true, isAlpha);
		backgroundPane.setBackgroundColor(new Color(0xAA000000, isAlpha));
		backgroundPane.setPreferredSize(getPreferredSize());
		backgroundPane.setLayout(null);
		backgroundPane.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height); 
		
		// These values may lie outside the slider range and are then clamped to it.
		rpmMinSlider.setValue(Settings.getAdAFRTuningStartRpm());
		correctionFactorSlider.setValue(Settings.getCorrectionFactor());
		
		// Listeners are attached only after every initial value is set, because stateChanged calls
		// adAfrTuningController, which does not exist yet.
		rpmMinSlider.addChangeListener(this);
		correctionFactorSlider.addChangeListener(this);
		smoothing.addChangeListener(this);
		msDelaySlider.addChangeListener(this);
		
		statusPanel.setBackground(Color.black);
		// Starts with the same display that setStatus(1) produces.
		statusPanel.setStatus(2);
		
		// All four valve buttons start selected, and the switch below clears the one for
		// MainPane's current valve.
		btnValve1.setSelected(true);
		btnValve2.setSelected(true);
		btnValve3.setSelected(true);
		btnValve4.setSelected(true);
		
		forceTpPositonButtonOff.addActionListener(this);
		forceTpPositonButton_10.addActionListener(this);
		forceTpPositonButton_20.addActionListener(this);
		forceTpPositonButton_30.addActionListener(this);
		forceTpPositonButton_40.addActionListener(this);
		forceTpPositonButton_50.addActionListener(this);
		forceTpPositonButton_60.addActionListener(this);
		forceTpPositonButton_70.addActionListener(this);
		forceTpPositonButton_80.addActionListener(this);
		forceTpPositonButton_90.addActionListener(this);
		forceTpPositonButton_100.addActionListener(this);
		
		// lambda1 is always ticked at start, while lambda2 is ticked only in the two-sensor branch
		// further down.
		lambda1.setSelected(true);
		lambda1.addActionListener(this);
		lambda2.addActionListener(this);
		
		// Must follow the slider setValue calls, because the label texts are built from the
		// current slider values.
		loadTexte();

		btnShowAfrGraph.addActionListener(this);
		btnShowAfrTargetTable.addActionListener(this);
		
		btnStoreDismissLastChanges.addActionListener(this);
		btnStoreDismissLastChanges.setEnabled(false);
		
		/* Slider-Elemente */
		add(lblCorrectionFactor);
		add(lblStartRpm);
		add(correctionFactorSlider);
		add(rpmMinSlider);
		
		/* Identifikation */
		add(btnShowAfrGraph);
		add(btnShowAfrTargetTable);
		add(btnStoreDismissLastChanges);
		
		/* TP-Limitierung */
		add(forceTpPositonButtonOff);
		add(forceTpPositonButton_10);
		add(forceTpPositonButton_20);
		add(forceTpPositonButton_30);
		add(forceTpPositonButton_40);
		add(forceTpPositonButton_50);
		add(forceTpPositonButton_60);
		add(forceTpPositonButton_70);
		add(forceTpPositonButton_80);
		add(forceTpPositonButton_90);
		add(forceTpPositonButton_100);
		
		add(msDelaySlider);
		add(lblDelay);
		
		/* Auswahl der Map / der Spalte */
		if (Settings.getLambdaSensorCount() == 2) {
			
			add(lambda1);
			lambda2.setSelected(true);
			add(lambda2);
			
			if (mp.getTableMode() != 2) {
				mp.gotoValveMapMode();
			}
			
			btnValve1.setEnabled(true);
			btnValve2.setEnabled(true);
			btnValve3.setEnabled(true);
			btnValve4.setEnabled(true);
			
			// A selected valve index outside 0 to 3 leaves all four buttons selected.
			switch(mp.getSelectedValveButton()){
				case 0: btnValve1.setSelected(false); break;
				case 1: btnValve2.setSelected(false); break;
				case 2: btnValve3.setSelected(false); break;
				case 3: btnValve4.setSelected(false); break;
			}
			
			btnValve1.addActionListener(this);
			btnValve2.addActionListener(this);
			btnValve3.addActionListener(this);		
			btnValve4.addActionListener(this);

			add(btnValve1);
			// Listeners are attached to all four buttons, but only the first valveCount of them
			// are added, so a valveCount of 1 or less shows only valve 1.
			if (valveCount > 1)
				add(btnValve2);
			
			if (valveCount > 2)
				add(btnValve3);
			
			if (valveCount > 3)
				add(btnValve4);
			
			
		} else {
			btnValve1.setEnabled(false);
			btnValve2.setEnabled(false);
			btnValve3.setEnabled(false);
			btnValve4.setEnabled(false);
			
			mp.gotoSimpleMapMode(false);
			
		}
		add(statusPanel);
		
		// Added after all controls so it is painted beneath them.
		add(backgroundPane);
		
		/* Ziel AFR's*/
		targetAfrPane = new AdAFRSettingsPane(mainFrame, mp, false, isAlpha);
		
		repaint();
		
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		// The timer does not repeat, so the connection is checked only once per showAFRPane call.
		// If the device is connected when it fires, nothing happens.
		if (ae.getSource() == adConnectorTimer) {
			
			/* Halt: Wenn der Timer abgelaufen ist und das AD-Gerät nicht verbunden ist, Tuning beenden */
			if (!mp.isAdDeviceConnected()) {
				
				mp.stopADAfrTuning();
				mp.showMessageDialog(Language.sharedInstance().getText(178), PkMessageDialog.ERROR_MESSAGE);
				close();
			}
			
		} else if (ae.getSource() == btnShowAfrGraph) {
			
			// Shows the samples for MainPane's current tuned TP. Because enableButtons is false
			// here, the store/dismiss button and lastChangesState are left unchanged.
			showAfrValues(adAfrTuningController.getTuningSamplesCollectionForTp(mp.getTunedTp()), targetAfrPane.getTargetAfrCollection().getAfrValuesForLambdaSensor(0), targetAfrPane.getTargetAfrCollection().getAfrValuesForLambdaSensor(1),
														null, false, adAfrTuningController.getDurchgangCountForTp(mp.getTunedTp()));
			
		} else if (ae.getSource() == btnShowAfrTargetTable) {
			
			// The controller gets the new targets only when showAFRPane returns true. If storing
			// them in Settings throws, the exception is only printed and the controller is still
			// updated.
			boolean adoptAfrVaues = targetAfrPane.showAFRPane();

			if (adoptAfrVaues) {
				
				try {
					Settings.setLastAFRValues(targetAfrPane.getTargetAfrCollection().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				adAfrTuningController.setTargetAfrValues(targetAfrPane.getTargetAfrCollection());

			}
			
		} else if (ae.getSource() == btnStoreDismissLastChanges) {
			
			// Alternates between the two sample sets: in DISSMIS state the latest corrections are
			// applied and the state becomes ADOPT, and otherwise the current corrections are
			// applied and the state becomes DISSMIS. If the chosen vector is null, the method
			// returns before changing the text, the state or the map.
			Vector<TuningSample> samples = null;
			
			if (lastChangesState == DISSMIS_LAST_CHANGES) {

				samples = adAfrTuningController.getLatestCorrectures();
				
				if (samples == null) {
					return;
				}
				
				btnStoreDismissLastChanges.setText(Language.sharedInstance().getText(173));
				lastChangesState = ADOPT_LAST_CHANGES;
				
			} else {

				samples = adAfrTuningController.getCurrentCorrectures();
				
				if (samples == null) {
					return;
				}
								
				btnStoreDismissLastChanges.setText(Language.sharedInstance().getText(172));
				lastChangesState = DISSMIS_LAST_CHANGES;
				
			}
			
			// Each sample is written to its rounded rpm in MainPane's tuned TP column, using the
			// ticked lambda checkboxes to decide which change values apply.
			for (TuningSample ts: samples) {
				mp.setMapValueAndSendIt(ts.getRoundedRpm(), mp.getTunedTp(), ts.getChange1(), ts.getChange2(), lambda1.isSelected(), lambda2.isSelected(), Settings.getLambdaSensorCount(), true);
			}
			
			// The table is reloaded once, after all samples have been sent.
			mp.reloadTableData();
			return;
			
		} else if(ae.getSource() == forceTpPositonButtonOff) {
			
			// Each radio branch blanks all labels, shows only its own label and passes its
			// percentage to MainPane, with Off passed as 0.
			clearForceTpButtonsTexts();
			forceTpPositonButtonOff.setText("TP Off");
			
			mp.selectForceTpButton(0);
			
		} else if(ae.getSource() == forceTpPositonButton_10) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_10.setText("10%");
			
			mp.selectForceTpButton(10);
			
		} else if(ae.getSource() == forceTpPositonButton_20) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_20.setText("20%");
			
			mp.selectForceTpButton(20);
			
		} else if(ae.getSource() == forceTpPositonButton_30) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_30.setText("30%");
			
			mp.selectForceTpButton(30);
			
		} else if(ae.getSource() == forceTpPositonButton_40) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_40.setText("40%");
			
			mp.selectForceTpButton(40);
			
		} else if(ae.getSource() == forceTpPositonButton_50) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_50.setText("50%");
			
			mp.selectForceTpButton(50);
			
		} else if(ae.getSource() == forceTpPositonButton_60) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_60.setText("60%");
			
			mp.selectForceTpButton(60);
			
		} else if(ae.getSource() == forceTpPositonButton_70) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_70.setText("70%");
			
			mp.selectForceTpButton(70);
			
		} else if(ae.getSource() == forceTpPositonButton_80) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_80.setText("80%");
			
			mp.selectForceTpButton(80);
			
		} else if(ae.getSource() == forceTpPositonButton_90) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_90.setText("90%");
			
			mp.selectForceTpButton(90);
			
		} else if(ae.getSource() == forceTpPositonButton_100) {
			
			clearForceTpButtonsTexts();
			forceTpPositonButton_100.setText("100%");
			
			mp.selectForceTpButton(100);
			
		} else if (ae.getSource() == lambda1) {
			
			// This keeps at least one sensor active. For example, if lambda2 is unticked and the
			// user unticks lambda1, lambda1 is ticked again and the controller receives true.
			if (!lambda1.isSelected() && !lambda2.isSelected()) {
				lambda1.setSelected(true);
			}
			
			adAfrTuningController.setLambda1Enabled(lambda1.isSelected());
			
		} else if (ae.getSource() == lambda2) {
			
			if (!lambda1.isSelected() && !lambda2.isSelected()) {
				lambda2.setSelected(true);
			}
			
			adAfrTuningController.setLambda2Enabled(lambda2.isSelected());
			
		} else if (ae.getSource() == btnValve1) {
			
			// The click has already flipped the toggle. If this valve was already active, its
			// button is set back to unselected. Otherwise MainPane switches to this valve map and
			// the other three buttons are selected again, which keeps the inverted scheme intact.
			if (mp.getSelectedValveButton() == 0) {
				btnValve1.setSelected(false);		
			} else {
				mp.gotoValveMapNr(0);
				btnValve2.setSelected(true);
				btnValve3.setSelected(true);
				btnValve4.setSelected(true);						
			}
			
		} else if (ae.getSource() == btnValve2) {
			
			if (mp.getSelectedValveButton() == 1) {
				btnValve2.setSelected(false);				
			}else {
				mp.gotoValveMapNr(1);
				btnValve1.setSelected(true);
				btnValve3.setSelected(true);
				btnValve4.setSelected(true);						
			}
			
		} else if (ae.getSource() == btnValve3) {
			
			if (mp.getSelectedValveButton() == 2) {
				btnValve3.setSelected(false);
			} else {
				mp.gotoValveMapNr(2);
				btnValve1.setSelected(true);
				btnValve2.setSelected(true);
				btnValve4.setSelected(true);							
			}
			
		} else if (ae.getSource() == btnValve4) {
			
			if (mp.getSelectedValveButton() == 3) {
				btnValve4.setSelected(false);
			}else {
				mp.gotoValveMapNr(3);
				btnValve1.setSelected(true);
				btnValve2.setSelected(true);
				btnValve3.setSelected(true);							
			}
		}
		
	}
	
	@Override
	public void close() {
		// Stops tuning before the panel is removed from MainPane. MainPane builds a new pane for the
		// next tuning, so this one's connection check and language listeners end here.
		adConnectorTimer.stop();
		Language.sharedInstance().removeFromLanguageListener(this);
		Language.sharedInstance().removeFromLanguageListener(targetAfrPane);
		mp.stopADAfrTuning();
		mp.removeAfrTuningControlPane();
	}
		
	/*
	 * Gibt den TP vor und startet die Prüfung der AD-Verbindung
	 */
	public void showAFRPane(int selectedTpPos) {
		
		// Programmatic setSelected fires no ActionEvent, so MainPane.selectForceTpButton is not
		// called from here. A value that is not a multiple of 10 between 0 and 100 selects no
		// button and leaves every label blank.
		clearForceTpButtonsTexts();
		
		switch(selectedTpPos) {
		case 0:  forceTpPositonButtonOff.setSelected(true); forceTpPositonButtonOff.setText("TP Off"); break;
		case 10: forceTpPositonButton_10.setSelected(true);	forceTpPositonButton_10.setText("10%"); break;
		case 20: forceTpPositonButton_20.setSelected(true);	forceTpPositonButton_20.setText("20%"); break;
		case 30: forceTpPositonButton_30.setSelected(true);	forceTpPositonButton_30.setText("30%"); break;
		case 40: forceTpPositonButton_40.setSelected(true);	forceTpPositonButton_40.setText("40%"); break;
		case 50: forceTpPositonButton_50.setSelected(true);	forceTpPositonButton_50.setText("50%"); break;
		case 60: forceTpPositonButton_60.setSelected(true);	forceTpPositonButton_60.setText("60%"); break;
		case 70: forceTpPositonButton_70.setSelected(true);	forceTpPositonButton_70.setText("70%"); break;
		case 80: forceTpPositonButton_80.setSelected(true);	forceTpPositonButton_80.setText("80%"); break;
		case 90: forceTpPositonButton_90.setSelected(true);	forceTpPositonButton_90.setText("90%"); break;
		case 100: forceTpPositonButton_100.setSelected(true); forceTpPositonButton_100.setText("100%"); break;

		}
		
		// Starts the one-shot connection check that actionPerformed handles 2 seconds later.
		adConnectorTimer.start();
	}
	
	/**
	 * Also registers this panel as a language listener. Decimal values use a comma: a correction
	 * factor of 12 shows "1,2", and a delay of 5 shows "0,5s".
	 */
	public void loadTexte() {
		
		Language.sharedInstance().addToLanguageListener(this);
		
		btnShowAfrGraph.setText(Language.sharedInstance().getText(162));
		btnShowAfrTargetTable.setText(Language.sharedInstance().getText(163));
		
		btnValve1.setText(Language.sharedInstance().getText(65, "1"));
		btnValve2.setText(Language.sharedInstance().getText(65, "2"));
		btnValve3.setText(Language.sharedInstance().getText(65, "3"));
		btnValve4.setText(Language.sharedInstance().getText(65, "4"));
		
		
		// The start rpm label shows the scaled value, for example 2500 for a slider value of 10.
		lblStartRpm.setText(Language.sharedInstance().getText(157, String.valueOf(rpmMinSlider.getValue() * RPM_SLIDER_MULTIPLIER)));
		lblCorrectionFactor.setText(Language.sharedInstance().getText(25, String.valueOf(correctionFactorSlider.getValue() / 10d).replace('.', ',')));
		
		lblDelay.setText(Language.sharedInstance().getText(169) + ": " + String.valueOf(msDelaySlider.getValue() / 10d).replace('.', ',') + "s");
		btnStoreDismissLastChanges.setText(Language.sharedInstance().getText(172));
		
		lambda1.setText(Language.sharedInstance().getText(1) + " 1");
		lambda2.setText(Language.sharedInstance().getText(1) + " 2");
		
		if (smoothing.getValue() > -1) {
			// Here the smoothing value is shown with a "%" suffix.
			lblSmoothing.setText(Language.sharedInstance().getText(174, String.valueOf(smoothing.getValue()) + "%"));
		} else {
			lblSmoothing.setText(Language.sharedInstance().getText(174, Language.sharedInstance().getText(175)));
		}
		
	}

	@Override
	public void stateChanged(ChangeEvent ev) {
		// Settings receives the slider value as it is, such as 10 for the start rpm or 12 for the
		// correction factor, while the controller receives rpm and a factor (2500 and 1.2). Delay
		// and smoothing are passed unscaled to both.
		if (ev.getSource() == rpmMinSlider) {
			lblStartRpm.setText(Language.sharedInstance().getText(157, String.valueOf(rpmMinSlider.getValue() * RPM_SLIDER_MULTIPLIER)));
			Settings.setAdAFRTuningStartRpm(rpmMinSlider.getValue());
			adAfrTuningController.setStartRpm(rpmMinSlider.getValue() * RPM_SLIDER_MULTIPLIER);
			
		} else if (ev.getSource() == correctionFactorSlider) {
			lblCorrectionFactor.setText(Language.sharedInstance().getText(25, String.valueOf(correctionFactorSlider.getValue() / 10d).replace('.',',')));
			Settings.setCorrectionFactor(correctionFactorSlider.getValue());
			adAfrTuningController.setCorrectionFactor(correctionFactorSlider.getValue() / 10d);
			
		} else if (ev.getSource() == msDelaySlider) {
			lblDelay.setText(Language.sharedInstance().getText(169) + ": " + String.valueOf(msDelaySlider.getValue() / 10d).replace('.', ',') + "s");
			Settings.setMsAdAfrDelay(msDelaySlider.getValue());
			adAfrTuningController.setMsDelay(msDelaySlider.getValue());
			
		} else if (ev.getSource() == smoothing) {
			lblSmoothing.setText(Language.sharedInstance().getText(174, String.valueOf(smoothing.getValue())));
			Settings.setTuningSmoothing(smoothing.getValue());
			adAfrTuningController.setSmoothing(smoothing.getValue());
		}		
	}

	/**
	 * Calls that arrive through the organizer interface enable the store/dismiss button, unlike
	 * the graph button, which calls the private overload with false.
	 */
	@Override
	public void showAfrValues(Vector<TuningSamplesContainer> container, AFR[] targetAfr1,
			AFR[] targetAfr2, Vector<Integer> ignoredAreas, int durchgang) {
		showAfrValues(container, targetAfr1, targetAfr2, ignoredAreas, true, durchgang);
	}

	private void showAfrValues(Vector<TuningSamplesContainer> container, AFR[] targetAfr1,
			AFR[] targetAfr2, Vector<Integer> ignoredAreas, boolean enableButtons, int durchgang) {
		
		// A null or empty container only shows an error dialog, leaving the viewer, the button and
		// lastChangesState unchanged.
		if (container == null || container.size() == 0 ) {
			mp.showMessageDialogInAnotherThread(Language.sharedInstance().getText(171), PkMessageDialog.ERROR_MESSAGE);			
			return;					
		}
		
		// Puts the button into DISSMIS state, so the next click applies the controller's latest
		// corrections.
		if (enableButtons) {
			btnStoreDismissLastChanges.setEnabled(true);
			lastChangesState = DISSMIS_LAST_CHANGES;
		}
		
		// The viewer is created once, on the first call, and reused afterwards.
		if (amv == null)
			amv = new AfrMainViewer(mainFrame);
		
		amv.setShowAfr1(lambda1.isSelected());
		amv.setShowAfr2(lambda2.isSelected());
		
		// The first container holds the new samples, and the second, if present, the previous
		// ones. The last argument is 7 minus the stored smoothing, so smoothing 0 gives 7 and
		// smoothing 5 gives 2.
		amv.setAfrNewSamples(container.firstElement(), targetAfr1, targetAfr2, durchgang, 7 - Settings.getTuningSmoothing());
		
		if (container.size() > 1) {
			amv.setAfrLastSamples(container.elementAt(1), durchgang);
		} else {
			amv.setAfrLastSamples(null, durchgang);
		}
		amv.setIgnoredAres(ignoredAreas);
		
		// Showing the viewer and bringing it to the front are queued on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable(){
			
			@Override
			public void run() {
				amv.setVisible(true);
				amv.toFront();
				amv.repaint();
			}
		});
		
	}
	
	/**
	 * Used before a radio label is set, so that only the selected TP button shows text.
	 */
	private void clearForceTpButtonsTexts() {
		
		forceTpPositonButtonOff.setText("");
		forceTpPositonButton_10.setText("");
		forceTpPositonButton_20.setText("");
		forceTpPositonButton_30.setText("");
		forceTpPositonButton_40.setText("");
		forceTpPositonButton_50.setText("");
		forceTpPositonButton_60.setText("");
		forceTpPositonButton_70.setText("");
		forceTpPositonButton_80.setText("");
		forceTpPositonButton_90.setText("");
		forceTpPositonButton_100.setText("");
	}
	
	/**
	 * Shown as an info dialog through MainPane.
	 */
	public void showMessage(String message) {
		mp.showMessageDialog(message, PkMessageDialog.INFO_MESSAGE);
	}
	
	public AdAfrTuningController getAdAfrTuningController() {
		return adAfrTuningController;
	}
	
	/**
	 * Passes the model and the previous sample collection straight to the controller.
	 */
	public void setBikeModelAndLastTuningSamplesCollection(String bikeModel, TuningSamplesCollection lastTuningSamples) {
		adAfrTuningController.setBikeModelAndLastTuningSamplesCollection(bikeModel, lastTuningSamples);
	}

	@Override
	public void stopAdAfrMeasuring() {
		// Kann hier nicht auftreten
	}

	/**
	 * Maps controller status 1 to display 2, 2 to 3 and 3 to 1. Any other value leaves the display
	 * unchanged and does not repaint.
	 */
	@Override
	public void setStatus(int status) {
		
		/* Tuning-Status auf die Anzeige des StatusPane abbilden */
		if (status == 1) {
			statusPanel.setStatus(2);
			statusPanel.repaint();
		} else if (status == 3) {
			statusPanel.setStatus(1);
			statusPanel.repaint();
		} else if (status == 2) {
			statusPanel.setStatus(3);
			statusPanel.repaint();
		}
		
	}
}
