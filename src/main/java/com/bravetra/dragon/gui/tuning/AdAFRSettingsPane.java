/*
 * Shows a modal, undecorated dialog in which the user edits a table of target AFR values, one
 * column per lambda sensor and one row per RPM step. When the tuning-process controls are shown,
 * the user also chooses between starting a new tuning run, which needs a bike model name, and
 * continuing the last saved run. The caller calls showAFRPane, which blocks until OK, Cancel,
 * Enter or Escape hides the dialog. After an accepted dialog the caller reads
 * getTargetAfrCollection, getBikeModel and getLastTuningSamples. Choosing the lambda sensor count
 * rebuilds the table and writes the count to Settings at once.
 */
package com.bravetra.dragon.gui.tuning;

import static com.bravetra.lib.constants.Sizes.AD_AFR_TUNING_TABLE_FRAME_SIZE;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.tuning.TargetAfrCollection;
import com.bravetra.dragon.lib.tuning.TuningSampleReaderWriter;
import com.bravetra.dragon.lib.tuning.TuningSamplesCollection;
import com.bravetra.dragon.lib.tuning.TuningSamplesContainer;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.gui.controls.PkHintTextField;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.gui.controls.PkScrollPane;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.IDialogController;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.bravetra.lib.utils.Utilities;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Dialog for editing the target AFR values and choosing the tuning process
 * 
 */
public class AdAFRSettingsPane extends JDialog implements
        ILanguageListener, ICloseable, ActionListener, KeyListener {

	private static final long serialVersionUID = -6197848139844242665L;
	/**
	 * Point inside the dialog where the last mouse press happened; mouseDragged measures movement
	 * from it.
	 */
	private Point initialClick = new Point();
	private PkScrollPane spsMapScrollPane;
	private AFRTable afrTable;
	/**
	 * Lets the anonymous resize listener pass the dialog itself to AWTUtilities.
	 */
	private AdAFRSettingsPane instance;
	private boolean isAlpha;
	private boolean isShowTuningProcessButtons;
	/**
	 * Set to false when the dialog opens and to true only by handleAcceptClose, so any other way
	 * of hiding the dialog counts as a cancel.
	 */
	private boolean returnValue;
	private PkButtonStd okButton;
	private PkButtonStd cancelButton;
	private JRadioButton newTuningProcess;
	private JRadioButton continueTuningProcess;
	private JRadioButton oneLambdaSensor;
	private JRadioButton twoLambdaSensors;
	private PkHintTextField txtBikeModel;
	private IDialogController dialogController;
	/**
	 * Set by handleAcceptClose: loaded from disk when continuing a run, or created for the typed
	 * bike model when starting a new one.
	 */
	private TuningSamplesCollection lastTuningSamples = null;
	/**
	 * Cached collection that getTargetAfrCollection fills from the table; reloadAfrTable sets it
	 * to null so it is rebuilt from Settings.
	 */
	private TargetAfrCollection targetAfrCollection;

	/**
	 * Constructor
	 * 
	 * @param owner
	 * @param dialogController
	 * @param isShowTuningProcessButtons
	 * @param isAlpha
	 */
	public AdAFRSettingsPane(Window owner, IDialogController dialogController,
			boolean isShowTuningProcessButtons, boolean isAlpha) {
		// Application modality makes setVisible(true) in showAFRPane block until close hides the
		// dialog.
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);

		this.dialogController = dialogController;
		this.isShowTuningProcessButtons = isShowTuningProcessButtons;
		this.isAlpha = isAlpha;

		// Changes a key in the shared UIManager defaults, not only in this dialog, before the
		// native frame is removed.
		UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setUndecorated(true);

		instance = this;
		isShowTuningProcessButtons = true;

		initComponents();
	}

	private void initComponents() {
		spsMapScrollPane = new PkScrollPane();

		afrTable = new AFRTable();

		okButton = new PkButtonStd();
		cancelButton = new PkButtonStd();

		newTuningProcess = new JRadioButton();
		continueTuningProcess = new JRadioButton();

		oneLambdaSensor = new JRadioButton();
		twoLambdaSensors = new JRadioButton();

		txtBikeModel = new PkHintTextField();

		ButtonGroup tuningProcessGroup = new ButtonGroup();
		tuningProcessGroup.add(newTuningProcess);
		tuningProcessGroup.add(continueTuningProcess);

		ButtonGroup lambdaSondeGroup = new ButtonGroup();
		lambdaSondeGroup.add(oneLambdaSensor);
		lambdaSondeGroup.add(twoLambdaSensors);

		setPreferredSize(AD_AFR_TUNING_TABLE_FRAME_SIZE);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		// Where the platform supports translucency, the window is clipped to a rounded rectangle
		// with 15-pixel corner arcs. The shape is reapplied on every resize so it follows the
		// current size, and alpha mode also makes the window 95% opaque.
		if (AWTUtilities
				.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this, false);
			addComponentListener(new ComponentAdapter() {

				public void componentResized(ComponentEvent evt) {
					Shape shape = null;

					shape = new RoundRectangle2D.Float(0f, 0f,
							getWidth(), getHeight(), 15f, 15f);

					AWTUtilities.setWindowShape(instance, shape);

					if (isAlpha) {
						AWTUtilities.setWindowOpacity(instance, 0.95f);
					}
				}
			});
		}

		spsMapScrollPane.setViewportView(afrTable);
		// The 250 RPM step here must match the step getTargetAfrCollection uses to turn row
		// indices back into RPM values.
		afrTable.init(Settings.getStartRpm(), Settings.getMaxRpm(), 250);

		// Right-aligns the 100-pixel-wide buttons with a 20-pixel margin from the frame edge.
		int buttonX = AD_AFR_TUNING_TABLE_FRAME_SIZE.width - 100 - 20;

		if (isShowTuningProcessButtons) {
			// The two-sensor table gets a wider scroll pane (200 instead of 150 pixels);
			// reloadAfrTable uses the same widths.
			if (Settings.getLambdaSensorCount() == 2) {
				twoLambdaSensors.setSelected(true);
				spsMapScrollPane.setBounds(20, 160, 200,
						AD_AFR_TUNING_TABLE_FRAME_SIZE.height - 160 - 35);
			} else {
				oneLambdaSensor.setSelected(true);
				spsMapScrollPane.setBounds(20, 160, 150,
						AD_AFR_TUNING_TABLE_FRAME_SIZE.height - 160 - 35);
			}

			newTuningProcess.setBounds(20, 30,
					AD_AFR_TUNING_TABLE_FRAME_SIZE.width, 20);
			txtBikeModel.setBounds(45, 50, 200, 20);
			continueTuningProcess.setBounds(20, 74,
					AD_AFR_TUNING_TABLE_FRAME_SIZE.width, 20);
			oneLambdaSensor.setBounds(20, 110,
					AD_AFR_TUNING_TABLE_FRAME_SIZE.width, 20);
			twoLambdaSensors.setBounds(20, 130,
					AD_AFR_TUNING_TABLE_FRAME_SIZE.width, 20);

			okButton.setBounds(buttonX, 160, 100, 30);
			cancelButton.setBounds(buttonX, 200, 100, 30);
		} else {
			if (Settings.getLambdaSensorCount() == 2) {
				spsMapScrollPane
						.setBounds(20, 30, 200, AD_AFR_TUNING_TABLE_FRAME_SIZE.height - 30 - 35);
			} else {
				spsMapScrollPane
						.setBounds(20, 30, 150, AD_AFR_TUNING_TABLE_FRAME_SIZE.height - 30 - 35);
			}

			okButton.setBounds(buttonX, 30, 100, 30);
			cancelButton.setBounds(buttonX, 70, 100, 30);
		}

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		newTuningProcess.setSelected(true);
		oneLambdaSensor.addActionListener(this);
		twoLambdaSensors.addActionListener(this);

		// With a null layout, the setBounds calls above fix every position, and the preferred size
		// alone sets the dialog size.
		setLayout(null);
		pack();
		setResizable(false);

		installListeners();

		// Added last, so Swing's z-order paints this background beneath every control added before
		// it.
		PkPanel backgroundPane = new PkPanel(this, true, true, isAlpha);
		backgroundPane.setBackgroundColor(new Color(0xaa000000, isAlpha));
		backgroundPane.setPreferredSize(getPreferredSize());
		backgroundPane.setLayout(null);
		backgroundPane.setBounds(0, 0, getPreferredSize().width,
				getPreferredSize().height);

		loadTexte();

		addKeyListener(this);
		afrTable.addKeyListener(this);
		newTuningProcess.addKeyListener(this);
		continueTuningProcess.addKeyListener(this);
		txtBikeModel.addKeyListener(this);
		okButton.addKeyListener(this);
		cancelButton.addKeyListener(this);

		add(okButton);
		add(cancelButton);
		add(spsMapScrollPane);

		if (isShowTuningProcessButtons) {
			add(newTuningProcess);
			add(continueTuningProcess);
			add(txtBikeModel);
			add(oneLambdaSensor);
			add(twoLambdaSensors);
		}

		// Focus is requested after the current event work, once the dialog is built, so OK holds
		// the initial focus.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				okButton.requestFocus();
			}
		});

		add(backgroundPane);

		repaint();
	}

	/**
	 * Swaps in a fresh table so its column count follows the newly selected sensor count, and
	 * stores that count in Settings at once, even if the dialog is later cancelled. The new table
	 * needs its own key listener, and pack and repaint refresh the null layout.
	 */
	private void reloadAfrTable() {
		afrTable = new AFRTable();
		targetAfrCollection = null;

		if (oneLambdaSensor.isSelected()) {
			spsMapScrollPane
					.setBounds(20, 160, 150, AD_AFR_TUNING_TABLE_FRAME_SIZE.height - 160 - 35);
			Settings.setLambdaSensorCount(1);
		} else {
			Settings.setLambdaSensorCount(2);
			spsMapScrollPane
					.setBounds(20, 160, 200, AD_AFR_TUNING_TABLE_FRAME_SIZE.height - 160 - 35);
		}

		spsMapScrollPane.setViewportView(afrTable);
		afrTable.init(Settings.getStartRpm(), Settings.getMaxRpm(), 250);

		afrTable.addKeyListener(this);

		pack();
		repaint();
	}

	/**
	 * @return the targetAfrCollection
	 */
	public TargetAfrCollection getTargetAfrCollection() {
		// A null cache, on first use or after reloadAfrTable, is first filled from the values
		// saved in Settings. Table cells then overwrite its entries.
		if (targetAfrCollection == null) {
			targetAfrCollection = TargetAfrCollection
					.createTargetAfrCollectionFromSettings();
		}

		int rowCount = afrTable.getRowCount();
		int columnCount = afrTable.getColumnCount();

		// Column j is passed as the lambda sensor index. Row i maps to startRpm + 250*i, so with a
		// start of 1000, row 2 becomes the target for 1500 RPM.
		for (int j = 0; j < columnCount; j++) {
			int rpm = Settings.getStartRpm();
			for (int i = 0; i < rowCount; i++) {
				targetAfrCollection.setAfrTargetValuesForLambdaSensorAndRpm(
						new AFR(rpm, afrTable.getValueAt(i, j).toString()), j,
						rpm);

				rpm += 250;
			}
		}

		return targetAfrCollection;
	}

	/**
	 * Show ad AFR pane
	 * 
	 * @return true if the dialog was accepted
	 */
	public boolean showAFRPane() {
		// Drops any edit left open from a previous showing so it does not overwrite the reloaded
		// values.
		if (afrTable.getCellEditor() != null) {
			afrTable.getCellEditor().cancelCellEditing();
		}

		// Shows the values saved in Settings, the last accepted in either target dialog.
		afrTable.loadAfrValues(TargetAfrCollection.createTargetAfrCollectionFromSettings());

		returnValue = false;

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = this.getPreferredSize();

		// Centres the dialog on the screen, clamped to 0 when it is larger than the screen. A
		// 1920-pixel-wide screen and an 800-pixel-wide dialog give x = 560.
		int windowX = Math.max(0, (screenSize.width - windowSize.width) / 2);
		int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);

		setLocation(windowX, windowY);

		repaint();

		setVisible(true);

		// A cancel puts the saved values back, so getTargetAfrCollection does not take its edits.
		if (!returnValue) {
			afrTable.loadAfrValues(TargetAfrCollection.createTargetAfrCollectionFromSettings());
		}

		return returnValue;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK validates before closing, while Cancel hides without setting returnValue. Either
		// sensor radio button rebuilds the table.
		if (e.getSource() == okButton) {
			handleAcceptClose();
		} else if (e.getSource() == cancelButton) {
			close();
		} else if (e.getSource() == oneLambdaSensor) {
			reloadAfrTable();
		} else if (e.getSource() == twoLambdaSensors) {
			reloadAfrTable();
		}
	}

	@Override
	public void close() {
		// Hiding, not disposing, matches HIDE_ON_CLOSE, so the same dialog and its state can be
		// shown again by showAFRPane.
		setVisible(false);
	}

	/**
	 * Registers this dialog as a language listener and sets every label from the language table.
	 * The sensor-count labels get "1 " or "2 " in front of the translated text.
	 */
	public void loadTexte() {
		Language.sharedInstance().addToLanguageListener(this);

		okButton.setText(Language.sharedInstance().getText(124));
		cancelButton.setText(Language.sharedInstance().getText(125));
		newTuningProcess.setText(Language.sharedInstance().getText(164));
		continueTuningProcess
				.setText(Language.sharedInstance().getText(165));
		oneLambdaSensor.setText("1 "
				+ Language.sharedInstance().getText(23));
		twoLambdaSensors.setText("2 "
				+ Language.sharedInstance().getText(24));
		txtBikeModel.setHint(Language.sharedInstance().getText(166));
	}

	private void installListeners() {

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				//
				// remember where the drag started
				//
				initialClick = e.getPoint();

				getComponentAt(initialClick);
			}
		});

		this.addMouseMotionListener(new MouseMotionAdapter() {

			// move window
			@Override
			public void mouseDragged(MouseEvent e) {

				// get location of Window
				int thisX = getLocation().x;
				int thisY = getLocation().y;

				// Determine how much the mouse moved since the initial click
				int xMoved = thisX + e.getX() - (thisX + initialClick.x);
				int yMoved = thisY + e.getY() - (thisY + initialClick.y);

				// Move window to this position
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				setLocation(X, Y);
			}
		});
	}

	/**
	 * Validates the chosen tuning process, then stores any open cell edit, sets returnValue and
	 * hides the dialog so showAFRPane returns true. Each early return shows a message and leaves
	 * the dialog open.
	 */
	private void handleAcceptClose() {

		if (isShowTuningProcessButtons) {
			if (!newTuningProcess.isSelected()) {
				// Try to load the last tuning samples

				lastTuningSamples = null;
				// A read error or a missing last run keeps the dialog open, so the caller never
				// sees an accepted dialog without samples to continue.
				try {
					lastTuningSamples = TuningSampleReaderWriter
							.loadLastTuningSamples();
				} catch (IOException e) {
					e.printStackTrace();
					dialogController
					.showMessageDialog(e.getMessage(), PkMessageDialog.ERROR_MESSAGE);
					return;
				}

				if (lastTuningSamples == null) {
					dialogController
							.showMessageDialog(
							Language.sharedInstance()
									.getText(170), PkMessageDialog.ERROR_MESSAGE);
					return;
				}

				// Prints to standard output the sample date-times for throttle positions 0, 10, …
				// 100, eleven values in all. Positions with no samples are skipped.
				for (int i = 0; i < 101; i += 10) {
					Vector<TuningSamplesContainer> cont;

					cont = lastTuningSamples.getSamplesForTpPos(i);

					if (cont != null) {
						System.out.print(i + "%: ");

						for (int k = 0; k < cont.size(); k++) {
							System.out
									.print(" - "
											+ cont.elementAt(k).getDateTime());
						}

						System.out.println();
					}
				}
			} else {
				// A new run needs a non-empty bike model that is also a valid file name.
				if (txtBikeModel.getText() == null
						|| txtBikeModel.getText().length() == 0) {
					dialogController
							.showMessageDialog(
							Language.sharedInstance()
									.getText(167), PkMessageDialog.INFO_MESSAGE);
					return;
				}

				if (!Utilities.isValidFileName(txtBikeModel.getText())) {
					dialogController.showMessageDialog(
							Language.sharedInstance().getText(168,
									"\\/:*?\"&lt;&gt;|"), PkMessageDialog.INFO_MESSAGE);
					return;
				}

				// The bike model is trimmed here, while getBikeModel returns the field text as
				// typed.
				lastTuningSamples = new TuningSamplesCollection(
						txtBikeModel.getText().trim());
			}
		}

		// An unfinished cell edit is written to the table, so getTargetAfrCollection takes it.
		if (afrTable.getCellEditor() != null) {
			afrTable.getCellEditor().stopCellEditing();
		}

		returnValue = true;
		close();
	}

	/**
	 * @return the bike model
	 */
	public String getBikeModel() {
		// For a continued run this reads lastTuningSamples, so call it only after showAFRPane has
		// returned true.
		if (isNewTuningProcess()) {
			return txtBikeModel.getText();
		}
		else {
			return lastTuningSamples.getBikeModel();
		}
	}

	/**
	 * @return true if new tuning process started
	 */
	public boolean isNewTuningProcess() {
		return newTuningProcess.isSelected();
	}

	@Override
	public void keyPressed(KeyEvent ke) {
		// The dialog, table, tuning-process buttons, text field and both buttons all forward keys
		// here, so Enter in any of them runs the same validation as OK, and Escape cancels.
		if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
			handleAcceptClose();
		}

		else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
			close();
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	/**
	 * Layout is fixed when the dialog is built, so this flag changes only whether
	 * handleAcceptClose runs the tuning-process checks.
	 */
	public void setShowTuningProcessButtons(boolean isShowTuningProcessButtons) {
		this.isShowTuningProcessButtons = isShowTuningProcessButtons;
	}

	/**
	 * @return the lastTuningSamples
	 */
	public TuningSamplesCollection getLastTuningSamples() {
		return lastTuningSamples;
	}
}
