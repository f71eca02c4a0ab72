/*
 * Stand-in for the commercial Synthetica "BlackEye" look and feel, which no package registry
 * serves. A plain dark theme on the JDK's Metal look and feel: light text on dark controls.
 * Controls, labels and menus take a plain 11-point DejaVu Sans Condensed in place of Metal's bold
 * 12-point Dialog, so the program's fixed bounds hold their texts; where that font is not
 * installed Java shows Dialog. The undecorated frames built while
 * "Synthetica.window.decoration" is not FALSE (the main frame) get a Metal title bar with a close
 * button; the root pane UI is SyntheticaRootPaneUI. It reads no licence key and grants nothing.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class SyntheticaBlackEyeLookAndFeel extends MetalLookAndFeel
{
    private static final long serialVersionUID = 1L;

    public SyntheticaBlackEyeLookAndFeel()
    {
        setCurrentTheme(new DarkTheme());
    }

    @Override
    public String getName()
    {
        return "SyntheticaBlackEye stand-in";
    }

    @Override
    public String getID()
    {
        return "SyntheticaBlackEyeStandIn";
    }

    @Override
    protected void initClassDefaults(UIDefaults table)
    {
        super.initClassDefaults(table);
        table.put("RootPaneUI", SyntheticaRootPaneUI.class.getName());
    }

    @Override
    protected void initComponentDefaults(UIDefaults table)
    {
        super.initComponentDefaults(table);
        table.put("Table.background", new ColorUIResource(Color.BLACK));
        table.put("Table.gridColor", new ColorUIResource(new Color(70, 70, 70)));
        table.put("List.background", new ColorUIResource(Color.BLACK));
    }

    /** Dark greys for the controls, light grey text, blue accents, plain fonts. */
    private static class DarkTheme extends DefaultMetalTheme
    {
        private static final ColorUIResource PRIMARY1 = new ColorUIResource(100, 214, 252);
        private static final ColorUIResource PRIMARY2 = new ColorUIResource(70, 110, 140);
        private static final ColorUIResource PRIMARY3 = new ColorUIResource(60, 80, 100);
        private static final ColorUIResource SECONDARY1 = new ColorUIResource(110, 110, 110);
        private static final ColorUIResource SECONDARY2 = new ColorUIResource(70, 70, 70);
        private static final ColorUIResource SECONDARY3 = new ColorUIResource(38, 38, 38);
        private static final ColorUIResource TEXT = new ColorUIResource(210, 210, 210);
        private static final ColorUIResource DARK = new ColorUIResource(20, 20, 20);
        private static final ColorUIResource INACTIVE_TEXT = new ColorUIResource(120, 120, 120);
        private static final FontUIResource FONT = new FontUIResource("DejaVu Sans Condensed", Font.PLAIN, 11);

        @Override
        public String getName()
        {
            return "Dark";
        }

        @Override
        protected ColorUIResource getPrimary1()
        {
            return PRIMARY1;
        }

        @Override
        protected ColorUIResource getPrimary2()
        {
            return PRIMARY2;
        }

        @Override
        protected ColorUIResource getPrimary3()
        {
            return PRIMARY3;
        }

        @Override
        protected ColorUIResource getSecondary1()
        {
            return SECONDARY1;
        }

        @Override
        protected ColorUIResource getSecondary2()
        {
            return SECONDARY2;
        }

        @Override
        protected ColorUIResource getSecondary3()
        {
            return SECONDARY3;
        }

        @Override
        protected ColorUIResource getBlack()
        {
            return TEXT;
        }

        @Override
        protected ColorUIResource getWhite()
        {
            return DARK;
        }

        @Override
        public ColorUIResource getInactiveControlTextColor()
        {
            return INACTIVE_TEXT;
        }

        @Override
        public ColorUIResource getInactiveSystemTextColor()
        {
            return INACTIVE_TEXT;
        }

        @Override
        public FontUIResource getControlTextFont()
        {
            return FONT;
        }

        @Override
        public FontUIResource getMenuTextFont()
        {
            return FONT;
        }
    }
}
