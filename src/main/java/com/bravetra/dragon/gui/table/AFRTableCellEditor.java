/*
 * Edits text cells of an AFRTable in a centred text field, letting only digits, commas and periods
 * through, and only when Utilities.checkAFRTableValue accepts the text the key would produce.
 * getTableCellEditorComponent must run before any other method: it stores the table and the cell's
 * starting text, and registers this editor as the field's key listener. Enter ends the edit
 * through stopCellEditing, which passes checked text to AFRTable.setValueForSelection. Escape
 * restores the starting text and cancels the edit.
 */
package com.bravetra.dragon.gui.table;

import com.bravetra.dragon.gui.tuning.AFRTable;
import com.bravetra.dragon.lib.Utilities;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class AFRTableCellEditor extends DefaultCellEditor implements KeyListener {

	private static final long serialVersionUID = -5790719034783361538L;
	private JTextField textField;
	/**
	 * Text the cell held when editing began, kept so Escape can restore it.
	 */
	private String origValue;
	/**
	 * Null until getTableCellEditorComponent runs, so every handler that calls table depends on
	 * that call happening first.
	 */
	private JTable table;

	public AFRTableCellEditor() {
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
		// Precondition: the cell's model value must be a String, or this cast throws
		// ClassCastException.
		origValue = (String) table.getValueAt(row,column);
		textField.setText(String.valueOf(origValue));
		// With all text selected, the first key replaces the whole value and is checked through
		// the selection branch of the key handlers.
		textField.selectAll();
		// The same field is reused for every edit, so removing first keeps a single registration;
		// without it each key would be handled once per earlier edit.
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
		// Invalid text is dropped: the editor is removed and nothing is written, but true is still
		// returned so editing always ends. The table must be an AFRTable for the cast below.
		if(Utilities.checkAFRTableValue(textField.getText()))		{
			table.removeEditor();
			((AFRTable) table).setValueForSelection(textField.getText());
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
		
		// Consuming the key press blocks any other character, except that Backspace has already
		// returned above.
		if(!((e.getKeyChar() >= '0' && e.getKeyChar() <= '9') || (e.getKeyChar() == ',' || e.getKeyChar() == '.'))) {
			e.consume();
		} else {
			// Text of zero or one character is not checked, so with "1" in the field a typed '4'
			// goes through without validation.
			if(textField.getText().length() > 1) {
				// Trial edit: for example, with "14.7" and "4" selected, typing '5' gives "15.7",
				// which is checked before the original text is put back.
				if(textField.getSelectedText() != null && textField.getSelectedText().length() > 0) {	//Do stuff if we have selected text
					String orig = textField.getText();
					int selStart = textField.getSelectionStart();
					int selEnd = textField.getSelectionEnd();
					textField.replaceSelection(String.valueOf(e.getKeyChar()));
					if(textField.getText().length() > 1) {
						if(!Utilities.checkAFRTableValue(textField.getText())) {
							e.consume();
						}
					}
					// The field is restored so the real insertion still comes from the field's
					// normal handling of the key, unless the event was consumed.
					textField.setText(orig);
					textField.setSelectionStart(selStart);
					textField.setSelectionEnd(selEnd);
				} else {
					// Without a selection, the character is inserted at the caret in a copy: "14."
					// with the caret at the end and '7' typed gives "14.7".
					StringBuffer str = new StringBuffer(textField.getText());
					str.insert(textField.getCaretPosition(), e.getKeyChar());
					if(!Utilities.checkAFRTableValue(str.toString())) {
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
		// keyTyped repeats the key-press checks, so a character is filtered the same way on both
		// events.
		if(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			table.getCellEditor().stopCellEditing();
		} else if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			return;
		}
		
		if((e.getKeyChar() >= '0' && e.getKeyChar() <= '9') || (e.getKeyChar() == ',' || e.getKeyChar() == '.')) {
			if(textField.getText().length() > 1) {
				if(textField.getSelectedText() != null && textField.getSelectedText().length() > 0) {	//Do stuff if we have selected text
					String orig = textField.getText();
					int selStart = textField.getSelectionStart();
					int selEnd = textField.getSelectionEnd();
					textField.replaceSelection(String.valueOf(e.getKeyChar()));
					if(textField.getText().length() > 1) {
						if(!Utilities.checkAFRTableValue(textField.getText())) {
							e.consume();
						}
					}
					textField.setText(orig);
					textField.setSelectionStart(selStart);
					textField.setSelectionEnd(selEnd);
				} else {
					StringBuffer str = new StringBuffer(textField.getText());
					str.insert(textField.getCaretPosition(), e.getKeyChar());
					if(!Utilities.checkAFRTableValue(str.toString())) {
						e.consume();
					}
				}
			}
		} else {
			// Other characters are held back here, since holding back their key press does not stop
			// them being typed.
			e.consume();
		}	
	}

}
