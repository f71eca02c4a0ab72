/*
 * Shows an undecorated modal dialog from which the user starts and stops live tracing, P4
 * max-power tuning, P4 AFR tuning and AFR measuring, or hands AFR tuning over to the main pane.
 * Every button event goes through actionPerformed. It reads the mode's boolean flag, asks MainPane
 * to start or stop that mode, and disables other mode buttons while the mode runs. close() hides
 * the dialog only when every flag is false. A repeating timer re-arms the keyboard so PageUp and
 * PageDown edit the traced cell at most once per tick. Measuring results arrive through
 * showAfrValues, which opens a viewer.
 */
package com.bravetra.dragon.gui.tuning;

import com.bravetra.dragon.app.Log;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.gui.viewer.AfrMainViewer;
import com.bravetra.dragon.lib.IExceptionHandler;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.p4.P4AfrTuningController;
import com.bravetra.dragon.lib.p4.P4MaxPowerController;
import com.bravetra.dragon.lib.tuning.AdAfrTuningController;
import com.bravetra.dragon.lib.tuning.IAdAfrTuningOrganizer;
import com.bravetra.dragon.lib.tuning.TuningSamplesCollection;
import com.bravetra.dragon.lib.tuning.TuningSamplesContainer;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class MainTuningPane extends JDialog implements
		ILanguageListener, ICloseable, ActionListener, KeyListener, IExceptionHandler, IAdAfrTuningOrganizer
{
	private static final long serialVersionUID = -7947625355234807149L;

	private MainPane						mainPane;

	/**
	 * Press point in dialog coordinates, kept from mousePressed for mouseDragged to move the
	 * undecorated window.
	 */
	private Point							initialClick    = new Point();

	/**
	 * A new controller is made for each start of a P4 mode and set back to null when the start
	 * fails; the stop branches call destroyMessaging on the instance kept here.
	 */
	private P4MaxPowerController	p4MaxPowerController;
	private P4AfrTuningController	p4AfrTuningController;
	private AdAfrTuningController	adAfrTuningController;

	private JFrame							mainFrame;

	private AFRTablePane					afrPane;

	private AdAFRSettingsPane			targetAfrPane;

	private MainTuningPane				mainTuningPane;

	private PkButtonStd					btnStartStopTracing;
	private PkButtonStd					btnP4MaxPower;
	private PkButtonStd					btnP4AFR;
	private PkButtonStd					btnAdAFR;
	private PkButtonStd					btnAfrMeassure;

	/**
	 * Mode flags: each button's handler reads its own flag to choose between start and stop, and
	 * close() refuses to hide while any of them is true.
	 */
	private boolean						isTracing       = false;
	private boolean						isP4MaxPower    = false;
	private boolean						isAFRTuning     = false;
	private boolean						isAdAFRMeasuring = false;
	/**
	 * Cleared by each handled PageUp or PageDown and set again by the next keyboardTimer tick, so
	 * cell edits are limited to one per 100 ms period.
	 */
	private boolean						keyboardEnabled = true;

	private Timer							keyboardTimer;

	/**
	 * Viewer for the latest measuring results, replaced on every showAfrValues call.
	 */
	private AfrMainViewer				amv;

	/**
	 * When true, colours keep their alpha byte and the shaped window is drawn at 95% opacity.
	 */
	private boolean						isAlpha;


	/**
	 * Builds the dialog as modal to frame; this class is the timer's listener, so each 100 ms tick
	 * reaches actionPerformed from the outset.
	 */
	public MainTuningPane(JFrame frame, MainPane mp, boolean alpha)
	{
		super(frame, "", true);

		mainFrame   = frame;
		isAlpha     = alpha;
		mainPane    = mp;

		// Look-and-feel and root pane decorations are switched off before setUndecorated, so the
		// dialog has no title bar or frame.
		UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setUndecorated(true);

		keyboardTimer           = new Timer(100, this);
		keyboardTimer.start();

		// Kept so the anonymous resize listener can pass this dialog to AWTUtilities.
		mainTuningPane					= this;

		initComponents();
	}


	private void initComponents()
	{
		btnStartStopTracing     = new PkButtonStd();
		btnP4MaxPower           = new PkButtonStd();
		btnP4AFR                = new PkButtonStd();
		btnAdAFR                = new PkButtonStd();
		btnAfrMeassure          = new PkButtonStd();

		setPreferredSize(Sizes.TUNING_FRAME_SIZE);
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		// Shape and opacity are applied only where translucency is supported; elsewhere the window
		// stays an opaque rectangle.
		if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT))
		{
			AWTUtilities.setWindowOpaque(this, false);

			addComponentListener(new ComponentAdapter()
			{

				// The window shape is fixed in pixels, so it is rebuilt on each resize as a
				// rounded rectangle with 15-pixel corner arcs over the current width and height.
				public void componentResized(ComponentEvent evt)
				{
					Shape shape         = null;

					shape = new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), 15, 15);

					AWTUtilities.setWindowShape(mainTuningPane, shape);

					if (isAlpha)
						AWTUtilities.setWindowOpacity(mainTuningPane, 0.95f);
				}
			});
		}

		// A preferred width of 400 gives x = 135, leaving 135 pixels to the left and 115 to the
		// right of each 150-pixel button.
		int buttonX             = (this.getPreferredSize().width - 130) / 2;

		btnStartStopTracing.setBounds(buttonX, 40, 150, 30);
		btnP4AFR.setBounds(buttonX, 85, 150, 30);
		btnAdAFR.setBounds(buttonX, 85, 150, 30);
		btnP4MaxPower.setBounds(buttonX, 130, 150, 30);
		btnAfrMeassure.setBounds(buttonX, 130, 150, 30);

		// With isAlpha true, the 0xCC alpha byte makes the white text partly transparent; with
		// false the colour is opaque white.
		btnStartStopTracing.setForeground(new Color(0xCCFFFFFF, isAlpha));
		btnP4MaxPower.setForeground(new Color(0xCCFFFFFF, isAlpha));
		btnP4AFR.setForeground(new Color(0xCCFFFFFF, isAlpha));
		btnAdAFR.setForeground(new Color(0xCCFFFFFF, isAlpha));
		btnAfrMeassure.setForeground(new Color(0xCCFFFFFF, isAlpha));


		btnStartStopTracing.addActionListener(this);
		btnP4MaxPower.addActionListener(this);
		btnP4AFR.addActionListener(this);
		btnAdAFR.addActionListener(this);
		btnAfrMeassure.addActionListener(this);

		// Null layout: children keep the bounds set above, and pack() sizes the dialog from its
		// set preferred size.
		setLayout(null);

		pack();

		setResizable(false);

		installListeners();

		// Full-size background panel; its black carries the 0xAA alpha only when isAlpha is true.
		PkPanel backgroundPane  = new PkPanel(this, true, true, isAlpha);
		backgroundPane.setBackgroundColor(new Color(0xAA000000, isAlpha));
		backgroundPane.setPreferredSize(this.getPreferredSize());
		backgroundPane.setLayout(null);
		backgroundPane.setBounds(0, 0, this.getPreferredSize().width, this.getPreferredSize().height);

		loadTexte();

		// Under null layout earlier children are painted on top, so backgroundPane is added last
		// to stay behind the buttons.
		add(btnStartStopTracing);
		add(btnAdAFR);
		add(btnAfrMeassure);
		add(backgroundPane);

		repaint();

		// The focused button receives key events, so the listener sits on the buttons as well as
		// on the dialog.
		btnStartStopTracing.addKeyListener(this);
		btnP4AFR.addKeyListener(this);
		btnP4MaxPower.addKeyListener(this);
		btnAdAFR.addKeyListener(this);
		btnAfrMeassure.addKeyListener(this);

		addKeyListener(this);
	}


	/**
	 * Registers this pane for language changes and takes button texts from the shared language
	 * table; the two AFR tuning labels are fixed English strings.
	 */
	public void loadTexte()
	{
		Language.sharedInstance().addToLanguageListener(this);

		btnStartStopTracing.setText(Language.sharedInstance().getText(119));
		btnP4MaxPower.setText(Language.sharedInstance().getText(121));
		btnP4AFR.setText("Start AFR Tuning");
		btnAdAFR.setText("Start AFR Tuning");
		btnAfrMeassure.setText(Language.sharedInstance().getText(180));
	}

	/**
	 * Because the dialog is modal, setVisible(true) blocks until it is hidden; calling it on a new
	 * thread lets the caller return at once.
	 */
	public void showMainTuningPane(int x, int y)
	{
		setLocation(x, y);
		repaint();

		Thread t        = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				setVisible(true);
			}
		});

		t.start();
	}


	private void installListeners()
	{
		this.addMouseListener(new java.awt.event.MouseAdapter()
		{

			public void mousePressed(MouseEvent e)
			{
				// Stored in the same dialog coordinates as drag events, so their difference is the
				// distance the pointer moved.
				initialClick = e.getPoint();
				getComponentAt(initialClick);
			}
		});

		this.addMouseMotionListener(new MouseMotionAdapter()
		{
			// Determine where the current mouse position is
			// on a mouse drag and set the location.
			public void mouseDragged(MouseEvent e)
			{
				// Get the location of the window
				int thisX   = getLocation().x;
				int thisY   = getLocation().y;

				// Determine how much the mouse moved since the initial click
				int xMoved  = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved  = (thisY + e.getY()) - (thisY + initialClick.y);

				// Move window to this position
				int X       = thisX + xMoved;
				int Y       = thisY + yMoved;
				// Pressing at (10, 5) and dragging to (30, 12) moves the window 20 pixels right
				// and 7 down.
				setLocation(X, Y);
			}
		});
	}


	/**
	 * Routes timer ticks and the five buttons by event source.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// Timer tick: re-arms keyboard editing after a PageUp or PageDown.
		if (ae.getSource() == keyboardTimer)
		{
			keyboardEnabled = true;
		}
		else if (ae.getSource() == btnStartStopTracing)
		{
			if (isTracing)
			{
				isTracing       = false;
				// keyboardEnabled is read only while tracing, so the timer runs only while tracing
				// from here on.
				keyboardTimer.stop();
				mainPane.stopTracing();
				btnP4MaxPower.setEnabled(true);
				btnP4AFR.setEnabled(true);
				btnAdAFR.setEnabled(true);
				btnAfrMeassure.setEnabled(true);

				btnStartStopTracing.setText(Language.sharedInstance().getText(119));
			}
			else
			{
				// If MainPane refuses to start, the handler returns and no flag or button changes.
				boolean startSucess     = mainPane.startTracing();

				if (startSucess == false)
					return;

				keyboardTimer.start();
				isTracing       = true;
				btnP4MaxPower.setEnabled(false);
				btnP4AFR.setEnabled(false);
				btnAdAFR.setEnabled(false);
				btnAfrMeassure.setEnabled(false);

				btnStartStopTracing.setText(Language.sharedInstance().getText(120));
			}
		}
		else if (ae.getSource() == btnP4MaxPower)
		{
			if (isP4MaxPower)
			{
				isP4MaxPower    = false;
				mainPane.stopP4MaxPower();
				btnStartStopTracing.setEnabled(true);
				btnP4AFR.setEnabled(true);
				btnAdAFR.setEnabled(true);
				btnAfrMeassure.setEnabled(true);

				btnP4MaxPower.setText(Language.sharedInstance().getText(121));

				// Messaging is torn down after MainPane has stopped the mode.
				p4MaxPowerController.destroyMessaging();
			}
			else
			{
				Log.log("\r\n\r\n--------------------------------------------------------\r\n\r\n");

				// init the P4 messaging for power tuning, retried once on failure
				p4MaxPowerController    = new P4MaxPowerController(mainPane);

				int res         = -1;
				try
				{
					res     = p4MaxPowerController.initMessaging();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
					mainPane.showMessageDialog(e.getMessage(), PkMessageDialog.ERROR_MESSAGE);
					try
					{
						p4MaxPowerController.destroyMessaging();
					}
					catch (Throwable e1)
					{
					}
					p4MaxPowerController    = null;
					return;
				}

				// A result other than 1 gets one more attempt with a fresh controller. An
				// exception on either attempt shows its message, tears messaging down and ends the
				// handler with no mode started.
				if (res != 1)
				{
					p4MaxPowerController    = new P4MaxPowerController(mainPane);

					res     = -1;
					try
					{
						res     = p4MaxPowerController.initMessaging();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
						mainPane.showMessageDialog(e.getMessage(), PkMessageDialog.ERROR_MESSAGE);
						try
						{
							p4MaxPowerController.destroyMessaging();
						}
						catch (Throwable e1)
						{
						}
						p4MaxPowerController    = null;
						return;
					}
				}

				// Both attempts failed, so the last result code is inserted into message text 123.
				if (res != 1)
				{
					mainPane.showMessageDialog(Language.sharedInstance().getText(123, String.valueOf(res)), PkMessageDialog.ERROR_MESSAGE);
					p4MaxPowerController.destroyMessaging();
					p4MaxPowerController    = null;
					return;
				}

				// The flag and buttons change only after messaging and MainPane have both started;
				// if MainPane refuses, messaging is closed again.
				boolean start   = mainPane.startP4MaxPower();

				if (!start)
				{
					p4MaxPowerController.destroyMessaging();
					p4MaxPowerController    = null;
					return;
				}

				isP4MaxPower    = true;
				btnStartStopTracing.setEnabled(false);
				btnP4AFR.setEnabled(false);
				btnAdAFR.setEnabled(false);
				btnAfrMeassure.setEnabled(false);

				btnP4MaxPower.setText(Language.sharedInstance().getText(122));
			}
		}
		else if (ae.getSource() == btnP4AFR)
		{
			if (isAFRTuning)
			{
				isAFRTuning     = false;
				btnStartStopTracing.setEnabled(true);
				btnP4MaxPower.setEnabled(true);
				mainPane.stopP4AfrTuning();

				p4AfrTuningController.destroyMessaging();

				btnP4AFR.setText("Start AFR Tuning");
			}
			else
			{
				Log.log("\r\n\r\n--------------------------------------------------------\r\n\r\n");

				// init the P4 messaging for AFR tuning, retried once on failure
				p4AfrTuningController   = new P4AfrTuningController(mainPane);

				int res         = -1;
				try
				{
					res     = p4AfrTuningController.initMessaging();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
					mainPane.showMessageDialog(e.getMessage(), PkMessageDialog.ERROR_MESSAGE);
					try
					{
						p4AfrTuningController.destroyMessaging();
					}
					catch (Throwable e1)
					{
					}
					p4AfrTuningController   = null;
					return;
				}

				if (res != 1)
				{
					p4AfrTuningController   = new P4AfrTuningController(mainPane);

					res     = -1;
					try
					{
						res     = p4AfrTuningController.initMessaging();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
						mainPane.showMessageDialog(e.getMessage(), PkMessageDialog.ERROR_MESSAGE);
						try
						{
							p4AfrTuningController.destroyMessaging();
						}
						catch (Throwable e1)
						{
						}
						p4AfrTuningController   = null;
						return;
					}
				}

				boolean start   = mainPane.startP4AfrTuning();

				if (!start)
				{
					p4AfrTuningController.destroyMessaging();
					p4AfrTuningController   = null;
					return;
				}

				if (res != 1)
				{
					mainPane.showMessageDialog(Language.sharedInstance().getText(123, String.valueOf(res)), PkMessageDialog.ERROR_MESSAGE);
					p4AfrTuningController.destroyMessaging();
					p4AfrTuningController   = null;
					return;
				}

				// The table pane is built once and reused; its return value decides whether the
				// mode is entered.
				if (afrPane == null)
				{
					afrPane         = new AFRTablePane(mainFrame, isAlpha);
				}

				boolean shouldBeShowed  = afrPane.showAFRTablePane();

				if (shouldBeShowed)
				{
					try
					{
						// Target values are saved to the settings as text; a failure is only
						// printed and does not stop the start.
						Settings.setLastAFRValues(targetAfrPane.getTargetAfrCollection().toString());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					p4AfrTuningController.setTargetAfrValues(targetAfrPane.getTargetAfrCollection());

					isAFRTuning     = true;
					btnP4AFR.setText("Stop AFR Tuning");
					btnStartStopTracing.setEnabled(false);
					btnP4MaxPower.setEnabled(false);
				}
			}
		}
		else if (ae.getSource() == btnAdAFR)
		{
			// The settings pane is built once and shared with the measuring button, so whichever
			// button creates it first fixes its boolean argument for both.
			if (targetAfrPane == null)
			{
				targetAfrPane   = new AdAFRSettingsPane(this, mainPane, true, isAlpha);
			}

			// On false, the handler does nothing more.
			boolean shouldBeShowed  = targetAfrPane.showAFRPane();

			if (shouldBeShowed)
			{
				try
				{
					Settings.setLastAFRValues(targetAfrPane.getTargetAfrCollection().toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Control passes to the main pane and this dialog hides. close() succeeds only if
				// no mode is active. A settings pane first built for measuring has no tuning process
				// choice and so no collection, so the runs go into a new one, as in measuring.
				mainPane.addAfrTuningControlPane(targetAfrPane.getBikeModel(),
						targetAfrPane.getLastTuningSamples() != null ? targetAfrPane.getLastTuningSamples() : new TuningSamplesCollection(targetAfrPane.getBikeModel()));
				close();

			}
		}
		else if (ae.getSource() == btnAfrMeassure)
		{
			if (isAdAFRMeasuring)
			{
				isAdAFRMeasuring        = false;
				// The controller is dropped, so the next start creates a new one.
				adAfrTuningController	= null;
				mainPane.stopADAfrTuning();
				btnStartStopTracing.setEnabled(true);
				btnP4MaxPower.setEnabled(true);
				btnAdAFR.setEnabled(true);

				btnAfrMeassure.setText(Language.sharedInstance().getText(180));
			}
			else
			{
				if (targetAfrPane == null)
				{
					targetAfrPane   = new AdAFRSettingsPane(this, mainPane, false, isAlpha);
				}

				boolean shouldBeShowed  = targetAfrPane.showAFRPane();

				if (shouldBeShowed)
				{
					try
					{
						Settings.setLastAFRValues(targetAfrPane.getTargetAfrCollection().toString());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// The controller is given this pane, which implements the organizer and
					// exception-handler interfaces.
					adAfrTuningController = new AdAfrTuningController(mainPane, this);

					boolean start   = mainPane.startADAfrTuning(adAfrTuningController);

					if (!start)
					{
						adAfrTuningController = null;
						return;
					}

					// Configured only after MainPane has accepted it; the run is marked as
					// measuring only.
					adAfrTuningController.setMessungOnly(true);
					adAfrTuningController.setTargetAfrValues(targetAfrPane.getTargetAfrCollection());
					// Handed on as AFRTuningControlPane does; the start rpm setting counts 250 rpm
					// steps. A settings pane without the tuning process choice has no collection, so
					// the run goes into a new one.
					adAfrTuningController.setStartRpm(Settings.getAdAFRTuningStartRpm() * 250);
					// With a start setting of 8, the controller starts at 2000 rpm; the sensor
					// count is passed on unchanged.
					adAfrTuningController.setLambdaCount(Settings.getLambdaSensorCount());
					adAfrTuningController.setLambda1Enabled(true);
					// The first sensor is always enabled; the second only when exactly two sensors
					// are configured.
					adAfrTuningController.setLambda2Enabled(Settings.getLambdaSensorCount() == 2);
					adAfrTuningController.setBikeModelAndLastTuningSamplesCollection(targetAfrPane.getBikeModel(),
							targetAfrPane.getLastTuningSamples() != null ? targetAfrPane.getLastTuningSamples() : new TuningSamplesCollection(targetAfrPane.getBikeModel()));

					isAdAFRMeasuring        = true;
					btnAfrMeassure.setText(Language.sharedInstance().getText(181));
					btnStartStopTracing.setEnabled(false);
					btnP4MaxPower.setEnabled(false);
					btnAdAFR.setEnabled(false);
				}
			}
		}
	}


	/**
	 * Ends measuring as the measuring button's stop branch does; when no measuring runs it does
	 * nothing, so a repeated call changes nothing.
	 */
	public void stopAdAfrMeasuring()
	{
		if (isAdAFRMeasuring)
		{
			isAdAFRMeasuring        = false;
			adAfrTuningController	= null;
			mainPane.stopADAfrTuning();
			btnStartStopTracing.setEnabled(true);
			btnP4MaxPower.setEnabled(true);
			btnAdAFR.setEnabled(true);

			btnAfrMeassure.setText(Language.sharedInstance().getText(180));
		}
	}


	/**
	 * While any mode runs the request is ignored, so Escape or a hand-off cannot hide the controls
	 * of a running mode.
	 */
	public void close()
	{
		if ((isTracing || isP4MaxPower || isAFRTuning || isAdAFRMeasuring))
		{
			return;
		}
		else
		{
			setVisible(false);
		}
	}


	/**
	 * While tracing, PageUp and PageDown step the traced cell once per timer period, and restart()
	 * begins that period at this key press; outside tracing only Escape is handled.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (isTracing)
		{
			if (keyboardEnabled && e.getKeyCode() == KeyEvent.VK_PAGE_UP)
			{
				keyboardEnabled = false;
				mainPane.increaseValueForTracedCell();
				// Consumed so that later listeners do not handle the key.
				e.consume();
				keyboardTimer.restart();
			}
			else if (keyboardEnabled && e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
			{
				keyboardEnabled = false;
				mainPane.decreaseValueForTracedCell();
				e.consume();
				keyboardTimer.restart();
			}
		}
		else
		{
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				close();
		}
	}


	public void keyReleased(KeyEvent e)
	{
	}


	public void keyTyped(KeyEvent e)
	{
	}


	/**
	 * Status updates are ignored by this pane.
	 */
	@Override
	public void setStatus(int status)
	{
	}


	/**
	 * Exceptions reported to this pane are shown as an error dialog through MainPane.
	 */
	@Override
	public void handleException(Exception e)
	{
		mainPane.showMessageDialog(e.getMessage(), PkMessageDialog.ERROR_MESSAGE);
	}


	/**
	 * The first container is the newest pass and must exist, since firstElement throws on an empty
	 * Vector; a second one, if present, is shown as the previous pass. Smoothing is passed
	 * inverted, so a setting of 2 gives 5.
	 */
	@Override
	public void showAfrValues(Vector<TuningSamplesContainer> container, AFR[] targetAfr1, AFR[] targetAfr2, Vector<Integer> ignoredAreas, int durchgang)
	{
		amv = new AfrMainViewer(this);
		amv.setAfrNewSamples(container.firstElement(), targetAfr1, targetAfr2, durchgang, 7 - Settings.getTuningSmoothing());

		if (container.size() > 1)
		{
			amv.setAfrLastSamples(container.elementAt(1), durchgang);
		}
		else
		{
			amv.setAfrLastSamples(null, durchgang);
		}
		// The viewer is modal; it is shown on the event dispatch thread, as the device thread
		// calling here holds the lock that the event thread's device operations wait for.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// amv is modal, so this call returns only after the viewer closes; close() then
				// hides this dialog if no mode runs.
				amv.setVisible(true);

				close();
			}
		});

		// Deferred so the viewer is brought to the front once it is showing.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				amv.toFront();
				amv.repaint();
			}
		});
	}

}
