/*
 * Tunes map cells toward a target air-fuel ratio point by point, driven by byte messages that
 * receiveMessage handles under a shared lock. A start message selects the cell for the reported
 * rpm through the main pane, sets the target AFR and discards earlier readings. AFR messages then
 * pass every fourth reading to computeNewValueAndSendItToDragon, which applies one first
 * correction and then records readings until ten are stored, fits a polynomial of AFR over cell
 * value and finishes the point. Finished points are answered at once with a done message, and a
 * start more than 2000 rpm below the highest rpm seen clears that list. initMessaging and
 * setTargetAfrValues must run before messages arrive.
 */
package com.bravetra.dragon.lib.p4;

import com.bravetra.dragon.app.Log;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.tuning.AFRTuning;
import com.bravetra.dragon.lib.tuning.TargetAfrCollection;
import com.bravetra.lib.am.PkAmMessaging;
import com.bravetra.lib.devex.SyncObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import umontreal.iro.lecuyer.functionfit.LeastSquares;

public class P4AfrTuningController implements IPkMessagingReceiver {

	// 3% Abweichung bei den U/min sind erlaubt, dann wird der Punkt noch
	// registriert.
	private static final double MAX_RPM_DEVIATION_IN_PERCENT = 1.03;

	/**
	 * Upper bound on the polynomial degree; fewer distinct cell values lower it to their count
	 * minus one.
	 */
	private static final int LEAST_SQUARES_COEFFS = 4;
	/**
	 * Stored fine-tuning readings needed before a point is fitted and finished.
	 */
	private static final int MAX_CHANGES_COUNT = 10;

	/**
	 * STARTED makes the next used reading apply an unrecorded first correction, FINE_TUNING
	 * records readings, and STOP_TUNING falls to the default branch so readings are ignored until
	 * the next start.
	 */
	private static final int STATE_STARTED = 1;
	private static final int STATE_FINE_TUNING = 2;
	private static final int STATE_STOP_TUNING = 3;

	/**
	 * Only every fourth AFR reading is used; the others are logged as ignored.
	 */
	private static final int MAX_IGNORED_COUNT = 4;

	/**
	 * After a detected restart ignoredCount must climb past zero first, so the first used reading
	 * is the 20th rather than the 4th.
	 */
	private static final int STARTING_IGNORED_COUNT = -16;
	private static final int RESTART_TUNING_RPM_DIFF = 2000;

	/**
	 * AFR messages are handled only while this is true: from an accepted start until a stop
	 * message or a finished point.
	 */
	private boolean pointTuningStarted = false;

	private PkAmMessaging pkAmMessaging;
	/**
	 * Absolute cell value being tuned; Integer.MIN_VALUE means unset until a start message for a
	 * new run sets it.
	 */
	private int aktMapCellValue;
	private int state;
	private Vector<AfrForceChangeTripple> afrValues;
	private AFRTuning afrTuning;
	private AFR[] targetAfrValues;
	private String currentPointOrigFileLog = "";
	private String currentPointAveragedFileLog = "";
	private int ignoredCount;
	/**
	 * Highest rpm seen from start and AFR messages; starting at Integer.MAX_VALUE makes the first
	 * recognised start take the new-run branch, which sets it to that rpm.
	 */
	private int maxRpm;
	/**
	 * Cell rpm returned by the main pane for the last start; zero or below means the rpm was not
	 * recognised.
	 */
	private int roundedRpm;

	/**
	 * Cell rpms finished in the current run.
	 */
	private Vector<Integer> donePoints;

	/**
	 * Target AFR in hundredths, e.g. a target of 13.2 gives 1320; readings are compared against it
	 * directly.
	 */
	private int targetAFR;

	private MainPane mainPane;

	public P4AfrTuningController(MainPane mp) {
		mainPane = mp;
		afrTuning = new AFRTuning();
		afrValues = new Vector<AfrForceChangeTripple>();
		aktMapCellValue = Integer.MIN_VALUE;
		maxRpm = Integer.MAX_VALUE;
		donePoints = new Vector<Integer>();
	}

	@Override
	public void receiveMessage(byte[] message) {
		// The shared lock from SyncObject serialises message handling against other code that
		// takes the same lock.
		synchronized (SyncObject.getSyncObject()) {
			// message[0] selects the type: 1 start, 3 AFR reading, 2 stop; anything else is logged
			// byte by byte.
			if (message[0] == 1) { // Start Point
				// Mögliche Fälle:
				// 1. Start eines neuen Punktes
				// 2. Start eines bereits fertigen Punktes
				// 3. Start eines Punktes, mit dem noch nicht begonnen wurde

				int rpm = ((message[1] & 0xFF) << 16)
						| ((message[2] & 0xFF) << 8) | (message[3] & 0xFF);

				// The rpm was read big-endian from bytes 1 to 3, e.g. 0x00 0x0F 0xA0 gives 4000;
				// raising maxRpm here means a start above every earlier rpm can never count as a
				// restart.
				if (rpm > this.maxRpm) {
					this.maxRpm = rpm;
				}

				int[] value = new int[1];
				int[] currentRpm = new int[1];
				// Readings of the previous point are discarded for every start message, recognised
				// or not.
				roundedRpm = mainPane.selectCellForRpmAndTpAndGetItsValue(rpm);
				afrValues.clear();

				state = STATE_STARTED;
				if (roundedRpm > 0) { // der Punkt wurde erkannt
					ignoredCount = 0;
					// Example: highest rpm 6000, start at 3500: 3500 + 2000 < 6000, so finished
					// points are forgotten and the cell value is unset again.
					if (rpm + RESTART_TUNING_RPM_DIFF < this.maxRpm) { // Wenn
																		// neue
																		// Zahl
																		// um
																		// 2000
																		// U/min
																		// unter
																		// max
																		// gefahrenem
																		// Wert
																		// liegt,
																		// dann
																		// wurde
																		// neu
																		// gestartet
						donePoints.clear();
						Log.log("New Start: " + rpm);
						aktMapCellValue = Integer.MIN_VALUE;
						this.maxRpm = rpm;

						ignoredCount = STARTING_IGNORED_COUNT;
					}
					// A set value here is carried over from the previous point and becomes the
					// starting value of this one.
					if (aktMapCellValue != Integer.MIN_VALUE) {
						Log.log("Adding value slow: " + aktMapCellValue);
					}

					if (!donePoints.contains(roundedRpm)) {
						Log.log("Received Rpm: " + rpm);
						Log.log("Starting Point for Rpm: " + roundedRpm);

						pointTuningStarted = true;
						if (aktMapCellValue == Integer.MIN_VALUE) {
							aktMapCellValue = value[0];
						}

						// Per-point log names for the raw and averaged readings written when the
						// point is finished, e.g. AFRTuningOrig_3000.log.
						this.currentPointOrigFileLog = "AFRTuningOrig_"
								+ roundedRpm + ".log";
						this.currentPointAveragedFileLog = "AFRTuningAveraged_"
								+ roundedRpm + ".log";

						afrTuning.clear();

						// Example: start rpm 1000 and cell 3000 give (3000-1000)/250+1 = 9; the
						// target array must be long enough for the highest cell rpm.
						int pos = (roundedRpm - Settings.getStartRpm()) / 250 + 1;
						targetAFR = (int) (this.targetAfrValues[pos].getAfr() * 100);

						int maxRpm = (int) (rpm * MAX_RPM_DEVIATION_IN_PERCENT);
						int minRpm = (int) (rpm / MAX_RPM_DEVIATION_IN_PERCENT);
						if (currentRpm[0] > maxRpm
								|| currentRpm[0] < minRpm) {
							currentRpm[0] = 1000;
						}

					} else {
						// Already finished in this run: a done message is sent without starting
						// tuning.
						Log.log("Punkt: " + roundedRpm + " bereits fertig");
						pkAmMessaging.sendPointDoneMessage();
					}
				} else {
					// Unrecognised rpm: state is set so no reading is used, and the point is
					// reported done.
					Log.log("Invalid Rpm");
					state = STATE_STOP_TUNING;
					pkAmMessaging.sendPointDoneMessage();
					pointTuningStarted = false;
				}
			} else if (message[0] == 3) { // AFR
				if (!pointTuningStarted) {
					Log.log("Point not started");
					return;
				}

				// AFR is big-endian in bytes 1 and 2, rpm big-endian in bytes 7 to 9; bytes 3 to 6
				// are not read.
				int afr = ((message[1] & 0xFF) << 8) | (message[2] & 0xFF);

				int rpm = ((message[7] & 0xFF) << 16)
						| ((message[8] & 0xFF) << 8) | (message[9] & 0xFF);

				if (rpm > this.maxRpm) {
					this.maxRpm = rpm;
				}

				int correctedAfr;
				// Clamped to 1000..2000, e.g. 950 becomes 1000 and 2300 becomes 2000.
				if (afr < 1000) {
					correctedAfr = 1000;
				} else if (afr > 2000) {
					correctedAfr = 2000;
				} else {
					correctedAfr = afr;
				}

				// From 0 after a start, readings 4, 8, 12 and so on are used; from -16 after a
				// restart, the first used one is the 20th.
				ignoredCount++;
				if (ignoredCount > 0 && ignoredCount % MAX_IGNORED_COUNT == 0) {
					Log.log("AFR: " + correctedAfr);
					computeNewValueAndSendItToDragon(correctedAfr);
				} else {
					Log.log("AFR: " + correctedAfr + " ignored");
				}
			} else if (message[0] == 2) { // Stop
				Log.log("Received stop point. Point stopping...");
				// Only stops AFR handling; state and stored readings stay until the next start
				// message clears them.
				pointTuningStarted = false;
			} else {
				// Undefined
				Log.log("Undefined Message: " + (message[0] & 0xFF));
				for (int i = 0; i < message.length; i++) {
					System.out.print((message[i] & 0xFF) + " ");
					Log.log((message[i] & 0xFF) + " ");
				}
				System.out.println();
			}
		}
	}

	/**
	 * Runs one tuning step for a used AFR reading according to state; in STOP_TUNING the reading
	 * is dropped.
	 */
	private void computeNewValueAndSendItToDragon(int newAfr) {
		switch (state) {
		// The first used reading sets the change by its correction and switches to fine tuning; it
		// is not stored.
		case STATE_STARTED:
			int relativeChange = (int) afrTuning.getNextCorrecture(newAfr,
					this.targetAFR);
			int aktTuningValueForSend = aktMapCellValue + relativeChange;
			System.out.println("RelativeChange: " + relativeChange);
			Log.log("First Relative Change: " + relativeChange);
			Log.log("First Absolute Change: " + aktTuningValueForSend);
			Log.log("First AFR: " + newAfr);
			aktMapCellValue = aktTuningValueForSend;
			state = STATE_FINE_TUNING;
			break;
		case STATE_FINE_TUNING:
			relativeChange = (int) afrTuning
					.getNextCorrecture(newAfr, targetAFR);
			System.out.println("RelativeChange: " + relativeChange);
			// Each reading is stored with the cell value it was measured at, before its own
			// correction is applied.
			afrValues.add(new AfrForceChangeTripple(newAfr, 0, aktMapCellValue));
			aktMapCellValue += relativeChange;

			if (afrValues.size() >= MAX_CHANGES_COUNT) {
				// Implizite Mittelwert-Suche
				Hashtable<Integer, Vector<AfrForceChangeTripple>> averageChanges = new Hashtable<Integer, Vector<AfrForceChangeTripple>>();
				Vector<AfrForceChangeTripple> v;
				for (AfrForceChangeTripple acp : afrValues) {
					// Readings are bucketed by cell value so repeated visits to one value are
					// averaged; each raw pair also goes to the point's raw log.
					v = averageChanges.get(acp.getAbsoluteChage());
					Log.log(currentPointOrigFileLog,
							acp.getAbsoluteChage() + " " + acp.getAfrValue());
					if (v == null) {
						v = new Vector<AfrForceChangeTripple>();
						averageChanges.put(acp.getAbsoluteChage(), v);
					}

					v.add(acp);
				}

				// Mittelwerte bilden
				Vector<AfrForceChangeTripple> averagedAvrValues = new Vector<AfrForceChangeTripple>();
				Enumeration<Integer> e = averageChanges.keys();
				while (e.hasMoreElements()) {
					v = averageChanges.get(e.nextElement());
					// Rounds half up by adding 0.5 before truncation, e.g. 1320 and 1325 average
					// 1322.5 and give 1323.
					if (v.size() > 1) {
						double average = 0.0;
						for (AfrForceChangeTripple acp : v) {
							average += acp.getAfrValue();
						}
						average /= v.size();
						average += 0.5; // Simple Rundung
						Log.log(currentPointAveragedFileLog,
								v.firstElement().getAbsoluteChage() + " "
										+ (int) average);
						averagedAvrValues.add(new AfrForceChangeTripple(
								(int) average, 0, v.firstElement()
										.getAbsoluteChage()));
					} else {
						// A single reading for a cell value is kept as it is.
						averagedAvrValues.add(v.firstElement());
						Log.log(currentPointAveragedFileLog,
								v.firstElement().getAbsoluteChage() + " "
										+ v.firstElement().getAfrValue());
					}
				}

				// Parallel arrays: x is the cell value, y the averaged AFR, in the Hashtable's
				// enumeration order, which is unspecified.
				double[] changes = new double[averagedAvrValues.size()];
				double[] afrs = new double[changes.length];

				int i = 0;
				for (AfrForceChangeTripple acps : averagedAvrValues) {
					changes[i] = acps.getAbsoluteChage();
					afrs[i] = acps.getAfrValue();
					i++;
				}

				// Least Squares Algorithmus
				int leastSquaresCoeff = changes.length - 1;
				// Degree is distinct cell values minus one, capped at four, e.g. 3 distinct values
				// give a quadratic and 1 value a constant.
				if (leastSquaresCoeff > LEAST_SQUARES_COEFFS) {
					leastSquaresCoeff = LEAST_SQUARES_COEFFS;
				}
				double[] coeff = LeastSquares.getCoefficients(changes, afrs,
						leastSquaresCoeff);

				double diff;
				double minDiff = Double.MAX_VALUE;
				int minChange = 0;
				double afr = 0;
				int change = 0;
				for (i = 0; i < averagedAvrValues.size(); i++) {
					AfrForceChangeTripple acp = averagedAvrValues.elementAt(i);
					System.out.println(acp.getAbsoluteChage() + " "
							+ acp.getAfrValue());
					// Evaluates the fitted polynomial at each measured cell value, using as many
					// coefficients as the degree chosen above.
					if (leastSquaresCoeff == 4) {
						change = averagedAvrValues.elementAt(i)
								.getAbsoluteChage();
						int change2 = change * change;
						int change3 = change2 * change;
						int change4 = change3 * change;
						afr = coeff[0] + coeff[1] * change + coeff[2] * change2
								+ coeff[3] * change3 + coeff[4] * change4;
					} else if (leastSquaresCoeff == 3) {
						change = averagedAvrValues.elementAt(i)
								.getAbsoluteChage();
						int change2 = change * change;
						int change3 = change2 * change;
						afr = coeff[0] + coeff[1] * change + coeff[2] * change2
								+ coeff[3] * change3;
					} else if (leastSquaresCoeff == 2) {
						change = averagedAvrValues.elementAt(i)
								.getAbsoluteChage();
						int change2 = change * change;
						afr = coeff[0] + coeff[1] * change + coeff[2] * change2;
					} else if (leastSquaresCoeff == 1) {
						change = averagedAvrValues.elementAt(i)
								.getAbsoluteChage();
						afr = coeff[0] + coeff[1] * change;
					} else {
						change = averagedAvrValues.elementAt(i)
								.getAbsoluteChage();
						afr = coeff[0];
					}

					// Keeps the measured cell value whose fitted AFR is closest to the target;
					// strict < keeps the earlier entry on ties.
					diff = Math.abs(targetAFR - afr);
					System.out
							.println("Diff: " + diff + " at: " + change);
					if (diff < minDiff) {
						minChange = change;
						minDiff = diff;
					}
				}

				System.out.println("MinDiff: " + minDiff + " at: " + minChange);

				// Finishing: AFR messages are refused, a done message is sent, later readings fall
				// to STOP_TUNING, and the cell rpm is recorded so later starts for it are answered
				// at once.
				pointTuningStarted = false;
				Log.log("Punkt fertig: " + newAfr);
				pkAmMessaging.sendPointDoneMessage();
				state = STATE_STOP_TUNING;
				donePoints.add(roundedRpm);
			} else {
				Log.log("Relative Change: " + relativeChange);
				Log.log("Absolute Change: " + aktMapCellValue);
				Log.log("AFR: " + newAfr);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before the first start message, since done replies go through pkAmMessaging;
	 * returns the result of initPkAmMessaging.
	 */
	public int initMessaging() {
		pkAmMessaging = new PkAmMessaging(this);
		return pkAmMessaging.initPkAmMessaging();
	}

	/**
	 * Does nothing when initMessaging was never called.
	 */
	public void destroyMessaging() {
		if (pkAmMessaging != null) {
			pkAmMessaging.destroyPkAmMessaging();
		}
	}
	
	/**
	 * Uses the target values for lambda sensor 0; start messages for recognised rpms index into
	 * them.
	 */
	public void setTargetAfrValues(TargetAfrCollection tac) {
		this.targetAfrValues = tac.getAfrValuesForLambdaSensor(0);
	}

}
