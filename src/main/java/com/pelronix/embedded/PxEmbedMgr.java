/*
 * Runs the embedded engine for a single activity through static state. StartUp wires up the
 * canvas, fonts and input system, starts native with gNativeListener, registers lifecycle
 * callbacks and begins a main-thread tick every FRAME_MS; Shutdown, or the activity's destroy,
 * undoes all of this through Release. File loads run on a one-thread executor, but each reply is
 * queued in gUiRunnables and run on the main thread by the tick or by executeUiRunnables. gLoading
 * links the two sides so that StopLoadFile can drop a reply that has not run yet.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelronix.embedded.Native.IPxNativeEmbedListener;
import com.pelronix.embedded.Native.IPxNativeFileLoadListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the embedded engine for one activity and answers its engine-wide requests:
 * file loading, JNI logs, clipboard and the UI runnable queue. While started it ticks the engine
 * once a frame and tells it when the activity goes to the background and comes back.
 */
public class PxEmbedMgr {
	/** nFileOpId replies: 0 the bytes are loaded, -1 the load failed. */
	public static final int EPxFileLoadOk = 0;
	public static final int EPxFileLoadFailed = -1;

	private static final String ASSET_PREFIX = "asset://";
	private static final String LOCAL_PREFIX = "file://";

	/**
	 * Set by StartUp and cleared by Release. LifecycleCallbacks compares against it so that it
	 * reacts only to this activity.
	 */
	private static Activity gActivity = null;
	/**
	 * Set only by StartUp and kept after Release. GetMainContext returns null before any start,
	 * and GetClipboard, SetClipboard, GetCachePath and asset reads then throw a
	 * NullPointerException.
	 */
	private static Context gMainContext = null;
	/**
	 * When false, SetNativeFontDefaultFontFamily does nothing and AddFontByPath returns -1.
	 */
	private static boolean gBeNativeFont = true;
	/**
	 * Read once in StartUp, so changing it after start has no effect until the next StartUp.
	 */
	private static boolean gBeSystemFont = true;
	/**
	 * Kept across start and stop, so a choice made before StartUp reaches the input system when it
	 * comes up.
	 */
	private static PxKeyboardType gKeyboardType = PxKeyboardType.NoCover;
	/**
	 * The frame runnable checks this flag before each tick, so clearing it ends the chain even if
	 * a post slipped past removeCallbacks.
	 */
	private static boolean gBeTicking = false;
	private static Application.ActivityLifecycleCallbacks gLifecycle = null;

	/**
	 * Filled from the loader thread and drained on the main thread. The concurrent queue lets both
	 * sides use it without a lock.
	 */
	private static final ConcurrentLinkedQueue<Runnable> gUiRunnables = new ConcurrentLinkedQueue<>();
	/** Loads in flight by file op id; StopLoadFile removes the id so its reply is dropped. */
	private static final Map<Integer, String> gLoading = new ConcurrentHashMap<>();
	/**
	 * A single thread, so loads run one at a time in the order they were started. It is null
	 * outside the span from StartUp to Release, and StartLoadFile refuses loads while it is null.
	 */
	private static ExecutorService gLoader = null;

	/** About 60 frames a second. */
	private static final long FRAME_MS = 16;
	private static Handler gMainHandler = null;
	/**
	 * Each run ticks native's main frame, then its UI frame, then drains the UI queue, so a file
	 * reply reaches native only after that frame's ticks.
	 */
	private static final Runnable gFrame = new Runnable() {
		@Override
		public void run() {
			if (!gBeTicking) {
				return;
			}
			PxEmbedNative.MainFrameTick();
			PxEmbedNative.MainUIFrameTick();
			try {
				executeUiRunnables();
			} catch (IOException ex) {
				PxLog.Error("PxEmbedMgr executeUiRunnables err: " + ex.getMessage());
			}
			// Reposting from inside run keeps exactly one pending tick. The gap is counted from
			// the end of this tick, so a slow tick stretches the frame beyond 16 ms.
			gMainHandler.postDelayed(this, FRAME_MS);
		}
	};

	private static final IPxNativeEmbedListener gNativeListener = new IPxNativeEmbedListener() {
		@Override
		public boolean OnJniLog(EPxLogGroupType group, EPxLogLevelType level, String log) {
			return PxLog.OutPutLog(group, level, log);
		}

		@Override
		public boolean StartLoadFile(final int nFileOpId, final String pszFilePath, int nOperateType, final IPxNativeFileLoadListener listener) {
			// Before StartUp or after Release the load is refused with false, and native gets no
			// reply for that op id.
			if (gLoader == null || pszFilePath == null || listener == null) {
				return false;
			}
			// Recorded before the task is queued, so a StopLoadFile that races the read still
			// finds the id. A duplicate id overwrites the entry, and the first reply to run
			// consumes it, which drops the second reply.
			gLoading.put(nFileOpId, pszFilePath);
			gLoader.execute(new Runnable() {
				@Override
				public void run() {
					byte[] data = null;
					// Any failure, including a bad URL or HTTP status, leaves data null and
					// becomes an EPxFileLoadFailed reply instead of an exception on the loader
					// thread.
					try {
						data = ReadFile(pszFilePath);
					} catch (Exception ex) {
						PxLog.Error("PxEmbedMgr load " + pszFilePath + " err: " + ex.getMessage());
					}
					final byte[] loaded = data;
					// The answer goes to native from the UI queue, so it never crosses a frame tick.
					gUiRunnables.add(new Runnable() {
						@Override
						public void run() {
							// Example: StartLoadFile(7, …) and then StopLoadFile(7, …) before this
							// task runs. The stop removed id 7, remove returns null here, and the
							// listener is never called.
							if (gLoading.remove(nFileOpId) == null) {
								return;
							}
							try {
								// Any non-null bytes, even an empty array, mean EPxFileLoadOk. A
								// null array means EPxFileLoadFailed and passes null as the data.
								listener.OnLoadedCall(nFileOpId, pszFilePath, loaded != null ? EPxFileLoadOk : EPxFileLoadFailed, loaded);
							} catch (Exception ex) {
								PxLog.Error("PxEmbedMgr OnLoadedCall err: " + ex.getMessage());
							}
						}
					});
				}
			});
			return true;
		}

		@Override
		public boolean StopLoadFile(int nFileOpId, String pszFilePath, int nOperateType) {
			// True only while the load is still pending. False after its reply has run, or for an
			// unknown id.
			return gLoading.remove(nFileOpId) != null;
		}
	};

	/**
	 * Reads an asset://, file://, http(s):// or plain path.
	 */
	static byte[] ReadFile(String path) throws IOException {
		InputStream in;
		HttpURLConnection connection = null;
		if (path.startsWith(ASSET_PREFIX)) {
			in = gMainContext.getAssets().open(path.substring(ASSET_PREFIX.length()));
		} else if (path.startsWith("http://") || path.startsWith("https://")) {
			connection = (HttpURLConnection) new URL(path).openConnection();
			// Any status outside 200..299 fails: 204 passes because 204 / 100 = 2, and 404 fails
			// because 404 / 100 = 4.
			if (connection.getResponseCode() / 100 != 2) {
				connection.disconnect();
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			in = connection.getInputStream();
		} else {
			in = new FileInputStream(path.startsWith(LOCAL_PREFIX) ? path.substring(LOCAL_PREFIX.length()) : path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The stream is copied in 8 KB chunks into memory, so the whole file is held at once.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			// The stream, and for HTTP the connection, are closed both on success and on a read
			// error.
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Starts the engine for activity on the main thread. Returns 0 on success, or native's error.
	 * nFlags goes to native as its version extension and strKey as the launcher id.
	 */
	public static int StartUp(Activity activity, int nFlags, String strKey) {
		if (activity == null) {
			PxLog.Error("PxEmbedMgr StartUp error activity is null");
			return -1;
		}
		// A second call while native is running returns 0 without touching any state, so the first
		// activity stays bound.
		if (IsStartUp()) {
			return 0;
		}
		gActivity = activity;
		gMainContext = activity.getApplicationContext();
		// Created before native starts, because gNativeListener refuses loads while this is null.
		gLoader = Executors.newSingleThreadExecutor();

		// Canvas resources, the draw-item pool and the bitmap fonts are ready before the first
		// frame; the bitmap fonts are Java's system-font service for native.
		PxCanvasMgr.Ptr();
		// Undoes the bitmap fonts that PxCanvasMgr.Ptr() just set up, so these two calls must stay
		// in this order.
		if (!gBeSystemFont) {
			PxFontBitmapMgr.UnInit();
		}
		// The keyboard chosen before start is in place when the input system comes up.
		PxInputSystem.SetKeyboardType(gKeyboardType);
		PxInputSystem.Init(activity);

		int nDensityDpi = activity.getResources().getDisplayMetrics().densityDpi;
		// A null strKey is sent to native as the empty string.
		int nRet = PxEmbedNative.Startup(gMainContext, gNativeListener, gMainContext.getFilesDir().getAbsolutePath(), 0, nDensityDpi, nFlags,
				false, "", 0, false, 0, false, "", 0, false, "", strKey == null ? "" : strKey);
		if (nRet != 0) {
			PxLog.Error("PxEmbedMgr StartUp error ret:" + nRet);
			// A failed start frees what was set up above, so a later StartUp begins from scratch.
			// No lifecycle callbacks or ticks exist yet at this point.
			Release();
			return nRet;
		}
		// Binds the main thread to the engine only after native has started.
		PxEmbedNative.nativeThreadInit();

		gLifecycle = new LifecycleCallbacks();
		activity.getApplication().registerActivityLifecycleCallbacks(gLifecycle);
		// Ticking is enabled before the first post, so the first run does not return early.
		gBeTicking = true;
		gMainHandler = new Handler(Looper.getMainLooper());
		gMainHandler.postDelayed(gFrame, FRAME_MS);
		return 0;
	}

	/**
	 * Stops the ticks and the engine and frees what StartUp set up. Returns native's result.
	 */
	public static int Shutdown() {
		// With no bound activity there is nothing to stop, and -1 comes back.
		if (gActivity == null) {
			return -1;
		}
		// Ticks stop before native shuts down, so no frame tick reaches native during or after its
		// Shutdown.
		gBeTicking = false;
		if (gMainHandler != null) {
			gMainHandler.removeCallbacks(gFrame);
		}
		int nRet = PxEmbedNative.Shutdown();
		PxEmbedNative.nativeThreadUnInit();
		// Release runs whatever native answered, so the Java state is freed even when shutdown
		// fails.
		Release();
		return nRet;
	}

	private static void Release() {
		if (gLifecycle != null) {
			// Unregistered only if it was registered, which a failed StartUp never did.
			gActivity.getApplication().unregisterActivityLifecycleCallbacks(gLifecycle);
			gLifecycle = null;
		}
		PxInputSystem.UnInit();
		PxCanvasMgr.Destroy();
		// shutdownNow interrupts a read in progress. The two clears below mean that any reply such
		// a read still queues finds no gLoading entry and is dropped.
		gLoader.shutdownNow();
		gLoader = null;
		gLoading.clear();
		gUiRunnables.clear();
		gActivity = null;
	}

	public static boolean IsStartUp() {
		return PxEmbedNative.IsStartUp();
	}

	/**
	 * Binds the calling thread to the engine.
	 */
	public static void ThreadInit() {
		PxEmbedNative.nativeThreadInit();
	}

	/**
	 * Native (inner) fonts: when off, default-font settings are not handed to native.
	 */
	public static void NativeFontAbility(boolean bEnable) {
		gBeNativeFont = bEnable;
	}

	/**
	 * Java's system-font service for native (bitmap glyphs); applied at StartUp. No system font is
	 * registered ahead (EPxSystemFontLoadEmpty is the only load type), and Java loads fonts as
	 * they are asked for, so loadType and bAsync change nothing here.
	 */
	public static void SystemFontAbility(boolean bEnable, EPxSystemFontLoadType loadType, boolean bAsync) {
		gBeSystemFont = bEnable;
	}

	/**
	 * true: text is typed in the overlay editor; false: in a hidden field. A change after the input
	 * system came up restarts it on its next use.
	 */
	public static void SetEnableKeyboardOverlay(boolean bEnable) {
		PxKeyboardType type = bEnable ? PxKeyboardType.Cover : PxKeyboardType.NoCover;
		// Only a real change resets the input system. Asking again for the current type does
		// nothing.
		if (type != gKeyboardType) {
			PxInputSystem.UnInit();
			gKeyboardType = type;
			PxInputSystem.SetKeyboardType(type);
		}
	}

	public static void SetNativeFontDefaultFontFamily(String strFontFamily) {
		if (gBeNativeFont) {
			PxEmbedNative.SetInnerDefaultFont(strFontFamily);
		}
	}

	public static void SetSystemFontDefaultFontFamily(String strFontFamily) {
		// Goes to the Java canvas fonts rather than to native, and does not look at gBeNativeFont.
		PxCanvasMgr.Ptr().SetDefaultFontName(strFontFamily);
	}

	/**
	 * Registers a font file or URL with native under strFontFamily.
	 */
	public static int AddFontByPath(String strFontFamily, String strPath, boolean bBorderText) {
		if (!gBeNativeFont) {
			return -1;
		}
		return PxEmbedNative.AddInnerFontByPath(strPath, strFontFamily, bBorderText);
	}

	public static Activity GetActivity() {
		return gActivity;
	}

	public static Context GetMainContext() {
		return gMainContext;
	}

	/**
	 * Folder for downloaded and added fonts (its "font" subfolder).
	 */
	public static String GetCachePath() {
		return gMainContext.getCacheDir().getAbsolutePath();
	}

	public static String GetClipboard() {
		ClipboardManager clipboard = (ClipboardManager) gMainContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		// An empty clipboard, or a first item that has no text, gives "". Only the first item is
		// ever read.
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
			return "";
		}
		return clip.getItemAt(0).getText().toString();
	}

	public static void SetClipboard(String strText) {
		ClipboardManager clipboard = (ClipboardManager) gMainContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the whole clipboard with a single plain-text item labelled "PxEmbedded".
		clipboard.setPrimaryClip(ClipData.newPlainText("PxEmbedded", strText));
	}

	/**
	 * Runs the queued UI tasks on the calling (main) thread; native asks for it, and every frame
	 * tick does it as well.
	 */
	public static void executeUiRunnables() throws IOException {
		Runnable runnable;
		// Polls until the queue is empty, so tasks added while it drains run in the same call.
		while ((runnable = gUiRunnables.poll()) != null) {
			runnable.run();
		}
	}

	private static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			// Only the bound activity counts. Other activities in the app starting or stopping
			// leave native's foreground state alone.
			if (activity == gActivity) {
				PxEmbedNative.ForeGround();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (activity == gActivity) {
				PxEmbedNative.BackGround();
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Destroying the bound activity shuts the engine down through the same path as
			// Shutdown.
			if (activity == gActivity) {
				Shutdown();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
