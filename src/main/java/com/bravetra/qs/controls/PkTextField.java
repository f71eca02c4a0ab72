/*
 * Text field that, after normal painting, draws a one-pixel frame in Colors.BACKGROUND_COLOR along
 * its outer edge and short strokes near each corner.
 */
package com.bravetra.qs.controls;

import com.bravetra.qs.constants.Colors;

import java.awt.Graphics;

import javax.swing.JTextField;

public class PkTextField extends JTextField
{

    // --- serialVersionUID --- //
    private static final long serialVersionUID = -4109553082910134016L;

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g)
    {
        // Standard painting runs first, so the frame and corner strokes land on top of the default
        // border.
        super.paint(g);

        g.setColor(Colors.BACKGROUND_COLOR);

        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

        // Two-pixel strokes one row inside the top and bottom edges, at both the left and right
        // sides, overpaint the border pixels next to each corner.
        g.drawLine(0, 1, 1, 1);
        g.drawLine(0, getHeight() - 2, 1, getHeight() - 2);
        g.drawLine(getWidth() - 1, 1, getWidth() - 2, 1);
        g.drawLine(getWidth() - 1, getHeight() - 2, getWidth() - 2, getHeight() - 2);
    }
}
