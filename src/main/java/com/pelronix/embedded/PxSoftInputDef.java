/*
 * Implements Cover mode: showInput starts a bottom-anchored floating editor activity that carries
 * the initial text and an input-type code. hideInput closes that activity by broadcasting a finish
 * action it listens for. When the activity is destroyed, whether by that broadcast or by the IME
 * Done action, it sends the field's full text to PxInputSystem.OnKeyboardInput marked as finished,
 * delete and replace, so the native view takes the edited text as a whole.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class PxSoftInputDef {

	private Context mContext;
	/**
	 * Reflects only the most recent showInput or hideInput call on this object.
	 */
	private boolean mShowKeyboard;

	public PxSoftInputDef(Context context) {
		mContext = context;
		mShowKeyboard = false;
	}

	public boolean IsKeyboardVisible()
	{
		return mShowKeyboard;
	}
	
	public void hideInput() {
		Intent hideIntent = new Intent(PxFloatEditorActivity.RECEIVER_ACTION_FINISH_PxFloatEditorActivity);
		mContext.sendBroadcast(hideIntent);
		mShowKeyboard = false;
	}
	
	public void showInput(String sourceText) {
		showInput(1, sourceText);
	}

	public void showInput(int inputType, String sourceText) {
		Intent intent = new Intent();
		intent.setClass(mContext, PxFloatEditorActivity.class);
		intent.putExtra("PX_SOURCE_TEXT", sourceText == null ? "" : sourceText);
		intent.putExtra("PX_INPUT_TYPE", inputType);
		mContext.startActivity(intent);
		mShowKeyboard = true;
	}

	// 底部浮动的输入框界面，关闭时把文本回传给输入系统
	public static class PxFloatEditorActivity extends Activity {
		final static String RECEIVER_ACTION_FINISH_PxFloatEditorActivity = "receiver_action_finish_";

		PxOverlayedEditText mET;
		FinishActivityReceiver mFinishReceiver;

		private void modifyEditTextAttribute(EditText editText, Intent intent) {
			if (intent != null) {
				String sourceText = intent.getStringExtra("PX_SOURCE_TEXT");
				editText.setText(sourceText);

				int type = intent.getIntExtra("PX_INPUT_TYPE", 1);
				// 4: 数字密码, 3: 文本密码
				if (type == 4)
					type = 18;
				else if (type == 3)
					type = 129;
				// Places the cursor after the initial text.
				editText.setSelection(mET.getText().length());
				editText.setInputType(type);
			}

			editText.requestFocus();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.px_soft_input_delegate);
			mET = (PxOverlayedEditText)findViewById(R.id.px_edit_text_delegate);
			Intent intent = getIntent();
			modifyEditTextAttribute(mET, intent);

			mET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                // Done closes the editor, and onDestroy then delivers the text; every action
	                // returns true, so none falls through to the default behaviour.
	                if (actionId == EditorInfo.IME_ACTION_DONE )
	                {
	                	finish();
	                }
	                return true;
	            }
	        });
			// Full width, content height and bottom gravity make the activity float as a strip at
			// the bottom of the screen.
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.BOTTOM);

			mFinishReceiver = new FinishActivityReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(RECEIVER_ACTION_FINISH_PxFloatEditorActivity);
			registerReceiver(mFinishReceiver, filter);
		}

		@Override
		protected void onDestroy() {
			if(mFinishReceiver != null)
				unregisterReceiver(mFinishReceiver);
			
			String strText = mET.getText().toString();
			PxInputSystem.OnKeyboardInput(strText, true, true, true);
			
			super.onDestroy();
		}

		/**
		 * Finishes the activity only for the finish action it was registered for.
		 */
		class FinishActivityReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (RECEIVER_ACTION_FINISH_PxFloatEditorActivity.equals(action)) {
					PxFloatEditorActivity.this.finish();
				}
			}
		}
	}
}
