/*
 * Runs screen recording for the native side through an HBRecorder held by one retained Fragment.
 * GetInstance attaches that fragment to the activity from the native myactivity() and builds the
 * recorder with the fragment passed in. Recorder events then land in the HBRecorderOn* methods and
 * are reported back as strings through the native VideoRecorderCallback. Recording needs the
 * screen-capture Intent: startRecording asks for it once, onActivityResult keeps the accepted
 * Intent in one_intent, and later recordings reuse it. Values from setupVideo, when given, replace
 * the defaults that quickSettings otherwise applies.
 */
package com.zalvelor.uegift;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.d_2;
import com.hbisoft.hbrecorder.f;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UEGift extends Fragment implements d_2 {

	private static final String TAG = "UeUtilGift";
	private static UEGift Instance;

	/**
	 * Not synchronized; the fragment transaction is committed asynchronously, so the fragment may
	 * not be attached yet when this returns.
	 */
	public static UEGift GetInstance()
	{
	    if(Instance ==null)
		{
			Instance = new UEGift();
			myactivity().getFragmentManager().beginTransaction().add(Instance, TAG).commit();
			Context mc;
			mc = mygetcontext();
			Log.e("mygetcontext", " " + mc.getPackageName());
			// Built from the native-supplied context because the fragment's own context can still
			// be null here.
			Instance.hbRecorder = new HBRecorder(mc,Instance); 
			Log.e("GetInstance", "HBRecorder init suc");
		}
		Log.e("GetInstance", "GetInstance suc");
		return Instance;
	}

    public static native String GetSaveFolder();
	public static native android.app.Activity myactivity();
	public static native android.content.Context mygetcontext();
	public native void VideoRecorderCallback(String message);
	/**
	 * True until startRecording launches the capture request; set back to true when that request
	 * is refused.
	 */
	public static boolean is_first1 = true;
	public static boolean is_first2 = true;
	public static Intent permissionIntent;
	public static MediaProjectionManager mediaProjectionManager;
    /**
     * Accepted screen-capture Intent reused by every later recording; null until the first
     * accepted result.
     */
    public static Intent one_intent;

	private HBRecorder hbRecorder; //HBRecorder
	private static final int SCREEN_RECORD_REQUEST_CODE = 777;
	/**
	 * Replaced by GetSaveFolder() on the first startRecording, or by setUpSaveFolder().
	 */
	private String saveFolder = "UeGiftRecorder";
	/**
	 * Set by setupVideo so startRecording skips quickSettings and keeps the caller's values.
	 */
	boolean customSetting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so the fragment, and the recorder it holds, survive activity re-creation.
		setRetainInstance(true);
    }

    @Override
    public void HBRecorderOnStart() {
        Log.e("HBRecorder", "HBRecorderOnStart called");
        VideoRecorderCallback("start_record");
    }

    @Override
    public void HBRecorderOnPause() {
    }

    @Override
    public void HBRecorderOnResume() {
    }

    @Override
    public void HBRecorderOnError(int errorCode, String reason) {
		// Error 38: the chosen settings are not supported by the device
		if (errorCode == 38){
			showLongToast("Some settings are not supported by your device");
		}
		else
		{
		    showLongToast("HBRecorderOnError" + reason);
            Log.e("HBRecorderOnError", reason);
		}
		// Every error, including 38, ends with init_record_error after its message.
		VideoRecorderCallback("init_record_error");
    }

    @Override
    public void HBRecorderOnComplete() 
	{
        // Update gallery depending on SDK Level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Which gallery update runs depends on hbRecorder.A(); below Lollipop no update is
            // made.
            if (Instance.hbRecorder.A()) {
				updateGalleryUri();
			} 
			else 
			{
				refreshGalleryFile();
			}
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first accepted result is kept, and its Intent is reused for every later
		// recording; a refusal is not kept, so the next startRecording asks again. Later calls
		// ignore the incoming resultCode and force RESULT_OK, so they proceed with the stored
		// Intent whatever the new result was.
		if(UEGift.is_first2)//输入方面，保留第一次数据，让此环节只执行一次
		{
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				UEGift.one_intent=data;
				UEGift.is_first2 = false;
			} else {
				UEGift.is_first1 = true;
			}
		}
		else
		{
			resultCode=Activity.RESULT_OK;//t4检测如论多少次，如若输入为-1才恒通过
		}
		// Other request codes are ignored; the output folder is set before the stored Intent is
		// handed to the recorder.
		if (requestCode == SCREEN_RECORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) 
		{
			setOutputPath();
			myactivity();
			Instance.hbRecorder.w(UEGift.one_intent, resultCode);
        }
    }

	private static final int REQUEST_CAMERA = 2; 
	private static final int REQUEST_RECORD_AUDIO = 1;
	private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
	private static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = 24 - 1;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Outcomes are only logged; no branch retries or starts recording. Case 0 matches the
		// request code requestPermission uses.
		switch (requestCode) 
		{
			case 0:
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
				{
					shouldShowRequestPermissionRationale(permissions[0]);
				}
				break;
			case REQUEST_RECORD_AUDIO:

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.e("RequestPermissionsRsp", "REQUEST_RECORD_AUDIO suc"); 
				}

				break;
			case REQUEST_CAMERA:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.e("RequestPermissionsRsp", "REQUEST_CAMERA suc"); 
				}

				break;
		}
	}

	public boolean hasPermission(String permission) {
		// Android 6.0 以下的永远返回有权限
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return  true;
		}

		Context context = mygetcontext();
		// Uses the native-supplied context, so it works before the fragment is attached.
		if (context.checkCallingOrSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}


	/**
	 * Asks only when not granted and only on Android 6.0 or later, through the native activity
	 * with request code 0; the answer is not returned here.
	 */
	public void requestPermission(String permission) {
        if (hasPermission(permission) == false) {
            // 授权检查
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				myactivity().requestPermissions(new String[]{permission},0);
			}
        }
    }

    public static void testfunc(){Log.e("aar", "aar testfunc suc");}

    /**
     * Defaults are applied on every call unless setupVideo has run.
     */
    private void startRecording() {

		if (!customSetting) {
			quickSettings();
		}

		// is_first1 is cleared before the capture request so repeat calls do not launch it twice;
		// the result comes later in onActivityResult, which then starts the recording.
		if(UEGift.is_first1) 
		{
			set_mediaProjectionManager();
			UEGift.is_first1 = false;
			startActivityForResult(UEGift.permissionIntent, SCREEN_RECORD_REQUEST_CODE);
			// Set before that result arrives, so setOutputPath in onActivityResult uses this
			// folder.
			saveFolder=GetSaveFolder();
			// Recording does not wait for the answer to this audio and foreground media-projection
			// request.
			ActivityCompat.requestPermissions(UEGift.myactivity(), new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION}, REQUEST_RECORD_AUDIO);
			Log.e("startRecording", "request RECORD_AUDIO and CAMERA"); 
			
			Log.e("startRecording", "TEST11223344"); 
			Log.e("startRecording", saveFolder); 

		}
		else
		{
			// Later passes reuse the stored Intent with RESULT_OK and start on the UI thread
			// without asking the user again.
			setOutputPath();
			UEGift.myactivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
					Log.e("startRecording", "runOnUiThread"); 
                    UEGift.Instance.hbRecorder.w(UEGift.one_intent, Activity.RESULT_OK);
                }
            });
		}
    }

    /**
     * Reports stop_record right after asking the recorder to stop, without waiting for
     * HBRecorderOnComplete.
     */
    public void stopRecording() {
        Instance.hbRecorder.z();
		VideoRecorderCallback("stop_record");
    }

    //Set the basic default settings
    private void quickSettings() {
        hbRecorder.k(128000);
        hbRecorder.l(44100);
        hbRecorder.j(false);
        hbRecorder.i(true);
        // Needs the fragment attached, since drawable2ByteArray calls getResources().
        hbRecorder.n(drawable2ByteArray(f.icon));
        hbRecorder.o("Recording your screen");
        hbRecorder.m("Drag down to stop the recording");
    }

	/**
	 * Takes the encoder from the native Getencoder(); audio values match quickSettings, and
	 * customSetting makes startRecording keep these settings.
	 */
	public void setupVideo(int videoResolution, int videoFrameRate, int videoBitrate, int videoRotation, boolean audioEnabled) {
 
		Instance.hbRecorder.g();
        Instance.hbRecorder.r(videoFrameRate, videoResolution);
        Instance.hbRecorder.u(videoRotation);
		Instance.hbRecorder.s(videoBitrate);
        Instance.hbRecorder.t(Getencoder());
		Instance.hbRecorder.k(128000);
        Instance.hbRecorder.l(44100);
        Instance.hbRecorder.i(audioEnabled);
		customSetting = true;
    
	}
 
	/**
	 * Same as the overload above, but with the encoder supplied by the caller.
	 */
	public void setupVideo  (int videoResolution, int videoFrameRate, int videoBitrate, int videoRotation, boolean audioEnabled, String encoder)
	{
 
		Instance.hbRecorder.g();
        Instance.hbRecorder.r(videoFrameRate, videoResolution);
        Instance.hbRecorder.u(videoRotation);
		Instance.hbRecorder.s(videoBitrate);
        Instance.hbRecorder.t(encoder);
		Instance.hbRecorder.k(128000);
        Instance.hbRecorder.l(44100);
        Instance.hbRecorder.i(audioEnabled);
		customSetting = true;
    }
	public static native String Getencoder(); 

	/**
	 * The folder returned by createFolder, created there when missing, becomes the recorder's
	 * output path.
	 */
	private void setOutputPath() {
		Instance.hbRecorder.p(createFolder(saveFolder));
    }

	/**
	 * An empty path falls back to the public Movies directory; the folder used is returned. A
	 * failed mkdirs is not logged, and the caller continues either way.
	 */
	private String createFolder(String path) {
		if("".equals(path))
		{ path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + saveFolder;}
		File folder = new File(path); //Folder name here
		Log.e("Folder ", path);
		if (!folder.exists()) {
			boolean result = folder.mkdirs();
			if (result) {
				Log.e("Folder ", "created");   
			}
		}
		return path;
	}

	// Method for converting drawable to byte array
	private byte[] drawable2ByteArray(int id) {
		// Decodes the resource, then re-encodes it as PNG; the quality value 100 has no effect on
		// PNG, which is lossless.
		Bitmap icon = BitmapFactory.decodeResource(getResources(), id);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Formats the current local time as year, month, day, hour, minute and second joined by
	 * hyphens.
	 */
	private String generateFileName() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate).replace(" ", "");
	}

	/**
	 * Nothing is shown on screen; the text goes to the native side through VideoRecorderCallback.
	 */
	private void showLongToast(String msg) {
        VideoRecorderCallback(msg);
	}

	private void refreshGalleryFile() {
		// Asks the media scanner to index the file at hbRecorder.h(); the listener only logs the
		// path and uri.
		MediaScannerConnection.scanFile(getContext(), new String[]{ UEGift.Instance.hbRecorder.h()},
				null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});
	}


	ContentResolver resolver;
	ContentValues contentValues;
	Uri mUri;

	private void updateGalleryUri() {
		contentValues.clear();
		// Setting IS_PENDING to 0 releases the MediaStore entry so other apps can see it.
		contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
		getContext().getContentResolver().update(mUri, contentValues, null, null);
	}

	public void setUpSaveFolder() {
		// Uses the app-specific external files directory; a later first startRecording overwrites
		// this with GetSaveFolder().
		saveFolder = mygetcontext().getExternalFilesDir(null) + "/UeGift/record_files/";
	}

	public void set_mediaProjectionManager() {
		// Get MediaProjectionManager
		Context context = getContext();
		// Falls back to the native activity while the fragment has no context, for example before
		// the add transaction is applied.
		if (context == null)
			context = myactivity();
		mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		// permissionIntent stays null when the service is unavailable.
		permissionIntent = mediaProjectionManager != null ? mediaProjectionManager.createScreenCaptureIntent() : null;

	}
}
