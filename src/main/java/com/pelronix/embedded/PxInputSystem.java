/*
 * Routes text input between the embedded native views and Android's keyboard through one of three
 * backends: an app-supplied IPxInputDelegate if one is set, otherwise the hidden PxInputEditText
 * (NoCover) or the floating PxSoftInputDef editor (Cover). All state is static, and Init builds
 * only the backend that matches the current keyboard type. Each entry point calls Init lazily if
 * it has not run. OnActivateInput records the target view id and OnDeactivateInput resets it to 0;
 * OnKeyboardInput and OnKeyEvent forward to PxEmbedNative only while that id is positive, so input
 * arriving after deactivation is dropped.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxInputSystem {
	private static boolean gBeInit = false;
	private static IPxInputDelegate gIPxInputDelegate = null;
	private static PxInputEditText gInputEditText = null;	// 激活输入框
	private static PxSoftInputDef gSoftInputDef = null;	
	/**
	 * Id of the view receiving input; 0 means none, and only ids above 0 are forwarded to native
	 * code.
	 */
	private static int gIntCurrentViewId = 0;
	
	public static final int EPxInputKeyBoard_Default = 0;
	public static final int EPxInputKeyBoard_Number = 1;
	public static final int EPxInputKeyBoard_Password = 2;
		
	/**
	 * Init reads this to decide which backend to build, so SetKeyboardType must be called before
	 * the first Init; a later change gets its backend only when UnInit and Init run again.
	 */
	static PxKeyboardType gInputType = PxKeyboardType.NoCover;
	
	public static PxKeyboardType GetKeyboardType()
	{
		return gInputType;
	}
	public static void SetKeyboardType(PxKeyboardType type)
	{
		gInputType = type;
	}	
	
	private static boolean DefaultActivateInput(EPxKeyBoardType type, String strInitText, String strHintText)
	{
		try {
			if (gInputEditText != null) {
				gInputEditText.requestFocus();
				Context mainContext = PxEmbedMgr.GetMainContext();
				InputMethodManager imm = (InputMethodManager) mainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					boolean bRet = imm.showSoftInput(gInputEditText, InputMethodManager.SHOW_IMPLICIT);
					return bRet;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}	
	
	private static boolean DefaultDeactivateInput() {
		try {
			if (gInputEditText != null) {
				Context mainContext = PxEmbedMgr.GetMainContext();
				InputMethodManager imm = (InputMethodManager) mainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// HIDE_IMPLICIT_ONLY hides the keyboard only if it was shown without an
					// explicit request, which matches the SHOW_IMPLICIT used when activating.
					boolean bRet = imm.hideSoftInputFromWindow(gInputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					return bRet;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public static void Init(Activity mainActivity)
	{
		try
		{
			if(gInputType == PxKeyboardType.NoCover) {
				if(gInputEditText == null) {
					gInputEditText = new PxInputEditText(mainActivity);
					// The decor view is cast to FrameLayout so the hidden field can be attached to
					// the window without touching the activity's own layout.
					FrameLayout mainFrameLayout = (FrameLayout) (mainActivity.getWindow().getDecorView());
					mainFrameLayout.addView(gInputEditText);
				}				
			}
			else {
				if(gSoftInputDef == null) {
					gSoftInputDef = new PxSoftInputDef(mainActivity);
				}				
			}
			gBeInit = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void UnInit()
	{
		// Kept in a final local because the field is cleared below before the posted Dispose runs
		// on the main thread.
		final PxInputEditText tempInputEditText = gInputEditText;

		if(gInputType == PxKeyboardType.NoCover) {
			// Dispose touches a view, so it is posted to the main looper rather than run on the
			// calling thread.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try
					{
						if(tempInputEditText != null)
							tempInputEditText.Dispose();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			
			gInputEditText = null;
		}		
		else
			gSoftInputDef = null;
		
		gBeInit = false;
	}
	
	public static void SetInputDelegate(IPxInputDelegate delegate) 
	{
		gIPxInputDelegate = delegate;
	}

	public static boolean OnActivateInput(int viewId, EPxKeyBoardType type, String strInitText, String strHintText)
	{
		boolean bRet = false;
		try
		{
			if(gBeInit == false)
				PxInputSystem.Init(PxEmbedMgr.GetActivity());
			
			gIntCurrentViewId = viewId;
			// An installed delegate takes precedence over both built-in backends; its listener
			// feeds typed text back through OnKeyboardInput.
			if (gIPxInputDelegate != null) {
				bRet = gIPxInputDelegate.OnActivateInput(type, strInitText, strHintText, new IPxInputTextListener() {
					@Override
					public void OnInputText(String text, boolean bInputOver, boolean bDeleteText, boolean bReplaceText) {
						PxInputSystem.OnKeyboardInput(text, bInputOver, bDeleteText, bReplaceText);
					}
				});
			}
			else {
				// Cover mode also needs the soft-input object that Init built; without it, this
				// falls back to the hidden field.
				if(gInputType == PxKeyboardType.Cover && gSoftInputDef != null) {
					
					// 1: 普通, 2: 数字, 3: 密码
					int keyboardType = 1;
					if(type == EPxKeyBoardType.EPxKeyBoardTypePassword)
						keyboardType = 3;
					else if(type == EPxKeyBoardType.EPxKeyBoardTypeNumber)
						keyboardType = 2;
					gSoftInputDef.showInput(keyboardType, strInitText);
					bRet = true;					
				}
				else
					bRet = DefaultActivateInput(type, strInitText, strHintText);
			}
		}
		catch (Exception ex) {
			bRet = false;
			ex.printStackTrace();
		}
		return bRet;
	}

	public static boolean OnDeactivateInput(int viewId )
	{
		boolean bRet = false;
		try
		{
			if(gBeInit == false)
				PxInputSystem.Init(PxEmbedMgr.GetActivity());
			
			gIntCurrentViewId = 0;
			if (gIPxInputDelegate != null ) {
				bRet = gIPxInputDelegate.OnDeactivateInput();
			}
			else {
				if(gInputType == PxKeyboardType.Cover && gSoftInputDef != null) {
					gSoftInputDef.hideInput();
					bRet = true;					
				}
				else
					bRet = DefaultDeactivateInput();				
			}
		}
		catch (Exception ex) {
			bRet = true;
			ex.printStackTrace();
		}
		return bRet;
	}

	public static void OnKeyboardInput(String input, boolean bInputOver, boolean bDeleteText, boolean bReplaceText)
	{				
		try {
			if(gBeInit == false)
				PxInputSystem.Init(PxEmbedMgr.GetActivity());			
			
			if(gIntCurrentViewId > 0)
				PxEmbedNative.ViewKeyBoardInput(gIntCurrentViewId, input, bInputOver, bDeleteText, bReplaceText);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void OnKeyEvent(int keyCode)
	{
		try {
			if(gBeInit == false)
				PxInputSystem.Init(PxEmbedMgr.GetActivity());
			if(gIntCurrentViewId > 0)
				PxEmbedNative.ViewKeyEvent(gIntCurrentViewId, keyCode);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
