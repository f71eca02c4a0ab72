package com.bravetra.lib.reshw;

public class RescanHardware implements Runnable {

    static private boolean rescanInProgress;
    static private String command;

    static {
        rescanInProgress = false;
        System.loadLibrary("RescanHardware");
    }

    /**
     * Führt die Neuerkennung von Hardware aus
     */
    native private static int rescanHardware(char regKey[], int len);

    /**
     * Check if pk power device is connected.
     * 
     * @return 0 if a device is connected
     */
    native private static int rescanHardwareSimple();

    private RescanHardware(String regKey) {
        command = regKey;
    }

    /**
     * Startet das Neuerkennen der Hardware in einem Hintergrund Thread
     */
    public static void startRescanHardware(String regKey) {
        if (rescanInProgress == true)
            return;
        rescanInProgress = true;
        new Thread(new RescanHardware(regKey)).start();
    }

    public static boolean isBraveTraDeviceConnected() {
        return rescanHardwareSimple() == 0;
    }

    @Override
    public void run() {
        rescanHardware(command.toCharArray(), command.length());
        rescanInProgress = false;
    }

}
