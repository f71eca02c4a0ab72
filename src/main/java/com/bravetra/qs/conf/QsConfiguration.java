/*
 * Holds one quickshifter settings block, decoded from a device byte buffer and encoded back into a
 * new buffer of QsConstants.Settings.SETTINGS_SIZE bytes. The constructor reads single-byte fields
 * and three five-slot arrays of 16-bit values, each split into a high and a low byte at positions
 * from QsConstants.Settings, and toByteBuffer writes them back to the same positions. A null
 * buffer keeps the field defaults, and getClone relies on that to get fresh arrays before copying
 * values over. The array accessors only reach slot 0, so slots 1 to 4 change only through the
 * constructor or getClone.
 */
package com.bravetra.qs.conf;

import com.bravetra.qs.constants.Haerte;
import com.bravetra.qs.constants.QsConstants;

public class QsConfiguration {

	/**
	 * These defaults only survive when the constructor gets null; a non-null buffer overwrites
	 * every field, including all five slots of each array.
	 */
	private int kindOfAction = -1;
	private int hardness = 0x41;
	private int direction = -1;
	private int quickshifterType = -1;

	private int isForward = 0;
	private int killMode = 1;
	private int rpmFactor = 0;
	/**
	 * Each array must keep length 5, because the constructor, toByteBuffer, print and getClone all
	 * index slots 0 to 4 directly. Field initializers run per object, so each instance owns its
	 * own arrays.
	 */
	private int[] minRpmForEnableQs = { 3750, 3750, 3750, 3750, 3750 };			//minimum rpm
	private int[] killTime = { 9375, 9375, 9375, 9375, 9375 };					//uninterruption time
	private int delay = 0;

	private int[] shiftLightMinRpmTimer = { 1500, 1500, 1500, 1500, 1500 };

	/**
	 * configBuffer must reach every position named in QsConstants.Settings; no length is checked,
	 * so a shorter buffer throws ArrayIndexOutOfBoundsException.
	 */
	public QsConfiguration(byte[] configBuffer) {
		// Returning here leaves every field at its declared default, which is how getClone builds
		// an empty instance before copying values over.
		if (configBuffer == null)
			return;

		// Single-byte fields are sign-extended, so 0xC8 reads as -56. toByteBuffer casts back and
		// writes the same byte again. Only the delay (0-250 ms) is read unsigned: 0xC8 is 200 ms.
		quickshifterType = configBuffer[QsConstants.Settings.QS_TYPE_POS];
		kindOfAction = configBuffer[QsConstants.Settings.QS_KIND_OF_ACTION_POS];
		hardness = configBuffer[QsConstants.Settings.QS_HARDNESS_POS];
		direction = configBuffer[QsConstants.Settings.QS_DIRECTION_POS];
		isForward = configBuffer[QsConstants.Settings.QS_IS_FORWARD_POS];
		delay = configBuffer[QsConstants.Settings.QS_DELAY_POS] & 0xff;

		// Each 16-bit value is big-endian, high byte first, and both bytes are masked so neither
		// is sign-extended. For example, high 0x0E and low 0xA6 give 0x0EA6 = 3750, and the result
		// always lies in 0 to 65535.
		minRpmForEnableQs[0] = ((configBuffer[QsConstants.Settings.QS_RPM_TIMER_HIGH_1_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_RPM_TIMER_LOW_1_POS] & 0xff);
		minRpmForEnableQs[1] = ((configBuffer[QsConstants.Settings.QS_RPM_TIMER_HIGH_2_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_RPM_TIMER_LOW_2_POS] & 0xff);
		minRpmForEnableQs[2] = ((configBuffer[QsConstants.Settings.QS_RPM_TIMER_HIGH_3_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_RPM_TIMER_LOW_3_POS] & 0xff);
		minRpmForEnableQs[3] = ((configBuffer[QsConstants.Settings.QS_RPM_TIMER_HIGH_4_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_RPM_TIMER_LOW_4_POS] & 0xff);
		minRpmForEnableQs[4] = ((configBuffer[QsConstants.Settings.QS_RPM_TIMER_HIGH_5_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_RPM_TIMER_LOW_5_POS] & 0xff);

		// The default 9375 is 0x249F, so a buffer holding high 0x24 and low 0x9F reproduces it.
		killTime[0] = ((configBuffer[QsConstants.Settings.QS_KILL_TIME_HIGH_1_POS] & 0xff) << 8)								//uninterruption time
				| (configBuffer[QsConstants.Settings.QS_KILL_TIME_LOW_1_POS] & 0xff);
		killTime[1] = ((configBuffer[QsConstants.Settings.QS_KILL_TIME_HIGH_2_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_KILL_TIME_LOW_2_POS] & 0xff);
		killTime[2] = ((configBuffer[QsConstants.Settings.QS_KILL_TIME_HIGH_3_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_KILL_TIME_LOW_3_POS] & 0xff);
		killTime[3] = ((configBuffer[QsConstants.Settings.QS_KILL_TIME_HIGH_4_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_KILL_TIME_LOW_4_POS] & 0xff);
		killTime[4] = ((configBuffer[QsConstants.Settings.QS_KILL_TIME_HIGH_5_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_KILL_TIME_LOW_5_POS] & 0xff);

		shiftLightMinRpmTimer[0] = ((configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_1_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_1_POS] & 0xff);
		shiftLightMinRpmTimer[1] = ((configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_2_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_2_POS] & 0xff);
		shiftLightMinRpmTimer[2] = ((configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_3_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_3_POS] & 0xff);
		shiftLightMinRpmTimer[3] = ((configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_4_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_4_POS] & 0xff);
		shiftLightMinRpmTimer[4] = ((configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_5_POS] & 0xff) << 8)
				| (configBuffer[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_5_POS] & 0xff);

		// Like the other single bytes, these are read signed, and each has its own position, so
		// the order of the reads does not change the result.
		killMode = configBuffer[QsConstants.Settings.QS_KILL_MODE];
		rpmFactor = configBuffer[QsConstants.Settings.QS_RPM_FACTOR];
	}

	public byte[] toByteBuffer() {
		// A new array is zero-filled, so any position of the settings block not written below is
		// sent as 0; bytes of the source buffer at such positions are not carried over.
		byte[] config = new byte[QsConstants.Settings.SETTINGS_SIZE];

		config[QsConstants.Settings.QS_TYPE_POS] = (byte) quickshifterType;
		config[QsConstants.Settings.QS_KIND_OF_ACTION_POS] = (byte) kindOfAction;
		config[QsConstants.Settings.QS_HARDNESS_POS] = (byte) hardness;
		config[QsConstants.Settings.QS_DIRECTION_POS] = (byte) direction;
		config[QsConstants.Settings.QS_IS_FORWARD_POS] = (byte) isForward;
		// The cast keeps the low 8 bits, so a delay of 200 is written as 0xC8, which the
		// constructor's mask reads back as 200.
		config[QsConstants.Settings.QS_DELAY_POS] = (byte) delay;

		// minRpmForEnableQs
		config[QsConstants.Settings.QS_RPM_TIMER_LOW_1_POS] = (byte) minRpmForEnableQs[0];
		config[QsConstants.Settings.QS_RPM_TIMER_LOW_2_POS] = (byte) minRpmForEnableQs[1];
		config[QsConstants.Settings.QS_RPM_TIMER_LOW_3_POS] = (byte) minRpmForEnableQs[2];
		config[QsConstants.Settings.QS_RPM_TIMER_LOW_4_POS] = (byte) minRpmForEnableQs[3];
		config[QsConstants.Settings.QS_RPM_TIMER_LOW_5_POS] = (byte) minRpmForEnableQs[4];

		config[QsConstants.Settings.QS_RPM_TIMER_HIGH_1_POS] = (byte) (minRpmForEnableQs[0] >> 8);
		config[QsConstants.Settings.QS_RPM_TIMER_HIGH_2_POS] = (byte) (minRpmForEnableQs[1] >> 8);
		config[QsConstants.Settings.QS_RPM_TIMER_HIGH_3_POS] = (byte) (minRpmForEnableQs[2] >> 8);
		config[QsConstants.Settings.QS_RPM_TIMER_HIGH_4_POS] = (byte) (minRpmForEnableQs[3] >> 8);
		config[QsConstants.Settings.QS_RPM_TIMER_HIGH_5_POS] = (byte) (minRpmForEnableQs[4] >> 8);

		// KillTime
		config[QsConstants.Settings.QS_KILL_TIME_LOW_1_POS] = (byte) killTime[0];
		config[QsConstants.Settings.QS_KILL_TIME_LOW_2_POS] = (byte) killTime[1];
		config[QsConstants.Settings.QS_KILL_TIME_LOW_3_POS] = (byte) killTime[2];
		config[QsConstants.Settings.QS_KILL_TIME_LOW_4_POS] = (byte) killTime[3];
		config[QsConstants.Settings.QS_KILL_TIME_LOW_5_POS] = (byte) killTime[4];
		config[QsConstants.Settings.QS_KILL_TIME_HIGH_1_POS] = (byte) (killTime[0] >> 8);
		config[QsConstants.Settings.QS_KILL_TIME_HIGH_2_POS] = (byte) (killTime[1] >> 8);
		config[QsConstants.Settings.QS_KILL_TIME_HIGH_3_POS] = (byte) (killTime[2] >> 8);
		config[QsConstants.Settings.QS_KILL_TIME_HIGH_4_POS] = (byte) (killTime[3] >> 8);
		config[QsConstants.Settings.QS_KILL_TIME_HIGH_5_POS] = (byte) (killTime[4] >> 8);

		// shiftLight
		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_1_POS] = (byte) shiftLightMinRpmTimer[0];
		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_2_POS] = (byte) shiftLightMinRpmTimer[1];
		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_3_POS] = (byte) shiftLightMinRpmTimer[2];
		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_4_POS] = (byte) shiftLightMinRpmTimer[3];
		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_LOW_5_POS] = (byte) shiftLightMinRpmTimer[4];

		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_1_POS] = (byte) (shiftLightMinRpmTimer[0] >> 8);
		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_2_POS] = (byte) (shiftLightMinRpmTimer[1] >> 8);
		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_3_POS] = (byte) (shiftLightMinRpmTimer[2] >> 8);
		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_4_POS] = (byte) (shiftLightMinRpmTimer[3] >> 8);
		config[QsConstants.Settings.QS_SHIFT_LIGHT_TIMER_HIGH_5_POS] = (byte) (shiftLightMinRpmTimer[4] >> 8);

		// Both go out as their low 8 bits, so a value read in as -56 is written again as 0xC8.
		config[QsConstants.Settings.QS_KILL_MODE] = (byte) killMode; // kill mode
		config[QsConstants.Settings.QS_RPM_FACTOR] = (byte) rpmFactor; // rpm factor

		return config;
	}

	/**
	 * Prints the stored ints as they are, so single-byte fields read from bytes above 0x7F show as
	 * negative numbers.
	 */
	public void print() {
		System.out.println();
		System.out.println("Type: " + quickshifterType);
		System.out.println("KindOfAction: " + kindOfAction);
		System.out.println("Hardness: " + hardness);
		System.out.println("Direction: " + direction);
		System.out.println("IsForward: " + isForward);
		System.out.println();
		System.out.println("KillTime1: " + killTime[0]);
		System.out.println("KillTime2: " + killTime[1]);
		System.out.println("KillTime3: " + killTime[2]);
		System.out.println("KillTime4: " + killTime[3]);
		System.out.println("KillTime5: " + killTime[4]);
		System.out.println("MinRpm1: " + minRpmForEnableQs[0]);
		System.out.println("MinRpm2: " + minRpmForEnableQs[1]);
		System.out.println("MinRpm3: " + minRpmForEnableQs[2]);
		System.out.println("MinRpm4: " + minRpmForEnableQs[3]);
		System.out.println("MinRpm5: " + minRpmForEnableQs[4]);
		System.out.println("Delay: " + delay + " ms");
		System.out.println();
		System.out.println("ShiftLight1: " + shiftLightMinRpmTimer[0]);
		System.out.println("ShiftLight2: " + shiftLightMinRpmTimer[1]);
		System.out.println("ShiftLight3: " + shiftLightMinRpmTimer[2]);
		System.out.println("ShiftLight4: " + shiftLightMinRpmTimer[3]);
		System.out.println("ShiftLight5: " + shiftLightMinRpmTimer[4]);
		System.out.println("----------------------------------");
		System.out.println();
	}

	/**
	 * Building from null gives the copy its own arrays, and each slot is then copied by value, so
	 * later changes to the clone's arrays leave this instance untouched.
	 */
	public QsConfiguration getClone() {
		QsConfiguration clone = new QsConfiguration(null);
		clone.kindOfAction = this.kindOfAction;
		clone.hardness = this.hardness;
		clone.direction = this.direction;
		clone.quickshifterType = this.quickshifterType;
		clone.isForward = this.isForward;
		clone.delay = this.delay;
		clone.killTime[0] = this.killTime[0];
		clone.killTime[1] = this.killTime[1];
		clone.killTime[2] = this.killTime[2];
		clone.killTime[3] = this.killTime[3];
		clone.killTime[4] = this.killTime[4];
		clone.minRpmForEnableQs[0] = this.minRpmForEnableQs[0];
		clone.minRpmForEnableQs[1] = this.minRpmForEnableQs[1];
		clone.minRpmForEnableQs[2] = this.minRpmForEnableQs[2];
		clone.minRpmForEnableQs[3] = this.minRpmForEnableQs[3];
		clone.minRpmForEnableQs[4] = this.minRpmForEnableQs[4];
		clone.shiftLightMinRpmTimer[0] = this.shiftLightMinRpmTimer[0];
		clone.shiftLightMinRpmTimer[1] = this.shiftLightMinRpmTimer[1];
		clone.shiftLightMinRpmTimer[2] = this.shiftLightMinRpmTimer[2];
		clone.shiftLightMinRpmTimer[3] = this.shiftLightMinRpmTimer[3];
		clone.shiftLightMinRpmTimer[4] = this.shiftLightMinRpmTimer[4];
		clone.killMode = this.killMode;
		clone.rpmFactor = this.rpmFactor;

		return clone;
	}

//	getter / setter

	public int getKindOfAction() {
		return this.kindOfAction;
	}

	public void setKindOfAction(int kindOfAction) {
		this.kindOfAction = kindOfAction;
	}

	/**
	 * Returns slot 0 only; slots 1 to 4 have no getter.
	 */
	public int getKillTime() {
		return this.killTime[0];
	}

	public void setKillTime(int kt) {
		this.killTime[0] = kt;
	}

	/**
	 * Writes slot 0 only; slots 1 to 4 keep the values read from the buffer or their defaults.
	 */
	public void setShiftLightMinRpm(int shiftLightMinRpm) {
		this.shiftLightMinRpmTimer[0] = shiftLightMinRpm;
	}

	public int getShiftLightMinRpm() {
		return shiftLightMinRpmTimer[0];
	}

	public int getHardness() {
		return this.hardness;
	}

	/**
	 * Passes the raw stored hardness to Haerte.getHaerteLevel, which can be negative when the
	 * buffer byte was above 0x7F.
	 */
	public int getHardnessLevel() {
		return Haerte.getHaerteLevel(hardness);
	}

	public void setHardness(int hardness) {
		this.hardness = hardness;
	}

	public int getDirection() {
		return this.direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getQuickshifterType() {
		return this.quickshifterType;
	}

	public void setQuickshifterType(int quickshifterType) {
		this.quickshifterType = quickshifterType;
	}

	/**
	 * Returns slot 0 only, like the other array getters.
	 */
	public int getMinRpmForEnableQs() {
		return this.minRpmForEnableQs[0];
	}

	/**
	 * Writes slot 0 only; toByteBuffer still sends slots 1 to 4 unchanged.
	 */
	public void setMinRpmForEnableQs(int minRpm) {
		this.minRpmForEnableQs[0] = minRpm;
	}

	public int getDelay() {
		return delay;
	}

	/**
	 * No range is enforced here; toByteBuffer keeps only the low 8 bits, so 300 would go out as
	 * 44.
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getIsForward() {
		return isForward;
	}

	public void setIsForward(int isForward) {
		this.isForward = isForward;
	}

	public int getKillMode() {
		return killMode;
	}

	/**
	 * After one pass through toByteBuffer and the constructor, a value of 200 comes back as -56,
	 * because the single byte is read signed.
	 */
	public void setKillMode(int killMode) {
		this.killMode = killMode;
	}

	public int getRpmFactor() {
		return rpmFactor;
	}

	/**
	 * As with the other single-byte settings, only the low 8 bits reach the buffer.
	 */
	public void setRpmFactor(int rpmFactor) {
		this.rpmFactor = rpmFactor;
	}
}
