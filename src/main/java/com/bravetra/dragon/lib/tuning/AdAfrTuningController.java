/*
 * Drives an automatic AFR tuning run from a stream of lambda readings with rpm and throttle
 * position, using a three-state cycle that adAfrReceived dispatches on. In READY it buffers
 * readings and starts a run once rpm has stayed at or above startRpm - 400 for three readings. In
 * RUNNING it groups readings by the 250 rpm cell that MainPane selects, and the run ends when rpm
 * falls 2000 below the run's peak or three times below startRpm - 400. processTuning then fits
 * smoothing polynomials through the samples, writes corrected map values for each tuned cell
 * through MainPane unless only measuring, and stores and reports the samples. setTargetAfrValues
 * must run before the first reading, since adAfrReceived indexes the target table, and
 * setBikeModelAndLastTuningSamplesCollection must run before a run is evaluated.
 */
package com.bravetra.dragon.lib.tuning;

import com.bravetra.dragon.app.Log;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.gui.tuning.IAdAfrListener;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.lib.lang.Language;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class AdAfrTuningController implements IAdAfrListener, Comparator<TuningSample> {

	/**
	 * Set once processTuning has run and cleared when a run starts, so processStateDone evaluates
	 * a run at most once.
	 */
	private boolean processTuningDone = false;
	/**
	 * Number of cells closed during the current run; a run that ended through low rpm is only
	 * evaluated when more than 8 were closed.
	 */
	private int endedPointCount = 0;

	/**
	 * Values of state, also passed to the organizer's setStatus on each handled reading.
	 */
	public static final int STATE_READY = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_DONE = 3;

	private MainPane mainPane;

	private IAdAfrTuningOrganizer tuningOrganizer;

	/**
	 * Current map values of the cell being measured, per lambda sensor, stored as change1 and
	 * change2 on each running sample of that cell.
	 */
	private int aktMapValueLambda1, aktMapValueLambda2;

	/**
	 * Samples of the current run, tagged with their cell's rounded rpm and group; processTuning
	 * adds the pre-start samples and sorts this list by rpm.
	 */
	private Vector<TuningSample> allAfrValues;

	private AFRTuning afrTuning;

	private AFR[] targetAfrValues1, targetAfrValues2;

	private TuningSamplesCollection lastTuningSamplesCollection;

	private Vector<Integer> donePoints;
	private int state;
	private int maxRpm;

	// rpm die auf die Hausauflösung [250] umgerechnet wird
	private int roundedRpm;
	private int startRpm;
	/**
	 * Rounded rpm of the cell the open group belongs to; a larger rounded rpm closes that group.
	 */
	private int nextRpm;
	/**
	 * Integer.MIN_VALUE means no accepted reading yet, which turns the jump filter in
	 * adAfrReceived off.
	 */
	private int lastRpm;
	/**
	 * lastAfr1 and lastAfr2 hold the previous clamped AFR in hundredths for the spike filter, with
	 * -1 meaning no previous value.
	 */
	private int lastTp, lastAfr1, lastAfr2;
	/**
	 * Polynomial degree processTuning tries first, stored as 7 minus the user setting.
	 */
	private int smoothing;
	private int tsGroup;
	private boolean isMessungOnly;
	/**
	 * Used as a count of samples, not as time: each AFR reading is written into the sample that
	 * many entries back.
	 */
	private int msDelay;
	private int startStopCount;

	private double correctionFactor;

	private int globalTargetAFR1, globalTargetAFR2;

	private Vector<TuningSample> currentCorrectures;
	/**
	 * werden bei der Anzeige in der View angezeigt
	 */
	private Vector<TuningSample> latestCorrectures;

	private String bikeModel;

	private Vector<TuningSample> afrValuesBeforeTuning;

	private boolean correcturesChanged;

	/**
	 * START_RPM_LIMIT is the margin below startRpm that counts as stopped, RPM_TO_STOP the fall
	 * below the run's peak that ends it, IGNORED_RPM_CHANGE the jump between readings treated as
	 * noise, COUNT_TO_START_STOP the readings needed to change state.
	 */
	private static final int START_RPM_LIMIT = 400;
	private static final int RPM_TO_STOP = 2000;
	private static final int IGNORED_RPM_CHANGE = 2000;
	private static final int COUNT_TO_START_STOP = 3;

	/**
	 * Runs processed this session per throttle bucket tp / 10, so tp must lie in 0 to 109.
	 */
	private int[] tpRoundCount;

	private boolean lambda1Enabled, lambda2Enabled;
	private int lambdaCount;

	public AdAfrTuningController(MainPane mainPane, IAdAfrTuningOrganizer tuningOrganizer) {
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.MONTH) <= 7) {
			c.get(Calendar.YEAR);
		}

		this.mainPane = mainPane;
		this.tuningOrganizer = tuningOrganizer;
		afrTuning = new AFRTuning();
		allAfrValues = new Vector<TuningSample>();
		donePoints = new Vector<Integer>();
		state = STATE_DONE;
		isMessungOnly = false;
		lastRpm = Integer.MIN_VALUE;
		startStopCount = 0;
		lastTp = -1;
		correctionFactor = 1d;
		msDelay = Settings.getMsAdAfrDelay();
		currentCorrectures = new Vector<TuningSample>();
		// Inverts the setting, e.g. a setting of 2 gives degree 5, the same as setSmoothing.
		smoothing = 7 - Settings.getTuningSmoothing();
		afrValuesBeforeTuning = new Vector<TuningSample>();
		tpRoundCount = new int[11];
	}

	@Override
	public void adAfrReceived(double afr1, double afr2, int rpm, int tp) {

		// Cell index on the 250 rpm grid, the same formula used for the target tables. With a
		// start rpm of 1000 and rpm 3600 the index is 2600 / 250 + 1 = 11. Samples whose index is
		// negative or not below the target table length are dropped.
		int tempPos = (rpm - Settings.getStartRpm()) / 250 + 1;
		if (tempPos >= targetAfrValues1.length || tempPos < 0) {
			return;
		}

		// A jump of more than 2000 rpm from the last accepted reading is dropped without updating
		// lastRpm, unless startStopCount reaches three with it, which forces DONE and passes the
		// reading on to processStateDone.
		if (lastRpm > Integer.MIN_VALUE
				&& (rpm > lastRpm + IGNORED_RPM_CHANGE || rpm < lastRpm - IGNORED_RPM_CHANGE)) {

			if (rpm < startRpm - START_RPM_LIMIT) {
				startStopCount++;
			} else {
				startStopCount = 0;
			}

			if (startStopCount == COUNT_TO_START_STOP) {
				startStopCount = 0;
				state = STATE_DONE;
			} else {
				return;
			}

		}

		lastRpm = rpm;

		if (state == STATE_READY) {
			processStateReady(afr1, afr2, rpm);
		} else if (state == STATE_RUNNING) {
			processStateRunning(afr1, afr2, rpm);
		} else if (state == STATE_DONE) {
			processStateDone(rpm);
		}

	}

	/**
	 * Ends the run on low rpm or on a fall of 2000 rpm below the peak, filters spikes, and appends
	 * the reading to the open cell's group or closes that group when MainPane selects a higher
	 * cell.
	 */
	private void processStateRunning(double afr1, double afr2, int rpm) {
		tuningOrganizer.setStatus(STATE_RUNNING);
		if (rpm < startRpm - START_RPM_LIMIT) {
			startStopCount++;
		} else {
			startStopCount = 0;
		}
		if (startStopCount == COUNT_TO_START_STOP) {
			startStopCount = 0;
			state = STATE_DONE;
			return;
		} else if (rpm > startRpm && rpm < maxRpm - RPM_TO_STOP) {
			processTuning();
			return;
		}

		// Below startRpm - 400 the reading is dropped; readings inside that 400 rpm margin are
		// treated as startRpm below.
		if (rpm < startRpm - START_RPM_LIMIT) {
			System.out.println("not began");
			return;
		}
		int tempRpm = rpm;
		if (rpm < startRpm) {
			tempRpm = startRpm;
		}
		afr1 = correctAfrValue(afr1);
		afr2 = correctAfrValue(afr2);

		// A spike on either sensor drops the whole reading; both sensors are still tested, so the
		// other one's previous value is updated.
		if (isAfr1OrAfr2Spitze((int) afr1, (int) afr2)) {
			return;
		}

		roundedRpm = mainPane.selectCellForRpmAndTpAndGetItsValue(tempRpm);
		// A higher cell closes the open group: this reading becomes its last sample with the old
		// group and target, then the group number advances and the new cell's map values and
		// target AFR apply from the next reading on.
		if (roundedRpm > nextRpm) {
			donePoints.add(nextRpm);

			endedPointCount++;
			System.out.println(("Ending Point at: " + rpm + " with: " + afr1));
			Log.log("Ending Point at: " + rpm + " with: " + afr1);
			// Neuen Group-Container anlegen
			TuningSample ts = new TuningSample();
			ts.setChange1(aktMapValueLambda1);
			ts.setChange2(aktMapValueLambda2);
			ts.setRpm(rpm);
			ts.setGroup(tsGroup);
			ts.setRoundedRpm(nextRpm);
			ts.setTargetAfr1(globalTargetAFR1);
			ts.setTargetAfr2(globalTargetAFR2);

			addAfrValuesIntoTuningSamples(ts, (int) afr1, (int) afr2);

			allAfrValues.add(ts);
			tsGroup++;
			// starting rpm updaten
			nextRpm = roundedRpm;
			aktMapValueLambda1 = mainPane.getMapValueForRpmTpAndLambda(roundedRpm, lastTp, 0);
			aktMapValueLambda2 = mainPane.getMapValueForRpmTpAndLambda(roundedRpm, lastTp, 1);

			if (!isMessungOnly) {
				System.out.println(("Setting Point: " + roundedRpm + " - " + aktMapValueLambda1));
			}
			Log.log("Start Rpm: " + rpm);
			Log.log("Starting Point for Rpm: " + roundedRpm);

			afrTuning.clear();
			// global Ziel AFR ermitteln
			int pos = (roundedRpm - Settings.getStartRpm()) / 250 + 1;
			globalTargetAFR1 = (int) (targetAfrValues1[pos].getAfr() * 100);
			globalTargetAFR2 = (int) (targetAfrValues2[pos].getAfr() * 100);
		} else if (roundedRpm >= nextRpm) {
			TuningSample ts = new TuningSample();
			ts.setChange1(aktMapValueLambda1);
			ts.setChange2(aktMapValueLambda2);
			ts.setRpm(rpm);

			ts.setRoundedRpm(nextRpm);
			ts.setGroup(tsGroup);
			ts.setTargetAfr1(globalTargetAFR1);
			ts.setTargetAfr2(globalTargetAFR2);

			addAfrValuesIntoTuningSamples(ts, (int) afr1, (int) afr2);

			allAfrValues.add(ts);
		}
		// maxRpm is the run's peak, the reference for the 2000 rpm stop rule.
		if (rpm > maxRpm) {
			maxRpm = rpm;
		}
	}

	/**
	 * After a spike the previous value is reset to -1, so the next reading becomes the new
	 * reference without being tested.
	 */
	private boolean isAfr1OrAfr2Spitze(int afr1, int afr2) {
		boolean doBreak = false;
		if (lastAfr1 == -1) {
			lastAfr1 = afr1;
		} else {
			if (isAfrSpitze(afr1, lastAfr1)) {
				lastAfr1 = -1;
				doBreak = true;
			} else {
				lastAfr1 = afr1;
			}
		}

		if (lastAfr2 == -1) {
			lastAfr2 = afr2;
		} else {
			if (isAfrSpitze(afr2, lastAfr2)) {
				lastAfr2 = -1;
				doBreak = true;
			} else {
				lastAfr2 = afr2;
			}
		}
		return doBreak;
	}

	private boolean isAfrSpitze(int afr, int lastAfr) {
		// Values are in hundredths, so a jump of more than 1.00 AFR, e.g. 1250 to 1360, counts as
		// a spike.
		if (Math.abs(lastAfr - afr) > 100) {
			return true;
		}
		return false;
	}

	/**
	 * Turns an AFR into hundredths clamped to 1000 through 2000, e.g. 12.5 gives 1250 and 9.0
	 * gives 1000.
	 */
	private double correctAfrValue(double afr) {
		afr *= 100;
		if (afr < 1000) {
			afr = 1000;
		} else if (afr > 2000) {
			afr = 2000;
		}
		return afr;
	}

	/**
	 * The current sample is appended only after this call, so the reading lands msDelay entries
	 * back. While the run holds fewer than msDelay samples the target comes from the pre-start
	 * buffer, e.g. msDelay 5 with 2 run samples reaches 3 entries back there; an index out of
	 * range is skipped.
	 */
	private void addAfrValuesIntoTuningSamples(TuningSample currentSample, int afr1, int afr2) {
		if (msDelay == 0) {
			// no delay set, the values belong to the current sample
			currentSample.setAfr1(afr1);
			currentSample.setAfr2(afr2);
		} else {
			if (allAfrValues.size() < msDelay) {
				int diff = msDelay - allAfrValues.size();
				try {
					TuningSample tsForAfr = afrValuesBeforeTuning.get(afrValuesBeforeTuning.size()
							- diff);
					tsForAfr.setAfr1(afr1);
					tsForAfr.setAfr2(afr2);
				} catch (Exception e) {
					// don have this index
				}
			} else {
				TuningSample tsForAfr = allAfrValues.get(allAfrValues.size() - msDelay);

				tsForAfr.setAfr1(afr1);
				tsForAfr.setAfr2(afr2);
			}
		}
	}

	/**
	 * Buffers each reading as a pre-start sample and starts a run once three consecutive readings
	 * lie at or above startRpm - 400.
	 */
	private void processStateReady(double afr1, double afr2, int rpm) {
		tuningOrganizer.setStatus(STATE_READY);
		TuningSample ts1 = new TuningSample();
		afr1 = correctAfrValue(afr1);
		afr2 = correctAfrValue(afr2);

		ts1.setChange1(0);
		ts1.setChange2(0);
		ts1.setRpm(rpm);

		if (msDelay == 0) {
			// if Delay is not set than take simple samles
			ts1.setAfr1((int) afr1);
			ts1.setAfr2((int) afr2);
		} else {
			// Until msDelay samples are buffered the reading has no earlier sample to go to, and
			// this sample is stored with AFR 0 on both sensors.
			if (afrValuesBeforeTuning.size() < msDelay) {
				ts1.setAfr1(0);
				ts1.setAfr2(0);
			} else {
				TuningSample tsForAfr = afrValuesBeforeTuning.get(afrValuesBeforeTuning.size()
						- msDelay);
				tsForAfr.setAfr1((int) afr1);
				tsForAfr.setAfr2((int) afr2);
			}
		}

		afrValuesBeforeTuning.add(ts1);
		if (rpm < startRpm - START_RPM_LIMIT) {
			startStopCount = 0;
			return;
		}

		startStopCount++;
		if (startStopCount < COUNT_TO_START_STOP) {
			return;
		}

		nextRpm = startRpm;

		// Rebuilt only when the tuned throttle position changed or setCorrecturesChanged(true) was
		// called: one entry per 250 rpm from startRpm up to 19250, with 0 at or above the
		// configured max rpm.
		if (lastTp != mainPane.getTunedTp() || correcturesChanged) {
			lastTp = mainPane.getTunedTp();
			correcturesChanged = false;
			int tempRpm = startRpm;

			currentCorrectures.clear();

			for (; tempRpm < 19500; tempRpm += 250) {
				TuningSample ts = new TuningSample();
				ts.setRoundedRpm(tempRpm);

				if (tempRpm < Settings.getMaxRpm()) {
					ts.setChange1(mainPane.getMapValueForRpmTpAndLambda(tempRpm, lastTp, 0));
					ts.setChange2(mainPane.getMapValueForRpmTpAndLambda(tempRpm, lastTp, 1));
				} else {
					ts.setChange1(0);
					ts.setChange2(0);
				}

				currentCorrectures.add(ts);

			}
		}

		roundedRpm = mainPane.selectCellForRpmAndTpAndGetItsValue(startRpm);
		aktMapValueLambda1 = mainPane.getMapValueForRpmTpAndLambda(roundedRpm, lastTp, 0);
		aktMapValueLambda2 = mainPane.getMapValueForRpmTpAndLambda(roundedRpm, lastTp, 1);
		Log.log("Start Rpm: " + rpm);
		Log.log("Starting Point for Rpm: " + roundedRpm);

		state = STATE_RUNNING;
		afrTuning.clear();
		// global Ziel AFR ermitteln
		int pos = (roundedRpm - Settings.getStartRpm()) / 250 + 1;
		globalTargetAFR1 = (int) (targetAfrValues1[pos].getAfr() * 100);
		globalTargetAFR2 = (int) (targetAfrValues2[pos].getAfr() * 100);

		// Each buffered sample gets the start cell's target, including samples from earlier
		// cycles.
		for (TuningSample s : afrValuesBeforeTuning) {
			s.setTargetAfr1(globalTargetAFR1);
			s.setTargetAfr2(globalTargetAFR2);
		}

		System.out.println(("Starting AFR: " + afr1 + " - " + afr2));
		System.out.println(("Starting RPM: " + rpm));

		// Resets the per-run state; the peak starts at the reading that started the run.
		maxRpm = rpm;
		tsGroup = 0;
		lastAfr1 = -1;
		lastAfr2 = -1;
		processTuningDone = false;
		endedPointCount = 0;
	}

	/**
	 * Evaluates a run that ended through low rpm, then waits for three consecutive readings below
	 * startRpm - 400 before clearing the run data and returning to READY.
	 */
	private void processStateDone(int rpm) {

		if (!processTuningDone) {
			if (endedPointCount > 8) {
				processTuning();
			}
		}

		tuningOrganizer.setStatus(STATE_DONE);

		if (rpm < startRpm - START_RPM_LIMIT) {
			startStopCount++;
		} else {
			startStopCount = 0;
		}

		if (startStopCount < COUNT_TO_START_STOP) {
			return;
		}

		state = STATE_READY;
		// Turns the jump filter off for the first reading of the next cycle.
		lastRpm = Integer.MIN_VALUE;
		tsGroup = 0;
		maxRpm = 0;
		donePoints.clear();
		allAfrValues.clear();
		return;
	}

	private void removeZeroAfrSamples() {
		for (int i = allAfrValues.size() - 1; i >= 0; i--) {
			TuningSample ts = allAfrValues.elementAt(i);
			if (ts.getAfr1() == 0 && ts.getAfr2() == 0) {
				allAfrValues.remove(i);
			}
		}
	}

	/**
	 * State becomes DONE and the correction list is swapped out before anything can fail, so even
	 * the early return leaves the run finished and currentCorrectures empty.
	 */
	private void processTuning() {

		state = STATE_DONE;
		processTuningDone = true;
		tuningOrganizer.stopAdAfrMeasuring();

		latestCorrectures = currentCorrectures;
		currentCorrectures = new Vector<TuningSample>();
		// Copies of the pre-start samples near startRpm are added, samples with AFR 0 on both
		// sensors dropped, and the list sorted by rpm for findNearstRpm.
		Vector<TuningSample> afrValuesBeforeTuningSel = searchAfrsBeforStart(afrValuesBeforeTuning);

		for (TuningSample tunSample : afrValuesBeforeTuningSel) {
			allAfrValues.add(TuningSample.clone(tunSample));
		}

		removeZeroAfrSamples();
		Collections.sort(allAfrValues, this);

		// [0] lambda sensor 1, [1] lambda sensor 2
		SmoothingCoeffCollection[] afrCoeffs = null;
		int localSmoothing = 0;

		Vector<TuningSample> linearizedValues = new Vector<TuningSample>();

		// Tries degrees smoothing through smoothing + 4 and keeps the first that
		// computeCoeffsForCorrections accepts; only if all fail are lower degrees tried, none
		// below 2.
		for (int i = 0; i < 5; i++) {
			try {
				afrCoeffs = TuningSamplesUtils.computeCoeffsForCorrections(allAfrValues, linearizedValues, 50,
						smoothing + i);
				localSmoothing = smoothing + i;
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (int i = 1; i < 5; i++) {
			if ((smoothing - i) <= 1) {
				break;
			}
			if (afrCoeffs != null) {
				break;
			}

			try {
				afrCoeffs = TuningSamplesUtils.computeCoeffsForCorrections(allAfrValues, linearizedValues, 50,
						smoothing - i);
				localSmoothing = smoothing - i;
				break;
			} catch (Exception e) {
				// No Coefficients calculated
			}
		}

		// localSmoothing stays 0 when no degree worked; the user then gets language text 29 and
		// nothing is written.
		if (localSmoothing == 0) {
			mainPane.showMessageDialogInAnotherThread(Language.sharedInstance().getText(29), PkMessageDialog.INFO_MESSAGE);
			return;
		}

		// find max rpm tuned

		int lastMaxRpm = -1;

		for (int i = 0; i < allAfrValues.size(); i++) {
			TuningSample ts = allAfrValues.elementAt(i);
			if (ts.getRpm() > lastMaxRpm) {
				lastMaxRpm = ts.getRpm();
			}
		}

		// Rounds the highest sampled rpm to the 250 grid: an exact midpoint such as 6375 goes down
		// to 6250, anything else to the nearer step, e.g. 6400 to 6500.
		if ((lastMaxRpm % 250) != 0) {
			if ((lastMaxRpm % 125) == 0) {
				lastMaxRpm = lastMaxRpm - 125;
			} else {
				int min = lastMaxRpm / 250;
				int max = min + 1;
				int minDiff, maxDiff;
				max *= 250;
				min *= 250;

				minDiff = lastMaxRpm - min;
				maxDiff = max - lastMaxRpm;

				if (minDiff < maxDiff) {
					lastMaxRpm = min;
				} else {
					lastMaxRpm = max;
				}

			}
		}

		// With startRpm 2000 and 6500 this gives 19 cells, 2000 through 6500.
		int count = (lastMaxRpm - startRpm) / 250 + 1;

		int firstCellValue1 = 0;
		int firstCellValue2 = 0;

		for (int cellIndex = 0; cellIndex < count; cellIndex++) {
			int rpmLocal = (startRpm + (cellIndex * 250));

			// Each cell is evaluated at the nearest rpm that has a linearized value, not at the
			// cell rpm itself.
			int nearstSampleRpm = findNearstRpm(linearizedValues, rpmLocal);
			System.out.println(("NearstFound " + nearstSampleRpm));
			if (!isMessungOnly) {
				double rpmPow[] = new double[localSmoothing + 1];
				rpmPow[0] = 1d;
				rpmPow[1] = nearstSampleRpm;

				double afrSmoothed1 = 0;
				double afrSmoothed2 = 0;
				// coeffsPos is only logged.
				int coeffsPos = afrCoeffs[0].findRpm(nearstSampleRpm);
				double afrCoeffs_1[] = afrCoeffs[0].getCoeffsForRpm(nearstSampleRpm);
				double afrCoeffs_2[] = afrCoeffs[1].getCoeffsForRpm(nearstSampleRpm);

				// Evaluates c0 + c1*r + ... + cn*r^n with n = localSmoothing per enabled sensor; a
				// disabled sensor keeps 0 and its send value stays 0.
				if (lambda1Enabled) {
					afrSmoothed1 = (afrCoeffs_1[0] + afrCoeffs_1[1] * nearstSampleRpm);
				}
				if (lambda2Enabled) {
					afrSmoothed2 = (afrCoeffs_2[0] + afrCoeffs_2[1] * nearstSampleRpm);
				}
				for (int k = 2; k < (localSmoothing + 1); k++) {
					rpmPow[k] = rpmPow[k - 1] * nearstSampleRpm;
					if (lambda1Enabled) {
						afrSmoothed1 += afrCoeffs_1[k] * rpmPow[k];
					}
					if (lambda2Enabled) {
						afrSmoothed2 += afrCoeffs_2[k] * rpmPow[k];
					}
				}

				System.out.println(("rpm: " + nearstSampleRpm + " CoeffPos: " + coeffsPos + " - "
						+ afrSmoothed1 + " - " + afrSmoothed2));

				double relativeChange1;
				double relativeChange2;
				int aktTuningValueForSend1 = 0;
				int aktTuningValueForSend2 = 0;

				int pos = (rpmLocal - Settings.getStartRpm()) / 250 + 1;

				if (lambda1Enabled) {
					// afrTuning is cleared before each call and gets smoothed and target AFR in
					// hundredths; the change is scaled by correctionFactor and added to the cell's
					// current map value.
					afrTuning.clear();
					relativeChange1 = afrTuning.getNextCorrecture((int) Math.round(afrSmoothed1),
							((int) (targetAfrValues1[pos].getAfr() * 100)));

					relativeChange1 *= correctionFactor;
					System.out.println("Rpm: " + rpmLocal + " AfrSmoothed1: " + afrSmoothed1);

					aktTuningValueForSend1 = mainPane.getMapValueForRpmTpAndLambda(rpmLocal,
							mainPane.getTunedTp(), 0) + (int) Math.round(relativeChange1);
				}

				if (lambda2Enabled) {
					afrTuning.clear();
					relativeChange2 = afrTuning.getNextCorrecture((int) Math.round(afrSmoothed2),
							((int) (targetAfrValues2[pos].getAfr() * 100)));
					relativeChange2 *= correctionFactor;
					System.out.println("Rpm: " + rpmLocal + " AfrSmoothed2: " + afrSmoothed2);

					aktTuningValueForSend2 = mainPane.getMapValueForRpmTpAndLambda(rpmLocal,
							mainPane.getTunedTp(), 1) + (int) Math.round(relativeChange2);
				}

				// These values are also written after the loop to the cell 250 rpm below startRpm,
				// with the last flag false.
				if (cellIndex == 0) {
					firstCellValue1 = aktTuningValueForSend1;
					firstCellValue2 = aktTuningValueForSend2;
				}

				mainPane.setMapValueAndSendIt(rpmLocal, mainPane.getTunedTp(), aktTuningValueForSend1,
						aktTuningValueForSend2, lambda1Enabled, lambda2Enabled, lambdaCount, true);
				TuningSample tuningSample = new TuningSample();
				tuningSample.setRoundedRpm(rpmLocal);
				tuningSample.setChange1(aktTuningValueForSend1);
				tuningSample.setChange2(aktTuningValueForSend2);
				currentCorrectures.add(tuningSample);
			}
		}

		System.out.println("firstCellValue: " + firstCellValue1);
		if (!isMessungOnly) {
			mainPane.setMapValueAndSendIt(startRpm - 250, mainPane.getTunedTp(), firstCellValue1, firstCellValue2,
					lambda1Enabled, lambda2Enabled, lambdaCount, false);
		}

		mainPane.reloadTableData();

		// The run goes first in the history and is then stored for bikeModel; a storage failure is
		// only printed.
		lastTuningSamplesCollection
				.insertTuningSamplesContainerOnBegin(new TuningSamplesContainer(allAfrValues,
						mainPane.getTunedTp(), System.currentTimeMillis()));
		try {
			TuningSampleReaderWriter.storeTuningSamples(allAfrValues, mainPane.getTunedTp(),
					bikeModel);
			System.out.println("saved: " + bikeModel);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Counts this run for its throttle bucket before the history and the count are shown.
		tpRoundCount[mainPane.getTunedTp() / 10]++;

		tuningOrganizer.showAfrValues(
				lastTuningSamplesCollection.getSamplesForTpPos(mainPane.getTunedTp()),
				targetAfrValues1, targetAfrValues2, findIgnoredAreas(),
				tpRoundCount[mainPane.getTunedTp() / 10]);
	}

	/**
	 * Expects the list sorted ascending by rpm. It returns the first entry's rpm when that entry is
	 * already at or above rpm, and the lower neighbour on equal distance. An empty list throws.
	 */
	private int findNearstRpm(Vector<TuningSample> linearized, int rpm) {
		for (int i = 0; i < linearized.size(); i++) {
			if (linearized.get(i).getRpm() >= rpm) {
				if (i == 0) {
					return linearized.get(i).getRpm();
				}
				int diff1 = linearized.get(i - 1).getRpm() - rpm;
				int diff2 = linearized.get(i).getRpm() - rpm;
				if (Math.abs(diff1) > Math.abs(diff2)) {
					return linearized.get(i).getRpm();
				}
				return linearized.get(i - 1).getRpm();
			}
		}
		// When every sample lies below rpm the last, highest one is used. Samples at 2000 and 2250
		// with rpm 2100 give 2000, since 100 is less than 150.
		return linearized.get(linearized.size() - 1).getRpm();

	}

	/**
	 * Counts consecutive samples of one group in the sorted list and records the previous sample's
	 * rounded rpm wherever a group run, the last included, is shorter than msDelay. The sample
	 * starting a new group resets the count to 0 and is not counted itself; firstElement throws on
	 * an empty list.
	 */
	private Vector<Integer> findIgnoredAreas() {
		Vector<Integer> ignoredAreas = new Vector<Integer>();
		int count = 0;
		int group = 0;

		int lastRpm = allAfrValues.firstElement().getRoundedRpm();

		// A rounded rpm of 0 falls back to startRpm.
		if (lastRpm == 0) {
			lastRpm = startRpm;
		}

		for (TuningSample ts : allAfrValues) {

			if (ts.getGroup() == group) {
				count++;
			} else {
				if (count < msDelay) {
					ignoredAreas.add(lastRpm);
				}
				group = ts.getGroup();
				count = 0;
			}

			lastRpm = ts.getRoundedRpm();
		}

		// check if last area had entrys
		if (count < msDelay) {
			ignoredAreas.add(lastRpm);
		}

		return ignoredAreas;
	}

	/**
	 * Walks from newest to oldest, copying samples within startRpm - 500 to startRpm + 400, e.g.
	 * 1500 to 2400 for 2000; it stops at the second sample outside, adjacent or not.
	 */
	private Vector<TuningSample> searchAfrsBeforStart(Vector<TuningSample> afrsBeforeStart) {
		Vector<TuningSample> returnValues = new Vector<TuningSample>();
		int breakCount = 0;
		for (int i = afrsBeforeStart.size() - 1; i > -1; i--) {
			TuningSample ts = afrsBeforeStart.elementAt(i);
			if (ts.getRpm() >= startRpm - 500 && ts.getRpm() <= startRpm + 400) {
				returnValues.add(TuningSample.clone(ts));
			} else {
				breakCount++;
			}
			if (breakCount == 2) {
				break;
			}
		}
		return returnValues;
	}

	public void setTargetAfrValues(TargetAfrCollection tac) {
		this.targetAfrValues1 = tac.getAfrValuesForLambdaSensor(0);
		this.targetAfrValues2 = tac.getAfrValuesForLambdaSensor(1);
	}

	public void setMessungOnly(boolean isMessungOnly) {
		this.isMessungOnly = isMessungOnly;
	}

	public void setStartRpm(int startRpm) {
		this.startRpm = startRpm;
	}

	public void setBikeModelAndLastTuningSamplesCollection(String bikeModel,
			TuningSamplesCollection lastTuningSamples) {
		this.bikeModel = bikeModel;
		this.lastTuningSamplesCollection = lastTuningSamples;
	}

	public Vector<TuningSamplesContainer> getTuningSamplesCollectionForTp(int tp) {
		return lastTuningSamplesCollection.getSamplesForTpPos(tp);
	}

	/**
	 * Returns this session's run count for the tp bucket, or when none the number of stored runs
	 * for tp, 0 if there are none.
	 */
	public int getDurchgangCountForTp(int tp) {
		int i = tpRoundCount[tp / 10];
		if (i == 0) {
			if (getTuningSamplesCollectionForTp(tp) == null) {
				return 0;
			}
			return getTuningSamplesCollectionForTp(tp).size();
		}
		return i;
	}

	public void setMsDelay(int msDelay) {
		this.msDelay = msDelay;
	}

	@Override
	public void close() {
		tuningOrganizer.close();
	}

	public Vector<TuningSample> getLatestCorrectures() {
		return latestCorrectures;
	}

	public void setLatestCorrectures(Vector<TuningSample> latestCorrectures) {
		this.latestCorrectures = latestCorrectures;
	}

	public Vector<TuningSample> getCurrentCorrectures() {
		return currentCorrectures;
	}

	public void setCurrentCorrectures(Vector<TuningSample> currentCorrectures) {
		this.currentCorrectures = currentCorrectures;
	}

	/**
	 * Stores 7 minus the setting, matching the constructor.
	 */
	public void setSmoothing(int smoothing) {
		this.smoothing = 7 - smoothing;
	}

	@Override
	public int compare(TuningSample ts1, TuningSample ts2) {
		// Orders samples ascending by rpm for processTuning's sort.
		return ts1.getRpm() - ts2.getRpm();
	}

	public void setCorrectionFactor(double correctionFactor) {
		this.correctionFactor = correctionFactor;
	}

	public void setCorrecturesChanged(boolean correcturesChanged) {
		this.correcturesChanged = correcturesChanged;
	}

	public void setLambda1Enabled(boolean lambda1Enabled) {
		this.lambda1Enabled = lambda1Enabled;
	}

	public void setLambda2Enabled(boolean lambda2Enabled) {
		this.lambda2Enabled = lambda2Enabled;
	}

	public void setLambdaCount(int lambdaCount) {
		this.lambdaCount = lambdaCount;
	}

}
