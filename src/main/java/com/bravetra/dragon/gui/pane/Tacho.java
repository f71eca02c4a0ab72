/*
 * Draws a rev gauge as a transparent panel: a dial image, a needle image rotated in proportion to
 * the current rpm, and a cover image are composed into an offscreen ARGB buffer. That buffer is
 * then drawn onto the panel at 75 percent alpha. Labels for rpm, two air-fuel ratios and throttle
 * position are repositioned on every paint so they track the panel width. The setters only store
 * values and label text, so the needle angle changes at the next paint.
 */
package com.bravetra.dragon.gui.pane;

import com.bravetra.dragon.lib.Utilities;
import com.bravetra.qs.controls.PkLabel;

import images.Images;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Tacho extends JPanel
{
    private static final long serialVersionUID = -8529308334591102130L;
    /**
     * Needle turns one degree per 75 rpm, so 7500 rpm rotates it 100 degrees from the dial image's
     * rest position.
     */
    private static final double WINKEL_MULTIPLIKATOR = 1.0 / 75;

    private double rpm;

    private PkLabel lblGear;
    private PkLabel lblRpm;
    private PkLabel lblTP;
    
    private PkLabel lblAFR1;
    private PkLabel lblAFR2;

    public Tacho()
    {
        this.rpm = 0;
        
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.MONTH) <= 7)
        {
            c.get(Calendar.YEAR);
        }
        this.init();
    }

    private void init()
    {
        this.setOpaque(false);
        this.setBackground(new Color(0x00000000, true));
        
        this.lblGear = new PkLabel();
        this.lblRpm = new PkLabel();
        this.lblTP = new PkLabel();
        this.lblAFR1 = new PkLabel();
        this.lblAFR2 = new PkLabel();
        
        this.lblGear.setText("0");
        this.lblGear.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblGear.setVerticalAlignment(SwingConstants.CENTER);
        Font font = new Font("Helvetica", Font.BOLD, 60);
        this.lblGear.setFont(font);

        font = new Font("Helvetica", Font.BOLD, 24);
        this.lblRpm.setFont(font);
        this.lblRpm.setText("0");
        this.lblRpm.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblRpm.setVerticalAlignment(SwingConstants.CENTER);
        
        font = new Font("Helvetica", Font.BOLD, 18);
        this.lblAFR1.setFont(font);
        this.lblAFR1.setText("0");
        this.lblAFR1.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblAFR1.setVerticalAlignment(SwingConstants.CENTER);

        this.lblAFR2.setFont(font);
        this.lblAFR2.setText("0");
        this.lblAFR2.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblAFR2.setVerticalAlignment(SwingConstants.CENTER);

        font = new Font("Helvetica", Font.BOLD, 14);
        this.lblTP.setFont(font);
        this.lblTP.setText("0 %");
        this.lblTP.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblTP.setVerticalAlignment(SwingConstants.CENTER);

        this.add(lblRpm);
        this.add(this.lblTP);
        this.add(this.lblAFR1);
        this.add(this.lblAFR2);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // Label bounds are reset on every paint so they stay full width and stacked at fixed
        // heights whatever size the panel has.
        this.lblGear.setBounds(0, 50, this.getWidth(), 60);
        this.lblRpm.setBounds(0, 85, this.getWidth(), 24);
        
        this.lblAFR1.setBounds(0, 110, this.getWidth(), 20);
        this.lblAFR2.setBounds(0, 130, this.getWidth(), 20);
        
        this.lblTP.setBounds(0, 168, this.getWidth(), 14);
        
        // A fresh buffer is built per paint at the panel's size; the panel must have a positive
        // width and height here, since BufferedImage rejects zero sizes.
        BufferedImage bi = new BufferedImage(
                this.getWidth(), this.getHeight(),
                BufferedImage.TYPE_INT_ARGB);

        Graphics imageGraphics = bi.getGraphics();

        // Images are scaled from their own size to fill the whole panel, so dial, needle and cover
        // stay aligned at any size.
        imageGraphics.drawImage(Images.TACHO,
                0, 0, this.getWidth(), this.getHeight(),
                0, 0, Images.TACHO.getWidth(null), Images.TACHO.getHeight(null),
                null);

        // The original transform is saved so only the needle is drawn rotated and the cover is
        // drawn unrotated.
        AffineTransform old = ((Graphics2D)imageGraphics).getTransform();
        
        AffineTransform at = (AffineTransform) old.clone();

        // rpm times 1/75 gives degrees, divided by 180 and multiplied by pi gives radians,
        // rotating about the panel center; 7500 rpm gives about 1.745 rad.
        at.rotate((Math.PI * ((this.rpm * WINKEL_MULTIPLIKATOR) / 180)), this.getWidth() / 2, this.getHeight() / 2);
        
        ((Graphics2D)imageGraphics).setTransform(at);

        ((Graphics2D)imageGraphics).drawImage(Images.TACHO_ZEIGER,
                0, 0, this.getWidth(), this.getHeight(),
                0, 0, Images.TACHO_ZEIGER.getWidth(null), Images.TACHO_ZEIGER.getHeight(null),
                null);

        ((Graphics2D)imageGraphics).setTransform(old);

        // The cover is drawn last, on top of the needle.
        imageGraphics.drawImage(Images.TACHO_ABDECKUNG,
                0, 0, this.getWidth(), this.getHeight(),
                0, 0, Images.TACHO_ABDECKUNG.getWidth(null), Images.TACHO_ABDECKUNG.getHeight(null),
                null);

        Graphics2D g2d = (Graphics2D)g;

        Composite oldComp = g2d.getComposite();
        // SRC_ATOP at 0.75 draws the buffer at 75 percent opacity only where the destination
        // already has content.
        Composite alphaComp =
            AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, .75f);
        g2d.setComposite(alphaComp);

        g2d.drawImage(bi,
                0, 0, this.getWidth(), this.getHeight(),
                0, 0, this.getWidth(), this.getHeight(),
                null);
        
        g2d.setComposite(oldComp);
        
        // Called after the gauge; with the panel non-opaque it does not fill the background over
        // what was just drawn.
        super.paintComponent(g);
    }
    
    /**
     * The label shows rpm truncated to an integer, while the full double value drives the needle
     * angle.
     */
    public void setRpm(double rpm)
    {
        this.rpm = rpm;
        this.lblRpm.setText(String.valueOf((int)rpm));
    }

    public void setGear(int gear)
    {
    	this.lblGear.setText(String.valueOf(gear));
    }
    
    /**
     * Rounds to one decimal and appends ",0" when the result has no comma, so 14 shows as 14,0 and
     * every reading has one decimal.
     */
    public void setAFR1(double afr)
    {
        String afrS = Utilities.roundDoubleValue(afr, 1);
        if (afrS.indexOf(",") < 0)
        {
            afrS=afrS + ",0";
        }
        this.lblAFR1.setText(afrS);
    }
    
    /**
     * Same formatting as setAFR1, for the second label.
     */
    public void setAFR2(double afr)
    {
        String afrS = Utilities.roundDoubleValue(afr, 1);
        if (afrS.indexOf(",") < 0)
        {
            afrS=afrS + ",0";
        }
        this.lblAFR2.setText(afrS);
    }
    
    /**
     * Leading spaces pad one- and two-digit values toward the width of three digits: 5 shows "  5
     * %", 42 shows " 42 %", 100 shows "100 %".
     */
    public void setTP(int tp)
    {
    	if (tp < 10)
    	{
    		this.lblTP.setText("  " + tp + " " + "%");
    	}
    	else if (tp < 100)
    	{
    		this.lblTP.setText(" " + tp + " " + "%");
    	}
    	else
    	{
    		this.lblTP.setText(tp + " " + "%");
    	}
    }
}
