/*
 * Swing timer that forwards each tick to an ITimerAble's timerTask, firing every second by
 * default. The no-argument constructor registers no listener and uses the largest int delay, so
 * nothing is forwarded.
 */
package com.bravetra.lib.utils;

import com.bravetra.lib.interfaces.ITimerAble;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class PkTimer extends Timer implements ActionListener {

    private static final long serialVersionUID = -1702859340607005353L;

    private static int DEFAULT_DELAY = 1000;

    private ITimerAble timerTask;

    public PkTimer() {
        super(Integer.MAX_VALUE, null);
    }

    public PkTimer(ITimerAble timerTask) {
        super(DEFAULT_DELAY, null);

        this.addActionListener(this);
        this.timerTask = timerTask;
    }

    @Override
    public void setDelay(int delay) {
        super.setDelay(delay);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs on the Swing event thread, which fires every javax.swing.Timer action.
        timerTask.timerTask(e);
    }

}
