/*
 * Paints a Swing button from image pieces: a left cap, a right cap and a middle image tiled
 * between them. It picks the pressed or normal set from a flag that its own mouse listener sets on
 * press and clears on release. Label text is drawn in white, in the bold font set at construction,
 * centred on the component's actual size. The preferred size is computed once, forced to a fixed
 * height, and cached for all later layout and painting.
 */
package com.bravetra.qs.controls;

import images.Images;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

/**
 * Pk Button
 */

public class PkButton extends JButton implements MouseListener
{

    // --- serialVersionUID --- //
    private static final long serialVersionUID = 5686566073276140443L;
    // --- Private Static Final Int ---//

    private static final int PREFERRED_HEIGHT = 18;

    /**
     * Point size of the bold Tahoma font applied in the constructor and used again when drawing
     * the text.
     */
    private static final int FONT_SIZE = 11;

    // --- Private Members ---//

    /**
     * If the button is pressed
     */
    private boolean isPressed = false;

    /**
     * The preferred size
     */
    private Dimension preferredSize;

    /**
     * The base constructor
     */
    public PkButton()
    {
        super();
        super.setFont(new Font("Tahoma", Font.BOLD, FONT_SIZE));
        // The button listens to itself so that mousePressed and mouseReleased can flip isPressed,
        // which paintComponent reads to choose the image set.
        addMouseListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see 
     * javax.swing.JComponent#paintComponent(java.awt
     * .Graphics)
     */
    @Override
    public void paintComponent(Graphics g)
    {
        Color saved = g.getColor();
        g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, getPreferredSize().width - 1, getPreferredSize().height - 1);

        // The middle image is tiled from xStartPos up to xEndPos, between the two end caps.
        int xStartPos = 0;
        int xEndPos = 0;
        if (true == isPressed)
        {
            g.drawImage(Images.BUTTON_IMAGE_PRESSED_LEFT, xStartPos, 0, this);
            // The pressed branch starts tiling after the left cap's real width, while the normal
            // branch uses a fixed 8 pixels.
            xStartPos += Images.BUTTON_IMAGE_PRESSED_LEFT.getWidth(this);

            // The right cap sits 8 pixels in from the preferred width's edge, so its artwork is
            // expected to be 8 pixels wide.
            g.drawImage(Images.BUTTON_IMAGE_PRESSED_RIGHT, getPreferredSize().width - 8, 0, this);
            xEndPos = getPreferredSize().width - 8;
            // One middle tile is placed flush against the right cap so the gap is covered even
            // when the span is not a whole number of tiles. Example: width 60 and tile 10 give a
            // cap at 52 and a flush tile from 42 to 52. The loop then draws tiles at 8, 18, 28 and
            // 38, and the last one overlaps the flush tile.
            xEndPos -= Images.BUTTON_IMAGE_PRESSED.getWidth(this);
            g.drawImage(Images.BUTTON_IMAGE_PRESSED, xEndPos, 0, this);

        }
        else
        {
            g.drawImage(Images.BUTTON_IMAGE_NORMAL_LEFT, 0, 0, this);
            // Fixed start offset for the normal set, matching the 8-pixel cap width used on the
            // right.
            xStartPos = 8;

            g.drawImage(Images.BUTTON_IMAGE_NORMAL_RIGHT, getPreferredSize().width - 8, 0, this);
            xEndPos = getPreferredSize().width - 8;
            xEndPos -= Images.BUTTON_IMAGE_NORMAL.getWidth(this);

            g.drawImage(Images.BUTTON_IMAGE_NORMAL, xEndPos, 0, this);

        }

        // Tiles are laid left to right, and the last one may overrun into the flush tile already
        // drawn before the right cap.
        while (xStartPos < xEndPos)
        {
            if (true == isPressed)
            {
                g.drawImage(Images.BUTTON_IMAGE_PRESSED, xStartPos, 0, this);
                xStartPos += Images.BUTTON_IMAGE_PRESSED.getWidth(this);
            }
            else
            {
                g.drawImage(Images.BUTTON_IMAGE_NORMAL, xStartPos, 0, this);
                xStartPos += Images.BUTTON_IMAGE_NORMAL.getWidth(this);
            }
        }

        g.setColor(new Color(23, 23, 23));
        g.setColor(saved);

        // An empty label skips text drawing entirely, leaving only the images.
        if (getText().length() > 0)
        {
            Font f = g.getFont();
            g.setColor(Color.white);
            g.setFont(super.getFont());
            // x centres the string across the actual width. y places the baseline so the
            // ascent-to-descent box is vertically centred: height 18, ascent 11 and descent 3 give
            // (18 + 11 - 3) / 2 = 13.
            g.drawString(super.getText(),
                    (getWidth() - g.getFontMetrics().stringWidth(getText())) / 2,
                    (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);

            // Colour and font are restored so later painting on the same Graphics is unaffected.
            g.setColor(saved);
            g.setFont(f);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.AbstractButton#getPreferredSize
     * ()
     */
    @Override
    public Dimension getPreferredSize()
    {
        // The first call takes the width from the superclass and replaces the height with
        // PREFERRED_HEIGHT. Later calls return the cached object, so text or font changes
        // afterwards do not change the preferred width.
        if (null == preferredSize)
        {
            preferredSize = super.getPreferredSize();
            preferredSize.height = PREFERRED_HEIGHT;
        }
        return preferredSize;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseEntered(java
     * .awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseExited(java.
     * awt.event.MouseEvent)
     */
    @Override
    public void mouseExited(MouseEvent e)
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseClicked(java
     * .awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mousePressed(java
     * .awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
        // Read by paintComponent to select the pressed images.
        isPressed = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseReleased(java
     * .awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
        // Reverts to the normal images on the next paint.
        isPressed = false;
    }

}
