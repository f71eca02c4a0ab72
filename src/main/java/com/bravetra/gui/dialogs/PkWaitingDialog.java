/*
 * Shows a modal, borderless dialog with a bouncing progress bar while a given Runnable runs on its
 * own thread, and hides itself when that thread ends. showWaitingDialog centres the window, resets
 * the bar, starts a 30 ms Swing timer and the worker thread, and then blocks in setVisible(true).
 * Each timer tick in actionPerformed either closes the dialog once the worker is no longer alive
 * or moves the filled segment one pixel and repaints. paint draws the bar image by image over the
 * normal painting, and the label text comes from the language table.
 */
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
import javax.swing.Timer;
import javax.swing.UIManager;

public class PkWaitingDialog extends JDialog implements ActionListener,ILanguageListener {


	private static final long serialVersionUID = -7792468332280495514L;

	private static final int TOP=40;


	private static final int FORWARD=1;
	private static final int BACKWARD=-1;



	private PkWaitingDialog wd;
	private Point initialClick = new Point();

	private PkLabel lbMessage;

	/**
	 * Bar geometry in window pixels, set once in initComponents from the preferred dialog size.
	 */
	private int processBarWidth=-1;
	private int processBarX=-1;
	private int processBarY=-1;
	private int processBarFilledWidth=-1;

	/**
	 * Left offset of the filled segment inside the bar; it moves between 0 and processBarWidth -
	 * processBarFilledWidth.
	 */
	private int aktPos=0;

	private int direction=FORWARD;


	private Timer timer;


	private Thread waitingThread;


	private boolean isAlpha;



	public PkWaitingDialog(JFrame mainFrame,boolean isAlpha) {
		super(mainFrame,"",true);
		this.isAlpha=isAlpha;

		UIManager.put("Synthetica.window.decoration",false);
		this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);

		this.setUndecorated(true);
		this.wd=this;
		// Every 30 ms tick calls actionPerformed on the event thread.
		this.timer=new Timer(30,this);
		initComponents();
	}



	private void initComponents() {
		this.setPreferredSize(Sizes.PROCESSBAR_DIALOG);
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		
		// Gives translucent windows rounded corners and, when isAlpha is set, slight transparency
		// each time the window is resized.
		if(AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this,false);
			this.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent evt) {
					Shape shape = null;
					shape = new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), Sizes.ROUND_CORNER_DIAMETER, Sizes.ROUND_CORNER_DIAMETER);

					AWTUtilities.setWindowShape(wd, shape);

					if(isAlpha)
						AWTUtilities.setWindowOpacity(wd, 0.95f);

				}
			});
		}

		setLayout(null);

		lbMessage=new PkLabel();
		lbMessage.setHorizontalAlignment(JLabel.CENTER);
		lbMessage.setSize(new Dimension(getPreferredSize().width,3));
		lbMessage.setBounds(0,TOP,getPreferredSize().width,20);

		loadTexte();

		add(lbMessage);

		PkPanel pkPane=new PkPanel(false,false,isAlpha);
		pkPane.setPreferredSize(this.getPreferredSize());
		pkPane.setLayout(null);
		pkPane.setBounds(0, 0, this.getPreferredSize().width, this.getPreferredSize().height);

		pkPane.setBackgroundColor(new Color(0xFF000000,isAlpha));

		add(pkPane);

		// The bar is half the dialog width and starts a quarter in, so it is centred; with a
		// 400-pixel dialog it spans x 100 to 300 and the filled part is 40 pixels.
		this.processBarWidth=this.getPreferredSize().width>>1;
		this.processBarX=this.processBarWidth>>1;
		// The bar sits 10 pixels below the message label.
		this.processBarY=lbMessage.getBounds().y+lbMessage.getPreferredSize().height+10;
		this.processBarFilledWidth=this.processBarWidth/5;


		
		this.pack();
		this.setResizable(false);


		installListeners();

	}

	/**
	 * Must be given a Runnable that ends, because the dialog closes only when its thread is no
	 * longer alive.
	 */
	public void showWaitingDialog(Runnable r) {
		Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();

		Dimension windowSize = this.getPreferredSize ();
		int windowX  = Math.max (0, (screenSize.width  - windowSize.width)  / 2);
		int windowY = Math.max (0, (screenSize.height - windowSize.height) / 2);			

		this.setLocation (windowX, windowY);

		reset();
		// The timer and the thread are started before setVisible, since the modal setVisible call
		// does not return until the dialog is hidden.
		timer.start();
		repaint();

		waitingThread=new Thread(r);

		waitingThread.start();

		this.setVisible(true);

	}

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
	public void paint(Graphics g) {
		super.paint(g);

		// The unfilled left cap is drawn only when the filled segment has left the start of the
		// bar.
		if(this.aktPos>0) {
			g.drawImage(Images.PROCESSBAR_IMAGE_LEFT, this.processBarX-3,this.processBarY, this);
		}

		// The unfilled right cap is drawn only while the filled segment has not reached the end.
		if((this.aktPos+this.processBarFilledWidth)<this.processBarWidth) {
			g.drawImage(Images.PROCESSBAR_IMAGE_RIGHT, processBarX+this.processBarWidth,this.processBarY, this);
		}

		// The bar is drawn one pixel column at a time: unfilled before aktPos, filled for
		// processBarFilledWidth columns, unfilled after.
		for(int i=0;i<aktPos;i++) {
			g.drawImage(Images.PROCESSBAR_IMAGE_MIDDLE, i+this.processBarX,this.processBarY, this);
		}
		// Left caps are drawn 3 pixels left of their column so they sit in front of the segment.
		g.drawImage(Images.PROCESSBAR_FILLED_IMAGE_LEFT, this.aktPos+this.processBarX-3,this.processBarY, this);

		for(int i=0;i<this.processBarFilledWidth;i++) {
			g.drawImage(Images.PROCESSBAR_FILLED_IMAGE_MIDDLE, this.aktPos+i+this.processBarX,this.processBarY, this);
		}

		for(int i=this.aktPos+this.processBarFilledWidth;i<this.processBarWidth;i++) {
			g.drawImage(Images.PROCESSBAR_IMAGE_MIDDLE, i+this.processBarX,this.processBarY, this);
		}


		g.drawImage(Images.PROCESSBAR_FILLED_IMAGE_RIGHT, this.aktPos+this.processBarFilledWidth+this.processBarX,this.processBarY, this);

	}

	/**
	 * Hiding the dialog ends the blocking setVisible call in showWaitingDialog.
	 */
	public void closeWaitingDialog() {
		this.setVisible(false);
		timer.stop();
	}

	private void reset() {
		this.aktPos=0;
		direction=FORWARD;
		repaint();
	}


	int lastDir;

	@Override
	public void actionPerformed(ActionEvent e) {
		// Polls the worker on each tick; a finished worker closes the dialog instead of advancing
		// the bar.
		if(!waitingThread.isAlive()) {
			closeWaitingDialog();
			try {
				Thread.sleep(100);
			}
			catch(Exception e1) {}
			return;
		}
		
		// The direction flips at either end of the bar; with a 200-pixel bar and a 40-pixel
		// segment it turns back at aktPos 160, after about 4.8 seconds.
		if(aktPos ==0) {
			direction=FORWARD;
		}
		else if((aktPos+this.processBarFilledWidth)==this.processBarWidth) {
			direction=BACKWARD;
		}

		lastDir=direction;
	

		aktPos+=direction;

		repaint();
		
		
	}

	@Override
	public void loadTexte() {
		// Registers with the language service and sets the message from text entry 53.
		Language.sharedInstance().addToLanguageListener(this);

		lbMessage.setText(Language.sharedInstance().getText(53));
	}
}
