/*
 * Forwards mouse presses and releases to PkTable.showPopupMenu, with the event's component and
 * position, when the event is the popup trigger.
 */
package com.bravetra.dragon.gui.menu;

import com.bravetra.dragon.gui.table.PkTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the map table's popup menu on the platform's popup trigger.
 */
public class MainPanePopUpListener extends MouseAdapter {

	private PkTable table;

	public MainPanePopUpListener(PkTable table) {
		this.table = table;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		// Platforms report the trigger on press or on release, so both handlers check it.
		if (e.isPopupTrigger()) {
			table.showPopupMenu(e.getComponent(), e.getX(), e.getY());
		}
	}
}
