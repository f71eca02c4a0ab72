/*
 * Stand-in for com.sun.awt.AWTUtilities, the JDK 6/8 class for translucent and shaped windows
 * that is gone since JDK 11. It hands on to the public java.awt.Window and GraphicsDevice calls
 * that replaced it and does nothing where the screen or the window does not support them.
 */
package com.sun.awt;

import java.awt.Color;
import java.awt.GraphicsDevice.WindowTranslucency;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Window;

public final class AWTUtilities
{
    public enum Translucency
    {
        PERPIXEL_TRANSPARENT, TRANSLUCENT, PERPIXEL_TRANSLUCENT
    }

    private AWTUtilities()
    {
    }

    public static boolean isTranslucencySupported(Translucency translucency)
    {
        if (GraphicsEnvironment.isHeadless())
        {
            return false;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .isWindowTranslucencySupported(WindowTranslucency.valueOf(translucency.name()));
    }

    public static void setWindowOpaque(Window window, boolean isOpaque)
    {
        if (!isTranslucencySupported(Translucency.PERPIXEL_TRANSLUCENT))
        {
            return;
        }
        Color c = window.getBackground() == null ? Color.BLACK : window.getBackground();
        try
        {
            window.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), isOpaque ? 255 : 0));
        }
        catch (RuntimeException e)
        {
            // a decorated window can't be made transparent: it stays as it is
        }
    }

    public static void setWindowShape(Window window, Shape shape)
    {
        if (!isTranslucencySupported(Translucency.PERPIXEL_TRANSPARENT))
        {
            return;
        }
        try
        {
            window.setShape(shape);
        }
        catch (RuntimeException e)
        {
            // a decorated window keeps its shape
        }
    }

    public static void setWindowOpacity(Window window, float opacity)
    {
        if (!isTranslucencySupported(Translucency.TRANSLUCENT))
        {
            return;
        }
        try
        {
            window.setOpacity(opacity);
        }
        catch (RuntimeException e)
        {
            // a decorated or full-screen window stays opaque
        }
    }
}
