/*
 * Stand-in for the USB library (LibUsb). No device is here: nothing is plugged in.
 */
package com.bravetra.libusb;

import com.bravetra.lib.devex.DevOpException;
import com.bravetra.lib.interfaces.ICommunicator;

public class LibUsb implements ICommunicator
{
    private static final LibUsb instance = new LibUsb();

    public static ICommunicator sharedInstance()
    {
        return instance;
    }

    public boolean openDragonUsbDevice() throws DevOpException { return false; }
    public void closeDragonUsbDevice() {}
    public boolean openADUsbDevice() throws DevOpException { return false; }
    public void closeADUsbDevice() {}
    public boolean openQsUsbDevice() throws DevOpException { return false; }
    public void closeQsUsbDevice() {}
    public void write(int endpoint, byte[] data, int index, int length) throws DevOpException { throw new DevOpException("closed"); }
    public void write(int endpoint, byte[] bytes) throws DevOpException { throw new DevOpException("closed"); }
    public void write(int endpoint, int data) throws DevOpException { throw new DevOpException("closed"); }
    public void writeWithTimeOut(int endpoint, byte[] b, int index, int length, int timeout) throws DevOpException { throw new DevOpException("closed"); }
    public int read(int endpoint, byte[] bytes) throws DevOpException { throw new DevOpException("closed"); }
    public int read(int endpoint, byte[] b, int index, int size) throws DevOpException { throw new DevOpException("closed"); }
    public int readWithTimeOut(int endpoint, byte[] b, int index, int size, int timeout) throws DevOpException { throw new DevOpException("closed"); }
}
