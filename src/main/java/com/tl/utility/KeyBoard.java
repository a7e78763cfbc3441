/*
 * Declares only the Listener callback interface; nothing here detects the keyboard or calls the
 * listener.
 */
package com.tl.utility;

/**
 * Soft keyboard callbacks, as screens that react to the keyboard implement them.
 */
public class KeyBoard {

	public interface Listener {
		void onSoftKeyboardShown(int w, int h, int oldw, int oldh);

		void onSoftKeyBoardShownOrNot(boolean isShown);
	}
}
