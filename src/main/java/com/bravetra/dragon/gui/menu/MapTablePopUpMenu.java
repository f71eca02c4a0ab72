/*
 * A right-click menu for a table that always offers copy, paste and send, and holds at most one of
 * two optional column actions that callers swap in and out. Every item reports to this one
 * listener, which dispatches by event source to the table or, for interpolation, to the main pane.
 * Two boolean flags mirror whether each optional item is currently attached, so the add and remove
 * methods can be called repeatedly and only repack when membership really changes. The popup is 90
 * pixels high with the three fixed items and 120 with one optional item.
 */
package com.bravetra.dragon.gui.menu;

import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.gui.table.PkTable;
import com.bravetra.lib.lang.Language;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class MapTablePopUpMenu extends JPopupMenu implements ActionListener
{
    private static final long serialVersionUID = 4386135414880551596L;
    private static final int ITEM_HEIGHT = 30;
    private JMenuItem copyItem;
    private JMenuItem pasteItem;
    private JMenuItem sendItem;
    
    private JMenuItem copyColumnToEndItem;
    private JMenuItem interpolateMiddleColumneItem;

    /**
     * Track whether each optional item is a child of the menu, so add and remove are never applied
     * twice to the same item.
     */
    private boolean isCopyColumnToEndItemAdded;
    private boolean isInterpolateMiddleColumneItemAdded;
    
    private PkTable table;
    private MainPane mainPane;

    public MapTablePopUpMenu(MainPane mainPane, PkTable table)
    {
        this.mainPane = mainPane;
        this.table = table;
        // Labels are fetched by numeric text id from the shared Language instance and padded with
        // three leading spaces.
        this.copyItem = new JMenuItem("   " + Language.sharedInstance().getText(96));
        this.pasteItem = new JMenuItem("   " + Language.sharedInstance().getText(97));
        this.sendItem = new JMenuItem("   " + Language.sharedInstance().getText(179));
        this.copyColumnToEndItem = new JMenuItem("   " + Language.sharedInstance().getText(149));
        this.interpolateMiddleColumneItem = new JMenuItem("   " + Language.sharedInstance().getText(150));

        // Only copy, paste and copy-column-to-end get Ctrl shortcuts; send and interpolate are
        // reachable only by clicking.
        this.copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        this.pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        this.copyColumnToEndItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
        
        this.copyItem.addActionListener(this);
        this.pasteItem.addActionListener(this);
        this.sendItem.addActionListener(this);
        this.copyColumnToEndItem.addActionListener(this);
        this.interpolateMiddleColumneItem.addActionListener(this);

        // 200 by 90 fits the three fixed items at 30 pixels each.
        this.setPreferredSize(new Dimension(200, 90));
        this.isInterpolateMiddleColumneItemAdded = false;
        this.isCopyColumnToEndItemAdded = false;
        this.add(this.copyItem);
        this.add(this.pasteItem);
        this.add(this.sendItem);
    }

    /**
     * Leaves exactly copy-column-to-end as the fourth item: adds it if absent and drops
     * interpolate if present.
     */
    public void addCopyColumnToEndItemAndRemoveInterpolateMiddleColumnItem()
    {
        boolean repack = false;
        
        if (!this.isCopyColumnToEndItemAdded)
        {
            this.isCopyColumnToEndItemAdded = true;
            this.add(this.copyColumnToEndItem);
            repack = true;
        }
        
        if (this.isInterpolateMiddleColumneItemAdded)
        {
            this.isInterpolateMiddleColumneItemAdded = false;
            this.remove(this.interpolateMiddleColumneItem);
            repack = true;
        }
        
        // Resizing happens only when an item was actually added or removed, so repeated calls
        // leave the popup untouched.
        if (repack)
        {
            this.invalidate();
            // 120 is four items at 30 pixels: the three fixed ones plus the single optional one.
            this.setPreferredSize(new Dimension(200, 120));
            this.pack();
        }
    }
    
    /**
     * Returns the menu to its three fixed items and the 90 pixel height, whichever optional item
     * was showing.
     */
    public void removeCopyColumnToEndItemAndInterpolateMiddleColumnItem()
    {
        boolean repack = false;
        
        if (this.isCopyColumnToEndItemAdded)
        {
            this.isCopyColumnToEndItemAdded = false;
            this.remove(this.copyColumnToEndItem);
            repack = true;
        }
        
        if (this.isInterpolateMiddleColumneItemAdded)
        {
            this.isInterpolateMiddleColumneItemAdded = false;
            this.remove(this.interpolateMiddleColumneItem);
            repack = true;
        }
        
        if (repack)
        {
            this.invalidate();
            this.setPreferredSize(new Dimension(200, 90));
            this.pack();
        }
    }

    /**
     * Mirror of the copy-column method: after it runs, interpolate is the only optional item
     * present.
     */
    public void addInterpolateMiddleColumnItemAndRemoveCopyColumnToEndItem()
    {
        boolean repack = false;
        
        if (!this.isInterpolateMiddleColumneItemAdded)
        {
            this.isInterpolateMiddleColumneItemAdded = true;
            this.add(this.interpolateMiddleColumneItem);
            repack = true;
        }
        
        if (this.isCopyColumnToEndItemAdded)
        {
            this.isCopyColumnToEndItemAdded = false;
            this.remove(this.copyColumnToEndItem);
            repack = true;
        }
        
        if (repack)
        {
            this.invalidate();
            this.setPreferredSize(new Dimension(200, 120));
            this.pack();
        }
    }

    /**
     * Items are told apart by object identity of the event source; an unknown source does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == this.copyItem)
        {
            this.table.copySelectedValuesToClipboard();
        }
        else if (e.getSource() == this.pasteItem)
        {
            this.table.pasteValuesFromClipboard();
        }
        else if (e.getSource() == this.copyColumnToEndItem)
        {
            this.table.copySelectedColumnToEndToClipboard();
        }
        else if (e.getSource() == this.interpolateMiddleColumneItem)
        {
            this.mainPane.interpolateMiddleColumn();
        }
        else if (e.getSource() == this.sendItem)
        {
            this.table.sendSelectedAreaToDevice();
        }
    }
}
