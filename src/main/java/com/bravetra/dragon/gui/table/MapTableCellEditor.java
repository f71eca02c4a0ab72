/*
 * Edits integer cells of a PkTable in a centred text field, letting only digits through, and only
 * when Utilities.checkMapTableValue accepts the text the key would produce.
 * getTableCellEditorComponent must run first: it stores the table and the cell's starting value,
 * and registers this editor as the field's key listener. Enter ends the edit through
 * stopCellEditing, which parses checked text to an int for PkTable.setValueForSelection. Escape
 * restores the starting value and cancels the edit.
 */
package com.bravetra.dragon.gui.table;

import com.bravetra.dragon.lib.Utilities;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class MapTableCellEditor extends DefaultCellEditor implements KeyListener {

	private static final long serialVersionUID = -6696543398815799414L;
	private JTextField textField;
	/**
	 * Cell value when editing began, kept so Escape can put its text back.
	 */
	private int origValue;
	/**
	 * Set by getTableCellEditorComponent; the handlers below need that call to have happened.
	 */
	private JTable table;

	public MapTableCellEditor() {
		super(new JTextField());
		textField = (JTextField)getComponent();
		textField.setHorizontalAlignment(JTextField.CENTER);
	}

	/* (non-Javadoc)
	 * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		this.table = table;
		// Precondition: the cell's model value must be an Integer, or this cast throws
		// ClassCastException.
		origValue = (Integer) table.getValueAt(row,column);
		textField.setText(String.valueOf(origValue));
		textField.selectAll();
		// The field is reused for each edit, so removing first stops the listener from being added
		// again on every edit.
		textField.removeKeyListener(this);
		textField.addKeyListener(this);
		return textField;
	}

	/* (non-Javadoc)
	 * @see javax.swing.DefaultCellEditor#getCellEditorValue()
	 */
	@Override
	public Object getCellEditorValue() {
		return textField.getText();
	}

	/* (non-Javadoc)
	 * @see javax.swing.DefaultCellEditor#stopCellEditing()
	 */
	@Override
	public boolean stopCellEditing() 
	{
		// Text that fails the check is discarded without writing, and true is still returned so
		// editing always ends. The table must be a PkTable for the cast below.
		if(Utilities.checkMapTableValue(textField.getText()))		{
			table.removeEditor();
			((PkTable) table).setValueForSelection(Integer.parseInt(textField.getText()));
			return true;
		} else {
			table.removeEditor();
			return true;
		}
	}

	//Handle ESC and Return keys
	@Override
	public void keyPressed(KeyEvent e) 
	{
		if(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				// Escape puts back the original and cancels the edit, so nothing is written.
				textField.setText(String.valueOf(origValue));
				table.getCellEditor().cancelCellEditing();
			} else {
				table.getCellEditor().stopCellEditing();
			}
		} else if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			return;
		}
		
		// Only '0' to '9' pass; commas and periods are blocked here.
		if(!((e.getKeyChar() >= '0' && e.getKeyChar() <= '9'))) {
			e.consume();
		} else {
			// One-character or empty text is not checked, so with "7" in the field a typed '2' is
			// accepted as it stands.
			if(textField.getText().length() > 1) {
				// Trial edit: with "120" and "2" selected, typing '5' gives "150" for the check,
				// then the original text and selection are restored so the field inserts the key
				// itself if it is not consumed.
				if(textField.getSelectedText() != null && textField.getSelectedText().length() > 0) {	//Do stuff if we have selected text
					String orig = textField.getText();
					int selStart = textField.getSelectionStart();
					int selEnd = textField.getSelectionEnd();
					textField.replaceSelection(String.valueOf(e.getKeyChar()));
					if(textField.getText().length() > 1) {
						if(!Utilities.checkMapTableValue(textField.getText())) {
							e.consume();
						}
					}
					textField.setText(orig);
					textField.setSelectionStart(selStart);
					textField.setSelectionEnd(selEnd);
				} else {
					// Without a selection, the digit is inserted at the caret in a copy: "12" with
					// the caret at the end and '5' typed gives "125".
					StringBuffer str = new StringBuffer(textField.getText());
					str.insert(textField.getCaretPosition(), e.getKeyChar());
					if(!Utilities.checkMapTableValue(str.toString())) {
						e.consume();
					}
				}
			}
		}		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void keyTyped(KeyEvent e) 
	{
		// keyTyped repeats the digit filter and validation from keyPressed for the key-typed
		// event.
		if(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			table.getCellEditor().stopCellEditing();
		} else if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			return;
		}
		
		if((e.getKeyChar() >= '0' && e.getKeyChar() <= '9')) {
			if(textField.getText().length() > 1) {
				if(textField.getSelectedText() != null && textField.getSelectedText().length() > 0) {	//Do stuff if we have selected text
					String orig = textField.getText();
					int selStart = textField.getSelectionStart();
					int selEnd = textField.getSelectionEnd();
					textField.replaceSelection(String.valueOf(e.getKeyChar()));
					if(textField.getText().length() > 1) {
						if(!Utilities.checkMapTableValue(textField.getText())) {
							e.consume();
						}
					}
					textField.setText(orig);
					textField.setSelectionStart(selStart);
					textField.setSelectionEnd(selEnd);
				} else {
					StringBuffer str = new StringBuffer(textField.getText());
					str.insert(textField.getCaretPosition(), e.getKeyChar());
					if(!Utilities.checkMapTableValue(str.toString())) {
						e.consume();
					}
				}
			}
		}	
	}

}
