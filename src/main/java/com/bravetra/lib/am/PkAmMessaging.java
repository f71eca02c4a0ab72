package com.bravetra.lib.am;

import com.bravetra.dragon.lib.p4.IPkMessagingReceiver;

/**
 * This class allows to communicate with the Audio Messaging Interface. The idea is that PK4 or Dragon is connected to
 * some audio jack and the audio messaging allows to exchange information with the engine.
 */
public class PkAmMessaging {

    /**
     * Message ids go into byte 0 of every outgoing buffer. The byte positions below count from 1,
     * after that id byte.
     */
    public static final int START_POINT_MESSAGE_ID = 1;
    public static final int STOP_POINT_MESSAGE_ID = 2;
    public static final int CURRENT_AFR_AND_FORCE_MESSAGE_ID = 3;
    public static final int POINT_DONE_MESSAGE_ID = 4;
    public static final int SEND_CURRENT_FUEL_CHANGE_MESSAGE_ID = 5;

    /**
     * RPM spans three bytes, high byte first.
     */
    public static final int START_POINT_RPM_H_POS = 1;
    public static final int START_POINT_RPM_M_POS = 2;
    public static final int START_POINT_RPM_L_POS = 3;

    public static final int CURRENT_AFR_AND_FORCE_AFR_1_H_POS = 1;
    public static final int CURRENT_AFR_AND_FORCE_AFR_1_L_POS = 2;
    public static final int CURRENT_AFR_AND_FORCE_AFR_2_H_POS = 3;
    public static final int CURRENT_AFR_AND_FORCE_AFR_2_L_POS = 4;
    public static final int CURRENT_AFR_AND_FORCE_FORCE_H_POS = 5;
    public static final int CURRENT_AFR_AND_FORCE_FORCE_L_POS = 6;
    public static final int CURRENT_AFR_AND_FORCE_RPM_H_POS = 7;
    public static final int CURRENT_AFR_AND_FORCE_RPM_M_POS = 8;
    public static final int CURRENT_AFR_AND_FORCE_RPM_L_POS = 9;

    /**
     * Status codes returned by initPkAmMessaging. Success is 1, not 0.
     */
    public static final int OK = 1;
    public static final int PK_AM_CHANNEL_ALREADY_INITIALIZED = 2;
    public static final int REGISTER_CLASS_ERROR = 3;
    public static final int CREATE_WINDOW_ERROR = 4;
    public static final int CHANNEL_TO_AM_CLOSED = 5;
    public static final int SENDING_MESSAGE_ERROR = 6;
    public static final int CREATE_MAP_FILE_ERROR = 7;
    public static final int SENDING_MAP_FILE_OPEN_ERROR = 8;
    public static final int RECEIVING_MAP_FILE_OPEN_ERROR = 9;
    public static final int SENDING_MAP_FILE_MAPPING_ERROR = 10;
    public static final int RECEIVING_MAP_FILE_MAPPING_ERROR = 11;

    private IPkMessagingReceiver receiver;

    /**
     * Holds the one pending outgoing message. It is 14 bytes, so any message passed to
     * sendMessageToAm must be at most 14 bytes or System.arraycopy throws.
     */
    private byte[] messageToSend = new byte[14];
    /**
     * True while a stored message has not yet been fetched by hasMessageToSend. While it is set,
     * further sends are refused.
     */
    private boolean messageWasSent;
    private int messageToSendLength;


    static {
        // Loaded when the class is initialised, so every native method below is bound before any
        // instance exists. If the library is missing, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("PkMessaging");
    }


    private native int initMessaging();

    private native int destroyMessaging();

    private static native void printTickCount();


    /**
     * This creates an audio messaging instance.
     *
     * @param receiver This receiver will receive all messages from the audio messaging.
     */
    public PkAmMessaging(IPkMessagingReceiver receiver) {
        this.receiver = receiver;
        messageWasSent = false;
    }


    /**
     * This will initialize the native layer.
     *
     * @return 1 if ready, otherwise an error code.
     */
    public int initPkAmMessaging() {
        return initMessaging();
    }


    /**
     * This method will de init the native part of the audio messaging.
     */
    public void destroyPkAmMessaging() {
        destroyMessaging();
    }


    /**
     * This method has to be called from the native messaging layer.
     *
     * @param message Received message.
     */
    public void receiveMessageFromAm(byte[] message) {
        // Null messages from the native layer are dropped instead of reaching the receiver.
        if (message != null) {
            receiver.receiveMessage(message);
        }
    }


    public static void printMillis() {
    }


    public synchronized boolean sendCurrentFuelChangeMessage(int change) {
        byte[] buffer = new byte[2];
        buffer[0] = SEND_CURRENT_FUEL_CHANGE_MESSAGE_ID;
        // Only the low 8 bits of change are sent, e.g. -1 becomes 0xFF and 300 becomes 0x2C (44).
        buffer[1] = (byte) change;
        return sendMessageToAm(buffer, 2);
    }


    public synchronized boolean sendPointDoneMessage() {
        byte[] buffer = new byte[1];
        buffer[0] = POINT_DONE_MESSAGE_ID;
        return sendMessageToAm(buffer, 1);
    }


    /**
     * Stores the message until it is fetched; returns false while a previous message is still pending.
     */
    private synchronized boolean sendMessageToAm(byte[] message, int messageLength) {
        // Single-slot mailbox: a new message is rejected rather than overwriting one the native
        // side has not fetched yet. Callers must handle the false result.
        if (messageWasSent) {
            return false;
        }
        System.arraycopy(message, 0, messageToSend, 0, messageLength);
        messageToSendLength = messageLength;
        messageWasSent = true;
        return true;
    }


    /**
     * Called from the native layer; returns the length of the pending message or 0 if there is none.
     */
    private synchronized int hasMessageToSend() {
        // Hands out each stored message only once. The flag is cleared here, so a second call
        // returns 0 until the next successful send.
        if (messageWasSent) {
            messageWasSent = false;
            return messageToSendLength;
        }
        return 0;
    }
}
