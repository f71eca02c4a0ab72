/*
 * Presents the AFR table in a modal, undecorated dialog with OK and Cancel buttons.
 * showAFRTablePane centers the dialog and blocks until a button hides it, then returns true only
 * when OK was pressed, after which the caller can read the first column through getAFRValues.
 * Where translucency is supported, the window gets rounded corners, and it can be dragged by any
 * point the dialog receives mouse events for.
 */
package com.bravetra.dragon.gui.tuning;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.gui.controls.PkScrollPane;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.UIManager;

public class AFRTablePane extends JDialog implements ILanguageListener,  ICloseable, ActionListener {
	

	private static final long serialVersionUID = -6197848139844242665L;
	private Point initialClick = new Point();
	private boolean isAlpha;
	private PkScrollPane spsMapScrollPane;
	private AFRTable afrTable;
	private AFRTablePane instance;
	private boolean returnValue;
	private PkButtonStd okButton;
	private PkButtonStd cancelButton;
	
	public AFRTablePane(JFrame mainFrame, boolean isAlpha) {
		// Modal, so setVisible(true) in showAFRTablePane blocks until close hides the dialog.
		super(mainFrame, "", true);		
		
		this.isAlpha = isAlpha;
		UIManager.put("Synthetica.window.decoration",Boolean.FALSE);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		this.setUndecorated(true);
		
		instance = this;
		initComponents();
	}
	
	private void initComponents() {
		
		spsMapScrollPane = new PkScrollPane();
		afrTable = new AFRTable();
		okButton = new PkButtonStd();
		cancelButton = new PkButtonStd();

		setPreferredSize(Sizes.AFR_TUNING_TABLE_FRAME_SIZE);

		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		
		if (AWTUtilities.isTranslucencySupported(
		        AWTUtilities.Translucency.TRANSLUCENT)) {

		    // This makes the window itself non-opaque.
		    AWTUtilities.setWindowOpaque(this, false);

		    // The window shape is rebuilt on every resize so the rounded outline (arc 15) keeps
		    // matching the current size.
		    addComponentListener(new ComponentAdapter() {
		        @Override
		        public void componentResized(ComponentEvent evt) {
		            Shape shape = null;
		            
		            shape = new RoundRectangle2D.Float(0, 0,
		                    getWidth(), getHeight(), 15, 15);

		            AWTUtilities.setWindowShape(instance, shape);
		            
		            if(isAlpha)
		            	AWTUtilities.setWindowOpacity(instance, 0.95f);
		        }
		    });
		}
		
		spsMapScrollPane.setViewportView(afrTable);
		
		// The 250 RPM step must match the step used in getAFRValues, or the RPMs assigned to rows
		// would not match the rows shown.
		afrTable.init(Settings.getStartRpm(), Settings.getMaxRpm(), 250);
		spsMapScrollPane.setBounds(20, 50, 150,  Sizes.AFR_TUNING_TABLE_FRAME_SIZE.height-100);
		
		int buttonX = Sizes.AFR_TUNING_TABLE_FRAME_SIZE.width - 100 - 20;
		okButton.setBounds(buttonX, 50, 100, 30);
		cancelButton.setBounds(buttonX, 90, 100, 30);
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		
		// With no layout manager, the setBounds calls above fix the component positions.
		setLayout(null);
		pack();
		setResizable(false);
		
		installListeners();
		
		
		PkPanel backgroundPane = new PkPanel(this, true, true, isAlpha);
		backgroundPane.setBackgroundColor(new Color(-1442840576, isAlpha));
		backgroundPane.setPreferredSize(getPreferredSize());
		backgroundPane.setLayout(null);
		backgroundPane.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
		
		loadTexte();
		
		add(okButton);
		add(cancelButton);
		add(spsMapScrollPane);
		// The background is added last, and in Swing's stacking order components added earlier are
		// painted on top, so it lies beneath the buttons and the table.
		add(backgroundPane);
		
		
		repaint();
	}
	
	
	/**
	 * Reads only column 0, assigning RPMs from the start RPM in 250 steps; with a start of 1000,
	 * rows 0 to 2 become 1000, 1250 and 1500.
	 */
	public AFR[] getAFRValues() {
		
		int rowCount = afrTable.getRowCount();
		AFR[] afrValues = new AFR[rowCount];
		int rpm = Settings.getStartRpm();
		for(int i = 0; i < rowCount; i++) {
			afrValues[i] = new AFR(rpm, afrTable.getValueAt(i, 0).toString());
			rpm += 250;
		}
		return afrValues;
	}
	
	public boolean showAFRTablePane(){
		// Reset on each call so an OK from an earlier showing does not carry over.
		returnValue = false;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = getPreferredSize();
	
		// Centers on screen, clamped at 0; a 600-wide window on a 1920-wide screen is placed at
		// x=660.
		int windowX = Math.max(0, (screenSize.width  - windowSize.width ) / 2);
		int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);
	
		setLocation( windowX, windowY );
		repaint();
		setVisible(true);
		return returnValue;
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == okButton)
			returnValue = true;
		
		
		// Any button other than OK closes the dialog with returnValue still false.
		close();
	}
	
	public void close() {
		setVisible(false);
		
	}
	
	public void loadTexte() {
		
		Language.sharedInstance().addToLanguageListener(this);
		okButton.setText(Language.sharedInstance().getText(124));
		cancelButton.setText(Language.sharedInstance().getText(125));
	}
	
	private void installListeners() {

		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {

				// get location of Window
				int thisX = getLocation().x;
				int thisY = getLocation().y;

				// Determine how much the mouse moved since the initial click
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

				// Move window to this position
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				setLocation(X, Y);
			}
		});
	}
	
}
