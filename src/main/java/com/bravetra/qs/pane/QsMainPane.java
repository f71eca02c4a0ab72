/*
 * Hosts the quickshifter control pane inside the main frame and passes requests between them.
 * Reading settings goes to the control pane, showing settings opens a dialog owned by the frame,
 * and closing goes to the frame.
 */
package com.bravetra.qs.pane;

import com.bravetra.qs.conf.QsConfiguration;
import com.bravetra.qs.dialogs.QsCurrentSettingsDialog;
import com.bravetra.qs.start.BraveTraQuickshifterFrame;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class QsMainPane extends JPanel {

	private static final long serialVersionUID = 7221055817700361995L;

	private BraveTraQuickshifterFrame mainFrame;

	private QSControlPane controlPanel;

	public QsMainPane(BraveTraQuickshifterFrame braveTraQuickshifterFrame) {
		// Alpha 0 makes the background fully transparent, so whatever lies behind the pane shows
		// through.
		this.setBackground(new Color(0, 0, 0, 0));
		this.mainFrame = braveTraQuickshifterFrame;
		initComponents();
	}

	public void showCurrentSettings(QsConfiguration qsConfig, String serialNr, String type, String firmware) {
		new QsCurrentSettingsDialog(mainFrame).showCurrentSettings(qsConfig, serialNr, type, firmware);
	}

	public void showMessageDialog(String content, int messageType) {
	}

	public void startReadCurrentSettings() {
		controlPanel.readConfiguration();
	}


	private void initComponents() {
		setLayout(null);
		controlPanel = new QSControlPane(this);
		controlPanel.setBounds(0, 0, 500, 620);
		// With a null layout no manager computes a preferred size, so the control pane's preferred
		// size is copied here.
		setPreferredSize(new Dimension(controlPanel.getPreferredSize().width, controlPanel.getPreferredSize().height));
		add(controlPanel);
	}

	public void close() {
		mainFrame.close();
	}


	public void setTexte() {}

	public boolean isInited() {
		return controlPanel.isInited();
	}
}
