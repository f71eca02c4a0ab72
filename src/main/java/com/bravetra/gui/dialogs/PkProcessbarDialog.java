package com.bravetra.gui.dialogs;

import com.bravetra.qs.controls.PkLabel;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.sun.awt.AWTUtilities;

import images.Images;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Dialog mit einem Fortschrittsbalken
 */
public class PkProcessbarDialog extends JDialog implements ILanguageListener {

	/** Serialisierungsid */
	private static final long serialVersionUID = -8468797900841366245L;
	
	/** Abstand zum oberen Rand */
	private static final int TOP = 40;
	
	/** merke dir eigene Referenz auf uns */
	private PkProcessbarDialog pd; 

	/** merke dir den geklickten Punkt */
	private Point initialClick = new Point();				
	
	/** Ausgabe des derzeitigen Fortschritts in Worten */
	private PkLabel lbMessage;			

	/** Ausgabe des derzeitigen Fortschritts in Prozent */
	private PkLabel lbPercent;
	
	/** Der maximale Wert zum Processbar */
	private int maxValue = -1;			

	/** Der derzeitige Wert */
	private int aktValue = -1;			

	/** Die Breite des Processbars */
	private int processBarWidth = -1;	

	/** Das x-Koordinate des Processbars */
	private int processBarX = -1;		

	/** Des y-Koordinate des Processbars */
	private int processBarY = -1;		

	/** Ob der prozentuale Fortschritt dargestellt werden soll */
	private boolean showPercentValue;

	/** Bekomme mit ob das Appfenster Transparenz aufweisen soll oder nicht */
	private boolean isAlpha;

    /**
     * Konstruktor 
     * @param parent Das aufrufende Fenster
     * @param isAlpha Soll das Fenster Transparenz besitzen?
     */
	public PkProcessbarDialog(JFrame parent, boolean isAlpha) {
		// Modal with an empty title; the window is undecorated below.
		super(parent, "", true);
		
		this.isAlpha = isAlpha;
		
		UIManager.put( "Synthetica.window.decoration", Boolean.FALSE );
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		
		setUndecorated(true);
		
		// Used by the resize listener, where this refers to the listener.
		pd = this;
		
		// Default of 100, so values are percentages until setMaxValue() is called.
		maxValue = 100;
		
		showPercentValue = false;
		
		initComponents();
	}

	/**
	 * Stelle den User-Interface der Klasse zusammen
	 */
	private void initComponents() {
		
		// All positions below derive from this preferred size.
		setPreferredSize(Sizes.PROCESSBAR_DIALOG);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		if(AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this, false);
			
			addComponentListener(new ComponentAdapter() {
				
				@Override
				public void componentResized(ComponentEvent evt) {
					// die shape wird erst zur Laufzeit gesetzt , damit die richtige größe berechnet werden kann.
					Shape shape = null;
					// Uses the actual window size after pack(), rounded with a 15 px arc.
					shape = new RoundRectangle2D.Float(0, 0, pd.getWidth(), pd.getHeight(), Sizes.ROUND_CORNER_DIAMETER, Sizes.ROUND_CORNER_DIAMETER);
					AWTUtilities.setWindowShape(pd, shape);
					if(isAlpha)
						AWTUtilities.setWindowOpacity(pd, 0.95f);
				}
			});
		}
	
		setLayout(null);
		
		lbMessage = new PkLabel();
		lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
		lbMessage.setText(""); //$NON-NLS-1$
		// The setBounds() below overrides this size.
		lbMessage.setSize(new Dimension(getPreferredSize().width, 3));
		lbMessage.setBounds(0, TOP, getPreferredSize().width, 20);
		// Must follow the creation of lbMessage, which loadTexte() writes to.
		loadTexte();
	
		lbPercent = new PkLabel();
		lbPercent.setHorizontalAlignment(SwingConstants.CENTER);
		lbPercent.setText(""); //$NON-NLS-1$
		lbPercent.setSize(new Dimension(getPreferredSize().width, 3));
		// Placed 25 px below the message label, under the bar that starts 10 px below it.
		lbPercent.setBounds(0, lbMessage.getBounds().y + lbMessage.getPreferredSize().height + 25  , getPreferredSize().width, 
				lbMessage.getPreferredSize().height);
		
		add(lbMessage);
		add(lbPercent);
		
		PkPanel pkPane = new PkPanel(false, false, isAlpha);
		pkPane.setPreferredSize(getPreferredSize());
		pkPane.setLayout(null);
		pkPane.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
		// Alpha 0xFF, so the background is opaque black whether or not isAlpha is set.
		pkPane.setBackgroundColor(new Color(0xFF000000, isAlpha));
		// füge es nun hinzu
		add(pkPane);
		
		// Die Processbar wird direkt gezeichnet und nicht gerendert, und hat deshalb die halbe Breite des Panels
		processBarWidth = getPreferredSize().width >> 1;
		// The bar is half the dialog width and starts at a quarter, so it is centred; e.g. width
		// 400 gives x 100 to 300.
		processBarX = processBarWidth >> 1;
		processBarY = lbMessage.getBounds().y + lbMessage.getPreferredSize().height + 10;
	
		// passe die Größe an
		pack();
	
		setResizable(false);
		
		// Installiere die Listener fürs Verschieben des Fensters
		installListeners();
	}

	/**
	 * Zeige den Processbar zentriert auf dem Bildschirm an
	 * @param showPercentValue Soll sich der Wert in Prozent geben
	 */
	public void showProcessbarDialog(boolean showPercentValue) {
		this.showPercentValue = showPercentValue;
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = this.getPreferredSize();
		// Centred on the default screen, not the owner; clamped to 0 when the window is larger
		// than the screen.
		int windowX = Math.max(0, (screenSize.width - windowSize.width) / 2);
		int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);
		setLocation(windowX, windowY);
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Shown later on the event thread, so the caller returns at once and can keep
				// updating progress while the modal dialog is open.
				PkProcessbarDialog.this.setVisible(true);
			}
		});
	}

	/**
	 * Installiere die Listener zum verschieben 
	 */
	private void installListeners() {
		
		// Sobald mit der Maus geklickt wurde
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});
	
		// Wird die Maus gehalten gedrückt, so kann das Fenster gezogen werden mit der Maus
		addMouseMotionListener(new MouseMotionAdapter() {
			
			@Override
			public void mouseDragged(MouseEvent e) {
				
				// hier ist der Punkt ausschlaggebend, also aktuelle Position des Frames plus sich veränderte Position
				// verschobene Position
				int thisX = getLocation().x;
				int thisY = getLocation().y;
				
				// Bestimme wie sich der Punkt verändert hat
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);
				
				// und x bzw y verschoben
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				
				// setze nun die neue position
				setLocation(X, Y);
			}
		});
	}

	/**
	 * Aktualisiere den Processbar
	 */
	@Override
	public void paint(Graphics g) {
		
		// The bar is drawn over the painted children. The left cap sits 3 px before processBarX,
		// the middle image repeats once per pixel column, and the right cap follows the last
		// column.
		super.paint(g);
		
		// wir befinden uns am Anfang und haben noch keinen Fortschritt
		if (aktValue == 0) {
		
			// leere Leiste
			g.drawImage(Images.PROCESSBAR_IMAGE_LEFT, processBarX - 3, processBarY, this);
			int x = processBarX;
			for (int i = 0; i < processBarWidth; i++) {
				g.drawImage(Images.PROCESSBAR_IMAGE_MIDDLE, x, processBarY, this);
				x++;
			}
		
			g.drawImage(Images.PROCESSBAR_IMAGE_RIGHT, processBarX + processBarWidth, processBarY, this);
		
		// wir sind bereits fertig
		} else if (aktValue >= maxValue) {
		
			// gefüllte Leiste
			g.drawImage(Images.PROCESSBAR_FILLED_IMAGE_LEFT, processBarX - 3, processBarY, this);
			int x = processBarX;
			for (int i = 0; i < processBarWidth; i++) {
				g.drawImage(Images.PROCESSBAR_FILLED_IMAGE_MIDDLE, x, processBarY, this);
				x++;
			}
		
			g.drawImage(Images.PROCESSBAR_FILLED_IMAGE_RIGHT, processBarX + processBarWidth, processBarY, this);
		
		} // wir sind unterwegs
		else {
		
			// bestimme den prozentualen Wert des Processbars
			int percentualValue = getPercentualValue();
			
			// nun zeichen wir den Processbar neu
			int filledWidth = getProcessBarFilledWidth(percentualValue);
		
			// zeichne die gefüllte Leiste
			g.drawImage(Images.PROCESSBAR_FILLED_IMAGE_LEFT, processBarX - 3, processBarY, this);
			int x = processBarX;
			for (int i = 0; i < filledWidth; i++) {
				g.drawImage(Images.PROCESSBAR_FILLED_IMAGE_MIDDLE, x, processBarY, this);
				x++;
			}
		
			// leere nun den übrigen Bereich
			for (int i = filledWidth; i < processBarWidth; i++) {
				g.drawImage(Images.PROCESSBAR_IMAGE_MIDDLE, x, processBarY, this);
				x++;
			}
		
			// und zuletzt den rechten Bereich anhängen
			g.drawImage(Images.PROCESSBAR_IMAGE_RIGHT, processBarX + processBarWidth, processBarY, this);
		}
	}

	/**
	 * Setze den Processbar zurück
	 */
	public void reset() {
		
		// 0 selects the empty-bar branch in paint().
		aktValue = 0;
		
		lbPercent.setText(""); //$NON-NLS-1$
		
		repaint();
	}

	/**
	 * Bekomme die gefüllte Breite des Processbars
	 * @param percentualValue Der prozentuale Wert
	 * @return Die gefüllte Breite des Processbars
	 */
	private int getProcessBarFilledWidth(double percentualValue) {
		// Truncates; e.g. a 200 px bar at 37 % fills 74 px.
		return (int) ((processBarWidth / 100.0) * percentualValue);
	}

	/**
	 * Bekomme den prozentualen Wert zurück
	 * @return Der Wert
	 */
	private int getPercentualValue() {
		// Floating-point division, so maxValue 0 throws no exception; e.g. 37 of 150 gives 24.
		return (int) ((100.0 * aktValue) / maxValue);
	}

	/**
	 * Schlie;e den ProcessbarDialog 
	 */
	public void closeProcessBar() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Hidden on the event thread too, so it runs after the show queued by
				// showProcessbarDialog.
				PkProcessbarDialog.this.setVisible(false);
			}
		});
	}

	/**
	 * Setze den Maximalwert für den Processbar
	 * @param maxValue Der Maximalwert
	 */
	public void setMaxValue(int maxValue) {
		// No repaint; the new maximum shows on the next value update.
		this.maxValue = maxValue;
	}

	/**
	 * Setze den Aktuellen Wert des Processbars
	 * @param value Der aktuelle Wert
	 */
	public void setAktValue(int value) {
		
		aktValue = value;
		
		if (showPercentValue)
			lbPercent.setText(getPercentualValue() + "%"); //$NON-NLS-1$
		
		// Only schedules paint(); the bar is redrawn later on the event thread.
		repaint();
	}

	/**
	 * Erhöhe den Wert
	 */
	public void incrementValue() {
		
		aktValue++;
		
		if (showPercentValue)
			lbPercent.setText(getPercentualValue() + "%"); //$NON-NLS-1$
		
		repaint();
	}

	/**
	 * Lade die neue Sprache in den Processbar
	 */
	@Override
	public void loadTexte() {
		// Registers this dialog as a language listener on every call, including the first call
		// from initComponents().
		Language.sharedInstance().addToLanguageListener(this);
		// Text id 53 is shown as the progress caption.
		lbMessage.setText(Language.sharedInstance().getText(53));
	}
}
