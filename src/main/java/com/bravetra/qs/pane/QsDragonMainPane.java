/*
 * Top-level panel that holds one QSDragonControlPane and relays between it and the frame. Read
 * requests go down to the control pane; the settings dialog and closing go up to the frame.
 */
package com.bravetra.qs.pane;

import com.bravetra.qs.conf.QsConfiguration;
import com.bravetra.qs.dialogs.QsDragonCurrentSettingsDialog;
import com.bravetra.qs.start.BraveTraQuickshifterDragonFrame;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class QsDragonMainPane extends JPanel {

    private static final long serialVersionUID = 7221055817700361995L;

    private QSDragonControlPane controlPanel;
    private BraveTraQuickshifterDragonFrame mainFrame;

    public QsDragonMainPane(BraveTraQuickshifterDragonFrame mainFrame) {
        // A colour with alpha 0 makes the background fully transparent.
        setBackground(new Color(0, 0, 0, 0));
        this.mainFrame = mainFrame;
        initComponents();
    }

    public void showCurrentSettings(QsConfiguration qsConfig, String serialNr, String deviceType, String firmwareOfDevice) {
        QsDragonCurrentSettingsDialog currentSettingsDialog = new QsDragonCurrentSettingsDialog(mainFrame);
        currentSettingsDialog.showCurrentSettings(qsConfig, serialNr, deviceType, firmwareOfDevice);
    }

    private void initComponents() {
        setLayout(null);
        controlPanel = new QSDragonControlPane(this);
        // The control pane gets fixed bounds, while this panel's preferred size is copied from the
        // control pane's own preferred size.
        controlPanel.setBounds(0, 0, 500, 620);
        setPreferredSize(new Dimension(controlPanel.getPreferredSize().width, controlPanel.getPreferredSize().height));
        add(controlPanel);
    }

    public void showMessageDialog(String message, int messageType) {
    }

    public void startReadCurrentSettings() {
        controlPanel.readConfiguration();
    }

    public void close() {
        mainFrame.close();
    }

    public void setTexte() {
    }

    public boolean isInited() {
        return controlPanel.isInited();
    }
}
