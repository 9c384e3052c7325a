/*
 * Captures soft-keyboard input for the embedded views through an invisible, focusable text field
 * that the IME types into. Each piece of text it receives is handed to
 * PxInputSystem.OnKeyboardInput, and the field is emptied at once, so it never holds content.
 * Delete and enter key presses come through the wrapped input connection instead and reach
 * PxInputSystem.OnKeyEvent as backspace and carriage-return codes. PxInputSystem creates one
 * instance, adds it to the window's decor view and calls Dispose when tearing down.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.HashMap;

public class PxInputEditText extends EditText {
	private InputFilter mFilter;
	private TextWatcher mTextWatcher = null;

	public PxInputEditText(Context context) {
		super(context);
		this.setFocusable(true);
		this.setAlpha(0);
		this.setClickable(false);
		this.setWidth(100);
		this.setHeight(100);
		this.setGravity(Gravity.BOTTOM);
		// 过滤掉输入中的换行符
		mFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Strips newlines from every inserted chunk, so the text passed on never contains
				// them.
				return source.toString().replace("\n", "");
			}
		};
		this.setFilters(new InputFilter[] { mFilter });

		this.addTextChangedListener(mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field with setText("") below fires this callback again with empty
				// text; this return stops that empty text from being forwarded.
				if (s.length() == 0)
					return;
				PxInputSystem.OnKeyboardInput(s.toString(), false, false, false);
				PxInputEditText.this.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	public void Dispose()
	{	
		if(mTextWatcher != null)
			this.removeTextChangedListener(mTextWatcher);		
		mTextWatcher = null;		
	}
	@Override
	public boolean checkInputConnectionProxy(View view) {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new PxInputConnection(super.onCreateInputConnection(outAttrs), true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	private class PxInputConnection extends InputConnectionWrapper {
		private HashMap<Integer, Integer> mKeyMap = new HashMap<Integer, Integer>();	// 按键映射
		public PxInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
			mKeyMap.put(KeyEvent.KEYCODE_DEL, (int) '\b');
			mKeyMap.put(KeyEvent.KEYCODE_ENTER, (int) '\r');
		}
		private int TranslateKeyCode(int keyCode) {
			if (mKeyMap.containsKey(keyCode))
				return mKeyMap.get(keyCode);
			return -1;
		}
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// 仅在按键抬起时转发映射后的按键
			if (event.getAction() == KeyEvent.ACTION_UP) {
				int key = TranslateKeyCode(event.getKeyCode());
				if (key != -1)
					PxInputSystem.OnKeyEvent(key);
			}
			return super.sendKeyEvent(event);
		}
	}
}
