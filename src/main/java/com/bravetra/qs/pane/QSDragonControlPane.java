/*
 * Builds the settings panel and runs a chain of device operations that either reads settings from
 * a connected device or writes them to it. readConfiguration or storeConfiguration records the
 * pending action and starts the connect operation. deviceOperationDone then hands each next step
 * to the op handler, checks the device family and firmware, and runs the family's read or store
 * op, closing the shared connection at every end point. currentQsConfiguration is shared with the
 * child pane: the pane edits it in place before a store, and after a read it receives the
 * replacement through adoptSettings. Every change to the action or the chain happens while holding
 * the lock object from SyncObject.
 */
package com.bravetra.qs.pane;

import com.bravetra.dragon.lib.devop.OpReadDeviceInfoAndFirmware;
import com.bravetra.dragon.lib.devop.OpReadQsDragonSettings;
import com.bravetra.dragon.lib.devop.OpReadQsSettings;
import com.bravetra.dragon.lib.devop.OpReadSerialNr;
import com.bravetra.dragon.lib.devop.OpStoreQsDragonSettings;
import com.bravetra.dragon.lib.devop.OpStoreQsSettings;
import com.bravetra.dragon.lib.devop.QsOpDevConnector;
import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.devex.SyncObject;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.IDeviceOperation;
import com.bravetra.lib.interfaces.IDeviceOperationHandler;
import com.bravetra.lib.qsdevex.QsDeviceConnection;
import com.bravetra.lib.qsdevex.QsDeviceOpHandler;
import com.bravetra.lib.ver.DeviceInfoAndFirmware;
import com.bravetra.lib.ver.VersionChecker;
import com.bravetra.qs.conf.QsConfiguration;
import com.bravetra.qs.constants.Constants;
import com.bravetra.qs.constants.Sizes;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class QSDragonControlPane extends JPanel
   implements ActionListener, ICloseable, IDeviceOperationHandler
   {
   private static final long serialVersionUID = -7260834111482574542L;

   public static final byte STATUS_DONE = 1;
   public static final byte STATUS_WORKING = 2;
   public static final byte STATUS_ERROR = 3;
   public static final byte STATUS_PORT_NOT_FOUND = 4;

   /**
    * Both read and store begin with the same connect op, so this records which op the chain should
    * end in.
    */
   private enum actions {ACTION_READ_SETTINGS, ACTION_STORE_SETTINGS};

   /**
    * Built from a null buffer at start. A successful read replaces it with a new object, and the
    * child pane changes it in place before a store.
    */
   private QsConfiguration currentQsConfiguration = new QsConfiguration(null);

   private QsDragonSetKillTimeAndMinRpmPane setKillTimePane;
   private QsDragonMainPane parentPanel;

   /**
    * Becomes true at the end of layout in initComponents; QsDragonMainPane reports it through
    * isInited.
    */
   private boolean inited = false;

   /**
    * Set before the connect op starts, but read only when the device info op finishes, so its
    * value at that moment decides between read and store.
    */
   private actions currentAction;

   /**
    * Filled in after the device info op. aktSerialNr is assigned only in the firmware-mismatch
    * branches.
    */
   private long aktSerialNr = -1;
   private long aktFirmware = -1;
   private long aktDeviceInfo = -1;
   private String firmware, devInfo, serialNrString;

   /**
    * Each op is created once and reused by every chain; deviceOperationDone tells them apart by
    * reference, so these exact instances must be the ones started.
    */
   private OpReadDeviceInfoAndFirmware opReadDeviceInfoAndFirmware;
   private OpReadSerialNr opReadSerialNr;
   private QsOpDevConnector qsOpDevConnector;
   private OpReadQsSettings opReadQsSettings;
   private OpStoreQsSettings opStoreQsSettings;
   private OpReadQsDragonSettings opReadQsDragonSettings;
   private OpStoreQsDragonSettings opStoreQsDragonSettings;
   private QsDeviceOpHandler qsDeviceOpHandler;

   public QSDragonControlPane(QsDragonMainPane parentPanel)
      {
      // UIManager.put changes a process-wide UI default, and it is set before initComponents
      // creates the child components.
      UIManager.put("Synthetica.window.decoration", Boolean.valueOf(false));

      this.parentPanel = parentPanel;
      // Runs before the ops exist; it builds the child pane, which sizes itself from this pane's
      // preferred size and insets.
      initComponents();

      // Every op gets this pane as its handler, so completions come back through
      // deviceOperationDone and failures through handleDeviceOperationError.
      opReadDeviceInfoAndFirmware = new OpReadDeviceInfoAndFirmware(this, 3);
      opReadSerialNr = new OpReadSerialNr(this, 3);
      qsOpDevConnector = new QsOpDevConnector(this);
      opReadQsSettings = new OpReadQsSettings(this);
      opStoreQsSettings = new OpStoreQsSettings(this);
      opReadQsDragonSettings = new OpReadQsDragonSettings(this);
      opStoreQsDragonSettings = new OpStoreQsDragonSettings(this);
      qsDeviceOpHandler = new QsDeviceOpHandler();
      }

   @Override
   public void close()
      {
      parentPanel.close();
      }

   private void showCurrentSettings()
      {
      parentPanel.showCurrentSettings(currentQsConfiguration, serialNrString, devInfo, firmware);
      }

   public void readConfiguration()
      {
      // Takes the same lock as the completion callback, so the action is set before any callback
      // of the new chain can read it.
      synchronized(SyncObject.getSyncObject())
         {
         currentAction = actions.ACTION_READ_SETTINGS;
         qsDeviceOpHandler.addOperationAndStart(qsOpDevConnector);
         }
      }

   private void storeConfiguration()
      {
      synchronized(SyncObject.getSyncObject())
         {
         currentAction = actions.ACTION_STORE_SETTINGS;
         qsDeviceOpHandler.addOperationAndStart(qsOpDevConnector);
         }
      }

  private void initComponents()
      {
      // Null layout: the child pane is placed only by its own setBounds call.
      setLayout(null);

      // Must come before gotoStandardQS, because the child pane takes its bounds and layout widths
      // from getPreferredSize and getInsetsWidth.
      this.setPreferredSize(new Dimension(Sizes.CONTROL_PANEL_WIDTH, Sizes.CONTROL_PANEL_HEIGHT));
      inited = true;
      gotoStandardQS();
      }

   @Override
   public void actionPerformed(ActionEvent e)
      {
      }

   public void setTexte()
      {
      }

   private void initSetKillTimeQSPanel()
      {
      // Created only on first use; later calls reuse it, so slider and radio states persist
      // between panel switches.
      if(setKillTimePane == null)
         {
         setKillTimePane = new QsDragonSetKillTimeAndMinRpmPane(this);
         setKillTimePane.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
         }
      }

   public void gotoPanel(int panel)
      {
      // Only SET_STANDARD_QS_KILL_TIME_PANEL is handled; any other value leaves the panel
      // unchanged.
      switch(panel)
         {
         case Constants.PanelConstants.SET_STANDARD_QS_KILL_TIME_PANEL:
            gotoStandardQS();
            break;
         }
      }

   public void configureQs(int kindOfQs)
      {
      // Only STANDARD_QS is handled; the type is written into the shared configuration before
      // storeConfiguration serializes it. Other values store nothing.
      switch(kindOfQs)
         {
         case Constants.Quickshifters.STANDARD_QS:
            currentQsConfiguration.setQuickshifterType(kindOfQs);
            storeConfiguration();
            break;
         }
      }

   private void gotoStandardQS()
      {
      initSetKillTimeQSPanel();
      // Removes whatever was shown, so the settings pane is the only child.
      removeAll();
      add(setKillTimePane);

      repaint();
      }

   public int getInsetsWidth()
      {
      // Example: a preferred width of 500 with left and right insets of 5 each gives 490.
      return getPreferredSize().width - getInsets().left - getInsets().right;
      }

   public int getInsetsHeight()
      {
      return getPreferredSize().height  - getInsets().top - getInsets().bottom;
      }

   public QsConfiguration getConfiguration()
      {
      return currentQsConfiguration;
      }

   public void showWarningMessage(String message)
      {
      // Passes message type 1 to the main pane.
      parentPanel.showMessageDialog(message, 1);
      }

   public QsDragonMainPane getParentPanel()
      {
      return parentPanel;
      }

   public boolean isInited()
      {
      return inited;
      }

   // Operation chain: connect -> serial number -> device info/firmware -> read or store settings
   @Override
   public void deviceOperationDone(IDeviceOperation op, boolean result)
      {
      // Dispatches on which op instance finished. A step runs under the shared lock, so it cannot
      // interleave with readConfiguration or storeConfiguration.
      synchronized(SyncObject.getSyncObject())
         {
         if(op == qsOpDevConnector)
            {
            // If the connect fails, nothing is queued and the chain stops here.
            if(result)
               {
               qsDeviceOpHandler.addOperationAndStart(opReadSerialNr);
               }
            }
         else if(op == opReadDeviceInfoAndFirmware)
            {
            // Firmware and device info come from the info op's own buffer. The serial number comes
            // from the serial op, which finished earlier in the chain.
            aktFirmware = DeviceInfoAndFirmware.getFirmwareAsLongFromRawBuffer(opReadDeviceInfoAndFirmware.getBuffer());
            aktDeviceInfo = DeviceInfoAndFirmware.getDeviceInfoAsLongFromRawBuffer(opReadDeviceInfoAndFirmware.getBuffer());
            long serialNr = DeviceInfoAndFirmware.getSerialNrAsLongFromBuffer(opReadSerialNr.getBuffer());

            firmware = DeviceInfoAndFirmware.getFirmwareAsString(aktFirmware);
            devInfo = DeviceInfoAndFirmware.getDeviceInfoAsString(aktDeviceInfo);
            serialNrString = DeviceInfoAndFirmware.getSerialNrAsString(serialNr);

            int firmwareCheckResult;
            // The device info is tested first against the QS family and then against the QS Dragon
            // family. The first family that matches decides which firmware check runs and which
            // read or store ops are used.
            if(VersionChecker.compareQsSoftwareVersionWithDeviceInfo(aktDeviceInfo) == VersionChecker.PRODUCT_COMPATIBLE)
               {
               firmwareCheckResult = VersionChecker.compareQsSoftwareVersionWithFirmware(aktFirmware);
               // For a higher or lower firmware error, the serial number is kept and the
               // connection is closed without reading or storing.
               if(firmwareCheckResult == VersionChecker.VERSION_INEQUAL_HIGHER_ERROR)
                  {
                  aktSerialNr = serialNr;
                  QsDeviceConnection.destroySharedInstance(); // Close Connection
                  }
               else if(firmwareCheckResult == VersionChecker.VERSION_INEQUAL_LOWER_ERROR)
                  {
                  aktSerialNr = serialNr;
                  QsDeviceConnection.destroySharedInstance(); // Close Connection
                  }
               else
                  {
                  // Versions match: the pending action picks the op. For a store, the current
                  // configuration is serialized into the op's buffer just before the op starts.
                  if(currentAction == actions.ACTION_READ_SETTINGS)
                     qsDeviceOpHandler.addOperationAndStart(opReadQsSettings);
                  else if(currentAction == actions.ACTION_STORE_SETTINGS)
                     {
                     opStoreQsSettings.setBuffer(currentQsConfiguration.toByteBuffer());
                     qsDeviceOpHandler.addOperationAndStart(opStoreQsSettings);
                     }
                  }
               }
            else if(VersionChecker.compareQsDragonSoftwareVersionWithDeviceInfo(aktDeviceInfo) == VersionChecker.PRODUCT_COMPATIBLE)
               {
               // Same scheme as the QS branch, using the Dragon version checks and Dragon ops.
               firmwareCheckResult = VersionChecker.compareQsDragonSoftwareVersionWithFirmware(aktFirmware);
               if(firmwareCheckResult == VersionChecker.VERSION_INEQUAL_HIGHER_ERROR)
                  {
                  aktSerialNr = serialNr;
                  QsDeviceConnection.destroySharedInstance(); // Close Connection
                  }
               else if(firmwareCheckResult == VersionChecker.VERSION_INEQUAL_LOWER_ERROR)
                  {
                  aktSerialNr = serialNr;
                  QsDeviceConnection.destroySharedInstance(); // Close Connection
                  }
               else
                  {
                  if(currentAction == actions.ACTION_READ_SETTINGS)
                     qsDeviceOpHandler.addOperationAndStart(opReadQsDragonSettings);
                  else if(currentAction == actions.ACTION_STORE_SETTINGS)
                     {
                     opStoreQsDragonSettings.setBuffer(currentQsConfiguration.toByteBuffer());
                     qsDeviceOpHandler.addOperationAndStart(opStoreQsDragonSettings);
                     }
                  }
               }
            else
               {
               // Device info that matches neither family closes the connection here.
               QsDeviceConnection.destroySharedInstance(); // Close Connection
               }
            }
         else if(op == opReadQsSettings)
            {
            // The connection is closed first, then the op's buffer becomes a new configuration
            // object. It is shown in the settings dialog and pushed into the sliders.
            QsDeviceConnection.destroySharedInstance(); // Close Connection
            currentQsConfiguration = new QsConfiguration(opReadQsSettings.getBuffer());
            showCurrentSettings();
            setKillTimePane.adoptSettings(currentQsConfiguration);
            }
         else if(op == opStoreQsSettings)
            {
            QsDeviceConnection.destroySharedInstance(); // Close Connection
            }
         else if(op == opReadQsDragonSettings)
            {
            QsDeviceConnection.destroySharedInstance(); // Close Connection
            currentQsConfiguration = new QsConfiguration(opReadQsDragonSettings.getBuffer());
            showCurrentSettings();
            setKillTimePane.adoptSettings(currentQsConfiguration);
            }
         else if(op == opStoreQsDragonSettings)
            {
            QsDeviceConnection.destroySharedInstance(); // Close Connection
            }
         else if(op == opReadSerialNr)
            {
            // The serial number is in, so the device info and firmware read comes next.
            qsDeviceOpHandler.addOperationAndStart(opReadDeviceInfoAndFirmware);
            }
         }
      }

   @Override
   public void handleDeviceOperationError(IDeviceOperation op, DevOpException ex)
      {
      // Any failed op closes the connection and queues nothing further, which ends the chain at
      // that step.
      QsDeviceConnection.destroySharedInstance(); // Close Connection
      ex.printStackTrace();
      }
   }
