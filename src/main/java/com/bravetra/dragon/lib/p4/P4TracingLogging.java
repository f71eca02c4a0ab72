/*
 * Receives byte messages from PkAmMessaging and, while a point is running, converts each reading
 * to an AFR scaled by 100 and logs it next to the current map cell value. The first byte selects
 * the message type: 1 starts a point, 3 carries a reading, 2 stops the point, and any other value
 * is dumped. All handling runs under the shared SyncObject lock. initMessaging starts delivery and
 * destroyMessaging ends it.
 */
package com.bravetra.dragon.lib.p4;

import com.bravetra.dragon.app.Log;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.lib.am.PkAmMessaging;
import com.bravetra.lib.devex.SyncObject;

public class P4TracingLogging implements IPkMessagingReceiver {
	
	/**
	 * Stays null until initMessaging runs, which is why destroyMessaging checks it.
	 */
	private PkAmMessaging pkAmMessaging;
	
	/** true, wenn ein Tracing gestartet wurde. false vorher. */
	private boolean pointTuningStarted;
	
	/** Wert, der aktuell aus der Map gelesen wurde. */
	private int aktMapCellValue;
	
	/** Dateiname für Logging abhängig von Eingangsparametern*/
	private String logFileName; 
	
	public P4TracingLogging(MainPane mainPane) {
		
	}

	@Override
	public void receiveMessage(byte[] pkAmMsg) {
		synchronized (SyncObject.getSyncObject()) {
			if (pkAmMsg[0] == 1) {
				// Bytes 1 to 3 form an unsigned big-endian rpm. For example, 0x00 0x0F 0xA0 gives
				// 4000.
				int rpm = (((pkAmMsg[1]& 0xFF) << 16) 
						| ((pkAmMsg[2]& 0xFF) << 8)
						| (pkAmMsg[3]& 0xFF) );
				Log.log("Starting Point at Rpm: "+rpm);
				int[] value = new int[1];
				int roundedRpm = 0;
				if (roundedRpm > 0) {
					pointTuningStarted = true;
					this.aktMapCellValue = value[0];
					logFileName = "TracingLogFile_"+(roundedRpm)+".log";
				} else {
					pointTuningStarted = false;
				}
			} else if (pkAmMsg[0] == 3) {
				// Readings that arrive while no point is running are only reported and then
				// dropped.
				if (!pointTuningStarted) {
					Log.log("Point not started");
					return;
				}
				
				int value = ((pkAmMsg[1]& 0xFF) << 8) | pkAmMsg[2]&0xFF;
				// Bytes 1 and 2 form an unsigned 16-bit reading. For example, value 2048 gives
				// lambda 1.11915, AFR 16.4515 and afr 1645.
				double lambdaDouble = ((5.0*value)/4096.0)*0.2361+0.5289;
				double afrDouble = 14.7*lambdaDouble;//14.7 is stoich for petrol
				int afr = (int) Math.round(afrDouble * 100);
				
				// Each line holds the current map cell value and the AFR. incAktMapCellValue and
				// decAktMapCellValue change the cell value that later lines carry.
				Log.log(this.logFileName, String.valueOf(this.aktMapCellValue)+" "+String.valueOf(afr));
				
			} else if (pkAmMsg[0] == 2) {
				Log.log("Received stop point. Point stopping...");
				pointTuningStarted = false;
			} else {
				Log.log("Undefined Message: "+(pkAmMsg[0]&0xFF));
				for (int i = 0; i < pkAmMsg.length; i++) {
					System.out.print((pkAmMsg[i]&0xFF)+" ");
					Log.log((pkAmMsg[i]&0xFF)+" ");
				}
				System.out.println();
				return;
			}
		}
	}
	
	public void incAktMapCellValue() {
		this.aktMapCellValue++;
	}
	
	public void decAktMapCellValue() {
		this.aktMapCellValue--;
	}

	public int initMessaging() {
		this.pkAmMessaging = new PkAmMessaging(this);
		return this.pkAmMessaging.initPkAmMessaging();
	}

	public void destroyMessaging() {
		if (this.pkAmMessaging != null) {
			this.pkAmMessaging.destroyPkAmMessaging();
		}
	}	
}
