/*
 * Main window of the dragon application. The constructor loads the UI language from settings, and
 * createAndShowGUI then builds the window around a MainPane and shows it. The two goto methods
 * hide this window and open a quickshifter frame in its place.
 */
package com.bravetra.dragon.app;

import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.lib.lang.Language;
import com.bravetra.qs.start.BraveTraQuickshifterDragonFrame;
import com.bravetra.qs.start.BraveTraQuickshifterFrame;

import de.javasoft.plaf.synthetica.SyntheticaRootPaneUI;

import images.Images;

import java.io.FileNotFoundException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class BraveTraDragonFrame extends JFrame {

	private static final long serialVersionUID = 7926065661930316533L;

	private MainPane mainPanel;

	public BraveTraDragonFrame() {
		super("Pk-Power Dragon");

		setUndecorated(true);

		// Runs in the constructor, so the language is already loaded before createAndShowGUI
		// builds MainPane.
		Language.sharedInstance().loadLanguage(Settings.getLanguage());
	}

	private void initTexte() {
	}

	public void createAndShowGUI() {
		Images.loadBackgroundImage(Settings.getBackgroundImagePath());

		setDefaultCloseOperation(EXIT_ON_CLOSE);

		initTexte();

		mainPanel = new MainPane(this);

		add(mainPanel);

		validate();

		pack();

		// The window is maximized only under the Synthetica look and feel, after its root pane UI
		// is given this frame's maximized bounds; otherwise the frame keeps its packed size.
		if (getRootPane().getUI() instanceof SyntheticaRootPaneUI) {
			((SyntheticaRootPaneUI) getRootPane().getUI()).setMaximizedBounds(this);
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		}

		setVisible(true);

		// A settings load failure is printed only after the window is shown, and a
		// FileNotFoundException is ignored.
		if (Settings.getLoadException() != null) {
			if (!(Settings.getLoadException() instanceof FileNotFoundException)) {
				Settings.getLoadException().printStackTrace();
			}
		}
	}

	public void gotoQsFrame() {

		setVisible(false);

		// This frame is only hidden, not disposed, and the next frame is built on a later
		// event-dispatch turn.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				BraveTraQuickshifterFrame frame = new BraveTraQuickshifterFrame();

				frame.createAndShowGUI();
			}
		});
	}

	public void gotoQsDragonFrame() {
		setVisible(false);

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				BraveTraQuickshifterDragonFrame frame = new BraveTraQuickshifterDragonFrame();

				frame.createAndShowGUI();
			}
		});
	}

}
