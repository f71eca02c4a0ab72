/*
 * Limits how much text a Swing text component can take: once its text is at or over the given
 * length, key presses and typed keys other than backspace and delete are consumed, so the
 * component drops them.
 */
package com.bravetra.dragon.lib;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.text.JTextComponent;

/*
 * Event Listener, for max lenght of Bemerkung.
 */

public class BemerkungKeyEventListener implements KeyListener {
	
	private JTextComponent tf;
	private int length;
	
	public BemerkungKeyEventListener(JTextComponent tf, int length) {
		this.tf = tf;
		this.length = length;
	}

	@Override
	public void keyPressed(KeyEvent key) {
		// Example: with a limit of 50 and 49 characters a letter still gets through, so the text
		// can reach exactly 50.
		if(tf.getText().length() >= length) {
			if(!(key.getKeyCode() == KeyEvent.VK_BACK_SPACE || key.getKeyCode() == KeyEvent.VK_DELETE)) {
				key.consume();
			}
		}
		
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		
	}

	@Override
	public void keyTyped(KeyEvent key) {
		if(tf.getText().length() >= length) {
			if(!(key.getKeyCode() == KeyEvent.VK_BACK_SPACE || key.getKeyCode() == KeyEvent.VK_DELETE)) {
				key.consume();
			}
		}		
	}

}
