/*
 * Declares the calls a dialog owner implements to drive a progress bar, show messages and close
 * dialogs.
 */
package com.bravetra.lib.interfaces;

public interface IDialogController {
	public void setProcessBarMaxValue (final int value);
	public void setProcessBarAktValue (final int value);
	public void resetProcessBar ();
	public void incrementProcessBarValue();
	public void showProcessBar (boolean show);
	public void showMessageDialog (String message, int type);
	public void closeDialogs();
}
