/*
 * Declares one callback, timerTask, which receives an AWT ActionEvent from its caller.
 */
package com.bravetra.lib.interfaces;

import java.awt.event.ActionEvent;

public interface ITimerAble {
	public void timerTask(ActionEvent e);
}
