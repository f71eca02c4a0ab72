/*
 * Builds the settings form for the standard quickshifter: three sliders for kill time, minimum rpm
 * and delay, four rpm-factor choices and two kill-mode choices, all placed with absolute bounds.
 * Slider values are kept in step units, and the labels show the value times its step constant; the
 * labels are rebuilt whenever a slider moves. adoptSettings fills the form from a previously read
 * configuration. Save writes the form back into the parent's configuration and then asks the
 * parent to configure the standard quickshifter. Info asks the parent to read the current
 * configuration again.
 */
package com.bravetra.qs.pane;

import com.bravetra.lib.lang.Language;
import com.bravetra.qs.conf.QsConfiguration;
import com.bravetra.qs.constants.Constants;
import com.bravetra.qs.constants.Delay;
import com.bravetra.qs.constants.MindestDrehzahl;
import com.bravetra.qs.controls.PkButton;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.qs.lib.Utilities;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StandardQsSetKillTimeAndMinRpmPane extends PkPanel implements ActionListener, ChangeListener {

	private static final long serialVersionUID = -5069408708667151696L;

/**
 * Y coordinate of the kill-time row; the rows below use literal y values.
 */
private static final int TOP = 50;
	
	/**
	 * Left margin added to the inset, and also the gap between the two bottom buttons.
	 */
	private static final int LEFT = 20;
	
		/**
		 * Supplies the usable width, the configuration object and the read and configure actions.
		 */
		private QSControlPane parent;
		/**
		 * Sliders hold step units: kill time 6..24 in steps of SET_KILL_TIME_STEP, minimum rpm
		 * 2..19 in steps of MindestDrehzahl.SET_STEP, and delay 0..25 in steps of Delay.SET_STEP.
		 */
		private JSlider killTime;
		private JSlider minRpm;
		private JSlider delay;
		private PkButton btnSave;
		private PkButton btnCurrentSettings;
		private PkLabel lblSetKillTimeQS;
		private PkLabel lblSetMinRpm;
		private PkLabel lblDelay;
		private PkLabel lblSetKillTimeQSDesc;
		private PkLabel lblSetMinRpmDesc;
		private PkLabel lblDelayDesc;
		private PkLabel lblRpmFactor;
		private PkLabel lblRpmFactorDesc;
		private PkLabel lblKillMode;
		/**
		 * Each group of radio buttons is joined by a ButtonGroup, so at most one button per group
		 * is selected.
		 */
		private JRadioButton rpmFactor2;
		private JRadioButton rpmFactor1;
		private JRadioButton rpmFactor05;
		private JRadioButton rpmFactor025;
		private JRadioButton killModeStandard;
		private JRadioButton killModeMixed;
		
	/**
	 * 
	 * @param parent ein JPanel 
	 */
	public StandardQsSetKillTimeAndMinRpmPane(QSControlPane parent) {
		super(parent);
		this.parent = parent;
		initComponents();
		setTexte();
	}
	
	
	private void initComponents() {
		btnSave = new PkButton();
		btnCurrentSettings = new PkButton();
		lblSetKillTimeQS = new PkLabel();
		lblDelay = new PkLabel();
		lblSetMinRpm = new PkLabel();
		lblSetKillTimeQSDesc = new PkLabel();
		lblDelayDesc = new PkLabel();
		lblSetMinRpmDesc = new PkLabel();
		lblRpmFactor = new PkLabel();
		lblRpmFactorDesc = new PkLabel();
		lblKillMode = new PkLabel();
		killModeStandard = new JRadioButton();
		killModeMixed = new JRadioButton();
		
		rpmFactor2 = new JRadioButton();
		rpmFactor1 = new JRadioButton();
		rpmFactor05 = new JRadioButton();
		rpmFactor025 = new JRadioButton();

		killTime = new JSlider();
		minRpm = new JSlider();
		delay = new JSlider();
		
		// Top alignment keeps the text at the upper edge of the 100-pixel-high bounds set below,
		// so it lines up with its slider row.
		lblSetKillTimeQS.setHorizontalAlignment(SwingConstants.LEFT);
		lblSetKillTimeQS.setVerticalAlignment(SwingConstants.TOP);
		lblSetKillTimeQSDesc.setHorizontalAlignment(SwingConstants.LEFT);
		lblSetKillTimeQSDesc.setVerticalAlignment(SwingConstants.TOP);
		lblDelay.setHorizontalAlignment(SwingConstants.LEFT);
		lblDelay.setVerticalAlignment(SwingConstants.TOP);
		lblDelayDesc.setHorizontalAlignment(SwingConstants.LEFT);
		lblDelayDesc.setVerticalAlignment(SwingConstants.TOP);
		lblSetMinRpm.setHorizontalAlignment(SwingConstants.LEFT);
		lblSetMinRpm.setVerticalAlignment(SwingConstants.TOP);
		lblSetMinRpmDesc.setHorizontalAlignment(SwingConstants.LEFT);
		lblSetMinRpmDesc.setVerticalAlignment(SwingConstants.TOP);
		lblRpmFactor.setHorizontalAlignment(SwingConstants.LEFT);
		lblRpmFactor.setVerticalAlignment(SwingConstants.TOP);
		lblRpmFactorDesc.setHorizontalAlignment(SwingConstants.LEFT);
		lblRpmFactorDesc.setVerticalAlignment(SwingConstants.TOP);
		lblKillMode.setHorizontalAlignment(SwingConstants.LEFT);
		lblKillMode.setVerticalAlignment(SwingConstants.TOP);
		
		
		btnSave.addActionListener(this);
		btnCurrentSettings.addActionListener(this);
		
		setLayout(null);
		// Texts must be set before the button bounds below, which are taken from preferred
		// sizes that depend on the button text.
		setTexte();
		Insets insets = getInsets();
		lblSetKillTimeQS.setBounds(insets.left + LEFT,TOP ,parent.getInsetsWidth() - 10-LEFT,100);
		lblSetKillTimeQSDesc.setBounds(insets.left + LEFT,70 ,parent.getInsetsWidth() - 10-LEFT,100);
		// The slider shares the label's row and starts 180 px to the right of the label's left
		// edge.
		killTime.setBounds(insets.left + LEFT + 180,TOP, 200, 20);
		// Range is set before the listener is attached: the slider's default value 50 is clamped
		// to the new maximum 24 without firing stateChanged.
		killTime.setMinimum(6);
		killTime.setMaximum(24);
		killTime.addChangeListener(this);
		
		
		lblSetMinRpm.setBounds(insets.left + LEFT,115 ,parent.getInsetsWidth() - 10-LEFT,100);
		lblSetMinRpmDesc.setBounds(insets.left + LEFT,135 ,parent.getInsetsWidth() - 10-LEFT,100);
		minRpm.setBounds(insets.left + LEFT + 180, 115, 200, 20);
		// As for kill time, the default 50 is clamped to 19 here without an event.
		minRpm.setMinimum(2);
		minRpm.setMaximum(19);
		minRpm.addChangeListener(this);
		
		lblDelay.setBounds(insets.left + LEFT, 180, parent.getInsetsWidth() - 10-LEFT, 100);
		lblDelayDesc.setBounds(insets.left + LEFT, 200, parent.getInsetsWidth() - 10-LEFT, 100);
		delay.setBounds(insets.left + LEFT + 180, 180, 200, 20);
		// The default 50 is clamped to 25 before the listener exists.
		delay.setMinimum(0);
		delay.setMaximum(25);
		delay.addChangeListener(this);
		
		lblRpmFactor.setBounds(insets.left + LEFT, 270, parent.getInsetsWidth() - 10-LEFT, 100);
		lblRpmFactorDesc.setBounds(insets.left + LEFT + 130, 292, parent.getInsetsWidth() - 10-LEFT, 100);
		
		ButtonGroup grpRpmFactor = new ButtonGroup();
		grpRpmFactor.add(rpmFactor2);
		grpRpmFactor.add(rpmFactor1);
		grpRpmFactor.add(rpmFactor05);
		grpRpmFactor.add(rpmFactor025);
		
		rpmFactor2.setBounds(insets.left +LEFT,290,330,19); 
		rpmFactor1.setBounds(insets.left +LEFT,310,330,19);
		rpmFactor05.setBounds(insets.left +LEFT,330,330,19);
		rpmFactor025.setBounds(insets.left +LEFT,350,330,19);
		// This is only the initial choice; adoptSettings replaces it with the stored factor.
		rpmFactor2.setSelected(true);
		
		
		lblKillMode.setBounds(insets.left + LEFT, 395, 330, 20);
		
		ButtonGroup grpKillMode = new ButtonGroup();
		grpKillMode.add(killModeStandard);
		grpKillMode.add(killModeMixed);
		
		killModeStandard.setBounds(insets.left +LEFT, 415, 330, 19);
		killModeMixed.setVerticalAlignment(SwingConstants.TOP);
		// The mixed option gets the full width and 100 px of height with top alignment, leaving
		// room for text of several lines.
		killModeMixed.setBounds(insets.left +LEFT, 435, parent.getInsetsWidth() - 10-LEFT, 100);
		killModeStandard.setSelected(true);
		
		// Buttons sit right-aligned in a row at y 500. For example, with a usable width of 500,
		// zero insets and an Info width of 60, Info goes to x = 500 - 20 - 60 = 420; a Save width
		// of 80 then puts Save at 420 - 20 - 80 = 320.
		Dimension s = btnCurrentSettings.getPreferredSize();
		btnCurrentSettings.setBounds(parent.getInsetsWidth() - insets.left - insets.right - LEFT - s.width, 500, s.width, s.height);
		s = btnSave.getPreferredSize();
		btnSave.setBounds(btnCurrentSettings.getBounds().x - LEFT - s.width, 500, s.width, s.height);
		// Listeners are already attached and each value differs from its clamped one (24, 19, 25),
		// so every setValue refreshes its label through stateChanged.
		killTime.setValue(15);
		minRpm.setValue(4);
		delay.setValue(0);
		
		add(delay);
		add(btnCurrentSettings);
		add(minRpm);
		add(killTime);
		add(lblSetKillTimeQS);
		add(lblSetKillTimeQSDesc);
		add(btnSave);
		add(lblSetMinRpm);
		add(lblDelay);
		add(lblSetMinRpmDesc);
		add(lblDelayDesc);
		add(lblRpmFactor);
		add(lblRpmFactorDesc);
		add(rpmFactor2);
		add(rpmFactor1);
		add(rpmFactor05);
		add(rpmFactor025);
		add(lblKillMode);
		add(killModeStandard);
		add(killModeMixed);
	}
	
	
	/**
	 * Belegt die Formularinhalte mit den zuvor ausgelesenen Einstellungen vor.
	 *   
	 * @param config ausgelesene QS-Einstellungen
	 */
	public void adoptSettings(QsConfiguration config) {
		// Integer division by SET_KILL_TIME_STEP comes before the cycles-to-millis conversion, and
		// the result becomes the slider value; JSlider clamps out-of-range values to 6..24.
		killTime.setValue(Utilities.convertKillTimeFromCyclesToMillis(config.getKillTime() / Constants.KillTime.SET_KILL_TIME_STEP));
		// Cycles are turned into rpm using the stored rpm factor, then divided by SET_STEP;
		// integer division truncates any remainder.
		minRpm.setValue(MindestDrehzahl.convertCyclesInRpm(config.getMinRpmForEnableQs(), config.getRpmFactor())/MindestDrehzahl.SET_STEP);
		delay.setValue(config.getDelay() / Delay.SET_STEP);

		// An unrecognised factor leaves the current radio selection unchanged.
		switch(config.getRpmFactor()) {
		case Constants.RpmFactors.RPM_FACTOR_025: rpmFactor025.setSelected(true); break;
		case Constants.RpmFactors.RPM_FACTOR_05: rpmFactor05.setSelected(true); break;
		case Constants.RpmFactors.RPM_FACTOR_1: rpmFactor1.setSelected(true); break;
		case Constants.RpmFactors.RPM_FACTOR_2: rpmFactor2.setSelected(true); break;
		default: break;
		}
		// Any kill mode other than mixed is shown as standard.
		if (config.getKillMode() == Constants.KillMode.KILL_MODE_MIXED) {
			killModeMixed.setSelected(true);
		}
		else {
			killModeStandard.setSelected(true);
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Info re-reads the configuration through the parent, whose result can come back through
		// adoptSettings.
		if ( ae.getSource() == btnCurrentSettings ) {
			parent.readConfiguration();
		}
		else if ( ae.getSource() == btnSave ) {
			// Form values are written into the configuration returned by the parent before
			// configureQs is called.
			QsConfiguration config = parent.getConfiguration();

			// Starting value used if no factor button is selected.
			int rpmFactor = Constants.RpmFactors.RPM_FACTOR_2;
			if (rpmFactor2.isSelected())
				rpmFactor = Constants.RpmFactors.RPM_FACTOR_2;
			else if (rpmFactor1.isSelected())
				rpmFactor = Constants.RpmFactors.RPM_FACTOR_1;
			else if (rpmFactor05.isSelected())
				rpmFactor = Constants.RpmFactors.RPM_FACTOR_05;
			else if (rpmFactor025.isSelected())
				rpmFactor = Constants.RpmFactors.RPM_FACTOR_025;
				
			// The chosen factor is stored and also passed into the minimum-rpm conversion, so the
			// cycles match the selected factor.
			config.setRpmFactor(rpmFactor);
			// Slider units times the step give milliseconds, which are converted to cycles; slider
			// value 15 becomes 15 * SET_KILL_TIME_STEP ms before conversion.
			config.setKillTime(Utilities.convertKillTimeFromMillisToCycles(killTime.getValue() * Constants.KillTime.SET_KILL_TIME_STEP)); 
			config.setMinRpmForEnableQs(MindestDrehzahl.convertRpmInCycles(minRpm.getValue()*MindestDrehzahl.SET_STEP, rpmFactor));
			// Delay is stored as slider value times Delay.SET_STEP, with no further conversion.
			config.setDelay(delay.getValue() * Delay.SET_STEP);
			if (killModeMixed.isSelected()) {
				config.setKillMode(Constants.KillMode.KILL_MODE_MIXED);
			}
			else {
				config.setKillMode(Constants.KillMode.KILL_MODE_STANDARD);
			}
			
			parent.configureQs(Constants.Quickshifters.STANDARD_QS);
			
		}
	}

	public int getKillTime() {
		return -1;
	}

	/**
	 * Value labels format the current slider value times its step, and the description labels
	 * insert the MIN and MAX constants as strings.
	 */
	public void setTexte() {
		btnSave.setText(Language.sharedInstance().getText(7));
		btnCurrentSettings.setText("Info");
		lblSetKillTimeQS.setText(Language.sharedInstance().getText(9, killTime.getValue() * Constants.KillTime.SET_KILL_TIME_STEP));
		lblSetKillTimeQSDesc.setText(Language.sharedInstance().getText(18, String.valueOf(Constants.KillTime.MIN), String.valueOf(Constants.KillTime.MAX)));
		lblSetMinRpm.setText(Language.sharedInstance().getText(8, minRpm.getValue() * MindestDrehzahl.SET_STEP));
		lblSetMinRpmDesc.setText(Language.sharedInstance().getText(10, String.valueOf(MindestDrehzahl.MIN_MINDEST_DREHZAHL), String.valueOf(MindestDrehzahl.MAX_MINDEST_DREHZAHL)));
		lblDelay.setText(Language.sharedInstance().getText(12, delay.getValue() * Delay.SET_STEP));
		lblDelayDesc.setText(Language.sharedInstance().getText(11, String.valueOf(Delay.MIN_DELAY), String.valueOf(Delay.MAX_DELAY)));
		lblRpmFactor.setText(Language.sharedInstance().getText(14));
		rpmFactor2.setText(Language.sharedInstance().getText(15, "4"," "));
		rpmFactor1.setText(Language.sharedInstance().getText(15, "4"," 2 "));
		rpmFactor05.setText(Language.sharedInstance().getText(15, "2"," "));
		rpmFactor025.setText(Language.sharedInstance().getText(15, "2"," 2 "));
		lblKillMode.setText(Language.sharedInstance().getText(19));
		killModeStandard.setText("Standard");
		killModeMixed.setText(Language.sharedInstance().getText(17));

	}


	@Override
	public void stateChanged(ChangeEvent ce) {
		// Only the moved slider's label is rebuilt, with the same text key and scaling as in
		// setTexte.
		if ( ce.getSource() == killTime ) {
			lblSetKillTimeQS.setText(Language.sharedInstance().getText(9, killTime.getValue() * Constants.KillTime.SET_KILL_TIME_STEP));
		}
		else if ( ce.getSource() == minRpm ) {
			lblSetMinRpm.setText(Language.sharedInstance().getText(8, minRpm.getValue() * MindestDrehzahl.SET_STEP));
		}
		else if ( ce.getSource() == delay ) {
			lblDelay.setText(Language.sharedInstance().getText(12, delay.getValue() * Delay.SET_STEP));
		}
	}

}
