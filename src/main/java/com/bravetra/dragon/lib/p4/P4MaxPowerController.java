/*
 * Drives fuel tuning at one engine operating point from byte messages delivered through
 * PkAmMessaging. A start message asks MainPane for a rounded rpm and opens an rpm window around
 * it. Sample messages carry an ADC lambda reading, a force and an rpm, and advance a state machine
 * that sends fuel change steps back. In the incrementing state a polynomial least-squares fit of
 * force against each sample's change key first decides whether to keep stepping up or turn to
 * stepping down, and a later fit locates the highest force before the point is reported done. Each
 * message is handled under a lock on the shared SyncObject, and initMessaging must run before
 * messages arrive.
 */
package com.bravetra.dragon.lib.p4;

import com.bravetra.dragon.app.Log;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.lib.tuning.AFRTuning;
import com.bravetra.lib.am.PkAmMessaging;
import com.bravetra.lib.devex.SyncObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import umontreal.iro.lecuyer.functionfit.LeastSquares;

/**
 * Receives raw byte messages as an IPkMessagingReceiver; the tuning state below is mutable and
 * reset by each start message, so one instance works on one point at a time.
 */
public class P4MaxPowerController implements IPkMessagingReceiver {

	/**
	 * Highest polynomial degree used for the force fit; at this degree the evaluation code reads
	 * coeff[0] through coeff[4].
	 */
	private static final int LEAST_SQUARES_COEFFS = 4;

	/**
	 * Sample count at which the incrementing state runs its early curve check.
	 */
	private static final int COUNT_FOR_CHECK_FORCE_CURVE = 7;
	/**
	 * Sample count at which the incrementing state makes its final fit; the decrementing state
	 * instead compares decrementCount against this value.
	 */
	private static final int MAX_COUNT_FOR_FORCE_CURVE = 15;

	private static final double MAX_RPM_DEVIATION_FOR_SYNC_IN_PERCENT = 1.03;
	/**
	 * Used as a percentage: the rpm window is the rounded rpm plus or minus 2 percent of it.
	 */
	private static final double MAX_RPM_DEVIATION_IN_PERCENT = 2.0;

	private static final double TARGET_AFR_DEVIATION = 2.0;
	/**
	 * Target AFR in the same scaled-by-100 units computed from the ADC, so 1325 means 13.25; the
	 * fine-tuning window around it is set in the constructor.
	 */
	private static final int TARGET_AFR = 1325;
	
	/**
	 * Fine tuning switches to incrementing once targetAfrCount exceeds this, so on the fourth
	 * sample at the latest.
	 */
	private static final int TARGET_AFR_MAX_COUNT = 3;
	
	/**
	 * States of computeNewValueAndSendItToDragon; STATE_STOP has no case there, so samples do
	 * nothing until a new start message sets another state.
	 */
	private static final int STATE_STARTING = 1;
	private static final int STATE_FINE_TUNING_AFR = 2;
	private static final int STATE_FORCE_TUNING_INJECTION_INC = 3;
	private static final int STATE_FORCE_TUNING_INJECTION_DEC = 4;
	private static final int STATE_STOP = 5;

	/**
	 * Per-point log file names built from the rounded rpm at start; raw samples go to the first,
	 * per-key averages to the second.
	 */
	private String currentPointOrigFileLog = "";
	private String currentPointAveragedFileLog = "";

	/**
	 * Set only by a start message that found a rounded rpm; sample messages are dropped while it
	 * is false.
	 */
	private boolean pointTuningStarted = false;

	private PkAmMessaging pkAmMessaging;

	/**
	 * Value tagged onto each recorded sample; each +1 step sent increments it and each -1 step
	 * decrements it, so it follows the net steps sent during the point.
	 */
	private int aktMapCellValue;

	private int state;
	
	/**
	 * Counts samples handled in fine tuning; reset to 0 when that state is entered.
	 */
	private int targetAfrCount;

	/**
	 * Inclusive rpm bounds; samples outside them are neither recorded nor answered with a fuel
	 * step.
	 */
	private int maxWindowRpm;
	private int minWindowRpm;

	/**
	 * Inclusive AFR bounds that end fine tuning early, fixed by the constructor at 1298 to 1352.
	 */
	private int maxWindowTargetAfr;
	private int minWindowTargetAfr;

	/**
	 * Counts in-window samples in the decrementing state from 0 at each start; the final fit
	 * happens when it equals 15 before being incremented, so on the sixteenth such sample.
	 */
	private int decrementCount;

	/**
	 * Samples for the current point; cleared on start but kept across the switch to decrementing,
	 * so the decrementing fit also holds the seven incrementing samples, 23 in all.
	 */
	private Vector<AfrForceChangeTripple> afrForceValues;

	private AFRTuning afrTuning;

	private MainPane mainPane;

	/**
	 * Builds only the helpers and the AFR window; pkAmMessaging stays null until initMessaging
	 * runs.
	 */
	public P4MaxPowerController(MainPane mp) {

		this.mainPane = mp;

		this.afrTuning = new AFRTuning();

		this.afrForceValues = new Vector<AfrForceChangeTripple>();

		// 27 either side of 1325 gives the window 1298 to 1352.
		int afrDeviation = 27;
		
		this.maxWindowTargetAfr = TARGET_AFR + afrDeviation;
		this.minWindowTargetAfr = TARGET_AFR - afrDeviation;

	}

	/**
	 * Dispatches on the first byte: 1 starts a point, 3 carries a sample, 2 stops the point,
	 * anything else is logged byte by byte. Multi-byte fields are big-endian unsigned, masked with
	 * 0xFF before shifting so bytes above 127 do not sign-extend.
	 */
	@Override
	public void receiveMessage(byte[] message) {

		// Holding the shared lock keeps each message's state update whole against other code
		// locking the same object.
		synchronized (SyncObject.getSyncObject()) {

			if (message[0] == 1) {

				// Bytes 1 to 3 form a 24-bit rpm, e.g. 0x00 0x0F 0xA0 gives 4000.
				int rpm = (message[1] & 0xFF) << 16 | (message[2] & 0xFF) << 8 | (message[3] & 0xFF);

				Log.log("Starting Point at Rpm: " + rpm);
				
				int[] value = new int[1];
				int[] currentRpm = new int[1];
				// A rounded rpm of zero or less ends the point at once with a point-done message.
				int roundedRpm = this.mainPane.selectCellForRpmAndTpAndGetItsValue(rpm);
				// Clearing samples and the decrement count here lets each start begin a fresh
				// curve even when the previous point never finished.
				this.afrForceValues.clear();

				this.decrementCount = 0;
				if (roundedRpm > 0) {
					this.pointTuningStarted = true;
					this.aktMapCellValue = value[0];

					this.currentPointOrigFileLog = "AFRForceTuningOrig_" + roundedRpm + ".log";
					this.currentPointAveragedFileLog = "AFRForceTuningAveraged_" + roundedRpm + ".log";

					// Tuning enters the incrementing state directly, without fine tuning.
					this.state = STATE_FORCE_TUNING_INJECTION_INC;

					// Half-up rounding of 2 percent: for 4000 rpm, 80.0 + 0.5 truncates to 80,
					// giving the window 3920 to 4080.
					int rpmDeviation = (int) (roundedRpm * MAX_RPM_DEVIATION_IN_PERCENT / 100.0 + 0.5);

					this.maxWindowRpm = roundedRpm + rpmDeviation;
					this.minWindowRpm = roundedRpm - rpmDeviation;

					// Resets the AFR correction helper between points.
					this.afrTuning.clear();

					int maxRpm = (int) (rpm * MAX_RPM_DEVIATION_FOR_SYNC_IN_PERCENT);
					int minRpm = (int) (rpm / MAX_RPM_DEVIATION_FOR_SYNC_IN_PERCENT);

					if (currentRpm[0] > maxRpm || currentRpm[0] < minRpm) {
						currentRpm[0] = 1000;
					}
				}
				else {
					this.state = STATE_STOP;
					// pkAmMessaging must already exist here, so initMessaging has to have run.
					this.pkAmMessaging.sendPointDoneMessage();
					this.pointTuningStarted = false;
				}
			}

			else if (message[0] == 3) {

				// Samples before a successful start, or after a stop, are ignored.
				if (!this.pointTuningStarted) {
					Log.log("Point not started");
					return;
				}

				// Force is bytes 5-6, the ADC value bytes 1-2 and rpm bytes 7-9, all big-endian.
				int force = (message[5] & 0xFF) << 8 | (message[6] & 0xFF);
				int adcValue = (message[1] & 0xFF) << 8 | (message[2] & 0xFF);
				int rpm = (message[7] & 0xFF) << 16 | (message[8] & 0xFF) << 8 | (message[9] & 0xFF);

				// ADC reading (12 bit, 5 V) to lambda, then to AFR scaled by 100
				double lambdaDouble = (5 * adcValue) / 4096.0 * 0.2361 + 0.5289;
				// For ADC 2048: 2.5 V * 0.2361 + 0.5289 gives lambda 1.11915, times 14.7 is about
				// 16.45, stored as 1645.
				double afrDouble = lambdaDouble * 14.7;
				int afr = (int) Math.round(afrDouble * 100);

				Log.log("Received AD Value: " + adcValue + " and Rpm: " + rpm);
				Log.log("AFR: " + afr);
				Log.log("Received Force: " + force + " and AFR: " + afr + " and Rpm: " + rpm);
				// Clamps to 1000..2000, i.e. 10.00 to 20.00 AFR; a zero ADC reading gives 777 and
				// is raised to 1000.
				if (afr < 1000) {
					afr = 1000;
				} else if (afr > 2000) {
					afr = 2000;
				}

				System.out.println("Received force: " + force + ", AFR: " + afr);

				this.computeNewValueAndSendItToDragon(force, afr, rpm);
			}

			else if (message[0] == 2) {

				Log.log("Received stop point. Point stopping...");
				
				// Clearing the flag drops later samples; the samples list stays until the next
				// start clears it.
				this.pointTuningStarted = false;
				this.state = STATE_STOP;
			}

			else {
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
	 * Advances the tuning state machine by one sample. Each call sends at most one fuel change
	 * through pkAmMessaging: a relative correction in fine tuning, +1 or -1 steps while searching,
	 * 0 on switching direction, or point done after the final fit.
	 */
	private void computeNewValueAndSendItToDragon(int newForce, int newAfr, int currentRpm) {

		switch (this.state) {
		case STATE_STARTING:

			int relativeChange = (int) this.afrTuning.getNextCorrecture(newAfr, TARGET_AFR);
			int aktTuningValueForSend = this.aktMapCellValue + relativeChange;

			int newValue = 0;
			
			System.out.println("RelativeChange: " + relativeChange);

			this.aktMapCellValue = newValue;

			this.pkAmMessaging.sendCurrentFuelChangeMessage(relativeChange);

			this.state = STATE_FINE_TUNING_AFR;
			this.targetAfrCount = 0;
			break;
		// Sends the helper's correction toward 1325 and moves to incrementing once the AFR is
		// inside the target window or the count limit is passed.
		case STATE_FINE_TUNING_AFR:

			int currentChange = (int) this.afrTuning.getNextCorrecture(newAfr, TARGET_AFR);
			
			System.out.println("RelativeChange: " + currentChange);
			
			this.pkAmMessaging.sendCurrentFuelChangeMessage(currentChange);

			this.targetAfrCount++;
			if (this.targetAfrCount > TARGET_AFR_MAX_COUNT) {
				this.state = STATE_FORCE_TUNING_INJECTION_INC;
			} else if (newAfr >= this.minWindowTargetAfr && newAfr <= this.maxWindowTargetAfr) {
				System.out.println("Start Increment...");
				this.state = STATE_FORCE_TUNING_INJECTION_INC;
			}

			break;
		// Decrementing: each in-window sample is recorded and answered with a -1 step until
		// decrementCount reaches the limit.
		case STATE_FORCE_TUNING_INJECTION_DEC:

			if (currentRpm >= this.minWindowRpm && currentRpm <= this.maxWindowRpm) {
				this.afrForceValues.add(new AfrForceChangeTripple(newAfr, newForce, this.aktMapCellValue));

				if (this.decrementCount == MAX_COUNT_FOR_FORCE_CURVE) {

					// Groups samples by their change key so repeated readings at one key are
					// averaged into a single point before fitting.
					Hashtable<Integer, Vector<AfrForceChangeTripple>> averageChanges = new Hashtable<Integer, Vector<AfrForceChangeTripple>>();
					Vector<AfrForceChangeTripple> v;

					for (AfrForceChangeTripple acp : this.afrForceValues) {

						v = averageChanges.get(acp.getAbsoluteChage());
						Log.log(this.currentPointOrigFileLog, acp.getAbsoluteChage() + " " + acp.getForce());

						if (v == null) {
							v = new Vector<AfrForceChangeTripple>();
							averageChanges.put(acp.getAbsoluteChage(), v);
						}
						v.add(acp);
					}

					Vector<AfrForceChangeTripple> averagedAvrAndForceValues = new Vector<AfrForceChangeTripple>();
					// Hashtable enumeration order is unspecified, so the averaged list, and which
					// key wins a tie for the maximum, follows that order.
					Enumeration<Integer> e = averageChanges.keys();
					double averageAfr;
					double averageForce;
					while (e.hasMoreElements()) {
						v = averageChanges.get(e.nextElement());

						// Several samples at one key become one averaged sample; adding 0.5 before
						// the int cast rounds half up, e.g. forces 100 and 101 average 100.5 and
						// become 101.
						if (v.size() > 1) {
							averageAfr = 0;
							averageForce = 0;
							for (AfrForceChangeTripple acp : v) {
								averageAfr += acp.getAfrValue();
								averageForce += acp.getForce();
							}

							averageAfr = averageAfr / v.size();
							averageAfr = averageAfr + 0.5;

							averageForce = averageForce / v.size();
							averageForce = averageForce + 0.5;

							Log.log(this.currentPointAveragedFileLog,
									v.firstElement().getAbsoluteChage() + " " + (int) averageForce);

							averagedAvrAndForceValues.add(new AfrForceChangeTripple((int) averageAfr,
									(int) averageForce, v.firstElement().getAbsoluteChage()));
						} else {
							averagedAvrAndForceValues.add(v.firstElement());

							Log.log(this.currentPointAveragedFileLog,
									v.firstElement().getAbsoluteChage() + " " + v.firstElement().getForce());
						}
					}

					double[] changes = new double[averagedAvrAndForceValues.size()];
					double[] forces = new double[changes.length];

					int i = 0;
					for (AfrForceChangeTripple acps : averagedAvrAndForceValues) {
						changes[i] = acps.getAbsoluteChage();
						forces[i] = acps.getForce();
						i++;
					}

					// The fit degree is one less than the number of distinct keys, capped at 4:
					// seven distinct keys give a quartic, two give a line and one gives a
					// constant.
					int leastSquaresCoeff = changes.length - 1;
					if (leastSquaresCoeff > LEAST_SQUARES_COEFFS) {
						leastSquaresCoeff = LEAST_SQUARES_COEFFS;
					}

					double[] coeff = LeastSquares.getCoefficients(changes, forces, leastSquaresCoeff);

					double force = 0;
					int change;
					int change2;
					int change3;
					int change4;
					
					double maxForce = Double.MIN_VALUE;
					int maxChange = 0;
					AfrForceChangeTripple acp;
					// Evaluates the fitted polynomial at each averaged key, coeff[k] times the key
					// to the k-th power, and keeps the key with the highest fitted force; a later
					// key wins only if strictly higher.
					for (int i2 = 0; i2 < averagedAvrAndForceValues.size(); i2++) {

						acp = averagedAvrAndForceValues.elementAt(i2);
						System.out.println(acp.getAbsoluteChage() + " " + acp.getForce());

						if (leastSquaresCoeff == 4) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							change2 = change * change;
							change3 = change2 * change;
							change4 = change3 * change;

							force = coeff[0] + (coeff[1] * change) + (coeff[2] * change2) + (coeff[3] * change3) + coeff[4] * change4;
						} else if (leastSquaresCoeff == 3) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							change2 = change * change;
							change3 = change2 * change;

							force = coeff[0] + (coeff[1] * change) + (coeff[2] * change2) + (coeff[3] * change3);
						} else if (leastSquaresCoeff == 2) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							change2 = change * change;

							force = coeff[0] + (coeff[1] * change) + (coeff[2] * change2);
						} else if (leastSquaresCoeff == 1) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							force = coeff[0] + (coeff[1] * change);
						} else {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();

							force = coeff[0];
						}

						if (force > maxForce) {
							maxForce = force;
							maxChange = change;
						}
					}

					System.out.println("MaxForce: " + maxForce + " at: " + maxChange);

					// Reporting done and moving to STATE_STOP makes further samples do nothing
					// until the next start.
					this.pkAmMessaging.sendPointDoneMessage();

					this.state = STATE_STOP;
				} else {

					// The -1 step is mirrored in aktMapCellValue so the next recorded sample
					// carries the lowered value.
					this.pkAmMessaging.sendCurrentFuelChangeMessage(-1);
					this.aktMapCellValue--;
				}

				// Counted only for in-window samples, after the limit check.
				this.decrementCount++;
			}
			break;

		// Incrementing: in-window samples are recorded; at 15 the final fit ends the point, at 7
		// the early check may turn the direction, otherwise a +1 step is sent.
		case STATE_FORCE_TUNING_INJECTION_INC:

			if (currentRpm >= this.minWindowRpm && currentRpm <= this.maxWindowRpm) {
				this.afrForceValues.add(new AfrForceChangeTripple(newAfr, newForce, this.aktMapCellValue));

				// Checked before the 7-sample case; the two sizes never coincide, so each sample
				// takes exactly one branch.
				if (this.afrForceValues.size() == MAX_COUNT_FOR_FORCE_CURVE) {
				
					Hashtable<Integer, Vector<AfrForceChangeTripple>> averageChanges = new Hashtable<Integer, Vector<AfrForceChangeTripple>>();
					Vector<AfrForceChangeTripple> v;

					for (AfrForceChangeTripple acp : this.afrForceValues) {

						v = averageChanges.get(acp.getAbsoluteChage());
						Log.log(this.currentPointOrigFileLog, acp.getAbsoluteChage() + " " + acp.getForce());

						if (v == null) {
							v = new Vector<AfrForceChangeTripple>();
							averageChanges.put(acp.getAbsoluteChage(), v);
						}
						v.add(acp);
					}

					Vector<AfrForceChangeTripple> averagedAvrAndForceValues = new Vector<AfrForceChangeTripple>();
					Enumeration<Integer> e = averageChanges.keys();
					double averageAfr;
					double averageForce;
					while (e.hasMoreElements()) {
						v = averageChanges.get(e.nextElement());

						if (v.size() > 1) {
							averageAfr = 0;
							averageForce = 0;
							for (AfrForceChangeTripple acp : v) {
								averageAfr += acp.getAfrValue();
								averageForce += acp.getForce();
							}

							averageAfr = averageAfr / v.size();
							averageAfr = averageAfr + 0.5;

							averageForce = averageForce / v.size();
							averageForce = averageForce + 0.5;

							Log.log(this.currentPointAveragedFileLog,
									v.firstElement().getAbsoluteChage() + " " + (int) averageForce);

							averagedAvrAndForceValues.add(new AfrForceChangeTripple((int) averageAfr,
									(int) averageForce, v.firstElement().getAbsoluteChage()));
						} else {
							averagedAvrAndForceValues.add(v.firstElement());

							Log.log(this.currentPointAveragedFileLog,
									v.firstElement().getAbsoluteChage() + " " + v.firstElement().getForce());
						}
					}

					double[] changes = new double[averagedAvrAndForceValues.size()];
					double[] forces = new double[changes.length];

					int i = 0;
					for (AfrForceChangeTripple acps : averagedAvrAndForceValues) {
						changes[i] = acps.getAbsoluteChage();
						forces[i] = acps.getForce();
						i++;
					}

					// Same degree rule as in the decrementing fit, here over at most 15 samples.
					int leastSquaresCoeff = changes.length - 1;
					if (leastSquaresCoeff > LEAST_SQUARES_COEFFS) {
						leastSquaresCoeff = LEAST_SQUARES_COEFFS;
					}

					double[] coeff = LeastSquares.getCoefficients(changes, forces, leastSquaresCoeff);

					double force = 0;
					int change;
					int change2;
					int change3;
					int change4;
					
					double maxForce = Double.MIN_VALUE;
					int maxChange = 0;
					AfrForceChangeTripple acp;
					for (int i2 = 0; i2 < averagedAvrAndForceValues.size(); i2++) {

						acp = averagedAvrAndForceValues.elementAt(i2);
						System.out.println(acp.getAbsoluteChage() + " " + acp.getForce());

						if (leastSquaresCoeff == 4) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							change2 = change * change;
							change3 = change2 * change;
							change4 = change3 * change;

							force = coeff[0] + (coeff[1] * change) + (coeff[2] * change2) + (coeff[3] * change3) + coeff[4] * change4;
						} else if (leastSquaresCoeff == 3) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							change2 = change * change;
							change3 = change2 * change;

							force = coeff[0] + (coeff[1] * change) + (coeff[2] * change2) + (coeff[3] * change3);
						} else if (leastSquaresCoeff == 2) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							change2 = change * change;

							force = coeff[0] + (coeff[1] * change) + (coeff[2] * change2);
						} else if (leastSquaresCoeff == 1) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							force = coeff[0] + (coeff[1] * change);
						} else {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();

							force = coeff[0];
						}

						if (force > maxForce) {
							maxForce = force;
							maxChange = change;
						}
					}

					System.out.println("MaxForce: " + maxForce + " at: " + maxChange);

					this.pkAmMessaging.sendPointDoneMessage();

					this.state = STATE_STOP;
				} else if (this.afrForceValues.size() == COUNT_FOR_CHECK_FORCE_CURVE) {

					// Early curve check: if the force peak lies below the minimum, switch to decrementing
					Hashtable<Integer, Vector<AfrForceChangeTripple>> averageChanges = new Hashtable<Integer, Vector<AfrForceChangeTripple>>();
					Vector<AfrForceChangeTripple> v;

					// Same grouping and half-up averaging as the final fit, but without writing
					// either log file.
					for (AfrForceChangeTripple acp : this.afrForceValues) {

						v = averageChanges.get(acp.getAbsoluteChage());

						if (v == null) {
							v = new Vector<AfrForceChangeTripple>();
							averageChanges.put(acp.getAbsoluteChage(), v);
						}
						v.add(acp);
					}

					Vector<AfrForceChangeTripple> averagedAvrAndForceValues = new Vector<AfrForceChangeTripple>();
					Enumeration<Integer> e = averageChanges.keys();
					double averageAfr;
					double averageForce;
					while (e.hasMoreElements()) {
						v = averageChanges.get(e.nextElement());

						if (v.size() > 1) {
							averageAfr = 0;
							averageForce = 0;
							for (AfrForceChangeTripple acp : v) {
								averageAfr += acp.getAfrValue();
								averageForce += acp.getForce();
							}

							averageAfr = averageAfr / v.size();
							averageAfr = averageAfr + 0.5;

							averageForce = averageForce / v.size();
							averageForce = averageForce + 0.5;

							averagedAvrAndForceValues.add(new AfrForceChangeTripple((int) averageAfr,
									(int) averageForce, v.firstElement().getAbsoluteChage()));
						} else {
							averagedAvrAndForceValues.add(v.firstElement());
						}
					}

					double[] changes = new double[averagedAvrAndForceValues.size()];
					double[] forces = new double[changes.length];

					int i = 0;
					for (AfrForceChangeTripple acps : averagedAvrAndForceValues) {
						changes[i] = acps.getAbsoluteChage();
						forces[i] = acps.getForce();
						i++;
					}

					int leastSquaresCoeff = changes.length - 1;
					if (leastSquaresCoeff > LEAST_SQUARES_COEFFS) {
						leastSquaresCoeff = LEAST_SQUARES_COEFFS;
					}

					double[] coeff = LeastSquares.getCoefficients(changes, forces, leastSquaresCoeff);

					double force = 0;
					int change;
					int change2;
					int change3;
					int change4;
					
					double maxForce = Double.MIN_VALUE;
					// The lowest fitted force is tracked too, so the keys of the peak and the
					// trough can be compared.
					double minForce = Double.MAX_VALUE;
					int minChange = 0;
					int maxChange = 0;
					AfrForceChangeTripple acp;
					for (int i2 = 0; i2 < averagedAvrAndForceValues.size(); i2++) {

						acp = averagedAvrAndForceValues.elementAt(i2);
						System.out.println(acp.getAbsoluteChage() + " " + acp.getForce());

						if (leastSquaresCoeff == 4) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							change2 = change * change;
							change3 = change2 * change;
							change4 = change3 * change;

							force = coeff[0] + (coeff[1] * change) + (coeff[2] * change2) + (coeff[3] * change3) + coeff[4] * change4;
						} else if (leastSquaresCoeff == 3) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							change2 = change * change;
							change3 = change2 * change;

							force = coeff[0] + (coeff[1] * change) + (coeff[2] * change2) + (coeff[3] * change3);
						} else if (leastSquaresCoeff == 2) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							change2 = change * change;

							force = coeff[0] + (coeff[1] * change) + (coeff[2] * change2);
						} else if (leastSquaresCoeff == 1) {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();
							force = coeff[0] + (coeff[1] * change);
						} else {
							change = averagedAvrAndForceValues.elementAt(i2).getAbsoluteChage();

							force = coeff[0];
						}

						if (force > maxForce) {
							maxForce = force;
							maxChange = change;
						}

						if (force < minForce) {
							minForce = force;
							minChange = change;
						}
					}

					System.out.println("MinForce: " + minForce + " at: " + minChange);
					System.out.println("MaxForce: " + maxForce + " at: " + maxChange);

					// Peak at a smaller key than the trough: a 0 step is sent, the value is left
					// unchanged and the state turns to decrementing, which starts from the current
					// value.
					if (maxChange < minChange) {

						this.pkAmMessaging.sendCurrentFuelChangeMessage(0);

						System.out.println("Starte Decrement...");
						this.state = STATE_FORCE_TUNING_INJECTION_DEC;
					}
					else {

						// No turn: keep stepping up by one, mirrored in aktMapCellValue.
						this.pkAmMessaging.sendCurrentFuelChangeMessage(1);
						this.aktMapCellValue++;
					}
				}
				else {

					this.pkAmMessaging.sendCurrentFuelChangeMessage(1);
					this.aktMapCellValue++;
				}
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Creates the messaging link with this object as receiver and returns its init result; it must
	 * run before any message is handled, since the states send through pkAmMessaging.
	 */
	public int initMessaging() {

		this.pkAmMessaging = new PkAmMessaging(this);

		return this.pkAmMessaging.initPkAmMessaging();
	}

	/**
	 * The null check lets this run even if initMessaging was never called.
	 */
	public void destroyMessaging() {

		if (this.pkAmMessaging != null) {
			this.pkAmMessaging.destroyPkAmMessaging();
		}
	}
}
