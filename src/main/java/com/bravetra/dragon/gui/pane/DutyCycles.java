/*
 * A transparent panel of labels for four injection channels: a caption in the first 40 pixel
 * column and one percent label per channel in the four columns after it. The setInjectionChange
 * methods turn a percentage of the base value into a signed change for display.
 * setRpmAndInjectionTimes turns engine speed and each channel's injection timer count into a duty
 * value rounded to tens of percent, capped at 10, and stores it in the duty fields. loadTexte
 * registers the panel with the language service and sets the captions.
 */
package com.bravetra.dragon.gui.pane;

import com.bravetra.gui.controls.PkRotateLabel;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.bravetra.lib.utils.Utilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DutyCycles extends JPanel implements ILanguageListener
{
    private static final long serialVersionUID = 271680924157688099L;

    /**
     * Duty per channel in steps of ten percent, so 3 means 30 percent; capped at 10 by
     * setRpmAndInjectionTimes.
     */
    private int dutyV1;
    private int dutyV2;
    private int dutyV3;
    private int dutyV4;

    private JLabel lblPercent1;
    private JLabel lblPercent2;
    private JLabel lblPercent3;
    private JLabel lblPercent4;

    private PkRotateLabel lblDuty;
    private JLabel lblFuel;

    public DutyCycles()
    {
        this.init();
        this.loadTexte();
    }

    private void init()
    {
        this.setOpaque(false);
        this.setBackground(new Color(0x00000000, true));
        this.setBorder(new EmptyBorder(0, 0, 0, 0));

        this.lblPercent1 = new JLabel();
        this.lblPercent2 = new JLabel();
        this.lblPercent3 = new JLabel();
        this.lblPercent4 = new JLabel();

        this.lblDuty = new PkRotateLabel();
        this.lblFuel = new JLabel();

        this.lblPercent1.setHorizontalAlignment(SwingConstants.RIGHT);
        this.lblPercent1.setVerticalAlignment(SwingConstants.TOP);

        this.lblPercent2.setHorizontalAlignment(SwingConstants.RIGHT);
        this.lblPercent2.setVerticalAlignment(SwingConstants.TOP);

        this.lblPercent3.setHorizontalAlignment(SwingConstants.RIGHT);
        this.lblPercent3.setVerticalAlignment(SwingConstants.TOP);

        this.lblPercent4.setHorizontalAlignment(SwingConstants.RIGHT);
        this.lblPercent4.setVerticalAlignment(SwingConstants.TOP);

        this.lblFuel.setHorizontalAlignment(SwingConstants.LEFT);
        this.lblFuel.setVerticalAlignment(SwingConstants.TOP);
        
        this.lblDuty.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblDuty.setVerticalAlignment(SwingConstants.CENTER);

        Font font = new Font("Verdana", Font.PLAIN, 10);

        this.lblPercent1.setFont(font);
        this.lblPercent2.setFont(font);
        this.lblPercent3.setFont(font);
        this.lblPercent4.setFont(font);

        this.lblFuel.setFont(font);
        this.lblDuty.setFont(font);

        // White with alpha 0xC0, a partly transparent foreground for the caption and percent
        // labels.
        Color selectedColor = new Color(0xC0FFFFFF, true);
        this.lblPercent1.setForeground(selectedColor);
        this.lblPercent2.setForeground(selectedColor);
        this.lblPercent3.setForeground(selectedColor);
        this.lblPercent4.setForeground(selectedColor);

        this.lblFuel.setForeground(selectedColor);

        this.setLayout(null);

        // With null layout, the caption sits at x 0 and the four percent columns at 40, 80, 120
        // and 160, each 40 wide, for 200 pixels in all.
        this.lblPercent1.setBounds(40, 0, 40, 30);
        this.lblPercent2.setBounds(80, 0, 40, 30);
        this.lblPercent3.setBounds(120, 0, 40, 30);
        this.lblPercent4.setBounds(160, 0, 40, 30);
        this.lblFuel.setBounds(0, 0, 40, 30);
        
        this.lblFuel.setBackground(new Color(0xFFFFFFFF, false));

        this.add(lblFuel);
        this.add(lblPercent1);
        this.add(lblPercent2);
        this.add(lblPercent3);
        this.add(lblPercent4);

        // Start each channel at no change until a setInjectionChange call arrives.
        lblPercent1.setText("0%");
        lblPercent2.setText("0%");
        lblPercent3.setText("0%");
        lblPercent4.setText("0%");

        this.dutyV1 = 0;
        this.dutyV2 = 0;
        this.dutyV3 = 0;
        this.dutyV4 = 0;
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
    }

    public void setRpmAndInjectionTimes(int rpm, int injTimeV1, int injTimeV2, int injTimeV3, int injTimeV4)
    {
        // 120000 ms divided by rpm is the time of two revolutions; at 6000 rpm that is 20 ms. At 0
        // rpm the double division gives infinity and every duty computes to 0.
        double rpmTime = 120000.0 / rpm;

        // Injection time in ms as a percentage of the cycle, rounded to nearest; 5 ms over 20 ms
        // gives 25.5, truncated to 25.
        this.dutyV1 = (int) (100 * Utilities.computeMsFromTimerCounter(injTimeV1) / rpmTime + 0.5);
        System.out.println("DutyV1: " + this.dutyV1);
        // Round to the nearest ten and keep the tens digit: 25 becomes 30 and then 3, while 24
        // becomes 29, then 20, then 2.
        this.dutyV1 += 5;
        this.dutyV1 -= this.dutyV1 % 10;
        this.dutyV1 /= 10;
        this.dutyV2 = (int) (100 * Utilities.computeMsFromTimerCounter(injTimeV2) / rpmTime + 0.5);
        System.out.println("DutyV2: " + this.dutyV2);
        this.dutyV2 += 5;
        this.dutyV2 -= this.dutyV2 % 10;
        this.dutyV2 /= 10;
        this.dutyV3 = (int) (100 * Utilities.computeMsFromTimerCounter(injTimeV3) / rpmTime + 0.5);
        System.out.println("DutyV3: " + this.dutyV3);
        this.dutyV3 += 5;
        this.dutyV3 -= this.dutyV3 % 10;
        this.dutyV3 /= 10;
        this.dutyV4 = (int) (100 * Utilities.computeMsFromTimerCounter(injTimeV4) / rpmTime + 0.5);
        System.out.println("DutyV4: " + this.dutyV4);
        this.dutyV4 += 5;
        this.dutyV4 -= this.dutyV4 % 10;
        this.dutyV4 /= 10;

        // Injection time longer than the cycle would exceed 100 percent, so each channel is capped
        // at 10.
        if (this.dutyV1 > 10)
        {
            this.dutyV1 = 10;
        }
        if (this.dutyV2 > 10)
        {
            this.dutyV2 = 10;
        }
        if (this.dutyV3 > 10)
        {
            this.dutyV3 = 10;
        }
        if (this.dutyV4 > 10)
        {
            this.dutyV4 = 10;
        }
    }

    /**
     * The argument is a percentage of the base value shown as a signed offset: 100 shows 0%, 110
     * shows 10%, 95 shows -5%.
     */
    public void setInjectionChangeV1(int percentV1)
    {
        this.lblPercent1.setText(String.valueOf(percentV1 - 100) + "%");
    }

    public void setInjectionChangeV2(int percentV2)
    {
        this.lblPercent2.setText(String.valueOf(percentV2 - 100) + "%");
    }

    public void setInjectionChangeV3(int percentV3)
    {
        this.lblPercent3.setText(String.valueOf(percentV3 - 100) + "%");
    }

    public void setInjectionChangeV4(int percentV4)
    {
        this.lblPercent4.setText(String.valueOf(percentV4 - 100) + "%");
    }
    
    /**
     * Registers with the language service on each call, then loads text ids 72 and 73 into the two
     * captions.
     */
    public void loadTexte()
    {
        Language.sharedInstance().addToLanguageListener(this);
        
        this.lblDuty.setText(Language.sharedInstance().getText(72));
        this.lblFuel.setText(Language.sharedInstance().getText(73));
    }
}
