/*
 * Label that only sets its foreground to Colors.LABEL_FOREGROUND_COLOR at construction; its paint
 * override just calls the superclass.
 */
package com.bravetra.qs.controls;

import com.bravetra.qs.constants.Colors;

import java.awt.Graphics;

import javax.swing.JLabel;

public class PkLabel extends JLabel
{

    // --- serialVersionUID --- //
    private static final long serialVersionUID = -3403572553343882325L;

    public PkLabel()
    {
        super();
        setForeground(Colors.LABEL_FOREGROUND_COLOR);
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
    }

}
