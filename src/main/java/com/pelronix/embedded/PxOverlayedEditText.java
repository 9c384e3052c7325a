/*
 * Text field that shows the soft keyboard whenever its window gains focus and hides it when focus
 * is lost, so the keyboard follows the floating editor activity that inflates it. The three
 * constructors cover creation from code and from layout XML.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PxOverlayedEditText extends EditText {
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this, 0);
		}
		else {			
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	public PxOverlayedEditText(Context context) {
		super(context);
	}
	
	public PxOverlayedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PxOverlayedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
