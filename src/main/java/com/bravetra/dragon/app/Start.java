/*
 * Prepares the application's environment and then opens the main window. Settings are initialised
 * from the first argument, and a lock file is created in the same directory. A shutdown hook
 * closes the lock stream, deletes the lock file and closes the log. The Synthetica look and feel
 * is configured and installed before any window exists. BraveTraDragonFrame is then built and
 * shown on the Swing event thread.
 */
package com.bravetra.dragon.app;

import de.javasoft.plaf.synthetica.SyntheticaBlackEyeLookAndFeel;

import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Start {
    
    private static FileInputStream lockFis       = null;
    private static File            lockFile      = null;

    public static void main(String[] args) {

        // args[0] names the directory holding both the settings and the lock file, so main needs
        // at least one argument or it fails here.
        Settings.init(args[0]);
        
        Calendar c = Calendar.getInstance();
        if(c.get(Calendar.MONTH) <= Calendar.AUGUST) {
            c.get(Calendar.YEAR);
        }

        try {
           // The lock file is created empty if absent and kept open for the life of the process.
           Start.lockFile = new File(args[0], "DragonJ.lock");
           try {
               Start.lockFile.createNewFile();
               Start.lockFis = new FileInputStream(Start.lockFile);
           } catch (Exception e) {
               e.printStackTrace();
           }
           
           // Runs at JVM exit. Releasing the lock and closing the log sit in separate try blocks,
           // so Log.close still runs when the first block throws.
           Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        Start.lockFis.close();
                        Start.lockFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        Log.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        
       
        // These license entries are registered with UIManager before setLookAndFeel, which is
        // where the look and feel reads them.
        String[] li = {"Licensee=Example Licensee", "LicenseRegistrationNumber=REGISTRATION_NUMBER", "Product=Synthetica", 
                "LicenseType=Small Business License", "ExpireDate=--.--.----", "MaxVersion=2.999.999"};        
        UIManager.put("Synthetica.license.info", li);
        UIManager.put("Synthetica.license.key", "SYNTHETICA_LICENSE_KEY");
        // Zero root pane border insets, so frames get no extra margin from the theme.
        UIManager.put("Synthetica.rootPane.border.insets", new Insets(0, 0, 0, 0));
        UIManager.put("Synthetica.focus.slider.thumb","pkSliderThumb.png");
        
        try { 
            UIManager.setLookAndFeel(new SyntheticaBlackEyeLookAndFeel()); 
        } catch (Exception e) { 
            e.printStackTrace();
        } 

        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            // The frame is constructed and shown on the event thread.
            public void run() {
                BraveTraDragonFrame frame = new BraveTraDragonFrame();
                frame.createAndShowGUI();
            }
          });
     }
}
