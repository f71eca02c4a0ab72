/*
 * Lays out one AFR view: an AfrPane in a scroll area below a 70 px header of smoothing buttons
 * and, when Settings.isShowAfrLabels() is on, caption, AFR and rpm labels. The set methods only
 * forward sample series, targets and ignored entries to the AfrPane. The smoothing buttons call
 * its smoothIn and smoothOut. Enter, Escape or Space, pressed while the panel, a smoothing button,
 * the scroll area or the pane has focus, closes the owner through the ICloseable passed in.
 */
package com.bravetra.dragon.gui.viewer;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.lib.constants.DragonConstants;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.tuning.TuningSampleBasic;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.lang.Language;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AfrViewer extends JPanel implements ActionListener, KeyListener
{
    private static final long serialVersionUID = 5126782145129010568L;

    private PkButtonStd btnSmootingIn;
    private PkButtonStd btnSmootingOut;
    private PkButtonStd btnNext;
    private PkButtonStd btnPrev;

    private PkLabel lblAfrNew;
    private PkLabel lblAfrLast;

    private PkLabel lblDrehzahlNewValue;
    private PkLabel lblDrehzahlLastValue;

    private PkLabel lblAfrNewValue;
    private PkLabel lblAfrLastValue;

    private AfrPane ap;

    /**
     * Owner closed on Enter, Escape or Space; it must be non-null because keyPressed calls it
     * without a check.
     */
    private ICloseable closeParent;

    public AfrViewer(int width, int height, ICloseable closeParent)
    {
	// Passing true turns on double buffering for the panel.
	super(true);
	this.closeParent = closeParent;
	init(width, height);
    }

    private void init(int width, int height)
    {
	btnSmootingIn = new PkButtonStd();
	btnSmootingOut = new PkButtonStd();

	btnNext = new PkButtonStd();
	btnPrev = new PkButtonStd();

	lblAfrNew = new PkLabel();
	lblAfrLast = new PkLabel();

	lblDrehzahlNewValue = new PkLabel();
	lblDrehzahlLastValue = new PkLabel();

	lblAfrNewValue = new PkLabel();
	lblAfrLastValue = new PkLabel();

	setBackground(new Color(42, 42, 42, 255));

	setSize(width, height);
	setPreferredSize(new Dimension(width, height));

	setMinimumSize(new Dimension(640, 1 * 600));
	setLayout(null);

	btnSmootingIn.setText("Glättung++");
	btnSmootingOut.setText("Glättung--");

	// Header positions are taken from the panel centre; for width 1920, labelX is 810 and buttonX
	// 610, so the smoothing buttons sit at x = 480 and Next/Prev at x = 330.
	int labelX = width / 2 - 150;

	Font f = lblAfrNew.getFont();
	f = new Font(f.getFontName(), Font.BOLD, 20);

	lblAfrNew.setBounds(labelX, 10, 150, 25);
	lblAfrNew.setFont(f);

	lblAfrLast.setBounds(labelX, 10 + 30, 150, 25);
	lblAfrLast.setFont(f);

	int buttonX = labelX - 200;

	btnSmootingIn.setBounds(buttonX - 130, 20, 100, 30);
	btnSmootingOut.setBounds(buttonX - 130, 55, 100, 30);

	btnNext.setBounds(buttonX - 280, 55, 100, 30);
	btnNext.setText("Next");
	btnNext.addActionListener(this);

	btnPrev.setBounds(buttonX - 280, 20, 100, 30);
	btnPrev.setText("Prev");
	btnPrev.addActionListener(this);

	btnSmootingIn.addActionListener(this);
	btnSmootingOut.addActionListener(this);

	// Value labels start at the centre, and the rpm labels 130 px to their right, at x = 1090 for
	// width 1920.
	labelX = width / 2;

	lblDrehzahlNewValue.setBounds(labelX + 150 - 20, 10, 250, 25);
	lblDrehzahlNewValue.setFont(f);

	lblDrehzahlLastValue.setBounds(labelX + 150 - 20, 10 + 30, 250, 25);
	lblDrehzahlLastValue.setFont(f);

	lblAfrNewValue.setBounds(labelX, 10, 150, 25);
	lblAfrNewValue.setFont(f);
	lblAfrNewValue.setForeground(DragonConstants.afr1Color);

	lblAfrLastValue.setBounds(labelX, 10 + 30, 150, 25);
	lblAfrLastValue.setFont(f);
	lblAfrLastValue.setForeground(DragonConstants.afr2Color);

	// Rpm labels show text 154 from the language table followed by 0, in the same format that
	// setRpm1 and setRpm2 use later.
	lblDrehzahlNewValue.setText(Language.sharedInstance().getText(154) + "   0");
	lblDrehzahlLastValue.setText(Language.sharedInstance().getText(154) + "   0");
	lblAfrNewValue.setText("0");
	lblAfrNew.setForeground(DragonConstants.afr1Color);
	lblAfrLastValue.setText("0");
	lblAfrLast.setForeground(DragonConstants.afr2Color);

	ap = new AfrPane(this);

	JScrollPane listScroller = new JScrollPane(ap);

	// The scroll area is 15 px narrower than the panel and fills the whole height below the 70 px
	// header.
	listScroller.setBounds(0, 70, width - 15, height - 70);

	// Added before the scroll area, so the lower button, which reaches 15 px into it, stays on top.
	add(btnSmootingIn);
	add(btnSmootingOut);
	add(listScroller);

	// The listener is also added to each child, because key events go only to the focused
	// component.
	addKeyListener(this);
	btnSmootingIn.addKeyListener(this);
	btnSmootingOut.addKeyListener(this);
	listScroller.addKeyListener(this);
	ap.addKeyListener(this);

	// When the setting is off the labels are never added, so the label setters below still change
	// their text but nothing shows.
	if (Settings.isShowAfrLabels())
	{
	    add(lblDrehzahlNewValue);
	    add(lblDrehzahlLastValue);

	    add(lblAfrNew);
	    add(lblAfrNewValue);
	    add(lblAfrLast);
	    add(lblAfrLastValue);
	}

	setTexte();

	repaint();
    }

    public void setAfrNewSamples(Vector<TuningSampleBasic> afr1, AFR[] targetAfrValues, int durchgang, int smoothing)
    {
	ap.setAfr_1_Values(afr1, targetAfrValues, durchgang, smoothing);
    }

    public void setAfrLastSamples(Vector<TuningSampleBasic> afr2, int durchgang)
    {
	ap.setAfr_2_Values(afr2, durchgang);
    }

    public void setIgnoredAres(Vector<Integer> ignoredAres)
    {
	ap.setIgnoredAres(ignoredAres);
    }

    private void setTexte()
    {
	lblAfrNew.setText(Language.sharedInstance().getText(27));
	lblAfrLast.setText(Language.sharedInstance().getText(28));
    }

    /**
     * The whole text is rebuilt each time so the caption stays in front of the number.
     */
    public void setRpm1(int rpm)
    {
	lblDrehzahlNewValue.setText(Language.sharedInstance().getText(154) + "   " + String.valueOf(rpm));
    }

    public void setRpm2(int rpm)
    {
	lblDrehzahlLastValue.setText(Language.sharedInstance().getText(154) + "   " + String.valueOf(rpm));
    }

    public void setAfr1(String afr)
    {
	lblAfrNewValue.setText(afr);
    }

    public void setAfr2(String afr)
    {
	lblAfrLastValue.setText(afr);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
	// Only the two smoothing buttons are handled; events from any other source do nothing.
	if (ae.getSource() == btnSmootingIn)
	{
	    ap.smoothIn();
	}
	else if (ae.getSource() == btnSmootingOut)
	{
	    ap.smoothOut();
	}
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
	if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE
		|| e.getKeyCode() == KeyEvent.VK_SPACE)
	{
	    closeParent.close();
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
}
