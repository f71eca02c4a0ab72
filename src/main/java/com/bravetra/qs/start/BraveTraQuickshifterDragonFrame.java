package com.bravetra.qs.start;

import com.bravetra.lib.qsdevex.QsDeviceConnection;
import com.bravetra.qs.pane.QsDragonMainPane;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Window of the QS Dragon. Once shown it reads the device's current settings; closing
 * it closes the device connection and ends the program.
 */
public class BraveTraQuickshifterDragonFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private QsDragonMainPane mainPane;

	public BraveTraQuickshifterDragonFrame() {
		super("Quickshifter Dragon");
	}

	public void createAndShowGUI() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		mainPane = new QsDragonMainPane(this);
		add(mainPane);
		pack();
		setResizable(false);
		setLocationRelativeTo(null);
		setVisible(true);
		if (mainPane.isInited()) {
			mainPane.startReadCurrentSettings();
		}
	}

	public void close() {
		QsDeviceConnection.destroySharedInstance();
		dispose();
		System.exit(0);
	}
}
