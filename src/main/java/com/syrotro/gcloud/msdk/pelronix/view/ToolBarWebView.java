/*
 * A LinearLayout with the toolbar on top and the WebView filling the rest. The caller builds it,
 * sets a listener, then attaches it once with showWithDialog or showWithActivity. close detaches
 * it, destroys the WebView and later tells the listener. A static counter lets only the most
 * recent view report its close. Activity results must be forwarded to onActivityResult for the
 * page's file picker to get its answer.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.tools.ImageTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.io.File;
import java.util.List;

/**
 * A WebView under a toolbar that holds a close button and one share button per channel. It is
 * shown inside the game's activity or as a dialog; page prompts, progress, share and close go to
 * its {@link ToolBarListener}.
 */
public class ToolBarWebView extends LinearLayout {

    /** Events of the view. */
    public interface ToolBarListener {
        void onClose();

        /** A prompt from the page; true when it was handled. */
        boolean onJsPrompt(String message);

        void onProgress(int progress);

        /** The share button of the channel was pressed (Browser, QQ, Qzone, Moment, WeChat, Facebook). */
        void onShare(String channelName);
    }

    /**
     * Marks the file-chooser request, so onActivityResult can tell its result apart from other
     * results that are forwarded.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x5A17;
    /** The number of views created; only the latest one reports its close. */
    private static int sCreated;

    /**
     * Taken from the counter at construction. Example: the second view gets 2, and once it exists,
     * only view 2 can report its close.
     */
    private final int mId = ++sCreated;
    private final Activity mActivity;
    private final boolean mUploadEnable;
    private final boolean mPortraitBar;
    private final boolean mLandscapeBar;
    private final LinearLayout mToolBar;
    private final WebView mWebView;
    /**
     * Combined with the orientation flags in updateToolBar; false hides the toolbar in every
     * orientation.
     */
    private boolean mToolBarEnable = true;
    /**
     * Set once by close. After that, loads, progress reports and a second close are ignored.
     */
    private boolean mClosed;
    private ToolBarListener mListener;
    /**
     * Non-null only after showWithDialog; close uses it to choose between dismissing the dialog
     * and removing the view from its parent.
     */
    private Dialog mDialog;
    /**
     * The page's pending file request, held until onActivityResult answers it.
     */
    private ValueCallback<Uri[]> mFileCallback;

    /**
     * shareChannels must not be null. Buttons appear as Close first, then one per channel in list
     * order.
     */
    public ToolBarWebView(Activity activity, List<String> shareChannels, boolean uploadEnable, boolean portraitBar, boolean landscapeBar) {
        super(activity);
        mActivity = activity;
        mUploadEnable = uploadEnable;
        mPortraitBar = portraitBar;
        mLandscapeBar = landscapeBar;
        setOrientation(VERTICAL);

        mToolBar = new LinearLayout(activity);
        mToolBar.setBackgroundColor(Color.DKGRAY);
        mToolBar.addView(newButton("Close", new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }));
        for (final String channel : shareChannels) {
            mToolBar.addView(newButton(channel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, share presses do nothing.
                    if (mListener != null) {
                        mListener.onShare(channel);
                    }
                }
            }));
        }
        addView(mToolBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new ChromeClient());
        // Zero height with weight 1 makes the WebView take all the height the toolbar leaves.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Must come after mToolBar is assigned, so the starting orientation already sets the
        // toolbar's visibility.
        updateToolBar();
    }

    private Button newButton(String text, OnClickListener onClick) {
        Button button = new Button(mActivity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.GRAY);
        button.setOnClickListener(onClick);
        return button;
    }

    private void updateToolBar() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // Example: with portraitBar false and landscapeBar true, the toolbar is hidden in portrait
        // and shown after rotating to landscape.
        boolean show = mToolBarEnable && (portrait ? mPortraitBar : mLandscapeBar);
        mToolBar.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateToolBar();
    }

    public void setToolBarEnable(boolean enable) {
        mToolBarEnable = enable;
        updateToolBar();
    }

    public void setToolBarListener(ToolBarListener listener) {
        mListener = listener;
    }

    /** Shows the view in a dialog over the game; back press closes it when allowed. */
    public void showWithDialog(boolean backPress, boolean fullScreen) {
        // The view must not already have a parent: setContentView would fail. Call one show
        // method, once.
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(this);
        mDialog.setCancelable(backPress);
        // A back press cancels the dialog and goes through close, so the listener hears of it.
        // dismiss inside close is not a cancel, so it doesn't loop back here.
        mDialog.setOnCancelListener(dialog -> close());
        Window window = mDialog.getWindow();
        if (window != null) {
            if (fullScreen) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // Multiplying before dividing keeps integer precision. Example: 1080 by 2400
                // pixels gives a 972 by 2160 dialog.
                int w = mActivity.getResources().getDisplayMetrics().widthPixels * 9 / 10;
                int h = mActivity.getResources().getDisplayMetrics().heightPixels * 9 / 10;
                window.setLayout(w, h);
            }
        }
        mDialog.show();
    }

    /** Shows the view over the activity's content, filling it. */
    public void showWithActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // activity may differ from the one given to the constructor; the view fills that
        // activity's content.
        content.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setWebViewBackgroundColor(int color) {
        mWebView.setBackgroundColor(color);
    }

    public void setWebViewBackground(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Making the page background transparent lets the bitmap behind it show through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void loadUrl(String url) {
        // After close the WebView has been destroyed, so loads are dropped.
        if (!mClosed) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Removes the view and destroys the page. Its listener hears of it after this returns, and only
     * if no newer view was created meanwhile (a view opened in its place keeps the listener's
     * state).
     */
    public void close() {
        if (mClosed) {
            return;
        }
        // Set before anything else, so re-entry during the dismissal returns at once.
        mClosed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Called after the view is detached, and never again because of the mClosed guard.
        mWebView.destroy();
        // The listener is captured now, so setting a new one afterwards doesn't change who is
        // told.
        final ToolBarListener listener = mListener;
        // Posting delays the check until after close returns. Example: view 3 closes and the
        // caller creates view 4 at once; when the task runs, 3 differs from 4, so onClose is
        // skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && mId == sCreated) {
                    listener.onClose();
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with no pending request, are ignored.
        if (requestCode == REQUEST_FILE_CHOOSER && mFileCallback != null) {
            mFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so a later result can't answer the same request again.
            mFileCallback = null;
        }
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    /**
     * Hides with GONE, so the view takes no space while hidden.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public String getTitle() {
        return mWebView.getTitle();
    }

    /** A snapshot of the page saved as PNG in the cache folder, for a share's thumbnail; "" on failure. */
    public String getWebViewImagePath() {
        try {
            // Math.max(1, ...) keeps createBitmap from failing before layout; an unlaid-out view
            // gives a blank 1 by 1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mWebView.getWidth()), Math.max(1, mWebView.getHeight()), Bitmap.Config.ARGB_8888);
            mWebView.draw(new Canvas(bitmap));
            File dir = new File(mActivity.getCacheDir(), "msdk_webview");
            dir.mkdirs();
            // The same file name every time, so each snapshot overwrites the last.
            File file = new File(dir, "thumb.png");
            ImageTools.saveBitmap(bitmap, file.getPath());
            return file.getPath();
        } catch (Exception e) {
            MSDKLog.e("", "webview snapshot failed: " + e.getMessage());
            return "";
        }
    }

    public void goBack() {
        // Does nothing when there is no page to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void goForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // A handled prompt is confirmed with "", so the page's prompt() returns the empty
            // string. Otherwise the default handling runs.
            if (mListener != null && mListener.onJsPrompt(message)) {
                result.confirm("");
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress that arrives after close is not passed on.
            if (mListener != null && !mClosed) {
                mListener.onProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            if (!mUploadEnable) {
                // Returning false leaves the request to the WebView's default handling, which
                // gives no file.
                return false;
            }
            // Returning true commits to answering the callback later, here from onActivityResult.
            mFileCallback = callback;
            try {
                mActivity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
            } catch (ActivityNotFoundException e) {
                // With no app to pick files, the request is answered null at once so the page is
                // not left waiting.
                mFileCallback = null;
                callback.onReceiveValue(null);
            }
            return true;
        }
    }
}
