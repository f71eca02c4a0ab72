/*
 * Stand-in for the USB library (LibUsb) and the devices behind it; no USB device is here.
 * It plays the devices the system properties name, read at every open:
 *   bravetra.device = none (default) | dragon (4 valves) | dragon1 .. dragon4 | quickshifter | qsdragon
 *   bravetra.afr    = true when the AFR sensor device is present
 * Endpoint 1: the Dragon, and the identification of every kind; 2: the AFR sensor device;
 * 3: the Quickshifter and the QS Dragon. Each write computes from the device's own state the reply
 * the next read of that endpoint returns: flash with two maps, settings kept in memory, and a small
 * engine model for the running data and the AFR.
 */
package com.bravetra.libusb;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;

import java.util.Arrays;
import java.util.HashMap;

public class LibUsb implements ICommunicator
{
    private static final LibUsb instance = new LibUsb();

    private static final int PRODUCT_QUICKSHIFTER = 1, PRODUCT_DRAGON = 4, PRODUCT_QS_DRAGON = 5;
    private static final int MAP_SIZE = 0x8000, TABLE_SIZE = 869;
    /** Engine cycle in ms: idle, a full-throttle run to the peak, closed throttle back to idle. */
    private static final int CYCLE = 14000, IDLE_RPM = 1400, PEAK_RPM = 9400;

    /** Each device that was plugged keeps its memory, by the value of bravetra.device. */
    private final HashMap<String, Device> devices = new HashMap<String, Device>();
    private Device plugged;
    private boolean dragonOpen, adOpen, qsOpen;
    /** The reply waiting to be read, per endpoint. */
    private final byte[][] replies = new byte[4][];
    private final long startTime = System.currentTimeMillis();

    public static ICommunicator sharedInstance()
    {
        return instance;
    }

    public synchronized boolean openDragonUsbDevice() throws DevOpException
    {
        replies[1] = null;
        return dragonOpen = plug() != null;
    }

    public synchronized void closeDragonUsbDevice()
    {
        dragonOpen = false;
    }

    public synchronized boolean openADUsbDevice() throws DevOpException
    {
        replies[2] = null;
        return adOpen = Boolean.getBoolean("bravetra.afr");
    }

    public synchronized void closeADUsbDevice()
    {
        adOpen = false;
    }

    public synchronized boolean openQsUsbDevice() throws DevOpException
    {
        replies[3] = null;
        return qsOpen = plug() != null && plugged.product != PRODUCT_DRAGON;
    }

    public synchronized void closeQsUsbDevice()
    {
        qsOpen = false;
    }

    public synchronized void write(int endpoint, byte[] data, int index, int length) throws DevOpException
    {
        checkOpen(endpoint);
        byte[] frame = Arrays.copyOfRange(data, index, index + length);
        try
        {
            replies[endpoint] = endpoint == 2 ? afrValues(frame) : plugged.answer(endpoint, frame);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            replies[endpoint] = null; // a frame too short for its command gets no reply
        }
    }

    public void write(int endpoint, byte[] bytes) throws DevOpException
    {
        write(endpoint, bytes, 0, bytes.length);
    }

    public void write(int endpoint, int data) throws DevOpException
    {
        write(endpoint, new byte[] { (byte) data }, 0, 1);
    }

    public void writeWithTimeOut(int endpoint, byte[] b, int index, int length, int timeout) throws DevOpException
    {
        write(endpoint, b, index, length);
    }

    public int read(int endpoint, byte[] bytes) throws DevOpException
    {
        return read(endpoint, bytes, 0, bytes.length);
    }

    public synchronized int read(int endpoint, byte[] b, int index, int size) throws DevOpException
    {
        checkOpen(endpoint);
        byte[] reply = replies[endpoint];
        replies[endpoint] = null;
        if (reply == null)
            throw new DevOpException("Timeout reading endpoint " + endpoint);
        int count = Math.min(size, reply.length);
        System.arraycopy(reply, 0, b, index, count);
        return count;
    }

    public int readWithTimeOut(int endpoint, byte[] b, int index, int size, int timeout) throws DevOpException
    {
        return read(endpoint, b, index, size);
    }

    /** The device bravetra.device names, or null when nothing (or an unknown value) is named. */
    private Device plug()
    {
        String kind = System.getProperty("bravetra.device", "none").trim().toLowerCase();
        if (kind.equals("dragon"))
            kind = "dragon4";
        if (!kind.matches("dragon[1-4]|quickshifter|qsdragon"))
            return plugged = null;
        plugged = devices.get(kind);
        if (plugged == null)
        {
            plugged = new Device(kind);
            devices.put(kind, plugged);
        }
        return plugged;
    }

    private void checkOpen(int endpoint) throws DevOpException
    {
        boolean open = endpoint == 1 ? dragonOpen : endpoint == 2 ? adOpen : endpoint == 3 && qsOpen;
        if (!open || endpoint != 2 && plugged == null)
            throw new DevOpException("Device not open at endpoint " + endpoint);
    }

    /** Engine rpm and throttle % (0-100) at this moment of the cycle. */
    private int[] engine()
    {
        int t = (int) ((System.currentTimeMillis() - startTime) % CYCLE);
        if (t < 3000)
            return new int[] { IDLE_RPM, 0 };
        if (t < 11000)
            return new int[] { IDLE_RPM + (PEAK_RPM - IDLE_RPM) * (t - 3000) / 8000, Math.min(100, (t - 3000) / 4) };
        return new int[] { PEAK_RPM - (PEAK_RPM - IDLE_RPM) * (t - 11000) / 3000, Math.max(0, 100 - (t - 11000) / 3) };
    }

    /**
     * Reply to 0x80: two 10-bit ADC values of the AFR sensors. The mixture leans out with rpm; the
     * Dragon's correction at the current cell of the active map enriches it (sensor 1 sees valve 1,
     * sensor 2 valve 2).
     */
    private byte[] afrValues(byte[] frame)
    {
        if (frame[0] != (byte) 0x80)
            return null;
        int[] e = engine();
        Device d = plugged != null && plugged.product == PRODUCT_DRAGON ? plugged : null;
        int cell = cell(e[0], d == null ? e[1] : d.tp(e[1]));
        byte[] reply = new byte[4];
        for (int sensor = 0; sensor < 2; sensor++)
        {
            int mapValue = d == null ? 100 : d.mapValue(Math.min(sensor, d.valves - 1), cell);
            double afr = (12.5 + e[0] / 4000.0) * 100 / mapValue;
            int adc = (int) Math.round(((afr - 10) / 2.5 + 1) * 1023 / 5);
            le16(reply, 2 * sensor, Math.max(0, Math.min(1023, adc)));
        }
        return reply;
    }

    /** Index of the map cell for rpm and TP within one table: 79 rows of 250 rpm, 11 TP columns. */
    private static int cell(int rpm, int tp)
    {
        return Math.min(78, rpm / 250) * 11 + Math.min(100, tp) / 10;
    }

    private static void le16(byte[] b, int offset, int value)
    {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    private static int le16(byte[] b, int offset)
    {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }

    private static byte[] bytes(int... values)
    {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    /** One device: identity and memory. */
    private class Device
    {
        final int product, valves;
        final byte[] serial, info;
        /** Two maps, one 32 KiB sector each. */
        final byte[] flash = new byte[2 * MAP_SIZE];
        int activeMap, forcedTpStep, tpFilter = 4, pageToWrite = -1;
        int tpMin = 65, tpMax = 955, tpKehrwert = 7282;
        final byte[] qsData = new byte[17], shiftLight = new byte[10], qsSettings = new byte[38];

        Device(String kind)
        {
            product = kind.startsWith("dragon") ? PRODUCT_DRAGON
                    : kind.equals("quickshifter") ? PRODUCT_QUICKSHIFTER : PRODUCT_QS_DRAGON;
            valves = product == PRODUCT_DRAGON ? kind.charAt(6) - '0' : 1;
            if (product == PRODUCT_DRAGON)
            {
                serial = bytes(1, 2, 3, 8 - valves, 0, 0);
                info = bytes(0, product, 1, 1, 0, valves - 1, 1, 2, 5);
            }
            else
            {
                serial = bytes(product == PRODUCT_QUICKSHIFTER ? 2 : 3, 0, 0, 1, 0, 0);
                info = bytes(0, product, 1, 1, 0, 0, 1, 1, 1);
            }
            // both maps empty: header version 1 and the valve count, all cells 100, empty remark
            Arrays.fill(flash, (byte) 0xFF);
            for (int base = 0; base < flash.length; base += MAP_SIZE)
            {
                Arrays.fill(flash, base, base + 8, (byte) 0);
                flash[base + 3] = 1;
                flash[base + 7] = (byte) valves;
                Arrays.fill(flash, base + 8, base + 8 + 6 * valves * TABLE_SIZE, (byte) 100);
                Arrays.fill(flash, base + 8 + 6 * valves * TABLE_SIZE, base + 520 + 6 * valves * TABLE_SIZE, (byte) 0);
            }
            // built-in quickshifter 4000 rpm, kill time 70; shift light 9000 rpm
            for (int gear = 0; gear < 5; gear++)
            {
                le16(qsData, 3 * gear, 120000000 / 4000);
                qsData[3 * gear + 2] = 70;
                le16(shiftLight, 2 * gear, 120000000 / 9000);
            }
            // quickshifter: standard, self-detecting, hardness 65, push, 4000 rpm, 75 ms, shift
            // light timer 1500, standard kill mode, rpm factor x2
            qsSettings[0] = 1;
            qsSettings[1] = 1;
            qsSettings[2] = 65;
            qsSettings[4] = 1;
            for (int i = 0; i < 5; i++)
            {
                le16(qsSettings, 5 + 4 * i, (960000000 / 4000) >> 6);
                le16(qsSettings, 7 + 4 * i, 75 * 125);
                le16(qsSettings, 26 + 2 * i, 1500);
            }
            qsSettings[36] = 1;
        }

        /** The reply to a frame written to endpoint 1 or 3; null when the device does not answer. */
        byte[] answer(int endpoint, byte[] f)
        {
            if (endpoint == 1 && pageToWrite >= 0 && f.length == 256)
            {
                System.arraycopy(f, 0, flash, pageToWrite * 256, 256);
                pageToWrite = -1;
                return bytes(0x44);
            }
            pageToWrite = -1;
            int command = f[0] & 0xFF;
            if (command == 0x03)
                return serial.clone();
            if (command == 0x01)
                return info.clone();
            if (endpoint == 3)
            {
                if (command == 0xF1)
                    return qsSettings.clone();
                if (command != 0x87 || f.length != 39)
                    return null;
                System.arraycopy(f, 1, qsSettings, 0, 38);
                return bytes(0xA9);
            }
            if (product != PRODUCT_DRAGON)
                return null;
            switch (command)
            {
            case 0xD1:
                return bytes(forcedTpStep, activeMap);
            case 0xA7:
                int page = le16(f, 1);
                return page < 256 ? Arrays.copyOfRange(flash, page * 256, page * 256 + 256) : null;
            case 0x91:
                int sector = (f[1] & 0xFF) / 128;
                Arrays.fill(flash, sector * MAP_SIZE, sector * MAP_SIZE + MAP_SIZE, (byte) 0xFF);
                return bytes(0x44);
            case 0x7A:
                page = le16(f, 1);
                if (page >= 256)
                    return null;
                pageToWrite = page;
                return bytes(page >> 8);
            case 0x93:
                activeMap = f[1] & 1;
                return bytes(0x39);
            case 0xAB:
                forcedTpStep = f[1];
                return bytes(0xBA);
            case 0x13:
                byte[] raw = new byte[2];
                le16(raw, 0, rawTp(engine()[1]));
                return raw;
            case 0x22:
                tpMin = le16(f, 1);
                tpMax = le16(f, 3);
                tpKehrwert = le16(f, 5);
                return bytes(0x37);
            case 0xCA:
                return bytes(tpFilter);
            case 0x52:
                tpFilter = f[1];
                return bytes(0x25);
            case 0x9C:
                return qsData.clone();
            case 0x4F:
                System.arraycopy(f, 1, qsData, 0, 17);
                return bytes(0x61);
            case 0x95:
                return shiftLight.clone();
            case 0x49:
                System.arraycopy(f, 1, shiftLight, 0, 10);
                return bytes(0x78);
            case 0xAF:
                int address = le16(f, 1);
                for (int valve = 0; valve < valves && address < TABLE_SIZE; valve++)
                    if ((f[4] >> valve & 1) != 0)
                        flash[activeMap * MAP_SIZE + 8 + valve * TABLE_SIZE + address] = f[3];
                return bytes(0xFA);
            case 0x30: // tracing start and stop change nothing the device reports
                return bytes(0x70);
            case 0x17:
                return bytes(0x81);
            case 0xE1:
                return bytes(0x1E);
            case 0x97:
                return runningData();
            default:
                return null;
            }
        }

        /** rpm timer count, TP %, gear and the active map's value of each valve at the current cell. */
        byte[] runningData()
        {
            int[] e = engine();
            int rpm = e[0], tp = tp(e[1]);
            boolean lowSpeed = rpm < 2000;
            byte[] data = new byte[9];
            le16(data, 0, (int) Math.round((lowSpeed ? 15000000.0 : 120000000.0) / rpm));
            data[2] = (byte) (lowSpeed ? 1 : 0);
            data[3] = (byte) tp;
            data[4] = (byte) (rpm > IDLE_RPM ? 3 : 0);
            for (int valve = 0; valve < 4; valve++)
                data[5 + valve] = (byte) (valve < valves ? mapValue(valve, cell(rpm, tp)) : 100);
            return data;
        }

        /** Throttle sensor, raw 0-1023. */
        int rawTp(int throttle)
        {
            return 60 + throttle * 91 / 10;
        }

        /** TP % through the stored calibration, unless a forced TP step overrides it. */
        int tp(int throttle)
        {
            if (forcedTpStep > 0)
                return Math.min(10, forcedTpStep) * 10;
            int raw = rawTp(throttle);
            long tp = raw >= tpMax ? 100 : Math.round((raw - tpMin) * (double) tpKehrwert / 65536);
            return (int) Math.max(0, Math.min(100, tp));
        }

        int mapValue(int valve, int cell)
        {
            return flash[activeMap * MAP_SIZE + 8 + valve * TABLE_SIZE + cell] & 0xFF;
        }
    }
}
