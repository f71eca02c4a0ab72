/*
 * Drives one device exchange through chained callbacks: readConfiguration or storeConfiguration
 * records the action and queues the connector, and deviceOperationDone starts the next operation
 * as each one finishes, from connect through serial number and device info to reading or storing
 * the settings. Errors, a failed version check and the last step close the shared connection. A
 * finished read replaces the configuration and hands it to the parent pane and to the kill time
 * pane.
 */
package com.bravetra.qs.pane;

import com.bravetra.dragon.lib.devop.OpReadDeviceInfoAndFirmware;
import com.bravetra.dragon.lib.devop.OpReadQsSettings;
import com.bravetra.dragon.lib.devop.OpReadSerialNr;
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

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Control pane of the standard quickshifter: hosts the kill time pane and runs the device
 * operation chain connect -> serial number -> device info/firmware -> read or store settings.
 */
public class QSControlPane extends JPanel
   implements ICloseable, IDeviceOperationHandler
   {
   private static final long serialVersionUID = 1L;

   private enum actions {ACTION_READ_SETTINGS, ACTION_STORE_SETTINGS};

   /**
    * Built from null until the first read replaces it; a store sends this object, whose type
    * configureQs sets just before.
    */
   private QsConfiguration currentQsConfiguration = new QsConfiguration(null);

   private StandardQsSetKillTimeAndMinRpmPane setKillTimePane;
   private QsMainPane parentPanel;

   private boolean inited = false;

   /**
    * Set before the chain starts but only read at the device info step, where it picks read or
    * store.
    */
   private actions currentAction;

   /**
    * Filled at the device info step and passed to the parent pane only after a read.
    */
   private String firmware, devInfo, serialNrString;

   private OpReadDeviceInfoAndFirmware opReadDeviceInfoAndFirmware;
   private OpReadSerialNr opReadSerialNr;
   private QsOpDevConnector qsOpDevConnector;
   private OpReadQsSettings opReadQsSettings;
   private OpStoreQsSettings opStoreQsSettings;
   private QsDeviceOpHandler qsDeviceOpHandler;

   public QSControlPane(QsMainPane parentPanel)
      {
      UIManager.put("Synthetica.window.decoration", Boolean.valueOf(false));

      this.parentPanel = parentPanel;
      initComponents();

      opReadDeviceInfoAndFirmware = new OpReadDeviceInfoAndFirmware(this, 3);
      opReadSerialNr = new OpReadSerialNr(this, 3);
      qsOpDevConnector = new QsOpDevConnector(this);
      opReadQsSettings = new OpReadQsSettings(this);
      opStoreQsSettings = new OpStoreQsSettings(this);
      qsDeviceOpHandler = new QsDeviceOpHandler();
      }

   @Override
   public void close()
      {
      parentPanel.close();
      }

   public void readConfiguration()
      {
      // Holds the same lock as deviceOperationDone, so setting the action and queueing the
      // connector cannot interleave with a callback.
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
      setLayout(null);

      // Must come before the kill time pane is built: it sizes its labels through
      // getInsetsWidth, which reads this preferred size.
      this.setPreferredSize(new Dimension(Sizes.CONTROL_PANEL_WIDTH, Sizes.CONTROL_PANEL_HEIGHT));
      setKillTimePane = new StandardQsSetKillTimeAndMinRpmPane(this);
      setKillTimePane.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
      add(setKillTimePane);
      inited = true;
      }

   /**
    * Any other value leaves the configuration unchanged and starts no operation.
    */
   public void configureQs(int kindOfQs)
      {
      // Only type 1 is stored.
      switch(kindOfQs)
         {
         case Constants.Quickshifters.STANDARD_QS:
            currentQsConfiguration.setQuickshifterType(kindOfQs);
            storeConfiguration();
            break;
         }
      }

   /**
    * Based on the preferred size, not the current width, so it gives a value before the pane is
    * laid out.
    */
   public int getInsetsWidth()
      {
      return getPreferredSize().width - getInsets().left - getInsets().right;
      }

   public QsConfiguration getConfiguration()
      {
      return currentQsConfiguration;
      }

   public boolean isInited()
      {
      return inited;
      }

   /**
    * Matches the finished operation by identity against the fields; each operation object is
    * reused on every run.
    */
   @Override
   public void deviceOperationDone(IDeviceOperation op, boolean result)
      {
      synchronized(SyncObject.getSyncObject())
         {
         if(op == qsOpDevConnector)
            {
            // A failed connect ends the chain here without closing the connection or starting
            // anything else.
            if(result)
               {
               qsDeviceOpHandler.addOperationAndStart(opReadSerialNr);
               }
            }
         else if(op == opReadSerialNr)
            {
            // The result is not checked here or at the next step, so the chain goes on after a
            // failed read too.
            qsDeviceOpHandler.addOperationAndStart(opReadDeviceInfoAndFirmware);
            }
         else if(op == opReadDeviceInfoAndFirmware)
            {
            long aktFirmware = DeviceInfoAndFirmware.getFirmwareAsLongFromRawBuffer(opReadDeviceInfoAndFirmware.getBuffer());
            long aktDeviceInfo = DeviceInfoAndFirmware.getDeviceInfoAsLongFromRawBuffer(opReadDeviceInfoAndFirmware.getBuffer());
            // The serial number comes from the buffer of the earlier step, which must still hold
            // its data.
            long serialNr = DeviceInfoAndFirmware.getSerialNrAsLongFromBuffer(opReadSerialNr.getBuffer());

            firmware = DeviceInfoAndFirmware.getFirmwareAsString(aktFirmware);
            devInfo = DeviceInfoAndFirmware.getDeviceInfoAsString(aktDeviceInfo);
            serialNrString = DeviceInfoAndFirmware.getSerialNrAsString(serialNr);

            int firmwareCheckResult = VersionChecker.compareQsSoftwareVersionWithFirmware(aktFirmware);
            // An incompatible product or either firmware error closes the connection and ends the
            // chain silently; other firmware results go on to the recorded action.
            if(VersionChecker.compareQsSoftwareVersionWithDeviceInfo(aktDeviceInfo) != VersionChecker.PRODUCT_COMPATIBLE
                  || firmwareCheckResult == VersionChecker.VERSION_INEQUAL_HIGHER_ERROR || firmwareCheckResult == VersionChecker.VERSION_INEQUAL_LOWER_ERROR)
               {
               QsDeviceConnection.destroySharedInstance(); // Close Connection
               }
            else if(currentAction == actions.ACTION_READ_SETTINGS)
               {
               qsDeviceOpHandler.addOperationAndStart(opReadQsSettings);
               }
            else if(currentAction == actions.ACTION_STORE_SETTINGS)
               {
               opStoreQsSettings.setBuffer(currentQsConfiguration.toByteBuffer());
               qsDeviceOpHandler.addOperationAndStart(opStoreQsSettings);
               }
            }
         else if(op == opReadQsSettings)
            {
            // The connection is closed first, then the buffer is turned into a new configuration
            // for both panes.
            QsDeviceConnection.destroySharedInstance(); // Close Connection
            currentQsConfiguration = new QsConfiguration(opReadQsSettings.getBuffer());
            parentPanel.showCurrentSettings(currentQsConfiguration, serialNrString, devInfo, firmware);
            setKillTimePane.adoptSettings(currentQsConfiguration);
            }
         else if(op == opStoreQsSettings)
            {
            QsDeviceConnection.destroySharedInstance(); // Close Connection
            }
         }
      }

   @Override
   public void handleDeviceOperationError(IDeviceOperation op, DevOpException ex)
      {
      // No next operation is queued, so the chain stops here while currentAction keeps its old
      // value.
      QsDeviceConnection.destroySharedInstance(); // Close Connection
      ex.printStackTrace();
      }
   }
