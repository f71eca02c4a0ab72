package com.bravetra.lib.interfaces;

import com.bravetra.lib.devex.DevOpException;

/**
 * Interface to communicate with a USB-Device like device operations (Read,
 * Write).
 */
public interface ICommunicator {
	
	/**
	 * read return value in case that no error occurred.
	 */
	public static final int COMM_OK = Integer.MAX_VALUE;
	
	/**
	 * Open a usb-communication interface to a Dragon connected to the PC.
	 * 
	 * @return True if a Dragon device is connected to the PC otherwise false.
	 * @throws DevOpException
	 */
	public boolean openDragonUsbDevice() throws DevOpException;

	/**
	 * Close a usb-communication interface to a Dragon connected to the PC.
	 * 
	 */
	public void closeDragonUsbDevice();

	/**
	 * Open a usb-communication interface to a AD connected to the PC.
	 * 
	 * @return True if a AD device is connected to the PC otherwise false.
	 * @throws DevOpException
	 */
	public boolean openADUsbDevice() throws DevOpException;

	/**
	 * Close a usb-communication interface to a AD connected to the PC.
	 */
	public void closeADUsbDevice();
	
	/**
	 * Open a usb-communication interface to a Quickshifter connected to the PC.
	 * 
	 * @return True if a Quickshifter device is connected to the PC otherwise
	 *         false.
	 * @throws DevOpException
	 */
	public boolean openQsUsbDevice() throws DevOpException;

	/**
	 * Close a usb-communication interface to a Quickshifter connected to the
	 * PC.
	 */
	public void closeQsUsbDevice();

	/**
	 * Writes a byte array with data to the specified endpoint of the connected
	 * device. This method is blocking.
	 * 
	 * @param endpoint
	 * @param data
	 * @param index
	 * @param length
	 * @throws DevOpException
	 */
	public void write(int endpoint, byte[] data, int index, int length)
			throws DevOpException;

	/**
	 * Writes an integer value to the specified endpoint of the connected
	 * device. This method is blocking.
	 * 
	 * @param endpoint
	 *            Endpoint address
	 * @param data
	 *            Data to send
	 * @throws DevOpException
	 */
	public void write(int endpoint, int data) throws DevOpException;

	/**
	 * Writes an byte array with data to the specified endpoint of the connected
	 * device. This function blocks until all bytes are written to the endpoint
	 * or a timeout occurs.
	 * 
	 * @param endpoint
	 *            Endpoint address
	 * @param bytes
	 *            Writes the content of a byte array to the specified endpoint.
	 * @throws DevOpException
	 */
	public void write(int endpoint, byte[] bytes) throws DevOpException;

	/**
	 * Writes a part of a byte array to the specified endpoint with the given
	 * timeout.
	 * 
	 * @param endpoint
	 * @param bytes
	 * @param index
	 * @param length
	 * @param timeout
	 * @throws DevOpException
	 */
	public void writeWithTimeOut(int endpoint, byte[] bytes, int index,
			int length, int timeout) throws DevOpException;

	/**
	 * Reads bytes from a given endpoint which is connected to a device into
	 * the given byte array. This method is blocking.
	 * 
	 * @param endpoint
	 * @param bytes
	 * @return read result
	 * @throws DevOpException
	 */
	public int read(int endpoint, byte[] bytes) throws DevOpException;

	/**
	 * Reads up to size bytes from a given endpoint which is connected to a
	 * device into the byte buffer starting at index.
	 * 
	 * @param endpoint
	 * @param bytes
	 * @param index
	 * @param size
	 * @return bytes received
	 * @throws DevOpException
	 */
	public int read(int endpoint, byte[] bytes, int index, int size)
			throws DevOpException;

	/**
	 * Reads up to size bytes from the specified endpoint with the given
	 * timeout.
	 * 
	 * @param endpoint
	 * @param bytes
	 * @param index
	 * @param size
	 * @param timeout
	 * @return bytes received
	 * @throws DevOpException
	 */
	public int readWithTimeOut(int endpoint, byte[] bytes, int index, int size,
			int timeout) throws DevOpException;
}
