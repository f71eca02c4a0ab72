/*
 * Builds the main panel of an editor for rpm-by-TP correction maps and drives a connected USB
 * device through queued operation objects. Swing timers, button clicks and dialogs enter through
 * actionPerformed and enqueue operations on a DeviceOpHandler. Each finished operation returns
 * through deviceOperationDone, which decodes its buffer, updates the tacho, table or a sub-pane
 * and schedules the next step; handleDeviceOperationError tears the connection down and restarts
 * detection. The map lives in a DragonMap with one table per valve and gear, and the PkTable shows
 * one of them, chosen by valveButtons.length * selectedGearButton + selectedValveButton. The
 * visible table must be written back with fillDragonMapWithTableData before that index or the map
 * object changes, and edit flags drive discard prompts and a ten-second recovery autosave.
 */
package com.bravetra.dragon.gui.pane;

import com.bravetra.dragon.app.BraveTraDragonFrame;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.ctrl.ControlPane;
import com.bravetra.dragon.gui.ctrl.QuickshifterPane;
import com.bravetra.dragon.gui.ctrl.ShiftLightPane;
import com.bravetra.dragon.gui.table.PkTable;
import com.bravetra.dragon.gui.tp.MainTpPane;
import com.bravetra.dragon.gui.tuning.AFRTuningControlPane;
import com.bravetra.dragon.gui.tuning.IAdAfrListener;
import com.bravetra.dragon.gui.tuning.MainTuningPane;
import com.bravetra.dragon.gui.viewer.AfrMainViewer;
import com.bravetra.dragon.lib.BemerkungKeyEventListener;
import com.bravetra.dragon.lib.TpSettings;
import com.bravetra.dragon.lib.Utilities;
import com.bravetra.dragon.lib.devop.AdOpDevConnector;
import com.bravetra.dragon.lib.devop.AdOpGetADValues;
import com.bravetra.dragon.lib.devop.OpBootloader;
import com.bravetra.dragon.lib.devop.OpDevConnector;
import com.bravetra.dragon.lib.devop.OpEnableMapNr;
import com.bravetra.dragon.lib.devop.OpForceTpPosition;
import com.bravetra.dragon.lib.devop.OpGetCurrentTpPos;
import com.bravetra.dragon.lib.devop.OpGetRunningData;
import com.bravetra.dragon.lib.devop.OpReadDeviceInfoAndFirmware;
import com.bravetra.dragon.lib.devop.OpReadDeviceSettings;
import com.bravetra.dragon.lib.devop.OpReadMap;
import com.bravetra.dragon.lib.devop.OpReadQsData;
import com.bravetra.dragon.lib.devop.OpReadSerialNr;
import com.bravetra.dragon.lib.devop.OpReadShiftLightData;
import com.bravetra.dragon.lib.devop.OpReadTpFilter;
import com.bravetra.dragon.lib.devop.OpSendCorrectionForValves;
import com.bravetra.dragon.lib.devop.OpSendDummyGear;
import com.bravetra.dragon.lib.devop.OpStartTracing;
import com.bravetra.dragon.lib.devop.OpStopTracing;
import com.bravetra.dragon.lib.devop.OpStoreQsData;
import com.bravetra.dragon.lib.devop.OpStoreShiftLightData;
import com.bravetra.dragon.lib.devop.OpStoreTpFilter;
import com.bravetra.dragon.lib.devop.OpStoreTpSettings;
import com.bravetra.dragon.lib.devop.OpWriteMap;
import com.bravetra.dragon.lib.map.DragonFileFilter;
import com.bravetra.dragon.lib.map.DragonMap;
import com.bravetra.dragon.lib.map.PCVReader;
import com.bravetra.dragon.lib.map.PcUsbIIIReader;
import com.bravetra.dragon.lib.objects.RpmTpValueData;
import com.bravetra.dragon.lib.tuning.TuningSamplesCollection;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.gui.controls.PkScrollPane;
import com.bravetra.gui.controls.PkToggleButton;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.gui.dialogs.PkProcessbarDialog;
import com.bravetra.gui.dialogs.PkRadioButtonsDialog;
import com.bravetra.gui.dialogs.PkWaitingDialog;
import com.bravetra.gui.dialogs.PkYesNoDialog;
import com.bravetra.gui.pane.ListPaneWithInfoLabel;
import com.bravetra.gui.pane.ListPaneWithInfoLabel.ListItemStringPair;
import com.bravetra.lib.addevex.ADDeviceConnection;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.datetime.PkDateTime;
import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.devex.DeviceConnection;
import com.bravetra.lib.devex.DeviceOpHandler;
import com.bravetra.lib.devex.SyncObject;
import com.bravetra.lib.fio.PkFileReaderWriter;
import com.bravetra.lib.fio.PkSimpleFileReaderWriter;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;
import com.bravetra.lib.interfaces.IDialogController;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.bravetra.lib.reshw.RescanHardware;
import com.bravetra.lib.ver.DeviceInfoAndFirmware;
import com.bravetra.lib.ver.VersionChecker;
import com.sun.awt.AWTUtilities;

import images.Images;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Registers itself as listener for every button and timer, as handler for every device operation
 * and as dialog controller for the sub-panes, so almost all behaviour funnels through
 * actionPerformed and deviceOperationDone and shares the fields below.
 */
public class MainPane extends JPanel implements ILanguageListener, ActionListener, IDeviceOperationHandler, IDialogController {


	private static final long serialVersionUID = -6215927249368427782L;

	/**
	 * Five days in milliseconds: 5 * 24 * 60 * 60 * 1000 = 432,000,000. deleteOldRecoveryFiles
	 * removes recovery files whose name timestamp is older than this at startup; the long literals
	 * keep the product from overflowing int.
	 */
	private final static long MAX_RECOVERY_DAY_IN_MILLIS = 5l * 24l * 60l * 60l * 1000l;

	private PkScrollPane spsMapScrollPane;
	/**
	 * The editable grid; it shows one DragonMap table at a time and copies its cells back into the
	 * map only when fillDragonMapWithTableData is called.
	 */
	private PkTable tsMapTable;
	private PkMessageDialog messageDialog;
	private PkWaitingDialog waitingDialog;
	private PkProcessbarDialog processBar;
	private PkYesNoDialog yesNoDialog;
	private PkRadioButtonsDialog radioButtonsDialog;

	
	/**
	 * Created on first use by getListPaneWithInfoLabel; getRecoveryFileList needs it to build its
	 * inner ListItemStringPair objects.
	 */
	private ListPaneWithInfoLabel listPaneWithInfoLabel;

	private BraveTraDragonFrame mainFrame;
	
	/**
	 * The remark text is written into the DragonMap before saving, storing and autosaving, and
	 * loaded back from it after every open, read or recovery.
	 */
	private JCheckBox cbBemerkung;
	private JTextArea txtBemerkung;
	private JScrollPane bemerkungScrollPane;
	
	private JButton backGroundImageButton;
	
	private PkButtonStd btnOpenMap;
	private PkButtonStd btnSaveMap;
	private PkButtonStd btnLoadMap;
	private PkButtonStd btnStoreMap;
	private PkButtonStd btnTuning;
	
	private PkButtonStd btnQuickshifter;
	private PkButtonStd btnTP;
	private PkButtonStd btnShiftLight;
	private PkButtonStd btnGears;
	private PkButtonStd btnEnviroment;
	private PkButtonStd btnRecovery;
	
	private PkButtonStd btnShowAfrViewer;
	
	
	/**
	 * Map toggles use inverted selection: a selected toggle looks inactive and the active map's
	 * toggle is set unselected, as enableMapButton and disableMapButtons show.
	 */
	private PkToggleButton btnMapNr1;
	private PkToggleButton btnMapNr2;

	/**
	 * Valve toggles follow the same inverted rule: selected means not chosen, and the chosen valve
	 * is the one left unselected.
	 */
	private PkToggleButton btnValve1;
	private PkToggleButton btnValve2;
	private PkToggleButton btnValve3;
	private PkToggleButton btnValve4;

	private PkToggleButton btnGear1;
	private PkToggleButton btnGear2;
	private PkToggleButton btnGear3;
	private PkToggleButton btnGear4;
	private PkToggleButton btnGear5;
	private PkToggleButton btnGear6;
	
	/**
	 * Its length is the current valve count (1 to 4, rebuilt by the goto*Modus methods) and
	 * doubles as the row stride of the table index; with 4 valves, gear 3 (index 2) and valve 2
	 * (index 1) select table 4 * 2 + 1 = 9.
	 */
	private PkToggleButton[] valveButtons;
	/**
	 * Always six entries, since no method resizes the gear row.
	 */
	private PkToggleButton[] gearButtons;
	
	private PkLabel deviceInfoLabel;
	private PkLabel serialNrLabel;
	private PkLabel firmwareLabel;

	/**
	 * Indexed by table mode number, so index 1 is the gear radio and index 2 the valve radio even
	 * though the valve radio sits above the gear radio on screen.
	 */
	private JRadioButton[] mapModusButtons;
	
	private JRadioButton mapModusSimpleButton;
	private JRadioButton mapModusValveButton;
	private JRadioButton mapModusGearButton;
	private JRadioButton mapModusGearValveButton;
	
	/**
	 * Eleven radios in one group: off, then 10 % to 100 % in steps of ten. Clicking one sends its
	 * index 0 to 10 to the device through opForceTpPosition.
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
	
	/**
	 * Non-null only between addAfrTuningControlPane and removeAfrTuningControlPane.
	 */
	private AFRTuningControlPane afrTuningControlPane;

	private DutyCycles dutyCycles;

	/**
	 * Receives each AFR reading with the current rpm and TP while AD tuning runs; closed by the
	 * error handler and cleared by stopADAfrTuning.
	 */
	private IAdAfrListener adAfrListener;

	private Image backgroundImage;
	private Tacho tacho;
	
	
	/**
	 * initComponents resets it to 0; each Next click increments it and the image index is taken
	 * modulo Images.getImageCount(), so it may grow without bound.
	 */
	private int backgroundImagePos = 2;
	
		
	/**
	 * Saved with Settings.setTableMode on every mode change and read back by initTableModus; mode
	 * 0 disables both toggle rows, mode 1 the valve row and mode 2 the gear row.
	 */
	private int injectionTableMode;	// 0 -> Normal, 1 -> Für jeden Gang eine KL Tabelle, 2 -> Für jede KL ein Gang Tabelle, 3 -> Für jeden Gang und für jede KL eine Tabelle

	/**
	 * Zero-based indices of the chosen valve and gear; both feed the table index together with
	 * valveButtons.length.
	 */
	private int selectedValveButton;
	private int selectedGearButton;
	
	/**
	 * Left x of the table and the tacho, computed once in initComponents from the screen width; -1
	 * only before that.
	 */
	private int tableX = -1;
	private int tachoX = -1;
	
	/**
	 * Power-button geometry is computed lazily in the first paintComponent call, since the image
	 * size is unknown until it has loaded.
	 */
	private int powerButtonX;
	private int powerButtonY;
	private int powerButtonWidth;
	private int powerButtonHeight;
	
	/**
	 * Values of the last detected device, -1 while none. aktSerialNr also suppresses repeated
	 * version-error dialogs for the same device while detection retries.
	 */
	private long aktSerialNr = -1;
	private long aktFirmware = -1;
	private long aktDeviceInfo = -1;
	
	/**
	 * Valve count reported by the connected device, -1 when none is known; file loaders and
	 * recovery compare a map's valve count against it only when it is above -1.
	 */
	private int valveCount = -1;

	/**
	 * Last rpm computed from running data; passed to the AFR listener with each reading.
	 */
	private int currentRpm = 0;
	
	
	/**
	 * Address of the last cell matched while tracing; startTracing resets it to -1.
	 */
	private int lastTracedAddress;

	/**
	 * Device map slot currently active, 0 or 1, set by enableMapButton; -1 while no device has
	 * reported settings. Read and write operations target this slot.
	 */
	private int activeMapNr = -1;
	
	/**
	 * Last raw TP byte from running data, 0 while polling is interrupted;
	 * selectCellForRpmAndTpAndGetItsValue rounds it when no TP is forced.
	 */
	private int currentTpValue;
	
	/**
	 * Guards showProcessBar so a second call while the bar is open does not reset or reopen it;
	 * closeProcessBar clears it.
	 */
	private boolean isProcessBarShowed = false;
	
	/**
	 * tableDataChanged drives the discard prompts before open, load and recovery;
	 * tableDataRecoveryChanged drives the ten-second autosave. setTableDataChanged raises both,
	 * and successful saves, writes and loads clear both.
	 */
	private boolean tableDataChanged = false;
	private boolean tableDataRecoveryChanged = false;
	
	private boolean isAlpha = false;
	
	/**
	 * Path of the file written by the last autosave, so the next autosave can delete it; cleared
	 * whenever a new map replaces the data.
	 */
	private String lastRecoveredFileName = "";
	
	/**
	 * The whole set of correction tables; it is replaced wholesale on open, read, recovery or a
	 * device with a different valve count.
	 */
	private DragonMap dragonMapTables;
	
	private PcUsbIIIReader pcUsbIIIReader;
	private PCVReader pcvReader;
	
	
	/**
	 * Device polling timers are one-shot; each is restarted from deviceOperationDone only after
	 * its operation has answered, so no second request of the same kind is queued while one is
	 * pending.
	 */
	private Timer deviceCheckerTimer;
	private Timer runningDataTimer;
	private Timer adRunningDataTimer;
	private Timer currentTpPosTimer;

	private Timer rescanHardwareTimer;
	
	private Timer recoveryTimer;
	
	/**
	 * Set by stopGetRunningData and stopReadCurrentTpPosition; when a reply that was already
	 * queued arrives, its handler zeroes the readings, does not restart the timer and clears the
	 * flag.
	 */
	private boolean interruptRunningData = false; 
	private boolean interruptReadCurrentTp = false;
	private boolean isTracing = false;

	/**
	 * While true and an AD device is connected, every running-data reply also queues an AD value
	 * read, except while tracing.
	 */
	private boolean isADAfrTuning = false;
	
	/**
	 * Gibt an, ob ein Device mit gültiger Firmware angeschlossen ist
	 */
	private boolean isDeviceConnected;
	
	/**
	 * Gibt an, ob ein AD-Gerät (AFR) angeschlossen ist
	 */
	private boolean isAdDeviceConnected;

	/**
	 * Snapshot taken under the lock in saveRecoveryTableData and written to disk by a background
	 * thread.
	 */
	private byte[] recoveryData = null;
		
	/**
	 * Single queue through which every device operation runs; the long-lived operation objects
	 * below are reused on each request, so setter data must be set just before they are queued.
	 */
	private DeviceOpHandler deviceOpHandler;
	private OpDevConnector opDevConnector;
	private OpReadDeviceInfoAndFirmware opReadDeviceInfoAndFirmware;
	private OpReadMap opReadMap;
	private OpWriteMap opWriteMap;
	private OpGetRunningData opGetRunningData;
	private OpStoreTpSettings opStoreTpSettings;
	private OpGetCurrentTpPos opGetCurrentTpPos;
	private OpSendDummyGear opSendDummyGear;
	private OpReadSerialNr opReadSerialNr;
	private OpEnableMapNr opEnableMapNr;
	private OpStoreQsData opStoreQsData;
	private OpReadQsData opReadQsData;
	
	private OpStoreShiftLightData opStoreShiftLightData;
	private OpReadShiftLightData opReadShiftLightData;
	
	private OpStopTracing opStopTracing;
	private OpReadDeviceSettings opReadDeviceSettings;
	private OpStartTracing opStartTracing;
	private OpForceTpPosition opForceTpPosition;
	private OpReadTpFilter opReadTpFilter;

	private AdOpGetADValues adOpGetADValues;
	private AdOpDevConnector adOpDevConnector;

	private MainTpPane mtp;

	private ControlPane ctrlPane;

	private MainTuningPane mainTuningPane;

	private QuickshifterPane qsPane;
	private ShiftLightPane slPane;
	
	/**
	 * The order matters: initComponents builds the valve buttons whose count sizes the zero map,
	 * and the dialogs and operations must exist before the timers start firing.
	 */
	public MainPane(BraveTraDragonFrame mainFrame) {

		this.mainFrame = mainFrame;
		
		// Prints to the console whether per-pixel translucency is available.
		System.out.println("Transfluency: " + AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT));
		
		// Starts the TP reading at 80 until running data replaces it.
		this.currentTpValue = 80;
		this.isDeviceConnected = false;
		this.isAdDeviceConnected = false;
		
		// Prunes stale and foreign files in the recovery folder before any new autosave can be
		// written there.
		deleteOldRecoveryFiles();
		
		initComponents();
		
		// Creates an all-zero map for four valves, the button count at this point; a device with
		// another valve count replaces it later.
		dragonMapTables = DragonMap.createZeroDragonMapTables(valveButtons.length);
		
		initTableModus();
		
		// Both indices are 0 after initTableModus, so the first table is shown.
		tsMapTable.showDragonMap(dragonMapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);

		messageDialog = new PkMessageDialog(mainFrame, this.isAlpha);
		
		waitingDialog = new PkWaitingDialog(mainFrame, this.isAlpha);
		processBar = new PkProcessbarDialog(mainFrame, this.isAlpha);
		yesNoDialog = new PkYesNoDialog(mainFrame, this.isAlpha);
		
		// Operationen
		
		deviceOpHandler = new DeviceOpHandler();
		// Every operation reports back to this object through deviceOperationDone or
		// handleDeviceOperationError, where the source is identified by reference equality with
		// these fields.
		opDevConnector = new OpDevConnector(this);
		opReadDeviceInfoAndFirmware = new OpReadDeviceInfoAndFirmware(this, 1);
		opReadMap = new OpReadMap(this, this);
		opWriteMap = new OpWriteMap(this, this);
		opGetRunningData = new OpGetRunningData(this);
		opStoreTpSettings = new OpStoreTpSettings(this);
		opGetCurrentTpPos = new OpGetCurrentTpPos(this);
		opSendDummyGear = new OpSendDummyGear(this);
		opReadSerialNr = new OpReadSerialNr(this, 1);
		opEnableMapNr = new OpEnableMapNr(this);
		opStoreQsData = new OpStoreQsData(this);
		opReadQsData = new OpReadQsData(this);
		
		opStoreShiftLightData = new OpStoreShiftLightData(this);
		opReadShiftLightData = new OpReadShiftLightData(this);

		opStopTracing = new OpStopTracing(this);
		opStartTracing = new OpStartTracing(this);
		opReadDeviceSettings = new OpReadDeviceSettings(this);
		opForceTpPosition = new OpForceTpPosition(this);
		opReadTpFilter = new OpReadTpFilter(this);
		
		adOpDevConnector = new AdOpDevConnector(this);
		adOpGetADValues = new AdOpGetADValues(this);
				
		// Timer
		
		this.deviceCheckerTimer = new Timer(500, this); // alle 500ms wird geprüft ob das PPDragon Device angeschlossen ist
		// Non-repeating, so detection runs once per start; deviceOperationDone and the error
		// handler restart it after a failed attempt.
		this.deviceCheckerTimer.setRepeats(false);
		this.runningDataTimer = new Timer(100, this); // mit den Daten für den Tacho alle 100ms
		this.runningDataTimer.setRepeats(false);
		this.currentTpPosTimer = new Timer(100, this); // aktuelle TP Position alle 100ms
		this.currentTpPosTimer.setRepeats(false);
		
		// Rescannen alle 2000 ms
		this.rescanHardwareTimer = new Timer(2000, this);
		// The only repeating device timer; it fires every two seconds after an initial two seconds
		// and runs the driver rescan only while no device is connected.
		this.rescanHardwareTimer.setInitialDelay(2000);
		this.rescanHardwareTimer.setRepeats(true);
		this.rescanHardwareTimer.start();
		
		//Recovery File speichern
		this.recoveryTimer = new Timer(10 * 1000, this);
		this.recoveryTimer.setRepeats(true);
		this.recoveryTimer.start();
		
		this.adRunningDataTimer = new Timer(30, this); // alle 30 ms = ca 33 Frames/s
		this.adRunningDataTimer.setRepeats(false);
		
		// First detection attempt runs 500 ms after construction.
		this.deviceCheckerTimer.start();
		
	}

	
	/**
	 * Restores the persisted table mode and sets the toggle rows to match it, with the first valve
	 * and gear chosen.
	 */
	private void initTableModus() {
		
		Calendar c = Calendar.getInstance();
		
		int month = c.get(Calendar.MONTH);
		if (month <= 7){
			c.get(Calendar.YEAR);
		}

		
		// Stored mode numbers are expected to be 0 to 3; mapModusButtons is indexed by this value
		// at the end of the method.
		injectionTableMode = Settings.getTableMode();
		
		selectedValveButton = 0;
		selectedGearButton = 0;
		
		// Setting the other toggles selected marks them as not chosen, leaving valve 1 and gear 1
		// as the active ones.
		if (injectionTableMode == 2 || injectionTableMode == 3){
			btnValve2.setSelected(true);
			btnValve3.setSelected(true);
			btnValve4.setSelected(true);
			
		}
		

		if (injectionTableMode == 1 || injectionTableMode == 3){
			btnGear2.setSelected(true);
			btnGear3.setSelected(true);
			btnGear4.setSelected(true);
			btnGear5.setSelected(true);
			btnGear6.setSelected(true);
		}
		
		// Disabling a row also sets all its toggles selected, so no entry of that row looks
		// chosen.
		if (this.injectionTableMode == 0){
			disableAllGearButtons();
			disableAllValveButtons();
		} else if (this.injectionTableMode == 1){
			disableAllValveButtons();
		} else if (this.injectionTableMode == 2){
			disableAllGearButtons();
		}	

		
		mapModusButtons[injectionTableMode].setSelected(true);
		
	}


	/**
	 * Creates all child components, places them with absolute bounds scaled down for small
	 * screens, wires this panel as their listener and adds the visible ones.
	 */
	private void initComponents(){
		
		spsMapScrollPane = new PkScrollPane();
		tsMapTable = new PkTable(this);
		
		backGroundImageButton = new JButton();
		
		btnOpenMap = new PkButtonStd();
		btnSaveMap = new PkButtonStd();
		btnLoadMap = new PkButtonStd();
		btnStoreMap = new PkButtonStd();
				
		btnMapNr1 = new PkToggleButton();
		btnMapNr2 = new PkToggleButton();
		
		btnValve1 = new PkToggleButton();
		btnValve2 = new PkToggleButton();
		btnValve3 = new PkToggleButton();
		btnValve4 = new PkToggleButton();
		
		btnGear1 = new PkToggleButton();
		btnGear2 = new PkToggleButton();
		btnGear3 = new PkToggleButton();
		btnGear4 = new PkToggleButton();
		btnGear5 = new PkToggleButton();
		btnGear6 = new PkToggleButton();
		
		btnQuickshifter = new PkButtonStd();
		
		btnTuning = new PkButtonStd();
		btnShowAfrViewer = new PkButtonStd();
		btnRecovery = new PkButtonStd();
		btnTP = new PkButtonStd();
		btnShiftLight = new PkButtonStd();
		btnGears = new PkButtonStd();
		btnEnviroment = new PkButtonStd();

		tacho = new Tacho();
		
		dutyCycles = new DutyCycles();
		
		deviceInfoLabel = new PkLabel();
		serialNrLabel = new PkLabel();
		firmwareLabel = new PkLabel();
		
		mapModusSimpleButton = new JRadioButton();
		mapModusValveButton = new JRadioButton();
		mapModusGearButton = new JRadioButton();
		mapModusGearValveButton = new JRadioButton();
		
		
		cbBemerkung = new JCheckBox();
		txtBemerkung = new JTextArea(6, 20);
		bemerkungScrollPane = new JScrollPane(this.txtBemerkung);
		
	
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
		
		
		this.txtBemerkung.addKeyListener(new BemerkungKeyEventListener(this.txtBemerkung, 512));

		this.setBackground(Color.black);

		deviceInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		serialNrLabel.setHorizontalAlignment(SwingConstants.CENTER);
		firmwareLabel.setHorizontalAlignment(SwingConstants.CENTER);

		
		// The panel starts with four valve buttons; gotoMapResolution shrinks or restores this
		// array when a device or file reports another valve count.
		this.valveButtons = new PkToggleButton[4];
		valveButtons[0] = btnValve1;
		valveButtons[1] = btnValve2;
		valveButtons[2] = btnValve3;
		valveButtons[3] = btnValve4;
		
		this.gearButtons = new PkToggleButton[6];
		gearButtons[0] = btnGear1;
		gearButtons[1] = btnGear2;
		gearButtons[2] = btnGear3;
		gearButtons[3] = btnGear4;
		gearButtons[4] = btnGear5;
		gearButtons[5] = btnGear6;
		
		// Array order follows the mode numbers, not the on-screen order.
		this.mapModusButtons = new JRadioButton[4];
		mapModusButtons[0] = mapModusSimpleButton;
		mapModusButtons[1] = mapModusGearButton;
		mapModusButtons[2] = mapModusValveButton;
		mapModusButtons[3] = mapModusGearValveButton;

		
		// With no layout manager, every component is positioned only by its setBounds call.
		this.setLayout(null);

		spsMapScrollPane.setViewportView(tsMapTable);

		tsMapTable.init(Settings.getStartRpm(), Settings.getMaxRpm(), 250);

		backgroundImagePos = 0;

		// If loading fails, backgroundImage stays null and paintComponent draws no background.
		try {
			backgroundImage = Images.getBackgroundImageAt(backgroundImagePos);
		}catch (Exception ee){
			
		}
		
		this.setPreferredSize(new Dimension(1260, 946));
		
		Dimension screenSize = getScreenResolution();

		// Scale factors are capped at 1, so layout only shrinks for screens smaller than 1260 x
		// 946 and never grows.
		float xScaleFactor = (float) screenSize.width / 1260f;
		if (xScaleFactor > 1)
			xScaleFactor = 1;
		
		float yScaleFactor = (float) screenSize.height / 946f;
		if (yScaleFactor > 1)
			yScaleFactor = 1;
		
		// Default layout: button column at x 50, table at 50 + 110 + 50 = 210, tacho at 210 + 600
		// + 50 = 860, needing 100 + 910 + 100 = 1110 px of width.
		int tableSidePadding = 50;
		int totalComponentWidth = 910 + (2 * tableSidePadding);
		int totalWidth = 100 + totalComponentWidth;
		int buttonX = 50;
		
		
		tableX = buttonX + 110 + 50;
		tachoX = tableX + 600 + 50;

		
		// Example for a 1080 px wide screen: scale 1080 / 1260 = 0.857, padding (int) 42.86 = 42,
		// width 910 + 84 = 994, buttonX (1080 - 994) >> 1 = 43, tableX 43 + 110 + 42 = 195, tachoX
		// 195 + 600 + 42 = 837.
		if (screenSize.width < totalWidth){
		
			// Example for 800 px: scale 0.635, padding 31, width 710 + 31 = 741, buttonX (800 -
			// 741) >> 1 = 29, tableX 29 + 110 + 31 = 170; the tacho is placed at the fixed x 1000.
			if (screenSize.width < 1024){
				
				tableSidePadding = (int) ((float) tableSidePadding * xScaleFactor);
				
				totalComponentWidth = 710 + tableSidePadding;
				

				buttonX = (screenSize.width - totalComponentWidth) >> 1;


				tableX = buttonX + 110 + tableSidePadding;
				
				tachoX = 1000;

			} else {
				tableSidePadding = (int) ((float) tableSidePadding * xScaleFactor);
				totalComponentWidth = 910 + (2 * tableSidePadding);

				buttonX = (screenSize.width - totalComponentWidth) >> 1;
				
			
				tableX = buttonX + 110 + tableSidePadding;
				
				tachoX = tableX + 600 + tableSidePadding; 
			}
			
			
		} 
		
				
		
		// The button column is 110 px wide with stacked 30 px buttons; paintComponent also uses
		// btnOpenMap's x to center the power button and labels.
		btnOpenMap.setBounds(buttonX, 100, 110, 30);
		btnSaveMap.setBounds(buttonX, 100 + 30, 110, 30);

		btnLoadMap.setBounds(buttonX, 180, 110, 30);
		btnStoreMap.setBounds(buttonX, 180 + 30, 110, 30);

		btnTuning.setBounds(buttonX, 180 + 80, 110, 30);
		btnRecovery.setBounds(buttonX, 180 + 30 + 80, 110, 30);
		btnShowAfrViewer.setBounds(buttonX, 180 + 2*30 + 80, 110, 30);
		btnShowAfrViewer.setText("Afr View");
		
		
		btnOpenMap.addActionListener(this);
		btnSaveMap.addActionListener(this);
		btnLoadMap.addActionListener(this);
		btnStoreMap.addActionListener(this);
		btnTuning.addActionListener(this);
		btnRecovery.addActionListener(this);
		btnShowAfrViewer.addActionListener(this);

		

		// Height fits all rows plus header and 34 px, capped at screen height minus 273 (100 top,
		// 23 header gap, 150 bottom); on a 768 px screen the cap is 495.
		int tableHigh = tsMapTable.getTableHeader().getHeight() + tsMapTable.getRowCount() * tsMapTable.getRowHeight() + 34;
		
		if (tableHigh > (screenSize.height - 100 - 23 - 150))
			tableHigh = screenSize.height - 100 - 23 - 150;
		
		spsMapScrollPane.setBounds(tableX, 100 + 23, 600, tableHigh);

		// 600 px divided by 12.5 gives 48 px per TP column, so each force-TP radio lines up above
		// a table column.
		double tableRowWidth = (600.0 / 12.5);

		// The off radio starts 5 px into the table and is 80 px wide; the 10 % radio starts two
		// columns later at tableX + 5 + 96, then each next radio 48 px further.
		double forceTpPosStartX = tableX + 5.0;

		forceTpPositonButtonOff.setBounds((int)forceTpPosStartX, 100 + 3, 80, 20);
		forceTpPositonButtonOff.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPositonButtonOff.setText("TP Off");
		
		forceTpPosStartX += 2.0 * tableRowWidth;
		forceTpPositonButton_10.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_10.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPosStartX += tableRowWidth;
		forceTpPositonButton_20.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_20.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPosStartX += tableRowWidth;
		forceTpPositonButton_30.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_30.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPosStartX += tableRowWidth;
		forceTpPositonButton_40.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_40.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPosStartX += tableRowWidth;
		forceTpPositonButton_50.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_50.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPosStartX += tableRowWidth;
		forceTpPositonButton_60.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_60.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPosStartX += tableRowWidth;
		forceTpPositonButton_70.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_70.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPosStartX += tableRowWidth;
		forceTpPositonButton_80.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_80.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPosStartX += tableRowWidth;
		forceTpPositonButton_90.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_90.setHorizontalAlignment(SwingUtilities.CENTER);
		forceTpPosStartX += tableRowWidth;
		forceTpPositonButton_100.setBounds((int)forceTpPosStartX, 100 + 3, (int)tableRowWidth, 20);
		forceTpPositonButton_100.setHorizontalAlignment(SwingUtilities.CENTER);

		// The group keeps exactly one force-TP radio selected, which getTunedTp and
		// getSelectedForceTpButton rely on.
		ButtonGroup forceTpPositionButtonGroup = new ButtonGroup();
		forceTpPositionButtonGroup.add(this.forceTpPositonButtonOff);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_10);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_20);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_30);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_40);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_50);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_60);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_70);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_80);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_90);
		forceTpPositionButtonGroup.add(this.forceTpPositonButton_100);
		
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
		
		
		tacho.setBounds(tachoX, 100 + 23, 200, 200);
		

		// The rows above the table share the same 402 px span from origX: two map buttons at 0 and
		// 198 with width 204, six gears at steps of 66 with width 72, four valves at steps of 99
		// with width 105; neighbours overlap by 6 px.
		int origX = tableX + 99;

		btnMapNr1.setBounds(origX, 16,  204, 30);
		btnMapNr2.setBounds(origX + 204 - 6, 16,  204, 30);
		
		btnGear1.setBounds(origX, 64,  72, 30);
		btnGear2.setBounds(origX + 66, 64,  72, 30);
		btnGear3.setBounds(origX + 132, 64,  72, 30);
		btnGear4.setBounds(origX + 198, 64,  72, 30);
		btnGear5.setBounds(origX + 264, 64,  72, 30);
		btnGear6.setBounds(origX + 330, 64,  72, 30);
		
		btnValve1.setBounds(origX, 40,  105, 30);
		btnValve2.setBounds(origX + 99, 40,  105, 30);
		btnValve3.setBounds(origX + 198, 40,  105, 30);
		btnValve4.setBounds(origX + 297, 40,  105, 30);

		ButtonGroup mapModusGroup = new ButtonGroup();
		mapModusGroup.add(mapModusSimpleButton);
		mapModusGroup.add(mapModusGearButton);
		mapModusGroup.add(mapModusValveButton);
		mapModusGroup.add(mapModusGearValveButton);
		
		// The mode radio column sits 10 px right of the 396 px step span, stacked at 17 px
		// spacing.
		int mapModusGroupX = origX + 396 + 10;
		mapModusSimpleButton.setBounds(mapModusGroupX, 23,  120, 17);
		mapModusValveButton.setBounds(mapModusGroupX, 40,  120, 17);
		mapModusGearButton.setBounds(mapModusGroupX, 57,  120, 17);
		mapModusGearValveButton.setBounds(mapModusGroupX, 74,  120, 17);

		// Map toggles start selected and disabled, showing no active map until the device reports
		// its settings.
		btnMapNr1.setSelected(true);
		btnMapNr2.setSelected(true);

		btnMapNr1.addActionListener(this);
		btnMapNr2.addActionListener(this);

		btnValve1.addActionListener(this);
		btnValve2.addActionListener(this);
		btnValve3.addActionListener(this);
		btnValve4.addActionListener(this);

		btnGear1.addActionListener(this);
		btnGear2.addActionListener(this);
		btnGear3.addActionListener(this);
		btnGear4.addActionListener(this);
		btnGear5.addActionListener(this);
		btnGear6.addActionListener(this);
		
		mapModusSimpleButton.addActionListener(this);
		mapModusGearButton.addActionListener(this);
		mapModusValveButton.addActionListener(this);
		mapModusGearValveButton.addActionListener(this);
		
		// Stay disabled until enableMapButton runs after opReadDeviceSettings.
		this.btnMapNr1.setEnabled(false);
		this.btnMapNr2.setEnabled(false);

		this.btnTP.setBounds(buttonX, 370, 110, 30);
		this.btnQuickshifter.setBounds(buttonX, 400, 110, 30);
		this.btnShiftLight.setBounds(buttonX, 430, 110, 30);
		this.btnEnviroment.setBounds(buttonX, 460, 110, 30);

		this.btnTP.addActionListener(this);
		this.btnEnviroment.addActionListener(this);
		this.btnQuickshifter.addActionListener(this);
		this.btnShiftLight.addActionListener(this);
		
		
		// Unsichtbarer Button um im den Hintergrund durchzuschalten
		this.backGroundImageButton.setBounds(1150, 900, 100, 40);
		this.backGroundImageButton.setText("Next");

		this.backGroundImageButton.addActionListener(this);
		
		// The duty-cycle display sits 90 px below the 200 px tacho, and the remark checkbox and
		// text area stack below it.
		this.dutyCycles.setBounds(tachoX, (this.tacho.getBounds().y + this.tacho.getBounds().height) + 90, 200, 40);
		
		// Bemerkungen
		
		int top = this.dutyCycles.getBounds().y + this.dutyCycles.getBounds().height;
		
		cbBemerkung.setBounds(this.dutyCycles.getBounds().x - 5, top, this.tacho.getBounds().width, 20);
		top += 20 + 3;
		bemerkungScrollPane.setBounds(this.tacho.getBounds().x, top, this.tacho.getBounds().width, 110);
		
		cbBemerkung.addActionListener(this);
		
		// loadTexte also registers this panel as a language listener, so texts are refreshed on
		// language changes.
		loadTexte();

		// The remark area is added only when visible; the checkbox handler adds or removes it
		// later and persists the choice.
		if (Settings.isRemarkVisible()){
			
			this.cbBemerkung.setSelected(true);
			this.add(bemerkungScrollPane);
		}

		// Starts with no forced TP until the device settings select the stored position.
		forceTpPositonButtonOff.setSelected(true);
		
		
		// Only these components are added: the gear toggles and the gear and gear-plus-valve
		// radios are created and wired but not added to the panel here.
		this.add(btnOpenMap);
		this.add(btnSaveMap);				

		this.add(btnLoadMap);
		this.add(btnStoreMap);				

		
		this.add(btnMapNr1);
		this.add(btnMapNr2);
		
		this.add(btnValve1);				
		this.add(btnValve2);
		this.add(btnValve3);
		this.add(btnValve4);

		this.add(btnQuickshifter);
		this.add(btnTP);
		this.add(btnShiftLight);
		this.add(btnEnviroment);
				
		this.add(cbBemerkung);
		
		this.add(tacho);
		this.add(dutyCycles);

		this.add(mapModusSimpleButton);
		this.add(mapModusValveButton);
		
		this.add(spsMapScrollPane);
		this.add(btnRecovery);
		this.add(btnTuning);
		
		this.add(forceTpPositonButtonOff);
		this.add(forceTpPositonButton_10);
		this.add(forceTpPositonButton_20);
		this.add(forceTpPositonButton_30);
		this.add(forceTpPositonButton_40);
		this.add(forceTpPositonButton_50);
		this.add(forceTpPositonButton_60);
		this.add(forceTpPositonButton_70);
		this.add(forceTpPositonButton_80);
		this.add(forceTpPositonButton_90);
		this.add(forceTpPositonButton_100);
		
		
		
		
		// Shows 100 on every duty channel until running data arrives, matching what the 0 rpm case
		// in deviceOperationDone shows.
		this.dutyCycles.setInjectionChangeV1(100);			
		this.dutyCycles.setInjectionChangeV2(100);			
		this.dutyCycles.setInjectionChangeV3(100);			
		this.dutyCycles.setInjectionChangeV4(100);			
		
		// Deferred until the panel is realized, since focus requests on an undisplayed component
		// have no effect.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				
				tsMapTable.requestFocus();
				
			}
		});
	}
	
	
	/**
	 * Paints the optional half-transparent background and the power button whose image reflects
	 * isDeviceConnected; the first call also positions and adds the device info labels.
	 */
	@Override
	public void paintComponent(Graphics g){
		
		// Runs until the image reports a size; while it is still loading getWidth returns -1,
		// which divided by 2 gives 0, so the layout is retried on the next paint.
		if (this.powerButtonWidth == 0 || this.powerButtonHeight == 0){
			
			// Drawn at half the image size; an 80 px wide image gives a 40 px button centered at
			// btnOpenMap.x + (110 - 40) / 2 = x + 35.
			this.powerButtonWidth = Images.POWER_BUTTON_OFF.getWidth(this) / 2;
			this.powerButtonHeight = Images.POWER_BUTTON_ON.getHeight(this) / 2;

			this.powerButtonX = this.btnOpenMap.getBounds().x + (110 - this.powerButtonWidth) / 2;
			this.powerButtonY = 540;
			
			
			int x = this.btnOpenMap.getBounds().x - 20;
			
			// Serial number, device info and firmware labels stack in 15 px rows 10 px below the
			// power button.
			this.serialNrLabel.setBounds(x, this.powerButtonY + this.powerButtonHeight + 10, 150, 15);
			this.deviceInfoLabel.setBounds(x, this.powerButtonY + this.powerButtonHeight + 10 + 15, 150, 15);
			this.firmwareLabel.setBounds(x, this.powerButtonY + this.powerButtonHeight + 10 + 30, 150, 15);

			this.add(this.deviceInfoLabel);
			this.add(this.serialNrLabel);
			this.add(this.firmwareLabel);
		}
		
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;

		Composite oldComp = g2d.getComposite();
		
		Composite alphaComp = null;

		// The background is composited at 50 % opacity and the previous composite is restored
		// afterwards so children are painted normally.
		if (this.backgroundImage != null){

			alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
			g2d.setComposite(alphaComp);            


			int leftX = (this.getWidth() - this.backgroundImage.getWidth(this)) / 2;
			int leftY = (this.getHeight() - this.backgroundImage.getHeight(this)) / 2;

			double imageWidth = 0;
			double imageHeight = 0;
			
			if (leftX < 0 && leftY < 0) {
				// Vergrößern
				double scaleX = ((double)this.backgroundImage.getWidth(this)) / ((double)this.getWidth());
				double scaleY = ((double)this.backgroundImage.getHeight(this)) / ((double)this.getHeight());
				
				double scale = scaleX;
				
				if (scaleY > scaleX) {
					scale = scaleY;
				}
				
				imageHeight = ((double)this.backgroundImage.getHeight(this)) / scale;
				imageWidth = ((double)this.backgroundImage.getWidth(this)) / scale;
				leftX = (int) ((((double)this.getWidth()) - imageWidth) / 2.0 + 0.5);
				leftY = (int) ((((double)this.getHeight()) - imageHeight) / 2.0 + 0.5);
			} else if (leftX < 0) {
				double scale = ((double)this.backgroundImage.getWidth(this)) / ((double)this.getWidth());

				imageHeight = ((double)this.backgroundImage.getHeight(this)) / scale;
				imageWidth = ((double)this.backgroundImage.getWidth(this)) / scale;
				
				leftX = (int) ((((double)this.getWidth()) - imageWidth) / 2.0 + 0.5);
				leftY = (int) ((((double)this.getHeight()) - imageHeight) / 2.0 + 0.5);
			} else if (leftY < 0) {
				double scale = ((double)this.backgroundImage.getHeight(this)) / ((double)this.getHeight());

				imageHeight = ((double)this.backgroundImage.getHeight(this)) / scale;
				imageWidth = ((double)this.backgroundImage.getWidth(this)) / scale;
				
				leftX = (int) ((((double)this.getWidth()) - imageWidth) / 2.0 + 0.5);
				leftY = (int) ((((double)this.getHeight()) - imageHeight) / 2.0 + 0.5);
			} else {
				imageWidth = this.backgroundImage.getWidth(this);
				imageHeight = this.backgroundImage.getHeight(this);

				double scaleX = ((double)this.getWidth()) / imageWidth;
				double scaleY = ((double)this.getHeight()) / imageHeight;
				
				if (scaleX < scaleY) {
					imageWidth *= scaleX;
					imageHeight *= scaleX;
				} else {
					imageWidth *= scaleY;
					imageHeight *= scaleY;
				}
				
				leftX = (int) ((((double)this.getWidth()) - imageWidth) / 2.0 + 0.5);
				leftY = (int) ((((double)this.getHeight()) - imageHeight) / 2.0 + 0.5);
			}

			// The whole source image is stretched to the full panel size, with no aspect
			// correction in this call.
			g2d.drawImage(backgroundImage, 
	                0, 
	                0,
	                this.getWidth(),
	                this.getHeight(),
	                0,
	                0,         
	                this.backgroundImage.getWidth(this), 
	                this.backgroundImage.getHeight(this),
	                this);
			g2d.setComposite(oldComp);            
		}

		// The power button is drawn at 80 % opacity with the on image while a compatible device is
		// connected and the off image otherwise.
		alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);
		g2d.setComposite(alphaComp);            
		
		if (this.isDeviceConnected){

			g.drawImage(Images.POWER_BUTTON_ON, 
					this.powerButtonX, 
					this.powerButtonY,
					this.powerButtonX + this.powerButtonWidth,
					this.powerButtonY + this.powerButtonHeight,
					0,
					0,         
					Images.POWER_BUTTON_ON.getWidth(this), 
					Images.POWER_BUTTON_ON.getHeight(this),
					this);
		} else {

			g.drawImage(Images.POWER_BUTTON_OFF, 
					this.powerButtonX, 
					this.powerButtonY,
					this.powerButtonX + this.powerButtonWidth,
					this.powerButtonY + this.powerButtonHeight,
					0,
					0,         
					Images.POWER_BUTTON_OFF.getWidth(this), 
					Images.POWER_BUTTON_OFF.getHeight(this),
					this);
		}
		
		g2d.setComposite(oldComp);
	}
	
	/**
	 * Dispatches on the event source by reference: timers first, then buttons; handlers that talk
	 * to the device first check isDeviceConnected and return with an info dialog or silently when
	 * it is false.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		// Each polling tick queues one request; the reply handler restarts the one-shot timer, so
		// polling pace is the larger of 100 ms and the device's answer time.
		if (ae.getSource() == runningDataTimer){

			this.deviceOpHandler.addOperationAndStart(this.opGetRunningData);

		} else if (ae.getSource() == this.currentTpPosTimer){

			this.deviceOpHandler.addOperationAndStart(this.opGetCurrentTpPos);

		} else if (ae.getSource() == this.deviceCheckerTimer) {

			this.deviceOpHandler.addOperationAndStart(this.opDevConnector);

		} else if (ae.getSource() == this.rescanHardwareTimer) {

			// The rescan command joins a fixed rundll argument with the configured driver path and
			// runs only while disconnected.
			if (!this.isDeviceConnected) {
				
				RescanHardware.startRescanHardware("libusb0.dll,usb_install_driver_np_rundll " + Settings.getDriverPath());
			}
			
		} else if (ae.getSource() == this.recoveryTimer) {
			
			if (this.tableDataRecoveryChanged){
				
				saveRecoveryTableData();
			}

		}else if (ae.getSource() == this.btnTuning) {
			
			// Sub-panes are created on first use and reused; the tuning pane opens just below the
			// duty-cycle display.
			if (this.mainTuningPane == null) {
				this.mainTuningPane = new MainTuningPane(this.mainFrame, this, this.isAlpha);
			}
			
			this.mainTuningPane.showMainTuningPane(this.dutyCycles.getBounds().x, this.dutyCycles.getBounds().y + this.dutyCycles.getBounds().height);

		} else if (ae.getSource() == this.backGroundImageButton) {

			this.backgroundImagePos++;
			backgroundImage = Images.getBackgroundImageAt(backgroundImagePos % Images.getImageCount());
			
			this.repaint();

		} else if (ae.getSource() == btnMapNr1) {
			
			handleMapNrButtonAction(0);
			
		} else if (ae.getSource() == btnMapNr2) {
			
			handleMapNrButtonAction(1);
			
		} else if (ae.getSource() == btnValve1) {

			this.handleValveButtonAction(0, this.btnValve1);
			
		} else if (ae.getSource() == btnValve2) {
			
			this.handleValveButtonAction(1, this.btnValve2);
			
		} else if (ae.getSource() == btnValve3) {
			
			this.handleValveButtonAction(2, this.btnValve3);
			
		} else if (ae.getSource() == btnValve4) {
			
			this.handleValveButtonAction(3, this.btnValve4);
			
		} else if (ae.getSource() == btnGear1) {

			this.handleGearButtonAction(0, this.btnGear1);
			
		} else if (ae.getSource() == btnGear2) {
			
			this.handleGearButtonAction(1, this.btnGear2);
			
		} else if (ae.getSource() == btnGear3) {
			
			this.handleGearButtonAction(2, this.btnGear3);
			
		} else if (ae.getSource() == btnGear4) {
			
			this.handleGearButtonAction(3, this.btnGear4);
			
		} else if (ae.getSource() == btnGear5) {
			
			this.handleGearButtonAction(4, this.btnGear5);
			
		} else if (ae.getSource() == btnGear6) {
			
			this.handleGearButtonAction(5, this.btnGear6);
			
		} else if (ae.getSource() == btnLoadMap) {
			
			// Reading the map from the device needs a connection; otherwise an info dialog is
			// shown.
			if (!this.isDeviceConnected){
				
				showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.INFO_MESSAGE);
				return;
			}

			if (this.tableDataChanged){
			
				// The yes/no dialog returns 1 for the refusing answer, which cancels and keeps the
				// unsaved table.
				if (showYesNoDialog(Language.sharedInstance().getText(132)) == 1){
					
					return;
				}
			}
			
			this.opReadMap.setMap(this.activeMapNr);
			
			// Under the shared lock, polling is stopped and the queue emptied so the read is the
			// next operation; its completion handler restarts polling.
			synchronized (SyncObject.getSyncObject()) {
				
				stopGetRunningData();
				deviceOpHandler.clearQueue();
				deviceOpHandler.addOperationAndStart(this.opReadMap);
				
			}

			
		} else if (ae.getSource() == btnStoreMap) {
			
			storeCurrentMap();
			
		} else if (ae.getSource() == this.btnTP) {
			
			if (!this.isDeviceConnected){

				showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.INFO_MESSAGE);
				return;
			}
			
			// Opens the TP dialog, pauses running data and reads the TP filter; the filter reply
			// then starts current TP position polling for the dialog.
			if (mtp == null) {
				mtp = new MainTpPane(this.mainFrame, this, this.isAlpha);
			}
			
			mtp.showTpDialog();
			
			synchronized (SyncObject.getSyncObject()) {
				
				stopGetRunningData();
				deviceOpHandler.addOperationAndStart(this.opReadTpFilter);
				
			}

			
		} else if (ae.getSource() == btnSaveMap){
			
			
			// Saves the full map to a .pkd file chosen by the user.
			JFileChooser fileChooser = new JFileChooser();

			DragonFileFilter dragonFileFilter = new DragonFileFilter((byte) 1);
			dragonFileFilter.setFilterDescription(Language.sharedInstance().getText(75));
			
			fileChooser.setFileFilter(dragonFileFilter);
			fileChooser.setAcceptAllFileFilterUsed(false);
			
			String lastDirectory = Settings.getLastMapPath();
			
			if (lastDirectory != null && lastDirectory.length() > 0){

				fileChooser.setCurrentDirectory(new File(lastDirectory));
			}

			// Widens the Synthetica root pane border while the chooser is open; every exit path
			// below sets it back to zero insets.
			UIManager.put("Synthetica.rootPane.border.insets", new Insets(100, 100, 100, 100));

			int returnVal = fileChooser.showSaveDialog(this);
			
			if (returnVal == JFileChooser.APPROVE_OPTION){
				
				File file = fileChooser.getSelectedFile();
				
				// Overwriting an existing file needs explicit confirmation; any answer but yes
				// aborts.
				if (file.exists()){
					
					
					if (JOptionPane.showConfirmDialog(this, Language.sharedInstance().getText(90, file.getName()), Language.sharedInstance().getText(91), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) != JOptionPane.YES_OPTION){
					
						UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));	
						return;
					}
				}
				
				Settings.setLastMapPath(file.getParent());
				
				String fileName = file.getAbsolutePath();
				
				// The extension is appended when missing, so "tune" is saved as "tune.pkd".
				if (!fileName.endsWith(".pkd")){
					
					fileName += ".pkd";
				}
					
				PkFileReaderWriter frw = new PkFileReaderWriter();

				
				try {
					
					
					// Before serializing, the visible table is written back and the tables that
					// the current mode does not edit separately are filled from the edited ones,
					// so the file holds every valve and gear table.
					this.fillDragonMapWithTableData();
					
					if (this.injectionTableMode == 0){

						DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, 0, 0, this.valveButtons.length);
						
					} else if (this.injectionTableMode == 1){

						DragonMap.fillValveDataForEachGear(this.dragonMapTables, this.valveButtons.length);
						
					} else if (this.injectionTableMode == 2){

						DragonMap.fillGearDataForEachValve(this.dragonMapTables, this.valveButtons.length);
						
					}

					this.dragonMapTables.setBemerkung(this.txtBemerkung.getText());

					byte[] data = dragonMapTables.getAllRawData();
					
					// A result of 0 means success and clears both change flags; any other value is
					// shown in the error text.
					int result = frw.saveMapData(fileName.toCharArray(), data, data.length);
					
					if (result == 0){
						
						showMessageDialog(Language.sharedInstance().getText(87), PkMessageDialog.INFO_MESSAGE);
						tableDataChanged = false;
						tableDataRecoveryChanged = false;

					} else {
						
						showMessageDialog(Language.sharedInstance().getText(86, String.valueOf(result)), PkMessageDialog.ERROR_MESSAGE);
					}
					
				} catch (Exception ioe) {
					UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));

					ioe.printStackTrace();
					showMessageDialog(ioe.getMessage(), PkMessageDialog.ERROR_MESSAGE);
					return;
				}
			}

			UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));		


		} else if (ae.getSource() == btnOpenMap){
			
			// Loads a map from a .djm, .pvm or .pkd file, picked by the file name's extension.
			if (this.tableDataChanged){
				
				if (showYesNoDialog(Language.sharedInstance().getText(131)) == 1){
					
					return;
				}
			}
			
			String lastDirectory = Settings.getLastMapPath();
				
			JFileChooser fileChooser = new JFileChooser(lastDirectory);
			
			DragonFileFilter dragonFileFilter = new DragonFileFilter((byte) 3);
			dragonFileFilter.setFilterDescription(Language.sharedInstance().getText(75));
			
			fileChooser.setFileFilter(dragonFileFilter);
			fileChooser.setAcceptAllFileFilterUsed(false);
			
			if (lastDirectory != null && lastDirectory.length() > 0){

				fileChooser.setCurrentDirectory(new File(lastDirectory));
				
			}
			
			UIManager.put("Synthetica.rootPane.border.insets", new Insets(100, 100, 100, 100));

			int returnVal = fileChooser.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION){
				
				File file = fileChooser.getSelectedFile();
				
				if (!file.exists()) {
					UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));
					showMessageDialog(Language.sharedInstance().getText(88, file.getAbsolutePath()), PkMessageDialog.ERROR_MESSAGE);
					return;
				}
				
				Settings.setLastMapPath(file.getParent());
				
				try {

					// The readers are created once and reused; they receive the known device valve
					// count and the current button count.
					if (file.getName().endsWith(".djm")){

						if (this.pcUsbIIIReader == null){
							
							this.pcUsbIIIReader = new PcUsbIIIReader();
						}
						
						this.dragonMapTables = this.pcUsbIIIReader.readPcUsbIIITable(file.getAbsolutePath(), this.valveCount, this.valveButtons.length);
					
						
						// Only enabled toggles are reset, since disabled rows stay fully selected;
						// the handlers then run with reload off so the old visible table is not
						// written into the newly loaded map.
						if (this.btnValve1.isEnabled()){
							
							btnValve1.setSelected(false);
						}

						if (this.btnGear1.isEnabled()){
							
							btnGear1.setSelected(false);
						}
						
						handleValveButtonAction(0, btnValve1, false);
						
						handleGearButtonAction(0, btnGear1, false);

						// The valve resolution is switched only when no device valve count is
						// known or it equals the file's count.
						if (this.valveCount > -1) {
							if (this.valveCount == dragonMapTables.getValveCount()) {
								gotoMapResolution(this.dragonMapTables.getValveCount(), this.dragonMapTables);
							}
						} else {
							gotoMapResolution(this.dragonMapTables.getValveCount(), this.dragonMapTables);
						}

						this.txtBemerkung.setText(this.dragonMapTables.getBemerkung());
						tableDataChanged = false;
						tableDataRecoveryChanged = false;
						this.lastRecoveredFileName = "";

					} else if (file.getName().endsWith(".pvm")){

						if (this.pcvReader == null){
							
							this.pcvReader = new PCVReader();
						}
						
						this.dragonMapTables = this.pcvReader.readPcvTable(file.getAbsolutePath(), this.valveCount, this.valveButtons.length);
					
						
						if (this.btnValve1.isEnabled()){
							
							btnValve1.setSelected(false);
						}

						if (this.btnGear1.isEnabled()){
							
							btnGear1.setSelected(false);
						}
						
						handleValveButtonAction(0, btnValve1, false);
						
						handleGearButtonAction(0, btnGear1, false);

						if (this.valveCount > -1) {
							if (this.valveCount == dragonMapTables.getValveCount()) {
								gotoMapResolution(this.dragonMapTables.getValveCount(), this.dragonMapTables);
							}
						} else {
							gotoMapResolution(this.dragonMapTables.getValveCount(), this.dragonMapTables);
						}

						this.txtBemerkung.setText(this.dragonMapTables.getBemerkung());
						tableDataChanged = false;
						tableDataRecoveryChanged = false;
						this.lastRecoveredFileName = "";

					
					} else if (file.getName().endsWith(".pkd")){
						
						// The buffer is sized to half the file's byte length and openMapData fills
						// it; a negative result is an error code shown to the user.
						File f = new File(file.getAbsolutePath());
						int length = (int)f.length() / 2;
						
						byte[] data = new byte[length];

						PkFileReaderWriter frw = new PkFileReaderWriter();
						
						try {
							
							int result = frw.openMapData(file.getAbsolutePath().toCharArray(), data);
						
							if (result < 0){
								
								UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));
								showMessageDialog(Language.sharedInstance().getText(89, file.getAbsolutePath(), String.valueOf(result)), PkMessageDialog.ERROR_MESSAGE);
								return;
							}

							DragonMap dm = DragonMap.createDragonMapFromRecoveryData(data);
							// A .pkd map with a different valve count than the connected device is
							// rejected and the current map stays.
							if (dm.getValveCount() == this.valveCount || this.valveCount <= -1) {
								dragonMapTables = dm;
							} else {
								UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));
								showMessageDialog(Language.sharedInstance().getText(176), PkMessageDialog.ERROR_MESSAGE);
								return;
							}

							if (this.btnValve1.isEnabled()){
								
								btnValve1.setSelected(false);
							}

							if (this.btnGear1.isEnabled()){
								
								btnGear1.setSelected(false);
							}
							
							handleValveButtonAction(0, btnValve1, false);
							
							handleGearButtonAction(0, btnGear1, false);

							gotoMapResolution(this.dragonMapTables.getValveCount(), this.dragonMapTables);

							this.txtBemerkung.setText(this.dragonMapTables.getBemerkung());
							tableDataChanged = false;
							tableDataRecoveryChanged = false;
							this.lastRecoveredFileName = "";

						} catch (Throwable t){
							
							t.printStackTrace();
							showMessageDialog(t.toString() + " - " + t.getMessage(), PkMessageDialog.ERROR_MESSAGE);
						}
						
					} else {
				
						UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));
						showMessageDialog(Language.sharedInstance().getText(88, file.getAbsolutePath()), PkMessageDialog.ERROR_MESSAGE);
						return;
					}

					
				} catch (FileNotFoundException fce){
					
					

			
			    } catch (IOException ioe) {
					// An IOException whose message is a number is treated as a language text id;
					// otherwise the raw message is shown.
					UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));
			
			        try {
				        int messageId = Integer.parseInt(ioe.getMessage());
						showMessageDialog(Language.sharedInstance().getText(messageId), PkMessageDialog.ERROR_MESSAGE);
						return;
						
			        } catch (Exception e) {
			        	showMessageDialog(ioe.getMessage(), PkMessageDialog.ERROR_MESSAGE);
					}
				}  				

			}

			UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));												


		} else if (ae.getSource() == mapModusSimpleButton) {
			
			gotoSimpleMapMode();
			
		} else if (ae.getSource() == mapModusGearButton) {
			
			// Switches to one table per gear. The visible table is saved first; leaving the valve
			// modes collapses valve tables into one per gear, after asking when they differ.
			fillDragonMapWithTableData();

			if (this.injectionTableMode == 0){
				
				DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, 0, 0, this.valveButtons.length);

				this.injectionTableMode = 1;
				
				enableAllGearButtonsAndSelectFirst();

				handleGearButtonAction(0, this.gearButtons[0]);

				
			} else if (this.injectionTableMode == 2) {
			
				// Comparison results above -1 mean the valve tables are not all equal, so
				// switching would discard data and needs confirmation.
				int compareResult = DragonMap.compareValvesInFirstGear(this.dragonMapTables, this.valveButtons.length);

				if (compareResult > -1){
				
					if (showYesNoDialog(Language.sharedInstance().getText(146, String.valueOf(this.selectedValveButton + 1))) == 1){
						
						// Cancelling re-selects the radio of the unchanged mode.
						mapModusButtons[this.injectionTableMode].setSelected(true);

						return;
					}

					DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, this.selectedValveButton, 0, this.valveButtons.length);
					
				}
				
				this.injectionTableMode = 1;
				
				disableAllValveButtons();
				enableAllGearButtonsAndSelectFirst();

				handleGearButtonAction(0, this.gearButtons[0]);
				
				
			} else if (this.injectionTableMode == 3) {
			
				int compareResult = DragonMap.compareAllValveMapsForEachGear(this.dragonMapTables, this.valveButtons.length);

				if (compareResult > -1){
				
					if (showYesNoDialog(Language.sharedInstance().getText(144, String.valueOf(this.selectedValveButton + 1), String.valueOf(this.selectedGearButton + 1))) == 1){
						
						mapModusButtons[this.injectionTableMode].setSelected(true);

						return;
					}
					
					DragonMap.copyDataToEachGearForValve(this.dragonMapTables, this.selectedValveButton, this.valveButtons.length);
				}
				
				this.injectionTableMode = 1;

				// With inverted selection, marking the old gear selected hides it and unselecting
				// gear 1 shows it as active before the handler loads its table.
				gearButtons[this.selectedGearButton].setSelected(true);
				disableAllValveButtons();
				gearButtons[0].setSelected(false);
				
				handleGearButtonAction(0, this.gearButtons[0]);
				
			} 

			// In gear mode only valve index 0 is edited.
			this.selectedValveButton = 0;
			
			Settings.setTableMode(1);

		} else if (ae.getSource() == mapModusValveButton) {
			
			gotoValveMapMode();
			
		} else if (ae.getSource() == mapModusGearValveButton) {
			
			// Switches to one table per gear and valve; the current data is spread so every
			// combination starts filled.
			fillDragonMapWithTableData();

			if (this.injectionTableMode == 0){
				
				DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, 0, 0, this.valveButtons.length);

				this.injectionTableMode = 3;

				enableAllGearButtonsAndSelectFirst();
				this.enableAllValveButtonsAndSelectFirst();
				
				
			} else if (this.injectionTableMode == 2) {
			
				// From valve mode, each valve's first-gear table is copied to its other gears, so
				// every gear starts with its valve's data.
				DragonMap.copyDataFromFirstGearToEachOtherGearsForValve(this.dragonMapTables, this.selectedValveButton, this.valveButtons.length);

				DragonMap.fillGearDataForEachValve(this.dragonMapTables, this.valveButtons.length);

				
				
				this.injectionTableMode = 3;

				enableAllGearButtonsAndSelectFirst();
				// Moves the inverted selection from the previous valve to valve 1 before showing
				// the table for valve 0 and the current gear.
				this.valveButtons[this.selectedValveButton].setSelected(true);
				this.selectedValveButton = 0;
				
				this.valveButtons[this.selectedValveButton].setSelected(false);

				tsMapTable.showDragonMap(dragonMapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);
				
			} else if (this.injectionTableMode == 1) {

				// From gear mode, each gear's first-valve table is copied to the other valves,
				// then the gear selection is moved back to gear 1.
				DragonMap.copyDataFromFirstValveToOtherValvesForGear(this.dragonMapTables, this.selectedGearButton, this.valveButtons.length);

				DragonMap.fillValveDataForEachGear(this.dragonMapTables, this.valveButtons.length);


				
				this.injectionTableMode = 3;

				gearButtons[this.selectedGearButton].setSelected(true);
				this.selectedGearButton = 0;
				gearButtons[this.selectedGearButton].setSelected(false);
				
				enableAllValveButtonsAndSelectFirst();
				gearButtons[this.selectedGearButton].setSelected(true);
				this.selectedGearButton = 0;
				gearButtons[this.selectedGearButton].setSelected(false);
				
				tsMapTable.showDragonMap(dragonMapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);
				
			}

			Settings.setTableMode(3);
			
		} else if (ae.getSource() == btnQuickshifter) {
			
			if (!this.isDeviceConnected){
			
				showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.INFO_MESSAGE);
				return;
			}
			
			// Opens the quickshifter pane, pauses polling, clears pending operations and reads its
			// stored values; the reply fills the pane.
			if (this.qsPane == null) {
				this.qsPane = new QuickshifterPane(this.mainFrame, this, this.isAlpha);
			}
			
			this.qsPane.showQsDialog();
			
			synchronized (SyncObject.getSyncObject()) {
				
				stopGetRunningData();
				deviceOpHandler.clearQueue();
			}
			
			this.deviceOpHandler.addOperationAndStart(this.opReadQsData);
			
		} else if (ae.getSource() == btnShiftLight) {
			
			if (!this.isDeviceConnected){
			
				showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.INFO_MESSAGE);
				return;
			}
			
			// Same flow as the quickshifter: open the pane, pause polling, clear the queue and
			// read the stored shift light values.
			if (this.slPane == null) {
				this.slPane = new ShiftLightPane(this.mainFrame, this, this.isAlpha);
			}
			
			this.slPane.showSlDialog();
			
			synchronized (SyncObject.getSyncObject()) {
				
				stopGetRunningData();
				deviceOpHandler.clearQueue();
			}
			
			this.deviceOpHandler.addOperationAndStart(this.opReadShiftLightData);
			
		} else if (ae.getSource() == btnRecovery) {

			if (this.tableDataChanged){
				
				if (showYesNoDialog(Language.sharedInstance().getText(131)) == 1){
					
					return;
				}
			}

			// Lists autosaved maps, newest first; an empty list only shows an info dialog.
			Vector<ListItemStringPair> listFile = getRecoveryFileList();

			if (listFile.size() == 0) {
				showMessageDialog(Language.sharedInstance().getText(138), PkMessageDialog.INFO_MESSAGE);
				return;
			}
			
			// A negative index means the user closed the list without choosing.
			int selIndex = this.listPaneWithInfoLabel.showListPane("", listFile);
			
			if (selIndex > -1){
				
				String fileName = listFile.elementAt(selIndex).getValue();
				
				try {
					byte[] rawData = new PkSimpleFileReaderWriter().readFile(fileName);

					// A negative valve count means the file is not valid recovery data; a count
					// different from the connected device's is refused.
					int recoveryValveCount = DragonMap.getValveCountFromRecoveryData(rawData);
					
					if (recoveryValveCount < 0) {
						showMessageDialog(Language.sharedInstance().getText(88, ""), PkMessageDialog.ERROR_MESSAGE);
						return;
					}
					
					if (valveCount > -1 && recoveryValveCount != valveCount){
						
						showMessageDialog(Language.sharedInstance().getText(176), PkMessageDialog.ERROR_MESSAGE);
						return;
					}
					
					// Checked recovery data replaces the whole map and is shown at the current
					// valve and gear index; only tableDataChanged is cleared here.
					if (DragonMap.checkRecoveryData(rawData, recoveryValveCount) >= 0) {
						this.dragonMapTables = DragonMap.createDragonMapFromRecoveryData(rawData);
						
						this.txtBemerkung.setText(this.dragonMapTables.getBemerkung());
						
						this.tsMapTable.showDragonMap(this.dragonMapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);

						this.tableDataChanged = false;
					} else {
						
						showMessageDialog(Language.sharedInstance().getText(88, ""), PkMessageDialog.ERROR_MESSAGE);
						return;
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}			
			
		} else if (ae.getSource() == btnEnviroment) {
			
			if (this.ctrlPane == null) {
				this.ctrlPane = new ControlPane(this.mainFrame, this, this.isAlpha);
			}
			
			// Polling is paused and the queue cleared before the control pane opens, since its
			// actions send their own operations.
			synchronized (SyncObject.getSyncObject()) {
				
				stopGetRunningData();
				deviceOpHandler.clearQueue();
				
			}
			
			this.ctrlPane.showCtrlPane();
			
		} else if (ae.getSource() == this.cbBemerkung) {
			
			// Adds or removes the remark area, revalidates so the change appears at once, and
			// remembers the choice.
			if (this.cbBemerkung.isSelected()){
				this.add(bemerkungScrollPane);
			} else {
				this.remove(bemerkungScrollPane);
			}

			
			this.validate();
			this.repaint();
			
			Settings.setRemarkVisible(this.cbBemerkung.isSelected());

		} else if (ae.getSource() == this.forceTpPositonButtonOff) {

			// The radio index sent is the percentage divided by ten: off is 0, 10 % is 1 and 100 %
			// is 10; nothing is sent without a device.
			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(0);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_10) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(1);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_20) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(2);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_30) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(3);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_40) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(4);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_50) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(5);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_60) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(6);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_70) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(7);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_80) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(8);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_90) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(9);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.forceTpPositonButton_100) {

			if (!this.isDeviceConnected){

				return;		// Kein DeviceConnection
			}
			
			opForceTpPosition.setTpPos(10);
			this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			
		} else if (ae.getSource() == this.btnShowAfrViewer) {
			
			// Each click opens a new, independent viewer window.
			AfrMainViewer amv = new AfrMainViewer(null);
			amv.setVisible(true);
			
		}			
	}
	
	
	/**
	 * Flips the toggle first to imitate a user click, then runs the normal valve handler, which
	 * treats the flipped state as the click; indices outside 0 to 3 are ignored.
	 */
	public void gotoValveMapNr(int valveNr) {
		
		switch (valveNr) {
		
		case 0:

			this.btnValve1.setSelected(!this.btnValve1.isSelected());
			this.handleValveButtonAction(0, this.btnValve1);
			
			break;
			
		case 1:

			this.btnValve2.setSelected(!this.btnValve2.isSelected());
			this.handleValveButtonAction(1, this.btnValve2);
			
			break;
			
		case 2:

			this.btnValve3.setSelected(!this.btnValve3.isSelected());
			this.handleValveButtonAction(2, this.btnValve3);
			
			break;
			
		case 3:

			this.btnValve4.setSelected(!this.btnValve4.isSelected());
			this.handleValveButtonAction(3, this.btnValve4);
			
			break;
		}
		
	}


	public void gotoSimpleMapMode() {
		
		gotoSimpleMapMode(true);
	}
	
	/**
	 * Switches to one shared table; showWarning false skips the confirmation and keeps the data of
	 * the selected table.
	 */
	public void gotoSimpleMapMode(boolean showWarning) {
		
		this.mapModusSimpleButton.setSelected(true);

		fillDragonMapWithTableData();
		
		// A comparison result of -1 means all relevant tables are equal; otherwise the selected
		// valve and gear table is copied to every table, overwriting the others.
		if (this.injectionTableMode == 2) {
			
			int compareResult = DragonMap.compareValvesInFirstGear(this.dragonMapTables, this.valveButtons.length);

			if (compareResult > -1){
			
				if (showWarning) {
					if (showYesNoDialog(Language.sharedInstance().getText(140, String.valueOf(this.selectedValveButton + 1))) == 1){
						
						// Cancelling restores the radio of the current mode and leaves mode and
						// data unchanged.
						mapModusButtons[this.injectionTableMode].setSelected(true);
						return;
					}
				}

				DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, this.selectedValveButton, this.selectedGearButton, this.valveButtons.length);
			}
			
			this.injectionTableMode = 0;
			disableAllGearButtons();
			disableAllValveButtons();
							
		} else if (this.injectionTableMode == 1) {
			
			int compareResult = DragonMap.compareGearsForFirstValve(this.dragonMapTables, this.valveButtons.length);

			if (compareResult > -1){
			
				if (showWarning) {
					if (showYesNoDialog(Language.sharedInstance().getText(141, String.valueOf(this.selectedGearButton + 1))) == 1){
						
						mapModusButtons[this.injectionTableMode].setSelected(true);
						return;
					}
				}

				DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, this.selectedValveButton, this.selectedGearButton, this.valveButtons.length);
			}
			
			this.injectionTableMode = 0;
			disableAllGearButtons();
			disableAllValveButtons();
			
		} else if (this.injectionTableMode == 3) {
			
			int compareResult = DragonMap.compareMaps(this.dragonMapTables, this.valveButtons.length);

			if (compareResult > -1){
			
				if (showWarning) {
					if (showYesNoDialog(Language.sharedInstance().getText(142, String.valueOf(this.selectedGearButton + 1), String.valueOf(this.selectedValveButton + 1))) == 1){
						
						mapModusButtons[this.injectionTableMode].setSelected(true);
						return;
					}
				}

				DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, this.selectedValveButton, this.selectedGearButton, this.valveButtons.length);
			}
			
			this.injectionTableMode = 0;
			disableAllGearButtons();
			disableAllValveButtons();
				
		}
		// Both indices reset to 0, since simple mode shows only the first table.
		this.selectedGearButton = 0;
		this.selectedValveButton = 0;

		Settings.setTableMode(0);
	}
	
	
	/**
	 * Switches to one table per valve. From simple mode the single table is copied everywhere;
	 * from gear mode the selected gear's table is spread, after a confirmation when gears differ.
	 */
	public void gotoValveMapMode() {
		
		this.mapModusValveButton.setSelected(true);
		
		fillDragonMapWithTableData();
		
		if (this.injectionTableMode == 0) {
			
			DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, 0, 0, this.valveButtons.length);

			this.injectionTableMode = 2;
			this.enableAllValveButtonsAndSelectFirst();

			handleValveButtonAction(0, this.valveButtons[0]);

			
		} else if (this.injectionTableMode == 1) {
		
			int compareResult = DragonMap.compareGearsForFirstValve(this.dragonMapTables, this.valveButtons.length);

			if (compareResult > -1){
			
				if (showYesNoDialog(Language.sharedInstance().getText(145, String.valueOf(this.selectedGearButton + 1))) == 1){
					
					mapModusButtons[this.injectionTableMode].setSelected(true);

					return;
				}

				DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, 0, this.selectedGearButton, this.valveButtons.length);
				
			}
			
			this.injectionTableMode = 2;
			
			enableAllValveButtonsAndSelectFirst();
			disableAllGearButtons();
			
			handleValveButtonAction(0, this.valveButtons[0]);

			
		} else if (this.injectionTableMode == 3) {
		
			// From gear-and-valve mode, each valve's gear tables must agree or the user confirms
			// that the selected gear's tables are copied to every gear.
			int compareResult = DragonMap.compareAllGearMapsForEachValve(this.dragonMapTables, this.valveButtons.length);

			if (compareResult > -1){
			
				if (showYesNoDialog(Language.sharedInstance().getText(143, String.valueOf(this.selectedGearButton + 1))) == 1){
					
					mapModusButtons[this.injectionTableMode].setSelected(true);

					return;
				}

				DragonMap.copyDataToEachValveForGear(this.dragonMapTables, this.selectedGearButton, this.valveButtons.length);
				
			}

			this.injectionTableMode = 2;
			
			disableAllGearButtons();
			enableAllValveButtonsAndSelectFirst();

			// Forces valve 1 to the unselected state so the handler takes its switch branch and
			// loads the table for valve 0.
			this.valveButtons[0].setSelected(false);
			handleValveButtonAction(0, this.valveButtons[0]);
			
		} 
		
		// Valve mode always edits the first-gear tables.
		this.selectedGearButton = 0;
		
		Settings.setTableMode(2);
		
	}
	
	
	/**
	 * Selected-and-disabled is the resting state of an unused row under the inverted selection
	 * rule.
	 */
	private void disableAllGearButtons() {
		this.gearButtons[0].setSelected(true);
		this.gearButtons[1].setSelected(true);
		this.gearButtons[2].setSelected(true);
		this.gearButtons[3].setSelected(true);
		this.gearButtons[4].setSelected(true);
		this.gearButtons[5].setSelected(true);

		this.gearButtons[0].setEnabled(false);
		this.gearButtons[1].setEnabled(false);
		this.gearButtons[2].setEnabled(false);
		this.gearButtons[3].setEnabled(false);
		this.gearButtons[4].setEnabled(false);
		this.gearButtons[5].setEnabled(false);
		
	}
	
	
	private void disableAllValveButtons() {
		this.btnValve1.setSelected(true);
		this.btnValve2.setSelected(true);
		this.btnValve3.setSelected(true);
		this.btnValve4.setSelected(true);

		this.btnValve1.setEnabled(false);
		this.btnValve2.setEnabled(false);
		this.btnValve3.setEnabled(false);
		this.btnValve4.setEnabled(false);
		
	}
	

	/**
	 * Gear 1 becomes the active entry and the others are marked inactive; selectedGearButton
	 * itself is not changed here.
	 */
	private void enableAllGearButtonsAndSelectFirst() {
		this.gearButtons[0].setSelected(false);
		this.gearButtons[1].setSelected(true);
		this.gearButtons[2].setSelected(true);
		this.gearButtons[3].setSelected(true);
		this.gearButtons[4].setSelected(true);
		this.gearButtons[5].setSelected(true);
		
		this.gearButtons[0].setEnabled(true);
		this.gearButtons[1].setEnabled(true);
		this.gearButtons[2].setEnabled(true);
		this.gearButtons[3].setEnabled(true);
		this.gearButtons[4].setEnabled(true);
		this.gearButtons[5].setEnabled(true);
		
	}
	

	private void enableAllValveButtonsAndSelectFirst() {
		this.btnValve1.setSelected(false);
		this.btnValve2.setSelected(true);
		this.btnValve3.setSelected(true);
		this.btnValve4.setSelected(true);

		this.btnValve1.setEnabled(true);
		this.btnValve2.setEnabled(true);
		this.btnValve3.setEnabled(true);
		this.btnValve4.setEnabled(true);
		
	}
	
	
	/**
	 * Makes both map toggles clickable and highlights the active one with a light blue foreground;
	 * any mapNr other than 0 marks map 2 as active.
	 */
	private void enableMapButton(int mapNr) {
		
		
		this.btnMapNr1.setEnabled(true);
		this.btnMapNr2.setEnabled(true);

		this.btnMapNr1.setSelected(false);
		this.btnMapNr2.setSelected(false);
		
		this.activeMapNr = mapNr;
		
		if (mapNr == 0) {
		
			this.btnMapNr1.setText(Language.sharedInstance().getText(151, "1"));
			this.btnMapNr2.setText(Language.sharedInstance().getText(152, "2"));

			this.btnMapNr1.setForegroundExtern(new Color(0x64D6FC, false));
			this.btnMapNr2.setForegroundExtern(null);
		} else {

			this.btnMapNr1.setText(Language.sharedInstance().getText(152, "1"));
			this.btnMapNr2.setText(Language.sharedInstance().getText(151, "2"));

			this.btnMapNr2.setForegroundExtern(new Color(0x64D6FC, false));
			this.btnMapNr1.setForegroundExtern(null);
		}

	}

	
	/**
	 * Restores the disconnected look: both toggles selected, disabled and labelled with the
	 * neutral text.
	 */
	private void disableMapButtons() {
	
		this.btnMapNr1.setForegroundExtern(null);
		this.btnMapNr2.setForegroundExtern(null);
		
		this.btnMapNr1.setSelected(true);
		this.btnMapNr2.setSelected(true);

		this.btnMapNr1.setEnabled(false);
		this.btnMapNr2.setEnabled(false);
		
		this.btnMapNr1.setText(Language.sharedInstance().getText(64, "1"));
		this.btnMapNr2.setText(Language.sharedInstance().getText(64, "2"));

		
	}

	
	/**
	 * Asks before switching maps and sends the switch only on confirmation (result 0) while
	 * connected; the button label and highlight change later when opEnableMapNr answers.
	 */
	private void handleMapNrButtonAction(int mapNr) {
		
		boolean noAction = true;
		
		if (this.activeMapNr != mapNr) {
		
			int result = showYesNoDialog(Language.sharedInstance().getText(153, String.valueOf(mapNr + 1)));
			
			if (result == 0) {
				if (isDeviceConnected) {
					noAction = false;
				}
			}
		}
		
		if (!noAction){

			
			this.opEnableMapNr.setMapNr(mapNr);
			this.deviceOpHandler.addOperationAndStart(this.opEnableMapNr);
		}

		
		// The click flipped the toggle to selected; resetting it keeps its look unchanged until
		// the device confirms.
		if (mapNr == 0) {
			this.btnMapNr1.setSelected(false);
		} else {
			this.btnMapNr2.setSelected(false);
		}
	}
	
	private void handleValveButtonAction(int valve, PkToggleButton toggleButton) {
		
		handleValveButtonAction(valve, toggleButton, true);
	}
	
	/**
	 * The click has already flipped the toggle. With reloadTableData true, the visible table is
	 * saved under the old index before the index changes, then the new table is shown; false skips
	 * both steps when the map was just replaced.
	 */
	private void handleValveButtonAction(int valve, PkToggleButton toggleButton, boolean reloadTableData) {
		
		// In modes without per-valve tables, clicks are undone and nothing is loaded.
		if (this.injectionTableMode == 0 || this.injectionTableMode == 1) {
			
			if (toggleButton.isEnabled()){
				
				toggleButton.setSelected(false);

			}
		} else {
		
			// Clicking the already active valve flips it to selected; it is flipped back, so it
			// stays active.
			if (toggleButton.isSelected()){
				
				toggleButton.setSelected(false);
				
			} else {
				
				this.valveButtons[this.selectedValveButton].setSelected(true);

				
				if (reloadTableData) {
					this.fillDragonMapWithTableData();
					this.selectedValveButton = valve;
					this.tsMapTable.showDragonMap(dragonMapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);
				}
				
				this.selectedValveButton = valve;
				this.valveButtons[this.selectedValveButton].setSelected(false);
			}
		}
	}
	
	private void handleGearButtonAction(int gear, PkToggleButton toggleButton) {
		
		handleGearButtonAction(gear, toggleButton, true);
	}
		
	/**
	 * Same logic as the valve handler, for the gear row, active only in modes 1 and 3.
	 */
	private void handleGearButtonAction(int gear, PkToggleButton toggleButton, boolean reloadTableData) {
		
		if (this.injectionTableMode == 0 || this.injectionTableMode == 2){
			
			if (toggleButton.isEnabled()){
				
				toggleButton.setSelected(false);

			}
		} else {
		
			
			if (toggleButton.isSelected()){
				
				toggleButton.setSelected(false);
				
			} else {
				
				this.gearButtons[this.selectedGearButton].setSelected(true);

				if (reloadTableData) {
					this.fillDragonMapWithTableData();
					this.selectedGearButton = gear;
					this.tsMapTable.showDragonMap(dragonMapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);
				}
				
				
				this.selectedGearButton = gear;
				this.gearButtons[this.selectedGearButton].setSelected(false);
			}
		}
	}
	
	
	
	/**
	 * L‰dt die Texte aus der aktuellen Language
	 * 
	 */
	public void loadTexte(){

		// Called on creation and when the language changes; labels, toggles and mode radios take
		// their texts from the language table, while the recovery and tuning buttons keep fixed
		// English labels.
		Language.sharedInstance().addToLanguageListener(this);
		
		this.btnStoreMap.setText(Language.sharedInstance().getText(62));
		this.btnLoadMap.setText(Language.sharedInstance().getText(61));
		
		this.btnSaveMap.setText(Language.sharedInstance().getText(60));
		this.btnOpenMap.setText(Language.sharedInstance().getText(59));
		
		this.btnRecovery.setText("Recovery");

		this.btnMapNr1.setText(Language.sharedInstance().getText(64, "1"));
		this.btnMapNr2.setText(Language.sharedInstance().getText(64, "2"));
		
		this.btnValve1.setText(Language.sharedInstance().getText(65, "1"));
		this.btnValve2.setText(Language.sharedInstance().getText(65, "2"));
		this.btnValve3.setText(Language.sharedInstance().getText(65, "3"));
		this.btnValve4.setText(Language.sharedInstance().getText(65, "4"));

		this.btnGear1.setText(Language.sharedInstance().getText(66, "1"));
		this.btnGear2.setText(Language.sharedInstance().getText(66, "2"));
		this.btnGear3.setText(Language.sharedInstance().getText(66, "3"));
		this.btnGear4.setText(Language.sharedInstance().getText(66, "4"));
		this.btnGear5.setText(Language.sharedInstance().getText(66, "5"));
		this.btnGear6.setText(Language.sharedInstance().getText(66, "6"));

		
		this.cbBemerkung.setText(Language.sharedInstance().getText(63));
		
		this.btnTuning.setText("Tuning");
		
		this.btnQuickshifter.setText(Language.sharedInstance().getText(67));
		this.btnTP.setText(Language.sharedInstance().getText(68));
		this.btnShiftLight.setText(Language.sharedInstance().getText(69));
		
		this.btnGears.setText(Language.sharedInstance().getText(71));
		this.btnEnviroment.setText(Language.sharedInstance().getText(70));
		
		this.mapModusSimpleButton.setText(Language.sharedInstance().getText(133));
		this.mapModusGearButton.setText(Language.sharedInstance().getText(134));
		this.mapModusValveButton.setText(Language.sharedInstance().getText(135));
		this.mapModusGearValveButton.setText(Language.sharedInstance().getText(136));
	}


	/**
	 * Follows the ImageObserver contract, where the return value says whether more updates are
	 * wanted: a new animation frame triggers a repaint and returns false, other updates return
	 * true while getWidth(null) is below Integer.MAX_VALUE.
	 */
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {


		if (infoflags == ImageObserver.FRAMEBITS){

			this.repaint();
			return false;
		}

		if (img.getWidth(null) < Integer.MAX_VALUE){

			return true;
		}

		return false;
	}
	
	
	/**
	 * 
	 * @param op die ausgef¸hrte Operation
	 * @param result true, wenn die Operation positiv ausgef¸hrt wurde, false, wenn ein Fehler aufgetreten ist
	 */
	@Override
	public void deviceOperationDone(IDeviceOperation op, boolean result) {
		
		// All completions are handled under the shared sync lock, the same lock the button
		// handlers hold while stopping polling and queueing, so a reply cannot interleave with
		// that sequence.
		synchronized (SyncObject.getSyncObject()) {

			
			if (op == this.opGetRunningData) {

				// Running-data layout: bytes 0-1 little-endian rpm timer count, byte 2 a low-speed
				// flag, byte 3 TP, byte 4 gear, bytes 5-8 one duty value per valve.
				byte[] data = opGetRunningData.getData();

				// Example: bytes 0xE0, 0x2E give 0x2EE0 = 12000.
				int rpmTimerCount = (data[1] & 0xFF) << 8 | (data[0] & 0xFF);
				
				boolean rpmMeasuredAtLowSpeed = (data[2] != 0);

				// A count of 0 is reported as 0 rpm, which also keeps the divisions below from
				// dividing by zero.
				if (rpmTimerCount == 0) {
					
					currentRpm = 0;
					
				} else {

					// With count 12000, the low-speed formula gives 15,000,000 / 12000 = 1250 rpm
					// and the normal one 120,000,000 / 12000 = 10000 rpm.
					if (rpmMeasuredAtLowSpeed) {

						currentRpm = (int)Math.round(15.0 * 1000000.0 / (double)rpmTimerCount);
					} else {

						currentRpm = (int)Math.round(120.0 * 1000000.0 / (double)rpmTimerCount);
					}
				}


				if (interruptRunningData) {
				
					// Bei unterbrochener Abfrage wird die Drehzahl auf 0 gesetzt

					this.currentRpm = 0;
				}
				

				this.tacho.setRpm(currentRpm);
				
				// While tracing, TP is rounded to the nearest ten with .5 going up (43 to 40, 45
				// and 47 to 50) to match the table columns before the matching cell is marked.
				if (this.isTracing) {

					int tp = data[3] & 0xFF;
					
					int modTp = tp % 10;

					if (modTp < 5) {
						
						tp -= modTp;
					} else {
						
						tp += (10 - modTp);
					}
					
					// A negative result means no cell matched, and lastTracedAddress keeps its
					// previous value.
					int roundedRpm = tsMapTable.traceCellForRpmAndTp(currentRpm, tp);

					if (roundedRpm > -1) {
						
						int address = DragonMap.getAddressForRpmAndTp(roundedRpm, tp);

						if (lastTracedAddress != address) {
							
							this.lastTracedAddress = address;
						}
					}
					
					
				} else if (this.isADAfrTuning && this.isAdDeviceConnected) {
					// AD values are fetched once per running-data reply, so AFR readings share the
					// running-data pace.
					this.deviceOpHandler.addOperationAndStart(this.adOpGetADValues);
				}
				
				
				if (interruptRunningData) {

					this.tacho.setTP(0);
					this.currentTpValue = 0;
				} else {

					this.currentTpValue = data[3] & 0xFF;
					this.tacho.setTP(this.currentTpValue);
				}
				
				
				// At 0 rpm every duty channel shows 100 whatever the device sends; the gear is
				// taken from the reply in both cases.
				if (currentRpm == 0) {
					this.tacho.setGear(data[4] & 0xFF);
          			this.dutyCycles.setInjectionChangeV1(100);			// für 0 rpm immer 100% KL
          			this.dutyCycles.setInjectionChangeV2(100);			
         			this.dutyCycles.setInjectionChangeV3(100);			
         			this.dutyCycles.setInjectionChangeV4(100);			

				} else {
					this.tacho.setGear(data[4] & 0xFF);
					this.dutyCycles.setInjectionChangeV1(data[5] & 0xFF);
					this.dutyCycles.setInjectionChangeV2(data[6] & 0xFF);
					this.dutyCycles.setInjectionChangeV3(data[7] & 0xFF);
					this.dutyCycles.setInjectionChangeV4(data[8] & 0xFF);
				}
				
				this.dutyCycles.repaint();
				this.tacho.repaint();

				// An interrupted poll ends here without rescheduling and clears the flag;
				// otherwise the one-shot timer is rearmed for the next request.
				if (interruptRunningData) {
					
					this.runningDataTimer.stop();
					this.interruptRunningData = false;
				} else {
					this.runningDataTimer.start();
				}
				
			} else if (op == this.opGetCurrentTpPos) {
				
				// Current TP polling feeds the TP dialog and reschedules itself the same way as
				// running data.
				this.mtp.setCurrentTpPos(this.opGetCurrentTpPos.getCurrentTpPos());
				
				if (interruptReadCurrentTp) {
					
					this.currentTpPosTimer.stop();
					this.interruptReadCurrentTp = false;
				}else {
					this.currentTpPosTimer.start();
				}

		
			} else if (op == this.adOpGetADValues) {

				// Both raw AD values are converted to AFR; the listener receives them with the rpm
				// and TP of the latest running data.
				double afr1 = Utilities.computeAFRFromADC(this.adOpGetADValues.getAdValue1());
				double afr2 = Utilities.computeAFRFromADC(this.adOpGetADValues.getAdValue2());

				if (this.adAfrListener != null) {
					this.adAfrListener.adAfrReceived(afr1, afr2, this.currentRpm, this.currentTpValue);
				}
				
				this.tacho.setAFR1(afr1);

				// The second AFR display shows 0.0 unless two lambda sensors are configured.
				if (Settings.getLambdaSensorCount() == 2) {
					this.tacho.setAFR2(afr2);
				} else {
					this.tacho.setAFR2(0.0);
				}

				
			} else if (op == this.adOpDevConnector) {

				if (result){
					this.isAdDeviceConnected = true;
				}

			} else if (op == this.opDevConnector) {

				// Detection chain: connect, then serial number, then device info and firmware,
				// then version checks, then device settings, which finally start running-data
				// polling.
				if (result){

					this.deviceOpHandler.addOperationAndStart(this.opReadSerialNr);

				} else {

					// Setting the initial delay to the 500 ms delay makes a failed connection
					// retry half a second later.
					this.deviceCheckerTimer.setInitialDelay(this.deviceCheckerTimer.getDelay());
					this.deviceCheckerTimer.start();
				}

			} else if (op == this.opReadDeviceInfoAndFirmware) {


				// The serial number comes from the earlier serial read, whose buffer is still held
				// by opReadSerialNr.
				this.aktFirmware = DeviceInfoAndFirmware.getFirmwareAsLongFromRawBuffer(this.opReadDeviceInfoAndFirmware.getBuffer());
				this.aktDeviceInfo = DeviceInfoAndFirmware.getDeviceInfoAsLongFromRawBuffer(this.opReadDeviceInfoAndFirmware.getBuffer());
				
				long serialNr = DeviceInfoAndFirmware.getSerialNrAsLongFromBuffer(this.opReadSerialNr.getBuffer());
				
				String firmware = DeviceInfoAndFirmware.getFirmwareAsString(this.aktFirmware);
				String devInfo = DeviceInfoAndFirmware.getDeviceInfoAsString(aktDeviceInfo);
				String serialNrString = DeviceInfoAndFirmware.getSerialNrAsString(serialNr);
				
				
				// The device is tried as a Dragon product first, then as a quickshifter, then as a
				// combined quickshifter-dragon; each match runs its own firmware check.
				int deviceInfoCheck = VersionChecker.compareDragonSoftwareVersionWithDeviceInfo(aktDeviceInfo);
				
				if (deviceInfoCheck == VersionChecker.PRODUCT_COMPATIBLE){
			

					int firmwareCheck = VersionChecker.compareDragonSoftwareVersionWithFirmware(aktFirmware);

					if (firmwareCheck == VersionChecker.VERSION_INEQUAL_HIGHER_ERROR) {
				
						// The error dialog appears only when the serial differs from the last one
						// seen, so a device kept plugged in does not raise the same dialog on
						// every retry.
						if (serialNr != aktSerialNr) {
							showMessageDialog(Language.sharedInstance().getText(99), PkMessageDialog.ERROR_MESSAGE);
						}

						aktSerialNr = serialNr;

						// Firmware outside the supported range drops the connection and retries
						// detection.
						DeviceConnection.destroySharedInstance();

						this.deviceCheckerTimer.setInitialDelay(this.deviceCheckerTimer.getDelay());
						this.deviceCheckerTimer.start();

					} else if (firmwareCheck == VersionChecker.VERSION_INEQUAL_LOWER_ERROR) {

						if (serialNr != aktSerialNr) {
							showMessageDialog(Language.sharedInstance().getText(100), PkMessageDialog.ERROR_MESSAGE);
						}

						aktSerialNr = serialNr;

						DeviceConnection.destroySharedInstance();

						this.deviceCheckerTimer.setInitialDelay(this.deviceCheckerTimer.getDelay());
						this.deviceCheckerTimer.start();

					} else {

						// A compatible device is marked connected and its info, firmware and
						// serial are shown under the power button.
						isDeviceConnected = true;
						this.deviceInfoLabel.setText(Language.sharedInstance().getText(127, devInfo));
						this.firmwareLabel.setText(Language.sharedInstance().getText(129, firmware));
						this.serialNrLabel.setText(Language.sharedInstance().getText(128, serialNrString));
	
						this.aktSerialNr  = serialNr;
	
						this.valveCount = DeviceInfoAndFirmware.getValveCountFromRawBuffer(this.opReadDeviceInfoAndFirmware.getBuffer());
	
						// When the device has a different valve count than the current button row,
						// the map is reset to zeros for that count and the buttons rebuilt;
						// unsaved edits are discarded without a prompt.
						if (valveCount != valveButtons.length) {
							
							dragonMapTables = DragonMap.createZeroDragonMapTables(this.valveCount);

							gotoMapResolution(this.valveCount, this.dragonMapTables);
							
							this.tableDataChanged = false;
							this.tableDataRecoveryChanged = false;
							this.lastRecoveredFileName = "";
						}
	
						// Reading device settings completes connection; its reply starts polling.
						this.deviceOpHandler.addOperationAndStart(this.opReadDeviceSettings);
						
					}
							
				} else {
					
					int qsVersionCheck = VersionChecker.compareQsSoftwareVersionWithDeviceInfo(aktDeviceInfo);

					if (qsVersionCheck == VersionChecker.PRODUCT_COMPATIBLE) {
					
						int firmwareCheck = VersionChecker.compareQsSoftwareVersionWithFirmware(aktFirmware);

						if (firmwareCheck == VersionChecker.VERSION_INEQUAL_HIGHER_ERROR) {
					
							if (serialNr != aktSerialNr) {
								showMessageDialog(Language.sharedInstance().getText(99), PkMessageDialog.ERROR_MESSAGE);
							}

							aktSerialNr = serialNr;

							DeviceConnection.destroySharedInstance();

							this.deviceCheckerTimer.setInitialDelay(this.deviceCheckerTimer.getDelay());
							this.deviceCheckerTimer.start();

						} else if (firmwareCheck == VersionChecker.VERSION_INEQUAL_LOWER_ERROR) {

							if (serialNr != aktSerialNr) {
								showMessageDialog(Language.sharedInstance().getText(100), PkMessageDialog.ERROR_MESSAGE);
							}

							aktSerialNr = serialNr;

							DeviceConnection.destroySharedInstance();

							this.deviceCheckerTimer.setInitialDelay(this.deviceCheckerTimer.getDelay());
							this.deviceCheckerTimer.start();

						} else {

							DeviceConnection.destroySharedInstance();
							// Quickshifter devices are handed to another frame after polling has
							// been stopped and the connection released.
							this.startQsGui();
						}
						
					} else {

						// DragonQs
						
						int qsDragonVersionCheck = VersionChecker.compareQsDragonSoftwareVersionWithDeviceInfo(aktDeviceInfo);
						
						if (qsDragonVersionCheck == VersionChecker.PRODUCT_COMPATIBLE) {
							
							int firmwareDragonCheck = VersionChecker.compareQsDragonSoftwareVersionWithFirmware(aktFirmware);

							if (firmwareDragonCheck == VersionChecker.VERSION_INEQUAL_HIGHER_ERROR) {
						
								if (serialNr != aktSerialNr) {
									showMessageDialog(Language.sharedInstance().getText(99), PkMessageDialog.ERROR_MESSAGE);
								}

								aktSerialNr = serialNr;

								DeviceConnection.destroySharedInstance();

								this.deviceCheckerTimer.setInitialDelay(this.deviceCheckerTimer.getDelay());
								this.deviceCheckerTimer.start();

							} else if (firmwareDragonCheck == VersionChecker.VERSION_INEQUAL_LOWER_ERROR) {

								if (serialNr != aktSerialNr) {
									showMessageDialog(Language.sharedInstance().getText(100), PkMessageDialog.ERROR_MESSAGE);
								}

								aktSerialNr = serialNr;

								DeviceConnection.destroySharedInstance();

								this.deviceCheckerTimer.setInitialDelay(this.deviceCheckerTimer.getDelay());
								this.deviceCheckerTimer.start();

							} else {

								DeviceConnection.destroySharedInstance();
								this.startQsDragonGui();
							}
						} else {
							
							// No product matched: an error is shown once per serial and detection
							// retries.
							if (serialNr != aktSerialNr) {
								showMessageDialog(Language.sharedInstance().getText(98), PkMessageDialog.ERROR_MESSAGE);
							}

							aktSerialNr = serialNr;

							DeviceConnection.destroySharedInstance();

							this.deviceCheckerTimer.setInitialDelay(this.deviceCheckerTimer.getDelay());
							this.deviceCheckerTimer.start();
						}
					}
				}
				
			} else if (op == this.opReadSerialNr) {

				// The serial number read is followed directly by the device info and firmware
				// read.
				this.deviceOpHandler.addOperationAndStart(this.opReadDeviceInfoAndFirmware);

			} else if (op == this.opReadDeviceSettings) {

				byte[] deviceSettingsBuffer = this.opReadDeviceSettings.getBuffer();

				// Byte 0 holds the forced TP index, shown as a percentage without echoing it back
				// to the device: 7 selects the 70 % radio. Byte 1 selects the active map.
				selectForceTpButton((deviceSettingsBuffer[0] & 0xFF) * 10, false);
				enableMapButton(deviceSettingsBuffer[1]);

				runningDataTimer.start();
				repaint();
			
			} else if ((op == this.opReadMap)){

				closeDialogs();
				// The read map replaces the current one, the mode is adjusted to its contents, and
				// polling resumes.
				this.dragonMapTables = new DragonMap(this.opReadMap.getData());
				
				
				setAppropriateTableModusForMapTablesAndShowFirstMap(this.dragonMapTables);

				startGetRunningData();
				
			} else if ((op == this.opWriteMap)){
				
				// A finished write means the device holds the current data, so both change flags
				// are cleared.
				this.tableDataChanged = false;
				this.tableDataRecoveryChanged = false;

				closeDialogs();
				startGetRunningData();

			}  else if ((op == this.opReadQsData)){

				// Quickshifter layout: five groups of three bytes, each a little-endian minimum
				// rpm value then a kill time byte; group one with bytes 0xB8, 0x0B, 0x32 gives
				// 3000 and 50.
				byte[] b = this.opReadQsData.getBuffer();
				
				int minRpm1 = ((b[1] & 0xff) << 8) | (b[0] & 0xff);
				int killTime1 = b[2] & 0xff;
				
				int minRpm2 = ((b[4] & 0xff) << 8) | (b[3] & 0xff);
				int killTime2 = b[5] & 0xff;
				
				int minRpm3 = ((b[7] & 0xff) << 8) | (b[6] & 0xff);
				int killTime3 = b[8] & 0xff;

				int minRpm4 = ((b[10] & 0xff) << 8) | (b[9] & 0xff);
				int killTime4 = b[11] & 0xff;

				int minRpm5 = ((b[13] & 0xff) << 8) | (b[12] & 0xff);
				int killTime5 = b[14] & 0xff;

				// The delay, unlike the rpm values, is big-endian: bytes 15 = 0x01 and 16 = 0x2C
				// give 300.
				int delay = ((b[15] & 0xff) << 8) | (b[16] & 0xff);
				
				this.qsPane.setMinRpmInTaktCycles(minRpm1, minRpm2, minRpm3, minRpm4, minRpm5);
				this.qsPane.setKillTime(killTime1, killTime2, killTime3, killTime4, killTime5);
				
				this.qsPane.setDelay(delay);
				
			}  else if ((op == this.opReadShiftLightData)){

				byte[] b = this.opReadShiftLightData.getBuffer();
				
				// Shift light layout: five little-endian 16-bit values in bytes 0 to 9.
				int minRpm1 = ((b[1] & 0xff) << 8) | (b[0] & 0xff);
				int minRpm2 = ((b[3] & 0xff) << 8) | (b[2] & 0xff);
				int minRpm3 = ((b[5] & 0xff) << 8) | (b[4] & 0xff);
				int minRpm4 = ((b[7] & 0xff) << 8) | (b[6] & 0xff);
				int minRpm5 = ((b[9] & 0xff) << 8) | (b[8] & 0xff);
				
				this.slPane.setMinRpmInTaktCycles(minRpm1, minRpm2, minRpm3, minRpm4, minRpm5);
			}  else if ((op == this.opStoreTpSettings)){

				this.mtp.close();
			}  else if ((op == this.opStoreQsData)){

				this.qsPane.close();
			}  else if ((op == this.opStoreShiftLightData)){

				this.slPane.close();
			}  else if ((op == this.opSendDummyGear)){

				// The dummy gear is queued after every map write, and its completion rearms
				// running-data polling.
				this.runningDataTimer.start();
			} else if ((op == this.opEnableMapNr)){

				// The map toggles change only after the device has confirmed the switch.
				this.enableMapButton(this.opEnableMapNr.getMapNr());
			} else if ((op == this.opReadTpFilter)){

				this.mtp.setTpFilterValue(this.opReadTpFilter.getTpFilterValue());
				// After the TP filter arrives, live TP position polling starts for the TP dialog.
				this.startReadCurrentTpPosition();
			} else if (op instanceof OpBootloader) {
				closeDialogs();
			
				// Bootloader results are forwarded to the handler set in startBootloader, which is
				// the control pane.
				if (((OpBootloader)op).getDeviceResultHandler() != null) {
					((OpBootloader)op).getDeviceResultHandler().handleDeviceDoneOp(op);
				}
			}
		}
	}


	/**
	 * Any device failure except an AFR read resets the whole device state and restarts detection
	 * after two seconds.
	 */
	@Override
	public void handleDeviceOperationError(IDeviceOperation op, DevOpException ex){
		
		
		// An AFR read error only drops the AD connection and ends the AFR listener; the main
		// device connection and polling stay active.
		if (op == this.adOpGetADValues) {

			ADDeviceConnection.destroySharedInstance();
			
			closeDialogs();
			
			isAdDeviceConnected = false;
			repaint();
			
			showMessageDialog("AFR device error: " + ex.getMessage(), PkMessageDialog.ERROR_MESSAGE);
			
			if (this.adAfrListener != null) {
				this.adAfrListener.close();
			}
			
			
			ex.printStackTrace();
			
			return;
		}

		// All pending operations are dropped and both polling timers stopped before the connection
		// is destroyed.
		deviceOpHandler.clearQueue();

		runningDataTimer.stop();
		currentTpPosTimer.stop();
		
		if (ex.getCode() != 0 && ex.getCode() != -22 && ex.getCode() != -116 && ex.getCode() != -12
				 && ex.getCode() != -5){
			ex.getCode();
		}

		DeviceConnection.destroySharedInstance();
		
		closeDialogs();
		
		// The display is reset to its disconnected state: map toggles neutral, duty channels at
		// 100, tacho at zero, device info cleared.
		this.disableMapButtons();
		this.dutyCycles.setInjectionChangeV1(100);			
		this.dutyCycles.setInjectionChangeV2(100);			
		this.dutyCycles.setInjectionChangeV3(100);			
		this.dutyCycles.setInjectionChangeV4(100);			
		this.tacho.setRpm(0.0);			
		this.tacho.setTP(0);			
		this.tacho.setGear(0);
		this.tacho.repaint();
		this.dutyCycles.repaint();

		aktSerialNr = -1;
		aktFirmware = -1;
		aktDeviceInfo = -1;
		this.activeMapNr = -1;
		valveCount = -1;
				
		this.deviceInfoLabel.setText("");
		this.serialNrLabel.setText("");
		this.firmwareLabel.setText("");
		
		this.lastRecoveredFileName = "";
		
		repaint();
		
		System.out.println("ExCode: " + ex.getCode());
		
		try {
			// Waits one second on the calling thread before clearing isDeviceConnected.
			Thread.sleep(1000);
		} catch (Throwable t) {
			
		}
		
		isDeviceConnected = false;
		repaint();
		
		// Error dialogs appear only when the hardware is still detected, so unplugging the device
		// does not raise one unless the exception asks to be shown.
		if (RescanHardware.isBraveTraDeviceConnected()) {
			
			// Read, write and store-TP failures are shown with their own texts; a failed TP poll
			// or TP store also hides the TP pane.
			if (op == this.opReadMap){
	
				showMessageDialog(Language.sharedInstance().getText(76, ex.getMessage()), PkMessageDialog.ERROR_MESSAGE);
			} else if (op == this.opWriteMap){
				
				showMessageDialog(Language.sharedInstance().getText(84, ex.getMessage()), PkMessageDialog.ERROR_MESSAGE);
			} else if (op == this.opGetCurrentTpPos){
				
				this.mtp.hideTpPane();
				showMessageDialog(ex.getMessage(), PkMessageDialog.ERROR_MESSAGE);
			}  else if (op == this.opStoreTpSettings){
	
				// Pos Threats stoppen
				stopReadCurrentTpPosition();
	
				this.mtp.hideTpPane();
				showMessageDialog(Language.sharedInstance().getText(85, ex.getMessage()), PkMessageDialog.ERROR_MESSAGE);
			}  else if (op instanceof OpBootloader) {
				
				showMessageDialog(ex.getMessage(), PkMessageDialog.ERROR_MESSAGE);
			}  else if (op == this.opReadQsData){
				
				this.qsPane.setVisible(false);
				
				showMessageDialog(ex.getMessage(), PkMessageDialog.ERROR_MESSAGE);
			} else {
				showMessageDialog(ex.getMessage(), PkMessageDialog.ERROR_MESSAGE);
			}
			
		} else {
			if (ex.isForceShowException()) {
				showMessageDialog(ex.getMessage(), PkMessageDialog.ERROR_MESSAGE);
			}
		}
		
		
		if (this.adAfrListener != null) {
			this.adAfrListener.close();
		}

		// Detection restarts two seconds later, a longer pause than the usual 500 ms retry.
		this.deviceCheckerTimer.setInitialDelay(2000);
		this.deviceCheckerTimer.start();
		
		ex.printStackTrace();
	}

	
	/**
	 * Sendet den Lambdawert für das Mapfeld
	 * 
	 * @param rpm
	 * @param tp
	 * @param lambdaValue1
	 * @param adoptValueIntoMap
	 */
	public void setMapValueAndSendIt(int rpm, int tp, int lambdaValue1, int lambdaValue2, boolean engine1Running, boolean engine2Running, int engineCount, boolean adoptValueIntoMap) {

		// Both inputs go through correctMapTableValue before use; map cells store correction +
		// 100, so -5 becomes 95 and +20 becomes 120.
		int lambdaValue = Utilities.correctMapTableValue(lambdaValue1);
		int secondLambdaValue = Utilities.correctMapTableValue(lambdaValue2);
		
		
		// With one or three valves, a single value goes into table 0 and is sent to every valve in
		// one operation.
		if (this.valveCount == 1 || this.valveCount == 3) {

			byte value = (byte) (lambdaValue + 100);

			// Intern
			if (adoptValueIntoMap) {
				dragonMapTables.getMapTableAt(0).setValueForRpmAndTP(rpm, tp, value);
			}
			this.sendCorrectionForValves(rpm, tp, value, Utilities.getAllValvesBitMasked(this.valveCount));
			
		} else if (this.valveCount == 2) {
			
			// With two valves and one engine, the same value goes to both valve tables as two
			// separate operations; with two engines each running engine gets its own value.
			if (engineCount == 1) {
				
				byte value = (byte) (lambdaValue + 100);

				if (adoptValueIntoMap) {
					dragonMapTables.getMapTableAt(0).setValueForRpmAndTP(rpm, tp, value);
				}
				
				this.sendCorrectionForValves(rpm, tp, value, Utilities.getValveBitMasked(0));
				
				System.out.println("Sending value for Valve 1 rpm: " + rpm + " - " + value);
				
				if (adoptValueIntoMap) {
					dragonMapTables.getMapTableAt(1).setValueForRpmAndTP(rpm, tp, value);
				}
				
				System.out.println("Sending value for Valve 2 rpm: " + rpm + " - " + value);

				this.sendCorrectionForValves(rpm, tp, value, Utilities.getValveBitMasked(1));

			} else {
				
				if (engine1Running) {
					
					byte value = (byte) (lambdaValue + 100);

					if (adoptValueIntoMap) {
						dragonMapTables.getMapTableAt(0).setValueForRpmAndTP(rpm, tp, value);
					}
					
					this.sendCorrectionForValves(rpm, tp, value, Utilities.getValveBitMasked(0));
					
					System.out.println("Sending value for Valve 1 rpm: " + rpm + " - " + value);
				}
				
				if (engine2Running) {
					
					byte value = (byte) (secondLambdaValue + 100);

					if (adoptValueIntoMap) {
						dragonMapTables.getMapTableAt(1).setValueForRpmAndTP(rpm, tp, value);
					}
					
					System.out.println("Sending value for Valve 2 rpm: " + rpm + " - " + value);

					this.sendCorrectionForValves(rpm, tp, value, Utilities.getValveBitMasked(1));
				} 
			}
		} else {

			// Other valve counts treat valves 1-2 as the first engine and 3-4 as the second; a
			// single engine sends the first value to both pairs.
			if (engineCount == 1) {
				
				byte value = (byte) (lambdaValue + 100);

				if (adoptValueIntoMap) {
					dragonMapTables.getMapTableAt(0).setValueForRpmAndTP(rpm, tp, value);
					dragonMapTables.getMapTableAt(1).setValueForRpmAndTP(rpm, tp, value);
				}

				this.sendCorrectionForValves(rpm, tp, value, Utilities.getValvesBitMasked(true, true, false, false));

				if (adoptValueIntoMap) {
					dragonMapTables.getMapTableAt(2).setValueForRpmAndTP(rpm, tp, value);
					dragonMapTables.getMapTableAt(3).setValueForRpmAndTP(rpm, tp, value);
				}

				this.sendCorrectionForValves(rpm, tp, value, Utilities.getValvesBitMasked(false, false, true, true));
				
			} else {

				if (engine1Running) {

					byte value = (byte) (lambdaValue + 100);

					if (adoptValueIntoMap) {
						dragonMapTables.getMapTableAt(0).setValueForRpmAndTP(rpm, tp, value);
						dragonMapTables.getMapTableAt(1).setValueForRpmAndTP(rpm, tp, value);
					}

					this.sendCorrectionForValves(rpm, tp, value, Utilities.getValvesBitMasked(true, true, false, false));
				}

				if (engine2Running) {
					
					byte value = (byte) (secondLambdaValue + 100);

					if (adoptValueIntoMap) {
						dragonMapTables.getMapTableAt(2).setValueForRpmAndTP(rpm, tp, value);
						dragonMapTables.getMapTableAt(3).setValueForRpmAndTP(rpm, tp, value);
					}

					this.sendCorrectionForValves(rpm, tp, value, Utilities.getValvesBitMasked(false, false, true, true));
				}
			}
			
		}
		
	}


	/**
	 * Liesst den Wert f¸r den Mapfeld
	 * 
	 * @param rpm
	 * @param tp
	 * @param lambda
	 * @return der Mapwert
	 */
	public int getMapValueForRpmTpAndLambda(int rpm, int tp, int lambda) {

		// Reverses the +100 storage offset: a cell byte of 95 reads as -5. With four valves the
		// lambda index picks the first table of its pair, so lambda 1 reads table 2.
		if (this.valveCount == 1 || this.valveCount == 3) {

			return (dragonMapTables.getMapTableAt(0).getValueForRpmAndTP(rpm, tp) & 0xFF) - 100;
			
		} else if (this.valveCount == 2) {
		
			return (dragonMapTables.getMapTableAt(lambda).getValueForRpmAndTP(rpm, tp) & 0xFF) - 100;
			
		} else {
			
			return (dragonMapTables.getMapTableAt(lambda * 2).getValueForRpmAndTP(rpm, tp) & 0xFF) - 100;
		}
	}
	
	
	/**
	 * Setzt den Wert f√ºr den Mapfeld f√ºr die aktuell ausgew√§hlte Map (Valve)
	 * 
	 * @param rpm
	 * @param tp
	 * @param lambdaValue
	 */
	public void setMapValueForSelectedValveAndSendIt(int rpm, int tp, int lambdaValue) {
		
		// The +100 offset is applied here, so callers pass the signed correction.
		lambdaValue += 100;
		
		// In simple mode the value goes into every valve table and to all valves; otherwise into
		// the table of the selected valve index and only to that valve. The map is updated even
		// when no device is connected.
		if (this.injectionTableMode == 0) {

			for (int i = 0; i < this.valveCount; i++) {
				dragonMapTables.getMapTableAt(i).setValueForRpmAndTP(rpm, tp, (byte)lambdaValue);
			}
				
			if (this.isDeviceConnected) {			
				this.sendCorrectionForValves(rpm, tp, lambdaValue, Utilities.getAllValvesBitMasked(this.valveCount));
			}
		} else {
			
			dragonMapTables.getMapTableAt(this.selectedValveButton).setValueForRpmAndTP(rpm, tp, (byte)lambdaValue);
			
			if (this.isDeviceConnected) {			
				this.sendCorrectionForValves(rpm, tp, lambdaValue, Utilities.getValveBitMasked(this.selectedValveButton));
			}
		}
		
		
	}


	/**
	 * Wird die int Zelle mit rpm markiert, wird dieser auch zur√ºckgegeben, sonst wird der n√§chsth√∂here Wert zur√ºckgegeben
	 * 
	 * @param rpm
	 * @return
	 */
	public int selectCellForRpmAndTpAndGetItsValue(int rpm){

		// Returns -1 when disconnected; otherwise the forced TP is used, or the live TP rounded to
		// the nearest ten when forcing is off.
		if (!this.isDeviceConnected){
			
			return -1;
		}
		
		int tp = getTunedTp();
		
		if (tp == 0){
			
			tp = this.currentTpValue;
			
			int modTp = this.currentTpValue % 10;
			
			if (modTp < 5){
				
				tp -= modTp;
			} else {
				tp += (10 - modTp);
			}
		}
		
		int rpmToReturn = tsMapTable.selectCellForRpmAndTpAndGetItsValue(rpm, tp);

		if (rpmToReturn < 0) {
			return rpmToReturn;
		}
		
		return rpmToReturn;
	}


	
	/**
	 * Startet das Tracing
	 */
	public boolean startTracing() {

		// Marks tracing on the device and in the table; running-data replies then highlight the
		// cell for the current rpm and TP.
		if (!this.isDeviceConnected) {
			
			showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.ERROR_MESSAGE);
			return false;
		}
		
		this.lastTracedAddress = -1;
		
		this.deviceOpHandler.addOperationAndStart(this.opStartTracing);
		
		tsMapTable.startTracing();
		this.isTracing = true;
		return true;
	}


	/**
	 * Beendet das Tracing
	 */
	public void stopTracing() {
		
		// Tells the device to stop first, then clears the highlight and the local flag.
		this.stopTracingPoint();
		
		tsMapTable.stopTracing();
		this.isTracing = false;
	}


	/**
	 * Sendet die Korrektur f√ºr die Ventile an das Ged√§t
	 * 
	 * @param rpm
	 * @param tp
	 * @param correction
	 */
	private void sendTracingCorrection(int rpm, int tp, int correction) {
		
		// Used for tracing and bulk sends; adds the +100 offset itself, unlike
		// sendCorrectionForValves, and targets all valves in simple mode, otherwise the selected
		// valve.
		int address = DragonMap.getAddressForRpmAndTp(rpm, tp);
		correction += 100;
		
		// A new operation per call, so several queued corrections each keep their own address and
		// value.
		OpSendCorrectionForValves opSendCorrectionForValves = new OpSendCorrectionForValves(this);
		if (this.injectionTableMode == 0) {
			opSendCorrectionForValves.setData(address, (byte)correction, Utilities.getAllValvesBitMasked(this.valveCount));
		} else {

			opSendCorrectionForValves.setData(address, (byte)correction, Utilities.getValveBitMasked(this.selectedValveButton));
		}

		this.deviceOpHandler.addOperationAndStart(opSendCorrectionForValves);
	}

	
	/**
	 * Sendet den TP-Filterwert an das Gerät
	 * 
	 * @param filterValue
	 */
	public void sendTpFilter(int filterValue) {
		
		// A fresh operation per call keeps each queued filter value separate.
		OpStoreTpFilter opStoreTpFilter = new OpStoreTpFilter(this);
		opStoreTpFilter.setTpFilterValue(filterValue);
		this.deviceOpHandler.addOperationAndStart(opStoreTpFilter);
	}


	/**
	 * Sendet die Korrektur f√ºr die Ventile an das Ged√§t
	 * 
	 * @param rpm
	 * @param tp
	 * @param correction
	 * @param valvesBitMask
	 */
	private void sendCorrectionForValves(int rpm, int tp, int correction, byte valvesBitMask) {
		
		// Expects the correction already offset by 100 and a valve bit mask from the Utilities
		// helpers.
		int address = DragonMap.getAddressForRpmAndTp(rpm, tp);
		
		OpSendCorrectionForValves opSendCorrectionForValves = new OpSendCorrectionForValves(this);
		opSendCorrectionForValves.setData(address, (byte)correction, valvesBitMask);

		this.deviceOpHandler.addOperationAndStart(opSendCorrectionForValves);
	}


	/**
	 * Erhöht den Wert für die aktuell markierte Zelle
	 */
	public void increaseValueForTracedCell() {

		if (!this.isDeviceConnected) {
			return;
		}
		
		
		// Integer.MIN_VALUE means the table changed nothing, so nothing is sent; otherwise the new
		// value goes to the device at the traced cell.
		int value = tsMapTable.increaseValueForTracedCell();
		
		if (value == Integer.MIN_VALUE) {
			return;
		}

		sendTracingCorrection(tsMapTable.getTracedRpm(), tsMapTable.getTracedTp(), value);
	}

	
	/**
	 * Erniedrigt den Wert für die aktuell markierte Zelle
	 */
	public void decreaseValueForTracedCell() {

		if (!this.isDeviceConnected) {
			return;
		}
	
		
		int value = tsMapTable.decreaseValueForTracedCell();

		if (value == Integer.MIN_VALUE) {
			return;
		}
		sendTracingCorrection(tsMapTable.getTracedRpm(), tsMapTable.getTracedTp(), value);
	}


	/**
	 * Only checks for a connection and reports it; no operation is queued.
	 */
	public boolean startP4MaxPower() {
		
		if (!this.isDeviceConnected) {
			
			showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}



	public void stopP4MaxPower() {
		
		this.stopTracingPoint();
	}


	public boolean startP4AfrTuning() {
		
		if (!this.isDeviceConnected) {
			
			showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}



	/**
	 * Sends the stop-tracing command when connected; shared by the stop methods for tracing and
	 * tuning.
	 */
	public void stopTracingPoint() {
		
		if (!this.isDeviceConnected) {
			return;
		}
		
		this.deviceOpHandler.addOperationAndStart(opStopTracing);
	}


	public void stopP4AfrTuning() {
		
		this.stopTracingPoint();
	}


	/**
	 * Queues an AD connection ahead of pending operations when none exists yet; readings then flow
	 * to the listener after each running-data reply.
	 */
	public boolean startADAfrTuning(IAdAfrListener adAfrListener) {
		
		if (!this.isDeviceConnected) {
			
			showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.ERROR_MESSAGE);
			return false;
		}

		if (!this.isAdDeviceConnected) {

			this.deviceOpHandler.insertOperationOnTopAndStart(this.adOpDevConnector);
		}

		this.adAfrListener = adAfrListener;
		
		this.isADAfrTuning = true;
		return true;
	}



	/**
	 * The listener is dropped after the stop command is queued, so no further AFR readings reach
	 * it.
	 */
	public void stopADAfrTuning() {
		
		this.isADAfrTuning = false;
		this.stopTracingPoint();
		this.adAfrListener = null;
	}

	/**
	 * Startet den Programmer
	 * 
	 */
	public void startBootloader(String fileName) {

		// Stops all polling and marks the device disconnected before flashing, so no other request
		// reaches the queue; the control pane receives the result through deviceOperationDone.
		closeDialogs();
		
		synchronized (SyncObject.getSyncObject()) {
			
			this.deviceOpHandler.clearQueue();
			this.interruptReadCurrentTp = true;
			this.interruptRunningData = true;
			
			this.currentTpPosTimer.stop();
			this.runningDataTimer.stop();
			this.isDeviceConnected = false;
			
			OpBootloader opBootloader = new OpBootloader(this, this);
			opBootloader.setFileName(fileName);
			
			opBootloader.setDeviceResultHandler(this.ctrlPane);
			
			this.deviceOpHandler.addOperationAndStart(opBootloader);
		}
		
		this.showProcessBar(true);
	}

	
	/**
	 * Startet die Geräteerkennung
	 * 
	 */
	public void startDeviceChecker() {

		// Clears both interrupt flags so polling started after detection is not cut off by a
		// leftover flag.
		this.interruptReadCurrentTp = false;
		this.interruptRunningData = false;

		this.deviceCheckerTimer.setInitialDelay(this.deviceCheckerTimer.getDelay());
		this.deviceCheckerTimer.start();
	}
	
	
	/**
	 * 
	 * Speichert die Shift Light Daten auf dem Device
	 * @param minRpmInTaktCycles
	 */
	public void storeShiftLightData(int[] minRpmInTaktCycles) {
		
		// Store requests are dropped silently without a device; their completion closes the
		// matching pane.
		if (!this.isDeviceConnected){

			return;		// Kein DeviceConnection
		}

		this.opStoreShiftLightData.setQsData(minRpmInTaktCycles);
		this.deviceOpHandler.addOperationAndStart(this.opStoreShiftLightData);
	}
	
	
	/**
	 * 
	 * Speichert die Quickshifter Daten auf dem Device
	 * @param minRpmInTaktCycles
	 * @param killTime
	 * @param delay
	 */
	public void storeQsData(int[] minRpmInTaktCycles, int[] killTime, int delay) {
		
		if (!this.isDeviceConnected){

			return;		// Kein DeviceConnection
		}

		this.opStoreQsData.setQsData(minRpmInTaktCycles, killTime, delay);
		this.deviceOpHandler.addOperationAndStart(this.opStoreQsData);
	}

	
	/**
	 * 
	 * Speichert die TP-Einstellungen auf dem Device
	 * @param tpSettings
	 */
	public synchronized void storeTpSettings(TpSettings tpSettings) {
		
		if (!this.isDeviceConnected){

			return;		// Kein DeviceConnection
		}

		this.opStoreTpSettings.setTpSettings(tpSettings);
		this.deviceOpHandler.addOperationAndStart(this.opStoreTpSettings);
	}

	
	/**
	 * The flag lets an already queued running-data reply zero the tacho and stop polling instead
	 * of rescheduling.
	 */
	private void stopGetRunningData() {

		this.interruptRunningData = true;
		runningDataTimer.stop();

	}

	
	/**
	 * Restarts polling when connected, or restarts detection when not; the first request follows
	 * after the regular 100 ms delay.
	 */
	public void startGetRunningData() {

		
		if (!this.isDeviceConnected){

			this.startDeviceChecker();
			return;		// Kein DeviceConnection
		}
		
		this.runningDataTimer.stop();
		this.runningDataTimer.setInitialDelay(this.runningDataTimer.getDelay());

		this.interruptRunningData = false;
		this.runningDataTimer.start();
	}
	

	public BraveTraDragonFrame getMainFrame() {
	    
		return mainFrame;
    }
	


	/**
	 * 
	 * @param maxValue der Wert, wobei 100% erreicht werden
	 */
	@Override
	public void setProcessBarMaxValue(int maxValue){

		this.processBar.setMaxValue(maxValue);
	}
	
	
	/**
	 * ProcessBar auf 0 setzen
	 */
	public void resetProcessBar(){

		this.processBar.reset();
	}


	/**
	 * Erhˆht den aktuellen Wert um 1
	 */
	@Override
	public void incrementProcessBarValue(){

		this.processBar.incrementValue();
	}


	/**
	 * 
	 * @param aktValue der akt ProcessBar Wert
	 */
	@Override
	public void setProcessBarAktValue(int aktValue){

		this.processBar.setAktValue(aktValue);
	}
	

	/**
	 * Shows the waiting dialog for the given Runnable; closeWaitingar closes it again.
	 */
	public void showWaitingDialog(Runnable r){
		
		this.waitingDialog.showWaitingDialog(r);
	}
	


	/**
	 * Returns the dialog's answer index; callers treat 1 as the refusing answer.
	 */
	public int showYesNoDialog(String message){
		
		return this.yesNoDialog.showMessage(message);
	}
	
	
	@Override
	public void showMessageDialog(String message, int messageType) {

		this.messageDialog.showMessage(message, messageType, false);
	}
	
	
	/**
	 * Passes true as the third argument, where showMessageDialog passes false.
	 */
	public void showMessageDialogInAnotherThread(String message, int messageType) {

		this.messageDialog.showMessage(message, messageType, true);
	}
	

	/**
	 * The radio dialog is created on first use and shared by both overloads.
	 */
	public int showRadioButtonDialog(String message, Vector<String> buttons, int selectedIndex) {

		if (this.radioButtonsDialog == null) {

			this.radioButtonsDialog = new PkRadioButtonsDialog(this.mainFrame, this.isAlpha);
		}
		
		
		return this.radioButtonsDialog.showRadioButtonDialog(message, buttons, selectedIndex);
	}


	public int showRadioButtonDialog(String message, Vector<String> buttons, int selectedIndex, int x, int y) {

		if (this.radioButtonsDialog == null) {

			this.radioButtonsDialog = new PkRadioButtonsDialog(this.mainFrame, this.isAlpha);
		}
		
		
		return this.radioButtonsDialog.showRadioButtonDialog(message, buttons, selectedIndex, x, y);
	}
	

	@Override
	public void showProcessBar(boolean showPercentValue) {

		if (this.isProcessBarShowed){

			return;
		}

		this.isProcessBarShowed = true;

		this.processBar.reset();
		
		this.processBar.showProcessbarDialog(showPercentValue);
		
	}


	/**
	 * Closes the progress bar and waiting dialog, then sleeps 100 ms on the calling thread.
	 */
	public void closeDialogs() {

		closeProcessBar();
		closeWaitingar();
		
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Clearing the interrupt flag first ensures the first reply reschedules the next poll.
	 */
	public void startReadCurrentTpPosition() {
	
		this.interruptReadCurrentTp = false;
		this.currentTpPosTimer.start();
	}
	
	public void stopReadCurrentTpPosition() {
	
		this.interruptReadCurrentTp = true;
		this.currentTpPosTimer.stop();
	}
	

	public void closeProcessBar() {

		processBar.closeProcessBar();
		this.isProcessBarShowed = false;
	}
	

	public void closeWaitingar() {

		waitingDialog.closeWaitingDialog();
	}
	
	
	/**
	    * liefert die Auflˆsung zur¸ck
	    * @return die Aufloesung in Punkten
	    */
	    private Dimension getScreenResolution() {
	        Toolkit toolkit = Toolkit.getDefaultToolkit();
	        return toolkit.getScreenSize();
	    }



		/**
		 * @param injectionTableMode the injectionTableMode to set
		 */
		public void setInjectionTableMode(int injectionTableMode) {
			// Only the field changes; buttons, radios and the stored setting are not updated.
			this.injectionTableMode = injectionTableMode;
		}

		/**
		 * @return the aktFirmware
		 */
		public long getAktFirmware() {
			return aktFirmware;
		}

		/**
		 * @return the aktDeviceInfo
		 */
		public long getAktDeviceInfo() {
			return aktDeviceInfo;
		}


		/**
		 * @return the isDeviceConnected
		 */
		public boolean isDeviceConnected() {
			return isDeviceConnected;
		}


		/**
		 * Called when table cells are edited; marks data as unsaved for the prompts and for the
		 * next autosave tick.
		 */
		public void setTableDataChanged(){
			
			this.tableDataChanged = true;
			this.tableDataRecoveryChanged = true;
		}


		/**
		 * Builds the recovery list from files named Recovery_<13-digit millisecond timestamp>.txt,
		 * labelled with the formatted date and sorted newest first.
		 */
		private Vector<ListItemStringPair> getRecoveryFileList() {
			
			Vector<ListItemStringPair> recoveryList = new Vector<ListItemStringPair>();
			Vector<Long> recoveryListTimeStamps = new Vector<Long>();
			
			File[] dir = new File(Settings.getRecoveryPath()).listFiles();

			if (dir == null) {
				return recoveryList;
			}

			Calendar cal = Calendar.getInstance();
			int pos;
			
			for (File file : dir) {
			
				pos = file.getName().indexOf("Recovery_");
				
				if (pos > -1){

					try {
						String timeStampString = file.getName().substring(pos + "Recovery_".length(), file.getName().indexOf(".txt"));

						if (timeStampString.length() == 13) {

							long timestamp = Long.parseLong(timeStampString);

							cal.setTimeInMillis(timestamp);
							
							String fileName = Language.sharedInstance().getText(137, PkDateTime.formateDateTimeFull(cal));
							
							int insertPos = 0;
							
							// Insertion keeps timestamps descending: inserting 200 into [300, 100]
							// skips 300, stops at 100 and gives [300, 200, 100].
							for (; insertPos < recoveryList.size(); insertPos++) {
								
								if (timestamp < recoveryListTimeStamps.elementAt(insertPos)) {
									
									continue;
								}

								break;
							}

							recoveryListTimeStamps.insertElementAt(timestamp, insertPos);
							recoveryList.insertElementAt(this.getListPaneWithInfoLabel().new ListItemStringPair(fileName, file.getAbsolutePath()), insertPos);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}


			return recoveryList;
		}
		
		
		/**
		 * Deletes every file in the recovery folder that is not named like a recovery file, has a
		 * timestamp not 13 characters long, or is more than five days old.
		 */
		private void deleteOldRecoveryFiles() {
			
			File f = new File(Settings.getRecoveryPath());
			
			File[] complete = f.listFiles();

			if (complete == null) {
				return;
			}
			
			int pos;
			
			for (File file : complete) {


				pos = file.getName().indexOf("Recovery_");

				if (pos > -1) {

					// IT'S A RECOVERY FILE

					String timeStampString = file.getName().substring(pos + "Recovery_".length(), file.getName().indexOf(".txt"));

					if (timeStampString.length() != 13){
						
						file.delete();
					} else {

						long timestamp;

						try {
							timestamp = Long.parseLong(timeStampString);

							// Example: a file written six days ago is 518,400,000 ms old, above
							// the 432,000,000 ms limit, and is deleted; a timestamp that fails to
							// parse keeps the file.
							if (System.currentTimeMillis() - timestamp > MAX_RECOVERY_DAY_IN_MILLIS) {
								file.delete();
							} 
						} catch (Exception e) {
						}
					}

					// Nicht gebrauchte Dateien werden gelöscht
				} else {
					
					file.delete();
				}
			}
		}

		
		/**
		 * Takes the snapshot on the calling thread under this panel's lock and writes it on a
		 * separate thread, so disk time does not hold up the caller.
		 */
		private void saveRecoveryTableData() {
			
			synchronized (this) {
				
				this.fillDragonMapWithTableData();
				this.dragonMapTables.setBemerkung(this.txtBemerkung.getText());
				this.recoveryData = this.dragonMapTables.getAllRawData();
				// Cleared with the snapshot, so an edit made during the write raises it again.
				this.tableDataRecoveryChanged = false;
			}

			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {

					try {
						// The name "Recovery_<milliseconds>.txt" must keep the 13-digit timestamp
						// that getRecoveryFileList and deleteOldRecoveryFiles parse.
						String fileName = Settings.getRecoveryPath() + File.separator + "Recovery_" + System.currentTimeMillis() + ".txt";
						new PkSimpleFileReaderWriter().writeFile(fileName, MainPane.this.recoveryData, 0, MainPane.this.recoveryData.length);
						
						// Deletes the file from the previous autosave, so one editing session
						// leaves only its newest recovery file.
						new File(MainPane.this.lastRecoveredFileName).delete();
						
						MainPane.this.lastRecoveredFileName = fileName;
					} catch (Exception e) {
						// A failed write raises the flag again, so the next ten-second tick
						// retries.
						MainPane.this.tableDataRecoveryChanged = true;
						e.printStackTrace();
					}					
					
				} 
			});

			// Recovery-Datei mit niedriger Priorität speichern
			try {
				// The thread runs at the lowest priority; failure to set it is ignored and the
				// write still starts.
				t.setPriority(Thread.MIN_PRIORITY);
			} catch (Exception eex){
				
			}
			t.start();
			

		}

		
		public void interpolateMiddleColumn() {
		
			// The visible table is saved first so the interpolation works on current data, then
			// redisplayed.
			this.fillDragonMapWithTableData();
		
			int startColumn = tsMapTable.getSelectedColumn();

			// Interpoliert zwischen der Selektierten Spalte und der mittleren
			DragonMap.interpolateColumns(this.dragonMapTables, startColumn, this.selectedValveButton, this.selectedGearButton, this.dragonMapTables.getValveCount());
			
			tsMapTable.showDragonMap(dragonMapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);
		}

		
		/**
		 * A map read from the device is shown in simple mode only if all its tables are equal;
		 * otherwise the panel switches to valve mode. The first valve and gear are chosen without
		 * writing the old table into the new map.
		 */
		private void setAppropriateTableModusForMapTablesAndShowFirstMap(DragonMap mapTables) {
			
			if (this.injectionTableMode == 0) {
				
				if (!this.canBeShowedInMapMode(mapTables, this.injectionTableMode)) {
					this.injectionTableMode = 2;
					
					mapModusValveButton.setSelected(true);
					enableAllValveButtonsAndSelectFirst();
				}
			}

			if (this.btnValve1.isEnabled()){
				
				btnValve1.setSelected(false);
			}

			if (this.btnGear1.isEnabled()){
				
				btnGear1.setSelected(false);
			}
			
			handleValveButtonAction(0, btnValve1, false);
			handleGearButtonAction(0, btnGear1, false);
			
			tsMapTable.showDragonMap(mapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);
			txtBemerkung.setText(mapTables.getBemerkung());
			
			tableDataChanged = false;
			tableDataRecoveryChanged = false;
			this.lastRecoveredFileName = "";

		}
			

		/**
		 * Returns true only when the comparison for the given mode reports -1, meaning all
		 * relevant tables match; modes other than 0 and 2 always return false.
		 */
		private boolean canBeShowedInMapMode(DragonMap mapTables, int mapMode) {
			
			if (mapMode == 0){
				
				if (DragonMap.compareMaps(mapTables, mapTables.getValveCount()) == -1) {

					return true;
				}
			} else if (mapMode == 2){
					
				if (DragonMap.compareAllGearMapsForEachValve(mapTables, mapTables.getValveCount()) == -1) {
					return true;
				}
			}
			
			return false;
		}
			
		
		public ListPaneWithInfoLabel getListPaneWithInfoLabel() {

			if (this.listPaneWithInfoLabel == null) {

				this.listPaneWithInfoLabel = new ListPaneWithInfoLabel(this.mainFrame, this.isAlpha);
			}

			return this.listPaneWithInfoLabel;
		}

		
		/**
		 * Returns 0 for off, the forced percentage for 10 to 100, and -1 if no radio in the group
		 * is selected.
		 */
		public int getTunedTp() {
			
			if (this.forceTpPositonButtonOff.isSelected()) {
				
				return 0;
				
			} else if (this.forceTpPositonButton_10.isSelected()) {
				
				return 10;
				
			} else if (this.forceTpPositonButton_20.isSelected()) {
				
				return 20;
				
			} else if (this.forceTpPositonButton_30.isSelected()) {
				
				return 30;
				
			} else if (this.forceTpPositonButton_40.isSelected()) {
				
				return 40;
				
			} else if (this.forceTpPositonButton_50.isSelected()) {
				
				return 50;
				
			} else if (this.forceTpPositonButton_60.isSelected()) {
				
				return 60;
				
			} else if (this.forceTpPositonButton_70.isSelected()) {
				
				return 70;
				
			} else if (this.forceTpPositonButton_80.isSelected()) {
				
				return 80;
				
			} else if (this.forceTpPositonButton_90.isSelected()) {
				
				return 90;
				
			} else if (this.forceTpPositonButton_100.isSelected()) {
				
				return 100;
				
			}
			
			
			return -1;
		}
		
		
		public boolean isZeroColumn(int tp) {
			
			return this.tsMapTable.isZeroColumn(tp);
		}
		
		
		public Rectangle getForceTpPositonButtonBounds() {
			
			return this.forceTpPositonButton_10.getBounds();
		}


		public int getTableX() {
			return tableX;
		}


		public void selectForceTpButton(int selectedTpPos) {
			
			this.selectForceTpButton(selectedTpPos, true);
		}
		
		/**
		 * With sendToDevice true and a device connected, the percentage is sent as an index (70
		 * becomes 7); values not a multiple of ten from 0 to 100 leave the radios unchanged.
		 */
		public void selectForceTpButton(int selectedTpPos, boolean sendToDevice) {
			
			if (this.isDeviceConnected && sendToDevice) {
				this.opForceTpPosition.setTpPos(selectedTpPos / 10);
				this.deviceOpHandler.addOperationAndStart(this.opForceTpPosition);
			}
			
			switch (selectedTpPos) {

				case 0: this.forceTpPositonButtonOff.setSelected(true); break;
				case 10: this.forceTpPositonButton_10.setSelected(true); break;
				case 20: this.forceTpPositonButton_20.setSelected(true); break;
				case 30: this.forceTpPositonButton_30.setSelected(true); break;
				case 40: this.forceTpPositonButton_40.setSelected(true); break;
				case 50: this.forceTpPositonButton_50.setSelected(true); break;
				case 60: this.forceTpPositonButton_60.setSelected(true); break;
				case 70: this.forceTpPositonButton_70.setSelected(true); break;
				case 80: this.forceTpPositonButton_80.setSelected(true); break;
				case 90: this.forceTpPositonButton_90.setSelected(true); break;
				case 100: this.forceTpPositonButton_100.setSelected(true); break;
				default: break;

			}

		}
		
		
		/**
		 * Unlike getTunedTp, returns 0 both for off and for no selection.
		 */
		public int getSelectedForceTpButton() {
			
			if (this.forceTpPositonButton_10.isSelected()) {
				return 10;
			} else if (this.forceTpPositonButton_20.isSelected()) {
				return 20;
			} else if (this.forceTpPositonButton_30.isSelected()) {
				return 30;
			} else if (this.forceTpPositonButton_40.isSelected()) {
				return 40;
			} else if (this.forceTpPositonButton_50.isSelected()) {
				return 50;
			} else if (this.forceTpPositonButton_60.isSelected()) {
				return 60;
			} else if (this.forceTpPositonButton_70.isSelected()) {
				return 70;
			} else if (this.forceTpPositonButton_80.isSelected()) {
				return 80;
			} else if (this.forceTpPositonButton_90.isSelected()) {
				return 90;
			} else if (this.forceTpPositonButton_100.isSelected()) {
				return 100;
			}
			
			return 0;
		}

		
		public void fillDragonMapWithTableData() {
			
			// Copies the visible cells into the map table at index valveButtons.length * gear +
			// valve; it must run before either index changes.
			tsMapTable.fillDragonMapWithTableData(this.dragonMapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);
		}
		
		
		public void reloadTableData() {
			
			tsMapTable.showDragonMap(dragonMapTables, valveButtons.length * this.selectedGearButton + this.selectedValveButton);
		}


		/**
		 * Writes the whole map to the active device slot: remark, visible table and the tables not
		 * edited separately in the current mode are brought into the map first.
		 */
		public void storeCurrentMap() {
			
			if (!this.isDeviceConnected){
				
				showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.INFO_MESSAGE);
				return;
			}

			this.opWriteMap.setMap(this.activeMapNr);
			this.dragonMapTables.setBemerkung(this.txtBemerkung.getText());
			
			this.fillDragonMapWithTableData();
			
			if (this.injectionTableMode == 0){

				// Fills use the device valve count here, while file saving uses the button count;
				// both match after connection, when the buttons are resized to the device.
				DragonMap.copyDataToAllValvesAndGearsForValveAndGear(this.dragonMapTables, this.selectedValveButton, this.selectedGearButton, this.valveCount);
				
			} else if (this.injectionTableMode == 1) {

				DragonMap.fillValveDataForEachGear(this.dragonMapTables, this.valveCount);

			} else if (this.injectionTableMode == 2) {

				DragonMap.fillGearDataForEachValve(this.dragonMapTables, this.valveCount);

			}

			// The raw data is padded to 21504 bytes with 0xff before writing.
			byte[] data = dragonMapTables.getAllRawData();

			// Die größe auf 21504 Byte bringen und den Rest mit 0xff auffüllen
			data = com.bravetra.lib.utils.Utilities.increaseByteBuffer(data, 21504, (byte)0xff);
			
			this.opWriteMap.setData(data);
			// The write and the dummy gear are queued back to back after polling stops and the
			// queue is cleared; both completions restart polling.
			synchronized (SyncObject.getSyncObject()) {
				
				stopGetRunningData();
				deviceOpHandler.clearQueue();
				deviceOpHandler.addOperationAndStart(this.opWriteMap);
				deviceOpHandler.addOperationAndStart(this.opSendDummyGear);
				
			}

		}


		/**
		 * Adapts the valve toggle row and table view to 1 to 4 valves; other values change
		 * nothing.
		 */
		private void gotoMapResolution(int resolution, DragonMap dm) {
			
			if (resolution == 1) {
				
				gotoOneValveModus(dm);
			} else if (resolution == 2) {
				gotoTwoValveModus(dm);
			} else if (resolution == 3) {
				gotoThreeModus(dm);
			} else if (resolution == 4) {
				gotoFourModus(dm);
			} 
			
		}
		

		/**
		 * One valve: all valve toggles are removed, valve mode is disabled, and mode 2 falls back
		 * to simple mode.
		 */
		private void gotoOneValveModus(DragonMap dragonMap) {

			this.remove(this.btnValve1);
			this.remove(this.btnValve2);
			this.remove(this.btnValve3);
			this.remove(this.btnValve4);

			this.valveButtons = new PkToggleButton[1];
			this.valveButtons[0] = btnValve1;

			this.selectedValveButton = 0;
			
			disableAllValveButtons();
			
			this.mapModusValveButton.setEnabled(false);
			
			if (this.injectionTableMode == 0) {
				
				tsMapTable.showDragonMap(dragonMap, 0);
				
			} else if (this.injectionTableMode == 1) {

				tsMapTable.showDragonMap(dragonMap, this.selectedGearButton);

			} else if (injectionTableMode == 2) {

				this.injectionTableMode = 0;
				
				mapModusValveButton.setSelected(false);
				mapModusSimpleButton.setSelected(true);
				
				this.tsMapTable.showDragonMap(dragonMap, 0);
				
			} else if (this.injectionTableMode == 3) {

				tsMapTable.showDragonMap(dragonMap, this.selectedGearButton);
			}
			
			
		}
		
		
		/**
		 * Two toggles 204 px wide, the second 198 px right of the first, spanning the same 402 px
		 * as the four-valve row.
		 */
		private void gotoTwoValveModus(DragonMap dragonMap) {

			this.remove(this.btnValve1);
			this.remove(this.btnValve2);
			this.remove(this.btnValve3);
			this.remove(this.btnValve4);

			this.btnValve1.setBounds(this.btnValve1.getBounds().x, 40,  204, 30);
			this.btnValve2.setBounds(this.btnValve1.getBounds().x + 198, 40,  204, 30);
			
			this.add(this.btnValve1);
			this.add(this.btnValve2);

			this.valveButtons = new PkToggleButton[2];
			this.valveButtons[0] = btnValve1;
			this.valveButtons[1] = btnValve2;

			this.selectedValveButton = 0;
			
			this.mapModusValveButton.setEnabled(true);
			
			// Simple and valve mode are swapped to fit the new map: simple mode needs identical
			// tables, and valve mode switches to simple mode when they are identical.
			if (this.injectionTableMode == 0) {
				
				if (!this.canBeShowedInMapMode(dragonMap, 0)) {
					this.injectionTableMode = 2;
					
					mapModusValveButton.setSelected(true);
				}
				
				
			} else if (this.injectionTableMode == 2) {

				if (this.canBeShowedInMapMode(dragonMap, 0)) {
					this.injectionTableMode = 0;
					
					mapModusSimpleButton.setSelected(true);
				}
				
			} 
			

			if (this.injectionTableMode == 0) {

				disableAllValveButtons();
				tsMapTable.showDragonMap(dragonMap, 0);
				
			} else if (this.injectionTableMode == 1) {

				tsMapTable.showDragonMap(dragonMap, this.selectedGearButton);
				
			} else if (injectionTableMode == 2) {
				
				enableAllValveButtonsAndSelectFirst();
				tsMapTable.showDragonMap(dragonMap, 0);

			} else if (this.injectionTableMode == 3) {

				tsMapTable.showDragonMap(dragonMap, this.selectedGearButton);
			}
			
			
		}
		
		
		/**
		 * Three toggles 138 px wide at steps of 132 px: 264 + 138 = 402 px.
		 */
		private void gotoThreeModus(DragonMap dragonMap) {

			this.remove(this.btnValve1);
			this.remove(this.btnValve2);
			this.remove(this.btnValve3);
			this.remove(this.btnValve4);
			
			this.btnValve1.setBounds(this.btnValve1.getBounds().x, 40,  138, 30);
			this.btnValve2.setBounds(this.btnValve1.getBounds().x + 132, 40,  138, 30);
			this.btnValve3.setBounds(this.btnValve1.getBounds().x + 264, 40,  138, 30);
			
			this.add(this.btnValve1);
			this.add(this.btnValve2);
			this.add(this.btnValve3);

			this.valveButtons = new PkToggleButton[3];
			this.valveButtons[0] = btnValve1;
			this.valveButtons[1] = btnValve2;
			this.valveButtons[2] = btnValve3;

			this.selectedValveButton = 0;
			
			this.mapModusValveButton.setEnabled(true);
			
			if (this.injectionTableMode == 0) {
				
				if (!this.canBeShowedInMapMode(dragonMap, 0)) {
					this.injectionTableMode = 2;
					
					mapModusValveButton.setSelected(true);
				}
				
				
			} else if (this.injectionTableMode == 2) {

				if (this.canBeShowedInMapMode(dragonMap, 0)) {
					this.injectionTableMode = 0;
					
					mapModusSimpleButton.setSelected(true);
				}
				
				
			} 
			

			if (this.injectionTableMode == 0) {

				disableAllValveButtons();
				tsMapTable.showDragonMap(dragonMap, 0);
				
			} else if (this.injectionTableMode == 1) {

				tsMapTable.showDragonMap(dragonMap, this.selectedGearButton);
				
			} else if (injectionTableMode == 2) {
				
				enableAllValveButtonsAndSelectFirst();
				tsMapTable.showDragonMap(dragonMap, 0);

			} else if (this.injectionTableMode == 3) {

				tsMapTable.showDragonMap(dragonMap, this.selectedGearButton);
			}
			
			
		}

		/**
		 * Four toggles 105 px wide at steps of 99 px: 297 + 105 = 402 px.
		 */
		private void gotoFourModus(DragonMap dragonMap) {

			this.remove(this.btnValve1);
			this.remove(this.btnValve2);
			this.remove(this.btnValve3);
			this.remove(this.btnValve4);
			
			this.btnValve1.setBounds(this.btnValve1.getBounds().x, 40,  105, 30);
			this.btnValve2.setBounds(this.btnValve1.getBounds().x + 99, 40,  105, 30);
			this.btnValve3.setBounds(this.btnValve1.getBounds().x + 198, 40,  105, 30);
			this.btnValve4.setBounds(this.btnValve1.getBounds().x + 297, 40,  105, 30);
			
			this.add(this.btnValve1);
			this.add(this.btnValve2);
			this.add(this.btnValve3);
			this.add(this.btnValve4);

			this.valveButtons = new PkToggleButton[4];
			this.valveButtons[0] = btnValve1;
			this.valveButtons[1] = btnValve2;
			this.valveButtons[2] = btnValve3;
			this.valveButtons[3] = btnValve4;

			this.selectedValveButton = 0;
			
			this.mapModusValveButton.setEnabled(true);
			
			if (this.injectionTableMode == 0) {
				
				if (!this.canBeShowedInMapMode(dragonMap, 0)) {
					this.injectionTableMode = 2;
					
					mapModusValveButton.setSelected(true);
				}
				
				
			} else if (this.injectionTableMode == 2) {

				if (this.canBeShowedInMapMode(dragonMap, 0)) {
					this.injectionTableMode = 0;
					
					mapModusSimpleButton.setSelected(true);
				}
				
			} 
			

			if (this.injectionTableMode == 0) {

				disableAllValveButtons();
				tsMapTable.showDragonMap(dragonMap, 0);
				
			} else if (this.injectionTableMode == 1) {

				tsMapTable.showDragonMap(dragonMap, this.selectedGearButton);
				
			} else if (injectionTableMode == 2) {
				
				enableAllValveButtonsAndSelectFirst();
				tsMapTable.showDragonMap(dragonMap, 0);

			} else if (this.injectionTableMode == 3) {

				tsMapTable.showDragonMap(dragonMap, this.selectedGearButton);
			}
			
			
		}


		/**
		 * Verbindet das AD-Gerät (AFR)
		 * 
		 */
		public void tryConnectAdDevice() {
			
			// Places the AD connection ahead of pending operations; its success sets
			// isAdDeviceConnected.
			this.deviceOpHandler.insertOperationOnTopAndStart(this.adOpDevConnector);
		}


		/**
		 * Gibt an, ob ein AD-Gerät (AFR) angesteckt ist
		 * 
		 * @return
		 */
		public boolean isAdDeviceConnected() {
			
			return this.isAdDeviceConnected;
		}


		/**
		 * Each value goes through the tracing correction path, so the +100 offset and valve mask
		 * of the current mode are applied; nothing is sent without a device.
		 */
		public void sendValuesToDevice(Vector<RpmTpValueData> values) {
		
			if (!this.isDeviceConnected) {
				return;
			}
			
			for (RpmTpValueData rtv : values) {
				sendTracingCorrection(rtv.getRpm(), rtv.getTp(), rtv.getValue());
			}
		}


		/**
		 * Stops detection and polling, drops the queue and the connection, then hands the window
		 * to the quickshifter frame.
		 */
		private void startQsGui() {
			

			this.deviceCheckerTimer.stop();
			
			this.deviceOpHandler.clearQueue();
			
			this.interruptReadCurrentTp = true;
			this.interruptRunningData = true;
			
			this.currentTpPosTimer.stop();
			this.runningDataTimer.stop();
			this.isDeviceConnected = false;
			
			DeviceConnection.destroySharedInstance();
			this.mainFrame.gotoQsFrame();
		}


		private void startQsDragonGui() {
			

			this.deviceCheckerTimer.stop();
			
			this.deviceOpHandler.clearQueue();
			
			this.interruptReadCurrentTp = true;
			this.interruptRunningData = true;
			
			this.currentTpPosTimer.stop();
			this.runningDataTimer.stop();
			this.isDeviceConnected = false;
			
			DeviceConnection.destroySharedInstance();
			this.mainFrame.gotoQsDragonFrame();
		}


		/**
		 * Liefert den Tabellenmodus zurück
		 * 
		 * @return
		 */
		public int getTableMode() {
			
			return this.injectionTableMode;
		}


		/**
		 * Liefert das aktuelle Valve
		 * @return
		 */
		public int getSelectedValveButton() {
			
			return this.selectedValveButton;
		}
		
		
		/**
		 * Starts AD tuning with the pane's controller as AFR listener; if that fails the pane is
		 * discarded. On success the pane covers the top of the table area, the map, valve, TP and
		 * mode controls are removed and the other buttons disabled until
		 * removeAfrTuningControlPane.
		 */
		public void addAfrTuningControlPane(String bikeModel, TuningSamplesCollection lastTuningSamples) {
			
			this.afrTuningControlPane = new AFRTuningControlPane(this.mainFrame, this, this.valveCount, this.isAlpha);
			
			if (!this.startADAfrTuning(this.afrTuningControlPane.getAdAfrTuningController())){
				
				this.stopADAfrTuning();
				this.afrTuningControlPane = null;
				return;
			}
			
			this.afrTuningControlPane.setBikeModelAndLastTuningSamplesCollection(bikeModel, lastTuningSamples);
			this.afrTuningControlPane.showAFRPane(this.getSelectedForceTpButton());
			this.afrTuningControlPane.setBounds(this.getTableX(), 0, Sizes.AFR_TUNING_FRAME_SIZE.width, Sizes.AFR_TUNING_FRAME_SIZE.height);
			this.add(this.afrTuningControlPane);
			
			this.remove(this.btnMapNr1);
			this.remove(this.btnMapNr2);

			this.remove(this.btnValve1);
			this.remove(this.btnValve2);
			this.remove(this.btnValve3);
			this.remove(this.btnValve4);

			this.remove(this.forceTpPositonButtonOff);
			this.remove(this.forceTpPositonButton_10);
			this.remove(this.forceTpPositonButton_20);
			this.remove(this.forceTpPositonButton_30);
			this.remove(this.forceTpPositonButton_40);
			this.remove(this.forceTpPositonButton_50);
			this.remove(this.forceTpPositonButton_60);
			this.remove(this.forceTpPositonButton_70);
			this.remove(this.forceTpPositonButton_80);
			this.remove(this.forceTpPositonButton_90);
			this.remove(this.forceTpPositonButton_100);
			
			this.remove(this.mapModusSimpleButton);
			this.remove(this.mapModusValveButton);
			
			this.btnTuning.setEnabled(false);
			this.btnRecovery.setEnabled(false);
			this.btnTP.setEnabled(false);
			this.btnQuickshifter.setEnabled(false);
			this.btnShiftLight.setEnabled(false);
			this.btnEnviroment.setEnabled(false);
			this.btnOpenMap.setEnabled(false);
			this.btnLoadMap.setEnabled(false);
			
			
			this.revalidate();
			this.repaint();
		}


		/**
		 * Reverses addAfrTuningControlPane: removes the tuning pane, re-adds the controls it
		 * removed and re-enables the disabled buttons.
		 */
		public void removeAfrTuningControlPane() {
			
			this.remove(this.afrTuningControlPane);
			this.afrTuningControlPane = null;
			
			this.add(this.btnMapNr1);
			this.add(this.btnMapNr2);

			// Only the valve buttons of the current valve count come back; with one valve none
			// was shown.
			if (this.valveButtons.length > 1) {
				for (int i = 0; i < this.valveButtons.length; i++) {
					this.add(this.valveButtons[i]);
				}
			}
			
			this.add(this.forceTpPositonButtonOff);
			this.add(this.forceTpPositonButton_10);
			this.add(this.forceTpPositonButton_20);
			this.add(this.forceTpPositonButton_30);
			this.add(this.forceTpPositonButton_40);
			this.add(this.forceTpPositonButton_50);
			this.add(this.forceTpPositonButton_60);
			this.add(this.forceTpPositonButton_70);
			this.add(this.forceTpPositonButton_80);
			this.add(this.forceTpPositonButton_90);
			this.add(this.forceTpPositonButton_100);
			
			this.add(this.mapModusSimpleButton);
			this.add(this.mapModusValveButton);
			
			this.btnTuning.setEnabled(true);
			this.btnRecovery.setEnabled(true);
			this.btnTP.setEnabled(true);
			this.btnQuickshifter.setEnabled(true);
			this.btnShiftLight.setEnabled(true);
			this.btnEnviroment.setEnabled(true);
			this.btnOpenMap.setEnabled(true);
			this.btnLoadMap.setEnabled(true);
			
			this.revalidate();
			this.repaint();
		}
}
