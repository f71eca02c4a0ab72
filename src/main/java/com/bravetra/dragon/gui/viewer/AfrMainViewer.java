/*
 * Shows two stacked AfrViewer panels in a modal, undecorated dialog as wide as the screen: the
 * upper one for the first AFR channel, the lower one for the second. Each set method takes whole
 * TuningSamplesContainer objects and splits every sample into an rpm/afr1 series for the upper
 * viewer and an rpm/afr2 series for the lower one. The showAfr flags are read only inside those
 * set methods, and a hidden channel receives null instead of data. Enter, Escape or Space, here or
 * inside a viewer, hides the dialog without disposing it.
 */
package com.bravetra.dragon.gui.viewer;

import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.tuning.TuningSample;
import com.bravetra.dragon.lib.tuning.TuningSampleBasic;
import com.bravetra.dragon.lib.tuning.TuningSamplesContainer;
import com.bravetra.lib.interfaces.ICloseable;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.UIManager;

public class AfrMainViewer extends JDialog implements KeyListener, ICloseable
{
    private static final long serialVersionUID = 5343086513345714501L;

    private AfrViewer afrViewer1;
    private AfrViewer afrViewer2;

    private boolean showAfr1 = true;
    private boolean showAfr2 = true;

    public AfrMainViewer(Window owner)
    {
	super(owner, Dialog.ModalityType.APPLICATION_MODAL);

	setTitle("Afr");
	init();
    }

    private void init()
    {
	// Decoration is switched off before the dialog is shown, because setUndecorated throws once
	// the window is displayable.
	UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
	getRootPane().setWindowDecorationStyle(JRootPane.INFORMATION_DIALOG);
	setUndecorated(true);

	setBackground(new Color(28, 28, 28, 255));

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	setSize(screenSize.width, screenSize.height - 190);
	setPreferredSize(new Dimension(screenSize.width, screenSize.height - 190));

	// The expression always yields 0, so the dialog sits at the left edge, 150 px from the top.
	int windowX = Math.max(0, (screenSize.width - screenSize.width) / 2);
	setLocation(windowX, 150);

	setMinimumSize(new Dimension(640, 1 * 600));
	setLayout(null);

	int afrViewerWidth = screenSize.width;
	// Each viewer gets half of the dialog height minus a 30 px gap; on a 1080 px screen that is
	// (1080 - 190 - 30) / 2 = 430.
	int afrViewerHeight = (screenSize.height - 190 - 30) / 2;

	afrViewer1 = new AfrViewer(afrViewerWidth, afrViewerHeight, this);
	afrViewer2 = new AfrViewer(afrViewerWidth, afrViewerHeight, this);

	afrViewer1.setBounds(0, 0, afrViewerWidth, afrViewerHeight);

	// The lower viewer starts 20 px below the upper one, at y = 450 in the 430 px example.
	afrViewer2.setBounds(0, 0 + afrViewerHeight + 30 - 10, afrViewerWidth, afrViewerHeight);

	addKeyListener(this);

	add(afrViewer1);
	add(afrViewer2);

	pack();
	repaint();
	setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public void setIgnoredAres(Vector<Integer> ignoredAres)
    {
	if (showAfr1)
	    afrViewer1.setIgnoredAres(ignoredAres);
	else
	    afrViewer1.setIgnoredAres(null);

	if (showAfr2)
	    afrViewer2.setIgnoredAres(ignoredAres);
	else
	    afrViewer2.setIgnoredAres(null);
    }

    /**
     * afrNew must be non-null whenever a channel is shown, since its samples are read without a
     * check; the target array, pass number and smoothing are forwarded even for a hidden channel.
     */
    public void setAfrNewSamples(TuningSamplesContainer afrNew, AFR[] targetAfrValues1, AFR[] targetAfrValues2,
	    int durchgang, int smoothing)
    {
	if (showAfr1)
	{
	    Vector<TuningSampleBasic> tsb = new Vector<>();

	    for (TuningSample ts : afrNew.getSamples())
	    {
		tsb.add(new TuningSampleBasic(ts.getRpm(), ts.getAfr1()));
	    }

	    afrViewer1.setAfrNewSamples(tsb, targetAfrValues1, durchgang, smoothing);
	}
	else
	    afrViewer1.setAfrNewSamples(null, targetAfrValues1, durchgang, smoothing);

	if (showAfr2)
	{
	    Vector<TuningSampleBasic> tsb = new Vector<>();

	    for (TuningSample ts : afrNew.getSamples())
	    {
		tsb.add(new TuningSampleBasic(ts.getRpm(), ts.getAfr2()));
	    }

	    afrViewer2.setAfrNewSamples(tsb, targetAfrValues2, durchgang, smoothing);
	}
	else
	    afrViewer2.setAfrNewSamples(null, targetAfrValues2, durchgang, smoothing);
    }

    /**
     * Unlike the new samples, a null afrLast is accepted and clears the last series of both
     * viewers.
     */
    public void setAfrLastSamples(TuningSamplesContainer afrLast, int durchgang)
    {
	if (showAfr1 && afrLast != null)
	{
	    Vector<TuningSampleBasic> tsb = new Vector<>();

	    for (TuningSample ts : afrLast.getSamples())
	    {
		tsb.add(new TuningSampleBasic(ts.getRpm(), ts.getAfr1()));
	    }

	    afrViewer1.setAfrLastSamples(tsb, durchgang);

	}
	else
	    afrViewer1.setAfrLastSamples(null, durchgang);

	if (showAfr2 && afrLast != null)
	{
	    Vector<TuningSampleBasic> tsb = new Vector<>();

	    for (TuningSample ts : afrLast.getSamples())
	    {
		tsb.add(new TuningSampleBasic(ts.getRpm(), ts.getAfr2()));
	    }
	    afrViewer2.setAfrLastSamples(tsb, durchgang);
	}
	else
	    afrViewer2.setAfrLastSamples(null, durchgang);
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
	if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE
		|| e.getKeyCode() == KeyEvent.VK_SPACE)
	{
	    setVisible(false);
	}
    }

    @Override
    public void keyReleased(KeyEvent e)
    {

    }

    @Override
    public void keyTyped(KeyEvent e)
    {

    }

    /**
     * Takes effect only on the next setIgnoredAres or sample call; nothing is redrawn here.
     */
    public void setShowAfr1(boolean showAfr1)
    {
	this.showAfr1 = showAfr1;
    }

    public void setShowAfr2(boolean showAfr2)
    {
	this.showAfr2 = showAfr2;
    }

    @Override
    public void close()
    {
	setVisible(false);
    }

}
