/*
 * Shows a modal, undecorated control dialog with four buttons: online update search, local
 * firmware update, language choice and an about box. For a firmware update, processUpdateFirmware
 * sets the action field and passes this object to mainPane.showWaitingDialog. run() then switches
 * on action and leaves its outcome in actionResult, fileNames, checkMetaDataRes and errorMessage.
 * The caller reads these fields right after that call returns. The two device-operation callbacks
 * set restartRunningDataAfterClose and isAfterBootloader, and close() uses them to decide what
 * mainPane starts again.
 */
package com.bravetra.dragon.gui.ctrl;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.AboutPane;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.lib.devop.OpBootloader;
import com.bravetra.dragon.lib.update.DragonUpdate;
import com.bravetra.dragon.lib.update.LocalFirmwareUpdateChecker;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.gui.pane.ListPaneWithInfoLabel;
import com.bravetra.lib.bl.Bootloader;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.IDeviceOpResultHandler;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.bravetra.lib.ver.BootloaderFileHeaderChecker;
import com.bravetra.lib.ver.DeviceInfoAndFirmware;
import com.bravetra.lib.ver.DeviceInfoAndFirmwareChecker;
import com.bravetra.lib.ver.dragon.DragonSoftwareVersion;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Dimension;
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
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class ControlPane extends JDialog implements ILanguageListener, ICloseable, ActionListener, IDeviceOpResultHandler, Runnable {
    private static final long   serialVersionUID               = -7047899105649892788L;
    /**
     * Positive ACTION_ codes select the work done in run(). Negative codes are results stored in
     * actionResult. A result of 0 means success.
     */
    private static final int    ACTION_LOAD_BOOTLOADER_FILE    = 1;
    private static final int    ACTION_FIND_BOOTLOADER_FILES   = 2;
    private static final int    ACTION_GET_META_DATA_ERROR     = -1;
    private static final int    ACTION_PRODUCT_INEQUAL_ERROR   = -3;
    private static final int    ACTION_VERSION_TO_LOW_ERROR    = -4;
    private static final int    ACTION_VERSION_EQUAL_ERROR     = -5;
    private static final int    ACTION_DEVICE_NOT_CONNECTED_ERROR = -6;
    private static final int    ACTION_HARDWARE_INEQUAL_ERROR  = -7;
    private static final int    ACTION_EXCEPTION_ERROR         = -8;
    private static final int    ACTION_FIRMWARE_TYPE_ERROR     = -9;
    
    private MainPane            mainPane;
    /**
     * Mouse-press point in dialog coordinates, used as the anchor while dragging the undecorated
     * window.
     */
    private Point               initialClick                   = new Point();
    /**
     * Reference to this dialog for the anonymous listeners, where this would mean the listener
     * itself.
     */
    private ControlPane         controlPane;
    private PkPanel             backgroundPane;
    private PkButtonStd         btnUpdateSearch;
    private PkButtonStd         btnFirmwareUpdate;
    private PkButtonStd         btnLanguage;
    private PkButtonStd         btnAbout;
    /**
     * Both flags are reset on every showCtrlPane and changed only by the device-operation
     * callbacks. close() reads them.
     */
    private boolean             restartRunningDataAfterClose   = true;
    private boolean             isAfterBootloader = false;    

    private int                 action;
    private int                 actionResult;
    private String              errorMessage;
    private int                 checkMetaDataRes;
    private String              bootloaderFileName;
    private Vector<ListPaneWithInfoLabel.ListItemStringPair>       fileNames;
    private boolean             isAlpha;

    public ControlPane(JFrame mainFrame, MainPane mp, boolean isAlpha) {
        // Modal dialog owned by the main frame, with an empty title.
        super(mainFrame, "", true);
        this.isAlpha = isAlpha;
        this.mainPane = mp;

        // UIManager.put is global, so turning off Synthetica window decoration also affects
        // windows created after this one.
        UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        setUndecorated(true);

        this.controlPane = this;

        initComponents();
    }

    private void initComponents() {

        this.btnUpdateSearch = new PkButtonStd();
        this.btnFirmwareUpdate = new PkButtonStd();
        this.btnLanguage = new PkButtonStd();
        this.btnAbout = new PkButtonStd();

        this.setPreferredSize(Sizes.CTRL_FRAME_SIZE);

        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
            AWTUtilities.setWindowOpaque(this, false);
            // The rounded shape depends on the current size, so it is rebuilt on every resize. The
            // 15-pixel corner arcs give rounded corners, and opacity drops to 0.95 only in alpha
            // mode.
            this.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent evt) {
                    Shape shape = null;
                    shape = new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), 15, 15);
                    AWTUtilities.setWindowShape(controlPane, shape);
                    if (isAlpha)
                        AWTUtilities.setWindowOpacity(controlPane, 0.95f);
                }
            });
        }

        // Centres two 130-pixel buttons with a 20-pixel gap. For a width of 400, buttonX = (400 -
        // 280) / 2 = 60, and the right column starts at 210.
        int buttonX = (getPreferredSize().width - 130 - 130 - 20) / 2;
        this.btnUpdateSearch.setBounds(buttonX, 40, 130, 30);
        this.btnFirmwareUpdate.setBounds(buttonX + 130 + 20, 40, 130, 30);
        this.btnLanguage.setBounds(buttonX, 85, 130, 30);
        this.btnAbout.setBounds(buttonX + 130 + 20, 85, 130, 30);

        // With hasalpha true, the top byte 0xcc gives roughly 80% opaque white. With false, the
        // alpha byte is ignored and the white is fully opaque.
        this.btnUpdateSearch.setForeground(new Color(0xccffffff, isAlpha));
        this.btnFirmwareUpdate.setForeground(new Color(0xccffffff, isAlpha));
        this.btnLanguage.setForeground(new Color(0xccffffff, isAlpha));
        this.btnAbout.setForeground(new Color(0xccffffff, isAlpha));

        this.btnUpdateSearch.addActionListener(this);
        this.btnFirmwareUpdate.addActionListener(this);
        this.btnLanguage.addActionListener(this);
        this.btnAbout.addActionListener(this);

        // No layout manager is used, so every child needs the explicit bounds set above.
        this.setLayout(null);
        this.pack();
        this.setResizable(false);

        installListeners();

        this.backgroundPane = new PkPanel(this, true, true, isAlpha);
        // 0xaa gives a translucent black background in alpha mode and plain black otherwise.
        this.backgroundPane.setBackgroundColor(new Color(0xaa000000, isAlpha));
        this.backgroundPane.setPreferredSize(getPreferredSize());
        this.backgroundPane.setLayout(null);
        this.backgroundPane.setBounds(0, 0, this.getPreferredSize().width, this.getPreferredSize().height);

        this.loadTexte();

        this.add(this.btnUpdateSearch);
        this.add(this.btnFirmwareUpdate);
        this.add(this.btnLanguage);
        this.add(this.btnAbout);
        // The background is added last, giving it the lowest z-order, so it paints behind the
        // buttons.
        this.add(this.backgroundPane);

        this.repaint();

    }

    /**
     * Sets the button captions from the current language and registers this dialog for language
     * changes.
     */
    public void loadTexte() {
        this.btnUpdateSearch.setText(Language.sharedInstance().getText(110));
        this.btnFirmwareUpdate.setText(Language.sharedInstance().getText(111));
        this.btnLanguage.setText(Language.sharedInstance().getText(112));
        this.btnAbout.setText(Language.sharedInstance().getText(5));
        Language.sharedInstance().addToLanguageListener(this);
    }

    public void showCtrlPane() {

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension windowSize = this.getPreferredSize();
        // Centres the window on the screen, clamped at 0 when the window is larger than the
        // screen. For a 1920-wide screen and a 400-wide window, x = 760.
        int windowX = Math.max(0, (screenSize.width - windowSize.width) / 2);
        int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);
        setLocation(windowX, windowY);

        this.repaint();

        // By default, closing the dialog restarts running-data polling. The device callbacks can
        // override this before close.
        this.restartRunningDataAfterClose = true;
        this.isAfterBootloader = false;

        // setVisible(true) on a modal dialog blocks until the dialog is hidden. Deferring it lets
        // showCtrlPane return to its caller first.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                setVisible(true);
            }
        });
    }

    @Override
    public void close() {
        // After a bootloader run, the device checker is started instead of running-data polling.
        // After a bootloader error, both flags are false and neither is restarted.
        if (this.isAfterBootloader) {
            mainPane.startDeviceChecker();
        } else if (this.restartRunningDataAfterClose)
            mainPane.startGetRunningData();
        this.setVisible(false);
    }

    private void installListeners() {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                initialClick = e.getPoint();
                getComponentAt(initialClick);
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {

                // Get location of Window
                int thisX = getLocation().x;
                int thisY = getLocation().y;

                // Determine how much the mouse moved since the initial click
                int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
                // The window position cancels out, so each delta is simply the pointer offset from
                // the press point. Pressing at (50,10) and dragging to (80,25) moves the window by
                // (30,15).
                int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

                // Move window to this position
                int X = thisX + xMoved;
                int Y = thisY + yMoved;
                setLocation(X, Y);
            }
        });
    }

    private void checkForUpdates() {
        // The same DragonUpdate object first checks for updates and is later reused with a new
        // action to download them.
        DragonUpdate du = new DragonUpdate(DragonSoftwareVersion.CURRENT_SOFTWARE_VERSION);
        du.setAction(DragonUpdate.ACTION_CHECK_FOR_NEW_UPDATES);

        mainPane.showWaitingDialog(du);

        int updates = du.getResult();
        mainPane.closeDialogs();

        // result starts at 1, so only a yes answer (0) to one of the three yes/no prompts leads to
        // a download. A code of 0, any negative code or any code above 3 shows at most a message.
        int result = 1;
        if (updates == 0) {
            mainPane.showMessageDialog(Language.sharedInstance().getText(101), PkMessageDialog.INFO_MESSAGE);
        } else if (updates == 1) {
            result = mainPane.showYesNoDialog(Language.sharedInstance().getText(102));
        } else if (updates == 2) {
            result = mainPane.showYesNoDialog(Language.sharedInstance().getText(103));
        } else if (updates == 3) {
            result = mainPane.showYesNoDialog(Language.sharedInstance().getText(104));
        } else if(updates < 0){
            mainPane.showMessageDialog(Language.sharedInstance().getText(118), PkMessageDialog.ERROR_MESSAGE);
        }

        if (result == 0) {
            du.setAction(DragonUpdate.ACTION_DOWNLOAD_NEW_UPDATES);

            mainPane.showWaitingDialog(du);

            result = du.getResult();
            mainPane.closeDialogs();

            // Download outcome: 0 reports success, a positive value gives a warning, and a
            // negative value is shown as an error with the number inserted into the text.
            if (result == 0) {
                mainPane.showMessageDialog(Language.sharedInstance().getText(107), PkMessageDialog.INFO_MESSAGE);
            } else if (result > 0) {
                mainPane.showMessageDialog(Language.sharedInstance().getText(108), PkMessageDialog.WARNING_MESSAGE);
            } else {
                mainPane.showMessageDialog(Language.sharedInstance().getText(109, String.valueOf(result)),
                        PkMessageDialog.ERROR_MESSAGE);
            }
        }
    }

    private void processUpdateFirmware() {
        // The first pass through run() scans the local update files and fills fileNames with the
        // candidates that fit the connected device.
        action = ACTION_FIND_BOOTLOADER_FILES;
        mainPane.showWaitingDialog(this);

        ListPaneWithInfoLabel lp = mainPane.getListPaneWithInfoLabel();

        int selectedIndex = lp.showListPane(Language.sharedInstance().getText(130, DeviceInfoAndFirmware.getFirmwareAsString(mainPane.getAktFirmware())), fileNames);
        // -1 means the user made no selection.
        if (selectedIndex == -1)
            return;

        File file = new File(fileNames.elementAt(selectedIndex).getValue());

        if (!file.exists()) {

            // Resets the root pane insets before the error dialog, matching the setting made at
            // startup.
            UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));

            mainPane.showMessageDialog(Language.sharedInstance().getText(88, file.getAbsolutePath()),
                    PkMessageDialog.ERROR_MESSAGE);
            return;
        }

        if (file.getName().endsWith(".pkb")) {
            action = ACTION_LOAD_BOOTLOADER_FILE;
            // actionResult is preset before the check so that the 0 left by the file search cannot
            // be read as success if run() does not set it.
            actionResult = ACTION_GET_META_DATA_ERROR;
            bootloaderFileName = file.getAbsolutePath();
            mainPane.showWaitingDialog(this);

            if (actionResult == 0) {

                mainPane.startBootloader(file.getAbsolutePath());

            } else if (actionResult == ACTION_GET_META_DATA_ERROR) {

                // Reports the metadata read result and the Bootloader error counters, joined with
                // dots, inside the error text.
                mainPane.showMessageDialog(Language.sharedInstance().getText(88,
                        checkMetaDataRes + "." + Bootloader.getErrGlobal() + "." + Bootloader.getErrLocal() +
                        "." + Bootloader.getErrDataCount() + "." + Bootloader.getErrData0()), PkMessageDialog.ERROR_MESSAGE);

            } else if (actionResult == ACTION_HARDWARE_INEQUAL_ERROR) {
                mainPane.showMessageDialog(Language.sharedInstance().getText(126), PkMessageDialog.ERROR_MESSAGE);
            } else if (actionResult == ACTION_PRODUCT_INEQUAL_ERROR) {
                mainPane.showMessageDialog(Language.sharedInstance().getText(114), PkMessageDialog.ERROR_MESSAGE);
            } else if (actionResult == ACTION_VERSION_TO_LOW_ERROR) {
                mainPane.showMessageDialog(Language.sharedInstance().getText(115), PkMessageDialog.ERROR_MESSAGE);
            } else if (actionResult == ACTION_VERSION_EQUAL_ERROR) {
                mainPane.showMessageDialog(Language.sharedInstance().getText(116), PkMessageDialog.ERROR_MESSAGE);
            } else if (actionResult == ACTION_DEVICE_NOT_CONNECTED_ERROR) {
                mainPane.showMessageDialog(Language.sharedInstance().getText(92), PkMessageDialog.INFO_MESSAGE);
            } else if (actionResult == ACTION_EXCEPTION_ERROR) {
                mainPane.showMessageDialog(errorMessage, PkMessageDialog.ERROR_MESSAGE);
            } else if (actionResult == ACTION_FIRMWARE_TYPE_ERROR) {
                // A firmware type mismatch shows the same text as a product mismatch.
                mainPane.showMessageDialog(Language.sharedInstance().getText(114), PkMessageDialog.ERROR_MESSAGE);
            }
        } else {
            mainPane.showMessageDialog(Language.sharedInstance().getText(88, file.getAbsolutePath()),
                                       PkMessageDialog.ERROR_MESSAGE);
        }
    }

    /**
     * Runs whichever step is held in action. Every path sets actionResult, except the file search
     * when the file list does not throw, which also sets it at the end.
     */
    public void run() {
        try {
            if (this.action == ACTION_LOAD_BOOTLOADER_FILE) {
                // Buffers of 256 and 32 bytes receive the file's metadata and header. A negative
                // return from getMetaDataAndHeader means they could not be read.
                byte[] metaData = new byte[256];
                byte[] header = new byte[32];

                char[] fileNameChar = bootloaderFileName.toCharArray();

                checkMetaDataRes = Bootloader.getMetaDataAndHeader(fileNameChar, fileNameChar.length, metaData, header);
                if (checkMetaDataRes < 0) {
                    actionResult = ACTION_GET_META_DATA_ERROR;
                    return;
                }

                long fileDeviceInfo = DeviceInfoAndFirmware.getDeviceInfoAsLongFromMetaData(metaData);
                // Checks run in this order, and the first failure decides the result: product,
                // hardware, firmware type, version too low, version equal, then whether the device
                // is connected.
                int deviceInfoCheckResult = DeviceInfoAndFirmwareChecker.checkDeviceInfoWithDeviceInfoFromDevice(
                        fileDeviceInfo, mainPane.getAktDeviceInfo());
                if (deviceInfoCheckResult == DeviceInfoAndFirmwareChecker.PRODUCT_INEQUAL_ERROR) {
                    actionResult = ACTION_PRODUCT_INEQUAL_ERROR;
                    return;
                }
                if (deviceInfoCheckResult == DeviceInfoAndFirmwareChecker.HARDWARE_INEQUAL_ERROR) {
                    actionResult = ACTION_HARDWARE_INEQUAL_ERROR;
                    return;
                }

                long fileFirmware = DeviceInfoAndFirmware.getFirmwareAsLongFromMetaData(metaData);
                int forceInstallCode = BootloaderFileHeaderChecker.getForceInstallCode(header);
                int firmwareCheckResult = DeviceInfoAndFirmwareChecker.checkFirmwareWithFirmwareFromDevice(fileFirmware,
                        mainPane.getAktFirmware());
                
                if(firmwareCheckResult == DeviceInfoAndFirmwareChecker.FIRMWARE_TYPE_INEQUAL_ERROR) {
                    actionResult = ACTION_FIRMWARE_TYPE_ERROR;
                    return;                
                }
                
                // A lower or equal version is rejected unless the header's force-install code
                // allows installing it.
                if (firmwareCheckResult == DeviceInfoAndFirmwareChecker.VERSION_TO_LOW_ERROR
                        && !BootloaderFileHeaderChecker.forceInstallToLowVersion(forceInstallCode)) {
                    actionResult = ACTION_VERSION_TO_LOW_ERROR;
                    return;
                }
                if (firmwareCheckResult == DeviceInfoAndFirmwareChecker.VERSION_EQUAL_ERROR
                        && !BootloaderFileHeaderChecker.forceInstallVersionEqual(forceInstallCode)) {
                    actionResult = ACTION_VERSION_EQUAL_ERROR;
                    return;
                }

                if (!mainPane.isDeviceConnected()) {
                    actionResult = ACTION_DEVICE_NOT_CONNECTED_ERROR;
                    return;
                }
                actionResult = 0;
            } else if (this.action == ACTION_FIND_BOOTLOADER_FILES) {

                // Applies the same checks as the load step, but files that fail are skipped
                // silently. Device connection is not checked here.
                Vector<File> files = LocalFirmwareUpdateChecker.getLocalFirmwareUpdateFiles();

                fileNames = new Vector<ListPaneWithInfoLabel.ListItemStringPair>();

                for (File f : files) {
                    if (!f.getName().endsWith(".pkb"))
                        continue;
                    
                    byte[] metaData = new byte[256];
                    byte[] header = new byte[32];

                    char[] fileNameChar = f.getAbsolutePath().toCharArray();

                    // checkMetaDataRes is overwritten for each file, so after the loop it holds
                    // the value for the last .pkb file read.
                    this.checkMetaDataRes = Bootloader.getMetaDataAndHeader(fileNameChar, fileNameChar.length, metaData, header);
                    if (this.checkMetaDataRes < 0) {
                        continue;
                    }

                    long fileDeviceInfo = DeviceInfoAndFirmware.getDeviceInfoAsLongFromMetaData(metaData);
                    int deviceInfoCheckResult = DeviceInfoAndFirmwareChecker.checkDeviceInfoWithDeviceInfoFromDevice(fileDeviceInfo,
                                                                                                                     mainPane.getAktDeviceInfo());
                    
                    if (deviceInfoCheckResult == DeviceInfoAndFirmwareChecker.PRODUCT_INEQUAL_ERROR ||
                        deviceInfoCheckResult == DeviceInfoAndFirmwareChecker.HARDWARE_INEQUAL_ERROR ||
                        deviceInfoCheckResult == DeviceInfoAndFirmwareChecker.FIRMWARE_TYPE_INEQUAL_ERROR) 
                    {
                        continue;                          
                    }
                    
                    long fileFirmware = DeviceInfoAndFirmware.getFirmwareAsLongFromMetaData(metaData);
                    int forceInstallCode = BootloaderFileHeaderChecker.getForceInstallCode(header);
                    int firmwareCheckResult = DeviceInfoAndFirmwareChecker.
                            checkFirmwareWithFirmwareFromDevice(fileFirmware, mainPane.getAktFirmware());

                    
                    if (firmwareCheckResult == DeviceInfoAndFirmwareChecker.FIRMWARE_TYPE_INEQUAL_ERROR
                        ||
                        (firmwareCheckResult == DeviceInfoAndFirmwareChecker.VERSION_TO_LOW_ERROR &&
                            !BootloaderFileHeaderChecker.forceInstallToLowVersion(forceInstallCode)) 
                        ||
                        (firmwareCheckResult == DeviceInfoAndFirmwareChecker.VERSION_EQUAL_ERROR &&
                                !BootloaderFileHeaderChecker.forceInstallVersionEqual(forceInstallCode)))
                    {
                        continue;                    
                    }    
                    
                    // The list label doubles as the sort key.
                    String firmwareString = "Firmware: " + DeviceInfoAndFirmware.getFirmwareAsString(fileFirmware);
                    
                    // keep the list sorted in descending order
                    int i;
                    // Inserts before the first entry that is less than or equal, keeping a
                    // descending String.compareTo order. Given "Firmware: 2.1" and "Firmware:
                    // 1.0", a new "Firmware: 1.5" goes in at index 1. An equal label lands before
                    // its twin.
                    for (i = 0; i < fileNames.size(); i++) {
                        if (firmwareString.compareTo(fileNames.elementAt(i).toString()) >= 0)
                            break;
                    }
                    fileNames.insertElementAt(mainPane.getListPaneWithInfoLabel().new ListItemStringPair(firmwareString, f.getAbsolutePath()), i);
                }

                actionResult = 0;
            }
        } catch (Throwable t) {
            this.actionResult = ACTION_EXCEPTION_ERROR;
            this.errorMessage = t.getMessage();
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnUpdateSearch) {
            checkForUpdates();
        } else if (ae.getSource() == btnFirmwareUpdate) {
            processUpdateFirmware();
        } else if (ae.getSource() == btnAbout) {
            AboutPane ap = new AboutPane(this, this.isAlpha);
            ap.showAboutPane();
        } else if (ae.getSource() == btnLanguage) {
            Vector<String> v = new Vector<String>();
            v.add("English");
            v.add("Deutsch");
            // The index matches the fixed list order: 0 is English and 1 is Deutsch. It is saved
            // and then the texts are reloaded. A negative index means the dialog was cancelled and
            // nothing changes.
            int selectedIndex = mainPane.showRadioButtonDialog("Sprache", v, Settings.getLanguage());
            if (selectedIndex > -1) {
                Settings.setLanguage(selectedIndex);
                Language.sharedInstance().loadLanguage(selectedIndex);
            }
        }
    }

    /**
     * Only a finished OpBootloader is handled. It sets the flags so that close() starts the device
     * checker rather than running-data polling.
     */
    public void handleDeviceDoneOp(IDeviceOperation ido) {
        if (ido instanceof OpBootloader) {
            this.isAfterBootloader = true;
            this.restartRunningDataAfterClose = false;
            this.mainPane.showMessageDialog(Language.sharedInstance().getText(94), PkMessageDialog.INFO_MESSAGE);
            close();
        }
    }

    public void handleDeviceErrorOp(Exception e) {
        // Both flags are cleared, so close() restarts neither the device checker nor running-data
        // polling.
        this.isAfterBootloader = false;
        this.restartRunningDataAfterClose = false;
        System.out.println("Bootloader Error");

        this.mainPane.showMessageDialog(Language.sharedInstance().getText(95, e.getMessage()), PkMessageDialog.ERROR_MESSAGE);
        close();
    }
}
