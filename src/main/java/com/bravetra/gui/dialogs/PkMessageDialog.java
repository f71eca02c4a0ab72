package com.bravetra.gui.dialogs;

import com.bravetra.qs.controls.PkButton;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.lib.constants.Colors;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.lang.Language;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Shape;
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
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/** 
 *  Message Classe 
 */
public class PkMessageDialog extends JDialog implements ICloseable, ActionListener {

	/** Serialisierungsid */
	private static final long serialVersionUID = 9157463088167577974L;
	
	/** Darstellung einer Fehlermeldung */
	public static final int ERROR_MESSAGE = 1;
	
	/** Darstellung des Infodialogs */
	public static final int INFO_MESSAGE = 2;
	
	/** Darstellung einer Warnung */
	public static final int WARNING_MESSAGE = 3;
	
	/** freie Bereiche links und rechts zusammen */
	private static final int SIDE_DISTANCE = 50;
	
	/** Abstand zum oberen Rand */
	private static final int TOP = 30;

	/** merke dir eigene Referenz auf uns */
	private PkMessageDialog me;

	/** Das Label mit der Nachricht */
	private PkLabel lbMessage;       
	
	/** Der ok button zum schlie;en */
	private PkButton okButton;       
	
	/** Die anzuzeigende Nachricht */
    private String message;			

	/** Das darunterliegende Panel */
    private PkPanel panel;			

	/** Die Art der MessageBox */
	private int messageType = -1;	
	
	/** merke dir den geklickten Punkt */
	private Point initialClick = new Point();    
	
	/** Das Hauptfenster was die MessageBox aufgerufen hat */
    private JFrame parentFrame;

	/** Der Dialog der die MessageBox aufgerufen hat */
	private JDialog parentDialog;				
    
	/** Bekomme mit ob das Appfenster Transparenz aufweisen soll oder nicht */
	private boolean isAlpha;

	private ComponentAdapter shapeListener;


	/**
	 * Konstruktor
	 * @param parentFrame Das Hauptfenster was die MessageBox aufgerufen hat
	 * @param isAlpha Soll das Fenster Transparenz besitzen?
	 */
	public PkMessageDialog(JFrame parentFrame, boolean isAlpha) {
		// Modal dialog, so a direct setVisible(true) blocks the calling thread until close() hides
		// it.
		super(parentFrame, true);
		this.isAlpha = isAlpha;
		// This writes a global UIManager default, so it affects every window built after it, not
		// just this dialog.
		UIManager.put( "Synthetica.window.decoration", Boolean.FALSE );
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		this.parentFrame = parentFrame;
		// Anonymous listeners below use this field, because inside them this refers to the
		// listener.
		me = this;
		init();
	}

	/**
	 * Konstruktor
	 * @param parentDialog Der Dialog der die MessageBox aufgerufen hat
	 * @param isAlpha Soll das Fenster Transparenz besitzen?
	 */
	public PkMessageDialog(JDialog parentDialog, boolean isAlpha) {
		super(parentDialog, true);
		this.isAlpha = isAlpha;
		UIManager.put( "Synthetica.window.decoration", Boolean.FALSE );
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		this.parentDialog = parentDialog;
		me = this;
		init();
	}

	/**
	 * Initialisiere die Klasse
	 */
	private void init() {
		
		lbMessage = new PkLabel();
		okButton = new PkButton();
		
		panel = new PkPanel(false, false, isAlpha);
		
		// Must run while the dialog is not yet displayable; init() runs from the constructor,
		// before any pack() or setVisible().
		setUndecorated(true);
		
		// The label font is 2 points larger, and the width measurement in reorganize() uses this
		// enlarged font.
		lbMessage.setFont(lbMessage.getFont().deriveFont(lbMessage.getFont().getSize2D()+2));

		// erstelle den Ok-Button komplett neu
		okButton.addActionListener(this);
		okButton.setText("Ok"); //$NON-NLS-1$
		
		// Null layout: every child is placed by setBounds() in reorganize().
		panel.setLayout(null);
		// Black with alpha 0xAA when isAlpha is true; with false the alpha bits are ignored and
		// the background is opaque.
		panel.setBackgroundColor(new Color(0xAA000000, isAlpha));
	

		// Installiere Listener für das Verschieben der MessageBox
		installListeners();
		
		// The OK path only hides the dialog (close()), so the same instance can be shown again.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Baue den MessageDialog neu auf
	 */
	private void reorganize() {
		
		// Removing first keeps repeated showMessage() calls from adding the controls twice.
		remove(lbMessage);
		remove(okButton);
		remove(panel);
		
		FontMetrics fm = this.getFontMetrics(lbMessage.getFont());
		// Measured on the text as passed in, before the heading and HTML wrapper are added below;
		// a null message throws here.
		int messageWidth = fm.stringWidth(message);
		
		setLayout(null);
		
		// Leite die Nachricht je nach Art der Nachricht mit einer Überschrift ein
		if (messageType == ERROR_MESSAGE) {
			// Only error and warning get a heading; info and unknown types show the bare text.
			message = "<font color=#FF6464><b>" + Language.sharedInstance().getText(56) + ": </b></font>" + message; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (messageType == WARNING_MESSAGE) {
			message = "<font><b>" + Language.sharedInstance().getText(57) + ": </b></font>" + message; //$NON-NLS-1$ //$NON-NLS-2$
		}
	
		// packe die nachricht in ein html-tag, falls noch nicht passiert
		if (!message.startsWith("<html>")) //$NON-NLS-1$
			message = "<html><p align='center'>" + message + "</p></html>";  //$NON-NLS-1$//$NON-NLS-2$
	
		// Ändere die Textfarbe entsprechend
		if (messageType == ERROR_MESSAGE) {
			lbMessage.setForeground(Colors.LABEL_FOREGROUND_ERROR_COLOR);
		} else {
			lbMessage.setForeground(Colors.LABEL_FOREGROUND_COLOR);
		}
	
		// überprüfe ob die Nachricht breiter ist als der verfügbare Platz
		if (messageWidth > Sizes.MESSAGE_DIALOG.width - SIDE_DISTANCE) {

			// Wraps the HTML at the available width and takes the resulting height; e.g. a dialog
			// width of 400 gives a 350 px text column.
			Dimension d = getPreferredLabelSize(lbMessage, message, true, Sizes.MESSAGE_DIALOG.width - (SIDE_DISTANCE));
			// setze die neue Dimension
			lbMessage.setPreferredSize(d);
			lbMessage.setText(message);
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
			lbMessage.setVerticalAlignment(SwingConstants.CENTER);

			// bestimme anhand der Größe des Labels das Rechteck
			lbMessage.setBounds((SIDE_DISTANCE) / 2, TOP, lbMessage.getPreferredSize().width, lbMessage.getPreferredSize().height);

		} else {

			// A single line is given the full dialog width and a height of font size + 5.
			lbMessage.setPreferredSize(new Dimension(Sizes.MESSAGE_DIALOG.width, lbMessage.getFont().getSize() + 5));
			lbMessage.setText(message);
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
			lbMessage.setVerticalAlignment(SwingConstants.CENTER);

			// WICHTIG ist die hier richtige Größe, da es sonst nicht richtig angezeigt
			// wird
			lbMessage.setBounds(0, TOP, Sizes.MESSAGE_DIALOG.width, lbMessage.getPreferredSize().height);

		}
	
		// aktualisiere die Größe des Dialogs
		setPreferredSize(new Dimension(Sizes.MESSAGE_DIALOG.width, 90 + TOP + lbMessage.getPreferredSize().height));
	
		if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this, false);

			// The shape uses the preferred size and is applied on resize, which pack() triggers.
			removeComponentListener(shapeListener);
			addComponentListener(shapeListener = new ComponentAdapter() {

				@Override
				public void componentResized(ComponentEvent evt) {
					// die shape wird erst zur Laufzeit gesetzt , damit die richtige
					// größe berechnet werden kann.
					Shape shape = null;
					shape = new RoundRectangle2D.Float(0, 0, getPreferredSize().width, getPreferredSize().height, Sizes.ROUND_CORNER_DIAMETER, Sizes.ROUND_CORNER_DIAMETER);
					AWTUtilities.setWindowShape(me, shape);
					if(isAlpha)
						AWTUtilities.setWindowOpacity(me, 0.95f);
				}
			});
		}
	
		// NEU positioniere auch den Button
		okButton.setBounds((getPreferredSize().width - okButton.getPreferredSize().width) / 2, lbMessage.getBounds().y + lbMessage.getPreferredSize().height + 20, okButton.getPreferredSize().width, okButton.getPreferredSize().height);
	
		// füge endlich die Controls hinzu
		add(lbMessage);
		add(okButton);
	
		panel.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
		panel.setPreferredSize(getPreferredSize());
		// The panel is added last, so it has the highest index and paints beneath the label and
		// button.
		add(panel);
	
		// Sizes the window to the preferred size computed above.
		pack();
	
		setResizable(false);
	
		// positioniere es nun in der Mitte
		if (parentFrame != null)
			setLocationRelativeTo(parentFrame);
		else
			setLocationRelativeTo(parentDialog);

		validate();
	}

	/**
	 * Korrigiere die Größe eines Labels mit Html-Inhalt zur Laufzeit 
	 * @param label Die betroffene Komponente
	 * @param text Der Text des Labels
	 * @param width Soll sich die breite oder höhe ändern?
	 * @param prefSize Der Standardwert, der nicht überschritten werden darf 
	 * @return Die neue Größe der Komponente 
	 */
	public static Dimension getPreferredLabelSize(JLabel label, String text, boolean width, int prefSize) {

		// Setze den Text
		label.setText(text);
		// hole den View
		View view = (View) label.getClientProperty(BasicHTML.propertyKey);

		// setze dessen Größe
		view.setSize(width ? prefSize : 0, width ? 0 : prefSize);

		// und erfrage nun dessen bevorzugte Größe
		float w = view.getPreferredSpan(View.X_AXIS);
		// With the width fixed to prefSize, the Y span is the wrapped height. The view exists only
		// for HTML text, and reorganize() ensures the text is HTML.
		float h = view.getPreferredSpan(View.Y_AXIS);

		// liefere den Dimensions-Wert zurück
		return new Dimension((int) Math.ceil(w), (int) Math.ceil(h));

	}
	

	/**
	 * Installiere die Listener zum verschieben der MessageBox
	 */
	private void installListeners() {

		// Sobald mit der Maus geklickt wurde
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Press point in dialog coordinates; dragging keeps this point under the cursor.
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});

		// Wird die Maus gehalten gedrückt, so kann die MessageBox gezogen werden mit der Maus
		addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {

				// hier ist der Punkt ausschlaggebend, also aktuelle Position des Frames plus sich veränderte Position verschobene Position
				int thisX = getLocation().x;
				int thisY = getLocation().y;

				// Bestimme wie sich der Punkt verändert hat
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				// thisX/thisY cancel out: pressed at (10,10) and dragged to (15,12) moves the
				// dialog by (5,2).
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

				// und x bzw. y verschoben
				int X = thisX + xMoved;
				int Y = thisY + yMoved;

				// setze nun die neue Position
				setLocation(X, Y);
			}
		});
	}

	/**
	 * Behandle das Schlie;en mit Ok
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Only the OK button closes; other sources are ignored.
		if (e.getSource() == okButton)
			close();
	}

	/**
	 * Zeige eine Nachricht an
	 * @param message Nachricht die angezeigt werden soll
	 * @param messageType Fehler- oder Infomeldung
	 * @param showInAnotherThread Anzeige in eigenem Thread?
	 */
	public void showMessage(String message, int messageType, boolean showInAnotherThread) {
		
		this.message = message;
		this.messageType = messageType;
		
		// The layout is rebuilt from the new text on every call.
		reorganize();

		// setze den OkButton als Default
		getRootPane().setDefaultButton(okButton);

		// With true, setVisible(true) runs on a new thread, and the modal wait blocks that thread,
		// so showMessage returns at once.
		if (showInAnotherThread) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							setVisible(true);
						}
					}).start();
				}
			});
		} else
			setVisible(true);
	}

	/**
	 * Schlie;e die MessageBox 
	 */
	@Override
	public void close() {
		// Hides only; the instance can be reused by another showMessage().
		setVisible(false);
	}
}
