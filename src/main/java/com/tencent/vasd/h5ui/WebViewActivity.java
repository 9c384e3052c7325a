/*
 * Full-screen activity that hosts a scene's shared WebView and draws the loading spinner, close
 * button and load-failure screen around it. onCreate reads the scene ID, fetches the scene's
 * WebViewEntity from SceneManager and moves its WebView into the container. It then measures the
 * screen and calls init, which sizes every overlay as a fraction of screenW and themes it from the
 * backgroundColor extra. Outside callers use onLoadFinish and onLoadFail to report page state
 * through loadFinish. Delayed tasks read that flag to decide whether to show the spinner after 1 s
 * or the close button after 3 s. Lifecycle events go out through EventManager tagged with the
 * scene ID.
 */
package com.tencent.vasd.h5ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.vasd.constants.ConstantEnum;
import com.tencent.vasd.entities.ActivityEventEntity;
import com.tencent.vasd.entities.AnimatorEntity;
import com.tencent.vasd.sdk.R;
import com.tencent.vasd.utils.Observer.EventManager;

import java.io.File;

public class WebViewActivity extends Activity {

    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Created only by the delayed spinner task in init, so it stays null when loading ends within
     * the first second.
     */
    private AnimatorEntity loadingAni = null;
    private ImageView loading = null;
    /**
     * Starts from the intent extra and becomes true in onLoadFinish; the delayed spinner and
     * close-button tasks check it before showing anything.
     */
    private boolean loadFinish = false;
    private boolean loadFail = false;
    private FrameLayout frameLayout = null;
    private ImageView closeBtn = null;
    private ImageView failImg = null;
    private TextView tips = null;
    private View backBtn = null;
    private TextView backTxt = null;
    /**
     * Reference length for all overlay sizes. onCreate sets it to the display height, or to the
     * width in portrait except on Android O, so it is normally the shorter side. It stays 0 until
     * onCreate measures, so init must run after that.
     */
    private int screenW = 0;
    /**
     * Stays -1 until onCreate reads the intent; used as the key into SceneManager.sceneMap and in
     * every event payload.
     */
    private int mSceneID = -1;
    public boolean hasShowEvent = false;

    private int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * A View can have only one parent, so the WebView is detached from its previous container
     * before being added here. With a null WebView nothing happens and frameLayout stays null.
     */
    protected void addWebView(Context context, WebViewEntity webViewEntity) {
        WebView webView = webViewEntity.webView;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            this.frameLayout = findViewById(R.id.webViewContainer);
            FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lparam.gravity = Gravity.TOP | Gravity.LEFT;
            if (webView.getParent() != null) {
                ((ViewGroup) (webView.getParent())).removeView(webView);
            }
            webView.setLayoutParams(lparam);
            this.frameLayout.addView(webView);
        }
    }

    /**
     * Does nothing for a null or released view. Otherwise it fires the page's show event, then
     * asks the page whether to hide the default close button. The button is hidden only when the
     * result string is exactly "true"; any other answer shows it.
     */
    public void fireEvent(final ExtendWebView extendWebView) {
        if (extendWebView != null && !extendWebView.isReleased()) {
            extendWebView.runJs("javascript:H5UI.fireEvent('show')");
            hasShowEvent = true;
            extendWebView.evaluateJavascript("javascript:H5UI.hideDefaultCloseButton", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String arg0) {
                    System.out.println("H5UI.hideDefaultCloseButton result=" + arg0);
                    if (arg0 != null && arg0.equals("true")) {
                        closeBtn.setVisibility(View.INVISIBLE);
                    } else {
                        closeBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Called from onCreate, onStart, onResume and the system UI listener, so immersive mode is
     * reapplied after anything that brings the bars back. On Android P and later, content may also
     * extend into the display cutout on the short edges.
     */
    public void hideElementFullScreen() {
        try {
            int uiOptions;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    public void init() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);// 图标是否显示为后退关闭样式
        }
        // -1 marks the extra as absent; any larger value dims what is behind the window and sets
        // the window alpha to it.
        float alpha = getIntent().getFloatExtra("android.activity.alpha", -1.0f);
        if (alpha > -1.0f) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = alpha;
            getWindow().setAttributes(lp);
        }
        if (getIntent().getBooleanExtra("android.activity.transparent", false)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        this.loading = findViewById(R.id.loading);
        this.failImg = findViewById(R.id.fail);
        this.tips = findViewById(R.id.tips);
        this.backBtn = findViewById(R.id.back_btn);
        this.backTxt = findViewById(R.id.back_txt);

        this.closeBtn = findViewById(R.id.close_btn);
        this.closeBtn.setVisibility(View.INVISIBLE);
        this.closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                WebViewActivity.this.overridePendingTransition(0, 0);
                WebViewActivity.this.onBackPressed();
            }

        });

        this.closeBtn.setVisibility(View.INVISIBLE);
        this.failImg.setVisibility(View.INVISIBLE);
        this.tips.setVisibility(View.INVISIBLE);
        this.backTxt.setVisibility(View.INVISIBLE);
        this.backBtn.setVisibility(View.INVISIBLE);

        // 配置UI空间布局
        ViewGroup.MarginLayoutParams lpClose = (ViewGroup.MarginLayoutParams) this.closeBtn.getLayoutParams();
        // Example with screenW 1080: the close button is 86 px square (1080 × 0.08 = 86.4,
        // truncated), with a 59 px top margin and a 54 px right margin.
        lpClose.height = lpClose.width = (int) ((float) screenW * 0.08f);
        lpClose.topMargin = (int) ((float) screenW * 0.055f);
        lpClose.rightMargin = (int) ((float) screenW * 0.05f);
        this.closeBtn.setLayoutParams(lpClose);

        ViewGroup.MarginLayoutParams lpLoading = (ViewGroup.MarginLayoutParams) this.loading.getLayoutParams();
        lpLoading.width = (int) ((float) screenW * 0.1f);
        lpLoading.height = lpLoading.width;
        this.loading.setLayoutParams(lpLoading);

        ViewGroup.MarginLayoutParams lpFailImg = (ViewGroup.MarginLayoutParams) this.failImg.getLayoutParams();
        lpFailImg.width = (int) ((float) screenW * 0.332f);
        lpFailImg.height = (int) ((float) screenW * 0.277f);
        // A negative top margin pulls the failure image up by 4% of screenW.
        lpFailImg.topMargin = -(int) ((float) screenW * 0.04f);
        this.failImg.setLayoutParams(lpFailImg);

        ViewGroup.MarginLayoutParams lpTips = (ViewGroup.MarginLayoutParams) this.tips.getLayoutParams();
        lpTips.height = (int) ((float) screenW * 0.045f);
        lpTips.topMargin = (int) ((float) screenW * 0.08f);
        this.tips.setLayoutParams(lpTips);

        ViewGroup.MarginLayoutParams lpBackBtn = (ViewGroup.MarginLayoutParams) this.backBtn.getLayoutParams();
        lpBackBtn.width = (int) ((float) screenW * 0.327f);
        lpBackBtn.height = (int) ((float) screenW * 0.107f);
        this.backBtn.setLayoutParams(lpBackBtn);


        ViewGroup.MarginLayoutParams lpBtnC = (ViewGroup.MarginLayoutParams) findViewById(R.id.btn_container).getLayoutParams();
        lpBtnC.topMargin = (int) ((float) screenW * 0.269f);
        findViewById(R.id.btn_container).setLayoutParams(lpBtnC);

        ViewGroup.MarginLayoutParams lpBtnT = (ViewGroup.MarginLayoutParams) this.backTxt.getLayoutParams();
        lpBtnT.height = (int) ((float) screenW * 0.067f);
        this.backTxt.setLayoutParams(lpBtnT);
        backTxt.setText(Scene.T("Back"));

        // Behaves like the close button: no transition animation, then back.
        this.backBtn.setOnClickListener((l) -> {
            WebViewActivity.this.overridePendingTransition(0, 0);
            onBackPressed();
        });

        File filesDir = getApplicationContext().getCacheDir();
        Log.e("shareshare", filesDir.toString());
        // backgroundColor is "#RRGGBB", optionally followed by a hex alpha value (opaque without)
        String backgroundColor = getIntent().getStringExtra("backgroundColor");
        // The extra must be non-null and at least 7 characters. "#FFFFFF80" gives colour "#FFFFFF"
        // and alpha 0x80 = 128; "#000000" gives alpha 255. A bad value throws here, and onCreate's
        // catch then leaves the rest of init undone.
        String webPageBgColor = backgroundColor.substring(0, 7);
        int webPageBgAlpha = backgroundColor.length() > 7 ? Integer.parseInt(backgroundColor.substring(7), 16) : 255;
        int webPageBgColorValue = Color.parseColor(webPageBgColor);

        // isBlack is true only for light colours. "#FFFFFF" takes this branch, with the _b
        // drawables and grey button; "#000000" takes the other.
        if (isBlack(webPageBgColorValue)) {
            this.closeBtn.setImageResource(R.drawable.close_b);
            this.loading.setImageResource(R.drawable.loading_b);
            this.failImg.setImageResource(R.drawable.fail_b);
            this.tips.setTextColor(Color.parseColor("#999999"));
            this.backTxt.setTextColor(Color.parseColor("#FFFFFF"));
            this.backBtn.setBackgroundColor(Color.parseColor("#999999"));
        } else {
            this.closeBtn.setImageResource(R.drawable.close_w);
            this.loading.setImageResource(R.drawable.loading_w);
            this.failImg.setImageResource(R.drawable.fail_w);
            this.tips.setTextColor(Color.parseColor("#F6F6F6"));
            this.backTxt.setTextColor(Color.parseColor("#000000"));
            this.backBtn.setBackgroundColor(Color.parseColor("#F6F6F6"));
        }

        // If the page already loaded or failed before this activity was created, the extras say so
        // and the spinner is never shown.
        this.loadFinish = getIntent().getBooleanExtra("loadFinish", false);
        this.loadFail = getIntent().getBooleanExtra("loadFail", false);
        Handler h = new Handler();
        // The spinner appears only if loading is still running after one second, so fast loads
        // never show it.
        h.postDelayed(() -> {
            if (!loadFinish) {
                loading.setVisibility(View.VISIBLE);
                loadingAni = new AnimatorEntity(loading, 1000);
                loadingAni.start();
            }
        }, 1000L);

        // Each bringToFront places its view above the earlier ones, so the loading spinner ends up
        // on top, then the failure image, then the buttons and content.
        findViewById(R.id.close_container).bringToFront();
        findViewById(R.id.content_container).bringToFront();
        findViewById(R.id.btn_container).bringToFront();
        this.failImg.bringToFront();
        this.loading.bringToFront();
        findViewById(R.id.bg).setBackgroundColor(webPageBgColorValue);
        // mutate gives this view its own drawable state, so the alpha change does not reach other
        // users of the same drawable. The container background is made fully transparent so the bg
        // colour shows behind the web content.
        findViewById(R.id.bg).getBackground().mutate().setAlpha(webPageBgAlpha);
        findViewById(R.id.webViewContainer).getBackground().mutate().setAlpha(0);
        // A load that failed before creation is reported at once, with the scene ID.
        if (loadFail) {
            EventManager.getInstance().notifyEvent(ConstantEnum.EventType.ACTIVITYSHOWFAIL, this.mSceneID);
        }
    }

    /**
     * Converting each channel to hex and back gives the same 0–255 value. The test is true only
     * when all three channels exceed 200; for example, RGB(201,201,201) is true and
     * RGB(201,201,200) is false.
     */
    public boolean isBlack(int color) {
        int red = Integer.parseInt(Integer.toHexString(Color.red(color)), 16);
        int green = Integer.parseInt(Integer.toHexString(Color.green(color)), 16);
        int blue = Integer.parseInt(Integer.toHexString(Color.blue(color)), 16);
        return (red > 200 && green > 200 && blue > 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same handshake as the chooser activity: a single URI on success, null on cancel or
        // missing data, then the callback is cleared so it is answered once.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == Scene.uploadMessage) return;
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            Scene.uploadMessage.onReceiveValue(results);
            Scene.uploadMessage = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("WebViewActivity onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        // The scene ID must be registered in SceneManager: the lookup below dereferences the scene
        // without a null check.
        this.mSceneID = getIntent().getIntExtra("sceneID", -1);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Does nothing when all visibility flags are cleared; any other change
                            // reapplies immersive mode.
                            if (visibility == 0) {
                            } else {
                                hideElementFullScreen();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        hideElementFullScreen();
        InternalContext.getInstance().setBaseContext(this);

        // Must come before addWebView and init, which look up views from this layout by ID.
        setContentView(R.layout.activity_webview);
        EventManager.getInstance().notifyEvent(ConstantEnum.EventType.ACTIVITYCREATE, new ActivityEventEntity(this, this.mSceneID));
        WebViewEntity webViewEntity = SceneManager.getInstance().sceneMap.get(this.mSceneID).webViewEntity;
        if (webViewEntity != null){
            if (webViewEntity.webView != null){
                // The language is applied only when both the entity and its WebView exist.
                Scene.SetWebViewLanguage(webViewEntity.webView);
            }
        }
        addWebView(this, webViewEntity);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Portrait 1080×2340 gives screenW = 1080 from the width; landscape 2340×1080 keeps the
        // height, 1080. On Android O the orientation is not locked and the height is always used.
        screenW = metrics.heightPixels;
        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenW = metrics.widthPixels;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        try {
            // Wrapped so a malformed extra cannot crash creation, at the cost of a partly
            // configured overlay.
            this.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Depends on webViewEntity being non-null, although addWebView tolerated null.
        showCloseButton(webViewEntity.webView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().notifyEvent(ConstantEnum.EventType.ACTIVITYDESTROY, new ActivityEventEntity(this, this.mSceneID));
    }

    /**
     * Removes the WebView only if it still sits in this container, then marks loading finished so
     * the spinner stops and the delayed tasks stay idle. The close button and failure screen are
     * then shown with the message. Any exception, such as calling this before init has found the
     * views, is caught and printed.
     */
    public void onLoadFail(String errorMessage, ExtendWebView view) {
        try {
            if (view.getParent() == frameLayout) {
                frameLayout.removeView(view);
            }
            onLoadFinish();
            if (closeBtn != null) {
                closeBtn.setVisibility(View.VISIBLE);
            }
            failImg.setVisibility(View.VISIBLE);
            tips.setVisibility(View.VISIBLE);
            backTxt.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            tips.setText(errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting loadFinish also makes the pending 1 s spinner task and 3 s close-button task do
     * nothing when they run.
     */
    public void onLoadFinish() {

        if (loadingAni != null) {
            loadingAni.pause();
        }
        loadFinish = true;
        if (loading != null) {
            loading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("WebViewActivity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("WebViewActivity onResume");
        // The base context is pointed at this activity again on each resume, as in onCreate,
        // before the resume event goes out.
        InternalContext.getInstance().setBaseContext(this);
        EventManager.getInstance().notifyEvent(ConstantEnum.EventType.ACTIVITYONRESUME, new ActivityEventEntity(this, this.mSceneID));
        hideElementFullScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("WebViewActivity onStart");
        hideElementFullScreen();
    }

    @Override
    protected void onStop() {
        System.out.println("WebViewActivity onStart");
        super.onStop();
    }

    /**
     * Hides the close button and failure screen; the spinner and loadFinish are left as they are.
     */
    public void resetUI() {
        this.closeBtn.setVisibility(View.INVISIBLE);
        this.failImg.setVisibility(View.INVISIBLE);
        this.tips.setVisibility(View.INVISIBLE);
        this.backTxt.setVisibility(View.INVISIBLE);
        this.backBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * After three seconds the close button appears if the page has not finished, so the user can
     * leave a stalled load. The task is posted on the main looper because it changes a view.
     */
    public void showCloseButton(ExtendWebView extendWebView) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                if (!this.loadFinish) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
            }, 3000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
