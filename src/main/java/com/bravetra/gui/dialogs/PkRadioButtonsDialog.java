/*
 * Shows a modal, undecorated dialog that asks the user to pick one of several radio buttons and
 * returns the chosen index, or -1 when Cancel is pressed. showRadioButtonDialog rebuilds the
 * button group from the given texts, reorganize lays out the message, the buttons, OK/Cancel and a
 * background panel by absolute coordinates, and then the dialog is shown. Because the dialog is
 * modal, setVisible(true) blocks until actionPerformed hides it through close(), and only then is
 * the result field read and returned. Mouse press and drag listeners let the user move the
 * borderless window.
 */
package com.bravetra.gui.dialogs;

import com.bravetra.gui.controls.PkButtonStd;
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
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.text.View;

public class PkRadioButtonsDialog extends JDialog implements ICloseable, ActionListener {

	private static final long serialVersionUID = -653359767248050080L;

	private static final int SIDE_DISTANCE=50;
	
	private static final int BETWEEN_BUTTON_DISTANCE=30;

	private static final int TOP=30;

	private PkRadioButtonsDialog me;

	private PkLabel lbMessage;
	private PkButtonStd okButton; 
	private PkButtonStd cancelButton;

	private String message;


	private PkPanel panel;

	/**
	 * Index of the selected radio button after OK, or -1 after Cancel; it is set to -1 just before
	 * each showing.
	 */
	private int result=0;

	/**
	 * Point inside the dialog where the last drag started, read by the drag listener to compute
	 * the offset.
	 */
	private Point initialClick = new Point();

	private JFrame parentFrame;
	private JDialog parentDialog;

	private ButtonGroup radioButtonsGroup;

	private boolean isAlpha;

	private ComponentAdapter shapeListener;

	public PkRadioButtonsDialog(JFrame parentFrame,boolean isAlpha)  {
		super(parentFrame,true);
		this.isAlpha=isAlpha;

		// Turns off the look-and-feel window decoration so the undecorated, rounded window is not
		// given a title bar.
		UIManager.put("Synthetica.window.decoration",false);
		this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);


		this.parentFrame=parentFrame;
		this.me=this;
		init();
	}

	public PkRadioButtonsDialog(JDialog parentDialog,boolean isAlpha)  {
		super(parentDialog,true);
		this.isAlpha=isAlpha;

		UIManager.put("Synthetica.window.decoration",false);
		this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		this.parentDialog=parentDialog;
		this.me=this;
		init();
	}

	private void init() {
		lbMessage=new PkLabel();
		okButton = new PkButtonStd();
		cancelButton=new PkButtonStd();
		panel=new PkPanel(false,false,isAlpha);
		radioButtonsGroup= new ButtonGroup();

		setUndecorated(true);


		lbMessage.setFont(lbMessage.getFont().deriveFont(lbMessage.getFont().getSize2D()+2));
		lbMessage.setForeground(Colors.LABEL_FOREGROUND_COLOR);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		setTexte();

		panel.setLayout(null);

		// Semi-transparent black background; the isAlpha flag is passed on to the Color
		// constructor as its alpha switch.
		panel.setBackgroundColor(new Color(0xAA000000,isAlpha));

		installListeners();
		
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	
	/**
	 * Cancel takes its caption from the language table entry 125, while OK keeps a fixed caption.
	 */
	public void setTexte()
	{
		cancelButton.setText(Language.sharedInstance().getText(125));
		okButton.setText("Ok");
	}
	
	
	/**
	 * Lays out every component by absolute bounds and sizes the window from the message height and
	 * the number of radio buttons; negative coordinates select centring.
	 */
	private void reorganize(int windowX,int windowY) {

		remove(this.lbMessage);
		remove(this.okButton);
		remove(this.panel);


		FontMetrics fm=this.getFontMetrics(this.lbMessage.getFont());

		// Width is measured on the raw message before the HTML wrapping below, so markup never
		// counts toward the wrap decision.
		int messageWidth=fm.stringWidth(this.message);

		this.setLayout(null);

		
		// The label needs HTML text so that getPreferredLabelSize can find the BasicHTML view and
		// wrap lines.
		if(!message.startsWith("<html>")) {
			message="<html><p align='center'>"+message+"</p></html>";
		}
		
		// Messages wider than the dialog minus SIDE_DISTANCE are wrapped to that width and inset
		// by half the margin on the left; shorter ones get one line of font size plus 5 pixels
		// across the full width.
		if(messageWidth>Sizes.MESSAGE_DIALOG.width-SIDE_DISTANCE) {
			Dimension d = getPreferredLabelSize(lbMessage,message,true,Sizes.MESSAGE_DIALOG.width-SIDE_DISTANCE);

			this.lbMessage.setPreferredSize(d);
			this.lbMessage.setText(this.message);
			this.lbMessage.setHorizontalAlignment(JLabel.CENTER);
			this.lbMessage.setVerticalAlignment(JLabel.CENTER);
			
			this.lbMessage.setBounds(SIDE_DISTANCE/2,TOP,this.lbMessage.getPreferredSize().width,this.lbMessage.getPreferredSize().height);
		}
		else {
			this.lbMessage.setPreferredSize(new Dimension(Sizes.MESSAGE_DIALOG.width,this.lbMessage.getFont().getSize()+5));
			this.lbMessage.setText(this.message);
			this.lbMessage.setHorizontalAlignment(JLabel.CENTER);
			this.lbMessage.setVerticalAlignment(JLabel.CENTER);
			this.lbMessage.setBounds(0,TOP,Sizes.MESSAGE_DIALOG.width,this.lbMessage.getPreferredSize().height);
		}

		// Height is 130 pixels of fixed space plus the label height plus one button height per
		// radio button; for example a 20-pixel label and 3 buttons of 25 give 225.
		this.setPreferredSize(new Dimension(Sizes.MESSAGE_DIALOG.width,130+this.lbMessage.getPreferredSize().height+(this.radioButtonsGroup.getButtonCount()*Sizes.RADIO_BUTTON_DIALOG_BUTTON_HEIGHT)));

		Enumeration<AbstractButton> radioButtons=radioButtonsGroup.getElements();


		// Radio buttons are centred horizontally and stacked downward from 10 pixels below the
		// label.
		int buttonsX=(Sizes.MESSAGE_DIALOG.width-Sizes.RADIO_BUTTON_DIALOG_BUTTON_WIDTH)/2;
		int top=TOP+this.lbMessage.getPreferredSize().height+10;
		while(radioButtons.hasMoreElements()) {
			AbstractButton ab=radioButtons.nextElement();
			ab.setBounds(buttonsX,top,Sizes.RADIO_BUTTON_DIALOG_BUTTON_WIDTH,Sizes.RADIO_BUTTON_DIALOG_BUTTON_HEIGHT);

			this.add(ab);
			top+=Sizes.RADIO_BUTTON_DIALOG_BUTTON_HEIGHT;
		}


		if(AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this,false);
			// The previous shape listener is removed first, so repeated showings keep only one
			// listener installed.
			this.removeComponentListener(shapeListener);
			this.addComponentListener(shapeListener=new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent evt) {
					Shape shape = null;
					// The rounded shape uses the preferred size, which matches the packed size
					// because the dialog is not resizable.
					shape = new RoundRectangle2D.Float(0, 0, me.getPreferredSize().width, me.getPreferredSize().height, Sizes.ROUND_CORNER_DIAMETER, Sizes.ROUND_CORNER_DIAMETER);

					AWTUtilities.setWindowShape(me, shape);

					if(isAlpha)
						AWTUtilities.setWindowOpacity(me, 0.95f);

				}
			});
		}


		// OK copies Cancel's preferred size so both buttons are equal; with a 400-pixel dialog and
		// two 80-pixel buttons the pair starts at (400-30-160)/2 = 105 and Cancel at 215.
		this.okButton.setPreferredSize(new Dimension(this.cancelButton.getPreferredSize().width,this.cancelButton.getPreferredSize().height));
		this.okButton.setSize(new Dimension(this.cancelButton.getPreferredSize().width,this.cancelButton.getPreferredSize().height));
		
		
		// Centres the button pair with a gap of BETWEEN_BUTTON_DISTANCE between them.
		int x=(this.getPreferredSize().width-BETWEEN_BUTTON_DISTANCE-this.okButton.getPreferredSize().width-this.cancelButton.getPreferredSize().width)/2;
		
		this.okButton.setBounds(x,top+20,this.okButton.getPreferredSize().width,this.okButton.getPreferredSize().height);
		this.cancelButton.setBounds(x+BETWEEN_BUTTON_DISTANCE+this.okButton.getPreferredSize().width,top+20,this.cancelButton.getPreferredSize().width,this.cancelButton.getPreferredSize().height);
		
		
		this.add(lbMessage);		
		this.add(okButton);
		this.add(cancelButton);


		// The panel is added last, and with a null layout a Swing container paints higher indices
		// underneath, so it becomes the backdrop behind the label and buttons.
		this.panel.setBounds(0, 0, this.getPreferredSize().width, this.getPreferredSize().height);
		this.panel.setPreferredSize(this.getPreferredSize());
		this.add(this.panel);



		// A negative coordinate means the dialog is centred on its owner.
		boolean centre=windowX<0||windowY<0;
		if(centre) {
			Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();

			Dimension windowSize = this.getPreferredSize ();
			// A first centring on the screen; for example a 1920-pixel screen and a 400-pixel
			// dialog give x = 760, and the value is clamped at 0 for windows larger than the
			// screen.
			windowX  = Math.max (0, (screenSize.width  - windowSize.width)  / 2);
			windowY = Math.max (0, (screenSize.height - windowSize.height) / 2);			
		}

		this.setLocation (windowX, windowY);
		this.pack();
		this.setResizable(false);

		// After pack, a centred dialog is moved again relative to whichever owner constructor was
		// used.
		if(centre&&this.parentFrame!=null)
			setLocationRelativeTo(this.parentFrame);
		else if(centre)
			setLocationRelativeTo(this.parentDialog);
		this.validate();
	}

	/**
	 * Measures the wrapped size of HTML text by asking the label's BasicHTML view for its
	 * preferred spans after fixing one axis; the text must start with an HTML tag or the client
	 * property is null.
	 */
	public static Dimension getPreferredLabelSize(JLabel label,String text, boolean width,int prefSize) {
		label.setText(text);
		View view = (View) label.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
		// With width true the view is constrained to prefSize pixels wide and computes the height
		// the wrapped lines need; otherwise the height is fixed.
		view.setSize(width?prefSize:0, width?0:prefSize);
		float w = view.getPreferredSpan(View.X_AXIS);
		float h = view.getPreferredSpan(View.Y_AXIS);
		return new Dimension((int) Math.ceil(w), (int) Math.ceil(h));
	}


	/**
	 * Dragging moves the window by the mouse offset since the press; pressing at (10,10) and
	 * dragging to (15,12) moves it 5 right and 2 down.
	 */
	private void installListeners() {
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});

		this.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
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

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK scans the group in insertion order and stores the position of the first selected
		// button.
		if(e.getSource()==okButton) {
			Enumeration<AbstractButton> buttons=radioButtonsGroup.getElements();

			int pos=0;
			while(buttons.hasMoreElements()) {
				if(buttons.nextElement().isSelected()) {
					this.result=pos;
					break;
				}
				pos++;
			}
			// If nothing is selected the result stays -1 and the dialog stays open, so OK needs a
			// selection.
			if(result==-1) return;
			close();
		}
		else if(e.getSource()==cancelButton) {
			// Cancel clears every selection and returns -1.
			Enumeration<AbstractButton> buttons=radioButtonsGroup.getElements();

			while(buttons.hasMoreElements()) {
				buttons.nextElement().setSelected(false);
			}

			this.result=-1;
			close();
		}
	}

	/**
	 * Blocks until the user presses OK or Cancel, because the dialog is modal; the returned index
	 * refers to positions in radioButtonTexts.
	 */
	public int showRadioButtonDialog(String message,Vector<String> radioButtonTexts,int selectedIndex,int x,int y) {
		this.message=message;

		// Buttons from a previous showing are removed from the window before the group is
		// replaced.
		Enumeration<AbstractButton> buttons=radioButtonsGroup.getElements();

		while(buttons.hasMoreElements()) {
			AbstractButton ab=buttons.nextElement();
			this.remove(ab);
		}

		this.radioButtonsGroup= new ButtonGroup();

		int pos=0;

		for(String text:radioButtonTexts) {
			JRadioButton rb=new JRadioButton();
			rb.setText(text);
			rb.addActionListener(this);

			// A selectedIndex outside 0..size-1 leaves every button unselected.
			if(pos==selectedIndex) {
				rb.setSelected(true);
			}
			pos++;

			radioButtonsGroup.add(rb);

		}

		reorganize(x,y);
		repaint();

		// Reset after layout so a value left from an earlier showing is never returned.
		result=-1;

		this.getRootPane().setDefaultButton(this.okButton);
		// Returns only after close() has hidden the dialog.
		this.setVisible(true);
		return result;
	}




	/**
	 * Negative coordinates make reorganize centre the dialog.
	 */
	public int showRadioButtonDialog(String message,Vector<String> radioButtonTexts,int selectedIndex) {
		return showRadioButtonDialog(message, radioButtonTexts, selectedIndex, -1, -1);
	}

	@Override
	public void close() {
		this.setVisible(false);
	}
}
