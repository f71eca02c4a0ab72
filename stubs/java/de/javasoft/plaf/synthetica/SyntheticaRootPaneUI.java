/*
 * Stand-in for the root pane UI of the commercial Synthetica look and feel (see
 * SyntheticaBlackEyeLookAndFeel). Built on Metal's root pane UI: a root pane made while
 * "Synthetica.window.decoration" is not FALSE gives its undecorated JFrame a title bar with a
 * close button, and
 * setMaximizedBounds keeps a maximised frame inside the screen's insets.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRootPaneUI;

public class SyntheticaRootPaneUI extends MetalRootPaneUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new SyntheticaRootPaneUI();
    }

    /** Whether "Synthetica.window.decoration" allowed a title bar when this UI was made. */
    private final boolean decorate = !Boolean.FALSE.equals(UIManager.get("Synthetica.window.decoration"));

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        super.propertyChange(e);
        JRootPane root = (JRootPane) e.getSource();
        if ("ancestor".equals(e.getPropertyName()) && decorate && root.getParent() instanceof JFrame
                && ((JFrame) root.getParent()).isUndecorated() && root.getWindowDecorationStyle() == JRootPane.NONE)
        {
            root.setWindowDecorationStyle(JRootPane.FRAME);
        }
    }

    public void setMaximizedBounds(Frame frame)
    {
        frame.setMaximizedBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
    }
}
