/*
 * Shows a modal, undecorated dialog with a version text label and an OK button, drawn over a dark
 * background panel. Where the platform supports translucency the window gets rounded corners, and
 * optionally partial opacity, recomputed on each resize. With no title bar, mouse press and drag
 * listeners let the user move the window. showAboutPane centers it on screen and blocks until OK
 * calls close, which only hides the dialog so the same instance can be shown again.
 */
package com.bravetra.dragon.gui.pane;

import com.bravetra.dragon.gui.ctrl.ControlPane;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.bravetra.lib.ver.dragon.DragonSoftwareVersion;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class AboutPane extends JDialog implements ILanguageListener,
        ICloseable, ActionListener
{
    private static final long serialVersionUID = 7653537645927214680L;
    private PkButtonStd okButton;
    /**
     * Self-reference used inside the anonymous resize listener, where plain this would be the
     * listener.
     */
    private AboutPane aboutPane;
    private JLabel aboutLabel;
    /**
     * Mouse position inside the dialog at the last press; drag offsets are measured from it.
     */
    private Point initialClick = new Point();
    /**
     * When true, colors keep their alpha byte and the window is made 95 percent opaque.
     */
    private boolean isAlpha;

    public AboutPane(ControlPane mainFrame, boolean isAlpha)
    {
        // Modal, so setVisible(true) in showAboutPane blocks the caller until the dialog is
        // hidden.
        super(mainFrame, "", true);
        this.isAlpha = isAlpha;
        this.aboutPane = this;

        // Decorations are switched off in the constructor, before anything makes the dialog
        // displayable, since setUndecorated is refused afterwards.
        UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
        this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        this.setUndecorated(true);

        this.initComponents();
    }

    private void initComponents()
    {
        this.okButton = new PkButtonStd();
        this.aboutLabel = new JLabel();

        this.setPreferredSize(Sizes.ABOUT_FRAME_SIZE);
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        // Shaping is skipped entirely without translucency support, leaving a plain rectangular
        // window.
        if (AWTUtilities
                .isTranslucencySupported(com.sun.awt.AWTUtilities.Translucency.TRANSLUCENT))
        {
            AWTUtilities.setWindowOpaque(this, false);
            this.addComponentListener(new ComponentAdapter()
            {
                @Override
                public void componentResized(ComponentEvent evt)
                {
                    // The rounded shape must follow the current size, so it is rebuilt on every
                    // resize with 15 pixel corner arcs.
                    Shape shape = null;
                    shape = new RoundRectangle2D.Float(0.0f, 0.0f,
                            getWidth(), getHeight(), 15.0f, 15.0f);
                    AWTUtilities.setWindowShape(aboutPane, shape);

                    if (AboutPane.this.isAlpha)
                    {
                        AWTUtilities.setWindowOpacity(aboutPane, 0.95f);
                    }
                }
            });
        }

        // Centers the 90 pixel button horizontally; for a 300 pixel wide dialog it starts at x =
        // 105.
        int buttonX = (this.getPreferredSize().width - 90) / 2;
        this.okButton.setBounds(buttonX,
                this.getPreferredSize().height - 30 - 15, 90, 30);
        // The second Color argument decides whether the 0xCC alpha byte is honored or the color is
        // fully opaque.
        this.okButton.setForeground(new Color(0xCCFFFFFF, this.isAlpha));
        this.okButton.addActionListener(this);
        this.okButton.setText("Ok");

        this.aboutLabel.setBounds(0, 10, this.getPreferredSize().width,
                this.getPreferredSize().height - 30 - 15);
        this.aboutLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Null layout makes the absolute bounds set above take effect.
        this.setLayout(null);
        this.pack();
        this.setResizable(false);

        this.installListeners();

        // The background is added after the button and label, which puts it lowest in Swing's
        // z-order so it paints beneath them.
        PkPanel backgroundPane = new PkPanel(this, false, true, isAlpha);
        backgroundPane.setBackgroundColor(new Color(0xAA000000, this.isAlpha));
        backgroundPane.setPreferredSize(this.getPreferredSize());
        backgroundPane.setLayout(null);
        backgroundPane.setBounds(0, 0, this.getPreferredSize().width,
                this.getPreferredSize().height);

        this.loadTexte();

        this.add(this.okButton);
        this.add(this.aboutLabel);
        this.add(backgroundPane);

        this.repaint();
    }

    public void loadTexte()
    {
        // Registers this dialog with the language service on each call, then fills the label with
        // text id 117 formatted with the version string.
        Language.sharedInstance().addToLanguageListener(this);
        this.aboutLabel.setText(Language.sharedInstance().getText(
                117,
                DragonSoftwareVersion.getSoftwareVersionToShow()));
    }

    public void showAboutPane()
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension windowSize = getPreferredSize();

        // Math.max keeps the window at 0 when the screen is smaller than the dialog rather than
        // pushing it off screen.
        int windowX = Math.max(0, (screenSize.width - windowSize.width) / 2);
        int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);

        setLocation(windowX, windowY);

        repaint();

        this.setVisible(true);
    }

    private void installListeners()
    {
        this.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                initialClick = e.getPoint();
                getComponentAt(initialClick);
            }
        });

        this.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {
                // get location of Window
                int thisX = getLocation().x;
                int thisY = getLocation().y;

                // Determine how much the mouse moved since the initial click
                int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
                // The window position cancels out in both lines, so each move equals the drag
                // distance from the press point: pressing at x 40 and dragging to x 55 shifts the
                // window 15 pixels right.
                int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

                // Move window to this position
                int X = thisX + xMoved;
                int Y = thisY + yMoved;
                setLocation(X, Y);
            }
        });
    }

    /**
     * Hides rather than disposes, so the dialog and its listeners stay usable for the next
     * showAboutPane.
     */
    @Override
    public void close()
    {
        this.setVisible(false);
    }

    /**
     * The only action source registered is the OK button, so any action closes the dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        this.close();

    }
}
