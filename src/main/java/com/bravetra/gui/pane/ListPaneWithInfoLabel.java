/*
 * Shows a modal, borderless chooser with an info label above a single-selection list and OK and
 * Cancel buttons beside it. initComponents lays everything out once with absolute coordinates
 * centered in Sizes.LIST_PANE_FRAME_SIZE. showListPane replaces the list contents, places the
 * window and blocks in the modal setVisible. actionPerformed writes the chosen index, or -1, into
 * result and hides the window, and showListPane then returns that value. Mouse listeners let the
 * user drag the window, and ListItemStringPair supplies the list entries.
 */
package com.bravetra.gui.pane;

import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.qs.controls.PkLabel;
import com.bravetra.gui.controls.PkPanel;
import com.bravetra.lib.constants.Sizes;
import com.bravetra.lib.interfaces.ICloseable;
import com.bravetra.lib.interfaces.ILanguageListener;
import com.bravetra.lib.lang.Language;
import com.sun.awt.AWTUtilities;
import com.sun.awt.AWTUtilities.Translucency;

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
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Ein JList aus Optionen mit einem ok- und einem abbrechen-button angezeigt.
 * Der name ist Irreführend, da die Liste nicht von dem Label angezeigt wird.
 * Das Label hat eine andere Bedeutung.
 */

public class ListPaneWithInfoLabel extends JDialog implements ILanguageListener, ICloseable, ActionListener {

	private static final long serialVersionUID = -5502887446605340688L;

	/**
	 * Gap in pixels between the list and the buttons, and between the two buttons.
	 */
	private static final int BUTTON_PADDING = 10;

	private PkButtonStd okButton, cancelButton;
	private PkLabel infoLabel;
	/**
	 * Holds this dialog so the anonymous resize listener can pass it to AWTUtilities.
	 */
	private ListPaneWithInfoLabel listPane;

	/**
	 * Press point in window coordinates, used by the drag handler.
	 */
	private Point initialClick = new Point();

	private JList list;
	private DefaultListModel listModel;

	/**
	 * The selected list index, or -1 for Cancel or a close without a choice.
	 */
	private int result;

	private boolean isAlpha;

	public ListPaneWithInfoLabel(JFrame mainFrame, boolean isAlpha) {
		super(mainFrame, "", true);
		this.isAlpha = isAlpha;

		listPane = this;

		UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);

		setUndecorated(true);
		initComponents();
	}

	/**
	 * Baut den neuen Dialog auf.
	 */
	private void initComponents() {
		okButton = new PkButtonStd();
		cancelButton = new PkButtonStd();
		infoLabel = new PkLabel();

		// The preferred size is fixed here, so the later pack gives the window exactly this size.
		setPreferredSize(Sizes.LIST_PANE_FRAME_SIZE);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		// Where translucency is supported, each resize cuts the window to a rounded rectangle of
		// its current size, at 0.95 opacity when isAlpha is set.
		if (AWTUtilities.isTranslucencySupported(Translucency.TRANSLUCENT)) {
			AWTUtilities.setWindowOpaque(this, false);
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent evt) {
					Shape shape = null;
					shape = new RoundRectangle2D.Float(0f, 0f, getWidth(), getHeight(), Sizes.ROUND_CORNER_DIAMETER, Sizes.ROUND_CORNER_DIAMETER);
					AWTUtilities.setWindowShape(listPane, shape);
					if (isAlpha)
						AWTUtilities.setWindowOpacity(listPane, 0.95f);
				}

			});
		}

		// Centers the list, the padding and the button column together: a 500-wide window with a
		// 300-wide list and 100-wide buttons gives (500-300-100-10)/2 = 45.
		int listX = (getPreferredSize().width - Sizes.LIST_PANE_INFO_LIST_WIDTH - Sizes.LIST_PANE_BUTTONS_WIDTH - BUTTON_PADDING) / 2;
		// Centers the label and the list below it as one block vertically.
		int labelY = (getPreferredSize().height - Sizes.LIST_PANE_INFO_LIST_HEIGHT - Sizes.LIST_PANE_INFO_LABEL_HEIGHT) / 2;

		// Setze den Label oben links auf der Optionsliste.
		infoLabel.setBounds(listX, labelY, Sizes.LIST_PANE_INFO_LIST_WIDTH, Sizes.LIST_PANE_INFO_LABEL_HEIGHT);
		infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		infoLabel.setVerticalAlignment(SwingConstants.CENTER);

		// Die Liste mit Optionen wird mittig neben den Buttons angezeigt.
		int listY = labelY + Sizes.LIST_PANE_INFO_LABEL_HEIGHT;

		// Erstell den Listen-Kram.
		listModel = new DefaultListModel();
		// Entries present until the first showListPane call, which clears the model before filling
		// it.
		listModel.addElement("Jane Doe");
		listModel.addElement("John Smith");
		listModel.addElement("Kathy Green");
		list = new JList(listModel);
		// Black list background, translucent only when isAlpha is set.
		list.setBackground(new Color(0xFF000000, isAlpha));

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Single selection with row 0 preselected, so OK gives a result without any click.
		list.setSelectedIndex(0);

		JScrollPane listScrollPane = new JScrollPane(list);
		listScrollPane.setBounds(listX, listY, Sizes.LIST_PANE_INFO_LIST_WIDTH, Sizes.LIST_PANE_INFO_LIST_HEIGHT);

		// Setze den Ok-Button rechts neben die Liste.
		int buttonX = listX + Sizes.LIST_PANE_INFO_LIST_WIDTH + BUTTON_PADDING;
		// In the example above, the buttons start at 45+300+10 = 355, to the right of the list.
		okButton.setBounds(buttonX, listY, Sizes.LIST_PANE_BUTTONS_WIDTH, Sizes.LIST_PANE_BUTTONS_HEIGHT);

		// Setze den Abbrech-Button unterhalb des Ok-Buttons.
		cancelButton.setBounds(buttonX, listY + Sizes.LIST_PANE_BUTTONS_HEIGHT + BUTTON_PADDING,
				Sizes.LIST_PANE_BUTTONS_WIDTH, Sizes.LIST_PANE_BUTTONS_HEIGHT);

		okButton.setForeground(new Color(0xCCFFFFFF, isAlpha));
		cancelButton.setForeground(new Color(0xCCFFFFFF, isAlpha));

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		setLayout(null);

		pack();
		setResizable(false);
		installListeners();
		// Added last, the background pane sits beneath every other component in the null layout.
		PkPanel backgroundPane = new PkPanel(ListPaneWithInfoLabel.this, true, false, isAlpha);
		backgroundPane.setBackgroundColor(new Color(0xAA000000, isAlpha));
		backgroundPane.setPreferredSize(getPreferredSize());
		backgroundPane.setLayout(null);
		backgroundPane.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);

		// Button captions come from the shared Language text table.
		loadTexte();
		add(listScrollPane);
		add(okButton);
		add(cancelButton);
		add(infoLabel);
		add(backgroundPane);
		repaint();
	}

	@Override
	public void loadTexte() {
		okButton.setText(Language.sharedInstance().getText(124));
		cancelButton.setText(Language.sharedInstance().getText(125));
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Any source other than Cancel is treated as OK. OK with nothing selected keeps the dialog
		// open, so with an empty list only Cancel can close it.
		if (ae.getSource() == cancelButton) {
			result = -1;
			close();
		} else {
			// The model holds the items in Vector order, so the index also indexes the caller's
			// items.
			if (list.getSelectedIndex() > -1) {
				result = list.getSelectedIndex();
				close();
			}
		}
	}

	/**
	 * Zeigt die Pane an.
	 *
	 * @param x
	 *            x-Koordinate
	 * @param y
	 *            y-Koordinate
	 * @param info
	 *            Text, der in dem Label oben eingefügt wird.
	 * @param items
	 *            Elemente, die in der Liste angezeigt werden.
	 * @return Index des gewählten Elements oder -1 bei Abbruch
	 */
	public int showListPane(int x, int y, String info, Vector<ListItemStringPair> items) {
		// Refills the model from items on each call, so the returned index refers to this call's
		// Vector.
		infoLabel.setText(info);
		listModel.clear();
		for (ListItemStringPair s : items) {
			listModel.addElement(s);
		}

		setLocation(x, y);

		repaint();
		// -1 is set before the modal call blocks, so hiding the window without a choice still
		// reports a cancel.
		result = -1;
		setVisible(true);
		return result;
	}

	public int showListPane(String info, Vector<ListItemStringPair> items) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = this.getPreferredSize();

		// Centers on the screen but never at a negative coordinate: a 1920x1080 screen and a
		// 500x300 window give (710, 390).
		int windowX = Math.max(0, (screenSize.width - windowSize.width) / 2);
		int windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);

		return showListPane(windowX, windowY, info, items);
	}

	@Override
	public void close() {
		// Hides the window instead of disposing it, which ends the modal setVisible in
		// showListPane and keeps the instance reusable.
		setVisible(false);
	}

	/**
	 * The window moves by the mouse's offset from the press point, keeping that point under the
	 * cursor.
	 */
	private void installListeners() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				ListPaneWithInfoLabel.this.initialClick = e.getPoint();
				ListPaneWithInfoLabel.this.getComponentAt(initialClick);
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {

				// Get Location of Window
				int thisX = ListPaneWithInfoLabel.this.getLocation().x;
				int thisY = ListPaneWithInfoLabel.this.getLocation().y;

				// Determine how much the mouse moved since the initial click
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

				// Move window to this position
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				ListPaneWithInfoLabel.this.setLocation(X, Y);
			}
		});
	}

	/**
	 * Elemente, die Strings beinhalten.
	 */
	public class ListItemStringPair {

		private String key;
		private String value;

		public ListItemStringPair() {
		}

		/**
		 * A non-static inner class, so each instance needs an enclosing ListPaneWithInfoLabel.
		 */
		public ListItemStringPair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		/**
		 * JList renders entries with toString, so the key is the visible text, while the value is
		 * only read through getValue.
		 */
		@Override
		public String toString() {
			return key;
		}
	}
}
