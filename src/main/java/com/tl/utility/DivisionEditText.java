/*
 * A TextWatcher rewrites the text after each edit: it strips all spaces, puts one space before
 * every fourth code character, and moves the cursor back behind the same code character.
 * mFormatting stops the watcher from reacting to its own replace, which would otherwise call
 * afterTextChanged again.
 */
package com.tl.utility;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText for the 16-character book codes: while the user types, the code is shown in blocks
 * of four separated by spaces ("ABCD EFGH IJKL MNOP"). getResult gives the code without the
 * spaces; setResult fills the field with a code.
 */
public class DivisionEditText extends EditText {
	private static final int BLOCK = 4;
	private boolean mFormatting;

	public DivisionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mFormatting) {
					return;
				}
				// Code characters before the cursor, so the cursor stays behind the same one.
				int cursor = getResult(s.subSequence(0, Math.max(0, getSelectionEnd()))).length();
				String code = getResult(s);
				StringBuilder shown = new StringBuilder();
				for (int i = 0; i < code.length(); i++) {
					if (i > 0 && i % BLOCK == 0) {
						shown.append(' ');
					}
					shown.append(code.charAt(i));
				}
				// When the spacing is already right, there is no replace and no cursor move.
				if (!shown.toString().equals(s.toString())) {
					mFormatting = true;
					s.replace(0, s.length(), shown);
					mFormatting = false;
					// Maps a count of code characters to a spaced position. Cursor 5 gives 5 + 4/4
					// = 6, just after the E of "ABCD E"; cursor 4 gives 4 + 3/4 = 4, before the
					// space.
					setSelection(cursor == 0 ? 0 : cursor + (cursor - 1) / BLOCK);
				}
			}
		});
	}

	private static String getResult(CharSequence s) {
		return s.toString().replace(" ", "");
	}

	/** The code as typed, without the block spaces. */
	public String getResult() {
		return getResult(getText());
	}

	public void setResult(String code) {
		// setText runs the watcher, so a plain code is shown in spaced blocks.
		setText(code);
	}
}
