/*
 * Panel of sliders and radio buttons for kill time, minimum RPM, delay, RPM factor and kill mode.
 * It converts between widget positions and configuration values. Save writes the widgets into the
 * control pane's shared configuration and asks it to store; Info asks it to read, and the read
 * result comes back through adoptSettings. Sliders hold step counts, and labels show the position
 * multiplied by the matching step constant, kept current by stateChanged.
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

public class QsDragonSetKillTimeAndMinRpmPane extends PkPanel
   implements ActionListener, ChangeListener
   {
   private static final long serialVersionUID = -5069408708667151696L;
   /**
    * TOP is the y of the first row and LEFT the left margin, both in pixels; LEFT is also the gap
    * between the two buttons.
    */
   private static final int TOP = 50;
   private static final int LEFT = 20;

   private QSDragonControlPane parent;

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
   private JRadioButton rpmFactor2;
   private JRadioButton rpmFactor1;
   private JRadioButton rpmFactor05;
   private JRadioButton rpmFactor025;
   private JRadioButton killModeStandard;
   private JRadioButton killModeMixed;

   public QsDragonSetKillTimeAndMinRpmPane(QSDragonControlPane parent)
      {
      super(parent);

      this.parent = parent;
      initComponents();
      // The setTexte call inside initComponents runs before the sliders get their ranges and start
      // values, so this second call makes the labels show the initial positions.
      setTexte();
      }

   private void initComponents()
      {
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

      // Runs before layout because the buttons' preferred sizes, used for their bounds further
      // down, depend on their text.
      setTexte();
      Insets insets = getInsets();
      // Title and description labels are 100 px tall and top-aligned, with the description 20 px
      // below the title; the slider shares the title's row, 180 px to the right.
      lblSetKillTimeQS.setBounds(insets.left + LEFT, TOP, parent.getInsetsWidth() - 10 - LEFT, 100);
      lblSetKillTimeQSDesc.setBounds(insets.left + LEFT, TOP + 20, parent.getInsetsWidth() - 10 - LEFT, 100);
      killTime.setBounds(insets.left + LEFT + 180, TOP, 200, 20);
      // Slider positions count steps; the labels and the configuration use position times
      // SET_KILL_TIME_STEP.
      killTime.setMinimum(6);  // 30ms
      killTime.setMaximum(24); // 120ms
      killTime.addChangeListener(this);

      // Rows start at y 50, 115 and 180 for kill time, minimum RPM and delay.
      int y = 115;
      lblSetMinRpm.setBounds(insets.left + LEFT, y, parent.getInsetsWidth() - 10 - LEFT, 100);
      lblSetMinRpmDesc.setBounds(insets.left + LEFT, y + 20, parent.getInsetsWidth() - 10 - LEFT, 100);
      minRpm.setBounds(insets.left + LEFT + 180, y , 200, 20);
      minRpm.setMinimum(2);   // 2000U
      minRpm.setMaximum(19);  // 19000U
      minRpm.addChangeListener(this);

      y = 180;
      lblDelay.setBounds(insets.left + LEFT, y, parent.getInsetsWidth() - 10 - LEFT, 100);
      lblDelayDesc.setBounds(insets.left + LEFT, y + 20, parent.getInsetsWidth() - 10 - LEFT, 100);
      delay.setBounds(insets.left + LEFT + 180, y , 200, 20);
      delay.setMinimum(0);    // 0ms
      delay.setMaximum(25);   // 250ms
      delay.addChangeListener(this);

      y = 270;
      // The factor label sits at y 270; its description is shifted 130 px right and 22 px down.
      lblRpmFactor.setBounds(insets.left + LEFT, y , parent.getInsetsWidth() - 10 - LEFT, 100);
      lblRpmFactorDesc.setBounds(insets.left + LEFT + 130, y + 22, parent.getInsetsWidth() - 10 - LEFT, 100);

      // Grouping keeps the four factors mutually exclusive; rpmFactor2 is selected as the starting
      // choice.
      ButtonGroup rpmFactorGroup = new ButtonGroup();
      rpmFactorGroup.add(rpmFactor2);
      rpmFactorGroup.add(rpmFactor1);
      rpmFactorGroup.add(rpmFactor05);
      rpmFactorGroup.add(rpmFactor025);

      // Radio rows at y 290, 310, 330 and 350, 20 px apart.
      y += 20;
      rpmFactor2.setBounds(insets.left + LEFT, y , 330, 19);
      y += 20;
      rpmFactor1.setBounds(insets.left + LEFT, y , 330, 19);
      y += 20;
      rpmFactor05.setBounds(insets.left + LEFT, y , 330, 19);
      y += 20;
      rpmFactor025.setBounds(insets.left + LEFT, y , 330, 19);
      rpmFactor2.setSelected(true);

      // The kill mode label lands at y 395, with Standard at 415 and Mixed at 435 in a tall,
      // top-aligned box.
      y += 45;
      lblKillMode.setBounds(insets.left + LEFT, y , 330, 20);

      ButtonGroup killModeGroup = new ButtonGroup();
      killModeGroup.add(killModeStandard);
      killModeGroup.add(killModeMixed);

      y += 20;
      killModeStandard.setBounds(insets.left + LEFT, y , 330, 19);
      y += 20;
      killModeMixed.setVerticalAlignment(SwingConstants.TOP);
      killModeMixed.setBounds(insets.left + LEFT, y , parent.getInsetsWidth() - 10 - LEFT, 100);
      killModeStandard.setSelected(true);   // Standard

      Dimension size = btnCurrentSettings.getPreferredSize();
      // Right-aligns the Info button. Example: with available width 490, zero insets and a 70 px
      // button, x = 490 - 20 - 70 = 400.
      btnCurrentSettings.setBounds(parent.getInsetsWidth() - insets.left - insets.right - LEFT - size.width, 500, size.width, size.height);

      size = btnSave.getPreferredSize();
      // Places Save LEFT pixels left of Info. Example: Info at x 400 and Save 80 px wide give x =
      // 400 - 20 - 80 = 300.
      btnSave.setBounds(btnCurrentSettings.getBounds().x - LEFT - size.width, 500, size.width, size.height);

      // Start positions shown until adoptSettings applies a read. The change listeners are already
      // attached, so labels follow these values.
      killTime.setValue(15);  // Standard 75ms
      minRpm.setValue(4);     // Standard 4000
      delay.setValue(0);      // Standard 0

      this.add(delay);
      this.add(btnCurrentSettings);
      this.add(minRpm);
      this.add(killTime);
      this.add(lblSetKillTimeQS);
      this.add(lblSetKillTimeQSDesc);
      this.add(btnSave);
      this.add(lblSetMinRpm);
      this.add(lblDelay);
      this.add(lblSetMinRpmDesc);
      this.add(lblDelayDesc);

      this.add(lblRpmFactor);
      this.add(lblRpmFactorDesc);
      this.add(rpmFactor2);
      this.add(rpmFactor1);
      this.add(rpmFactor05);
      this.add(rpmFactor025);

      this.add(lblKillMode);
      this.add(killModeStandard);
      this.add(killModeMixed);
      }

   public void adoptSettings(QsConfiguration qsConfig)
      {
      // Turns device units back into slider steps; integer division truncates. Minimum RPM is
      // converted using the device's own RPM factor before dividing by SET_STEP. Each setValue
      // fires stateChanged, so the labels update too.
      killTime.setValue(Utilities.convertKillTimeFromCyclesToMillis(qsConfig.getKillTime() / Constants.KillTime.SET_KILL_TIME_STEP));
      minRpm.setValue(MindestDrehzahl.convertCyclesInRpm(qsConfig.getMinRpmForEnableQs(), qsConfig.getRpmFactor()) / MindestDrehzahl.SET_STEP);
      delay.setValue(qsConfig.getDelay() / Delay.SET_STEP);
      // A factor matching none of the four cases leaves the current radio selection.
      switch(qsConfig.getRpmFactor())
         {
         case Constants.RpmFactors.RPM_FACTOR_025: rpmFactor025.setSelected(true);
            break;
         case Constants.RpmFactors.RPM_FACTOR_05: rpmFactor05.setSelected(true);
            break;
         case Constants.RpmFactors.RPM_FACTOR_1: rpmFactor1.setSelected(true);
            break;
         case Constants.RpmFactors.RPM_FACTOR_2: rpmFactor2.setSelected(true);
            break;
         }
      // Any kill mode other than mixed shows as standard.
      if(qsConfig.getKillMode() == Constants.KillMode.KILL_MODE_MIXED)
         killModeMixed.setSelected(true);
      else
         killModeStandard.setSelected(true);
      }

   @Override
   public void actionPerformed(ActionEvent e)
      {
      if(e.getSource() == btnCurrentSettings)
         {
         // Starts the read chain; the widgets change later, when the chain calls adoptSettings.
         parent.readConfiguration();
         }
      else if(e.getSource() == btnSave)
         {
         // This is the control pane's own configuration object, changed in place;
         // storeConfiguration serializes this same object.
         QsConfiguration config = parent.getConfiguration();
         // Fallback if no factor button reports selected.
         int rpmFactor = Constants.RpmFactors.RPM_FACTOR_2;

         if(rpmFactor2.isSelected()) rpmFactor = Constants.RpmFactors.RPM_FACTOR_2;
         else if(rpmFactor1.isSelected()) rpmFactor = Constants.RpmFactors.RPM_FACTOR_1;
         else if(rpmFactor05.isSelected()) rpmFactor = Constants.RpmFactors.RPM_FACTOR_05;
         else if(rpmFactor025.isSelected()) rpmFactor = Constants.RpmFactors.RPM_FACTOR_025;

         // The factor is settled first because the minimum RPM conversion to cycles below depends
         // on it.
         config.setRpmFactor(rpmFactor);
         // Each slider position is multiplied by its step constant and then converted to the
         // device's units.
         config.setKillTime(Utilities.convertKillTimeFromMillisToCycles(killTime.getValue() * Constants.KillTime.SET_KILL_TIME_STEP));
         config.setMinRpmForEnableQs(MindestDrehzahl.convertRpmInCycles(minRpm.getValue() * MindestDrehzahl.SET_STEP, rpmFactor));
         config.setDelay(delay.getValue() * Delay.SET_STEP);

         /*
          * 1 = Normal
          * 2 = Mixed
          */
         if(killModeMixed.isSelected())
            config.setKillMode(Constants.KillMode.KILL_MODE_MIXED);
         else
            config.setKillMode(Constants.KillMode.KILL_MODE_STANDARD);

         // Sets the quickshifter type and starts the store chain in the control pane.
         parent.configureQs(Constants.Quickshifters.STANDARD_QS);
         }
      }

   public int getKillTime()
      {
      return -1;
      }

   public void setTexte()
      {
      // Texts come from Language by numeric id; "Info" and "Standard" are fixed strings. Value
      // labels embed position times step, and description labels embed each range's MIN and MAX
      // constants.
      btnSave.setText(Language.sharedInstance().getText(7));
      btnCurrentSettings.setText("Info");
      lblSetKillTimeQS.setText(Language.sharedInstance().getText(9, killTime.getValue() * Constants.KillTime.SET_KILL_TIME_STEP));
      lblSetKillTimeQSDesc.setText(Language.sharedInstance().getText(18, String.valueOf(Constants.KillTime.MIN), String.valueOf(Constants.KillTime.MAX)));
      lblSetMinRpm.setText(Language.sharedInstance().getText(8, minRpm.getValue() * MindestDrehzahl.SET_STEP));
      lblSetMinRpmDesc.setText(Language.sharedInstance().getText(10, String.valueOf(MindestDrehzahl.MIN_MINDEST_DREHZAHL), String.valueOf(MindestDrehzahl.MAX_MINDEST_DREHZAHL)));
      lblDelay.setText(Language.sharedInstance().getText(12, delay.getValue() * Delay.SET_STEP));
      lblDelayDesc.setText(Language.sharedInstance().getText(11, String.valueOf(Delay.MIN_DELAY), String.valueOf(Delay.MAX_DELAY)));

      lblRpmFactor.setText(Language.sharedInstance().getText(14));
      // The four factor buttons share text id 15 and differ only in the two arguments passed.
      rpmFactor2.setText(Language.sharedInstance().getText(15, "4", " "));
      rpmFactor1.setText(Language.sharedInstance().getText(15, "4", " 2 "));
      rpmFactor05.setText(Language.sharedInstance().getText(15, "2", " "));
      rpmFactor025.setText(Language.sharedInstance().getText(15, "2", " 2 "));

      lblKillMode.setText(Language.sharedInstance().getText(19));
      killModeStandard.setText("Standard");
      killModeMixed.setText(Language.sharedInstance().getText(17));
      }

   @Override
   public void stateChanged(ChangeEvent ce)
      {
      // Only the label of the slider that changed is rebuilt, with the same text id and value as
      // in setTexte.
      if(ce.getSource() == killTime)
         lblSetKillTimeQS.setText(Language.sharedInstance().getText(9, killTime.getValue() * Constants.KillTime.SET_KILL_TIME_STEP));
      else if(ce.getSource() == minRpm)
         lblSetMinRpm.setText(Language.sharedInstance().getText(8, minRpm.getValue() * MindestDrehzahl.SET_STEP));
      else if(ce.getSource() == delay)
         lblDelay.setText(Language.sharedInstance().getText(12, delay.getValue() * Delay.SET_STEP));
      }
   }
