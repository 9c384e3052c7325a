/*
 * Downloads one font URL on a background thread into the font cache folder under the URL's last
 * path segment, then on completion builds a Typeface from that file and registers it with
 * PxCanvasMgr under the family given at construction. The listener hears true only when the
 * download finished and the face was created; a failure in either stage gives false.
 * GetFontCacheDir is also the folder PxCanvasMgr checks before starting a download, so a later
 * load of the same URL reads the cached file.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class RemoteFileDownloadTask extends AsyncTask<String, String, String> {

	private String mUrl = "";
	private String mFontName = "";
	private String mFontFamily = "";
	/**
	 * Set only after the whole body has been written and both streams closed, so a file left
	 * half-written by an exception still leads to a false callback.
	 */
	private boolean mBeDownloaded = false;
	private IPxRegisterFontListener mPxRegisterFontListener = null;

	public static String GetFontCacheDir(){

		String strPath = PxEmbedMgr.GetCachePath() + File.separator + "font" + File.separator ;
		return strPath;
	}

	public RemoteFileDownloadTask(String fontFamily, IPxRegisterFontListener listener) {
		mFontFamily = fontFamily;
		mPxRegisterFontListener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		//In this method, we receive URL as params[0]

		try {
			mUrl = params[0];

			String[] aryStr = mUrl.split("/");
			
			URL url = new URL(mUrl);
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a tipical 0-100% progress bar
			int intOfLenghtFile = connection.getContentLength();


			// The length comes from the first connection; the body is read through a second stream
			// opened by openStream.
			InputStream isInputStream = new BufferedInputStream(url.openStream(), 8192);
			mFontName = aryStr[aryStr.length - 1] ;

			String strPath = GetFontCacheDir();
			// Output stream
			File destDir = new File(strPath);
			if (!destDir.exists()) {
				destDir.mkdir();
			}

			OutputStream osOutputStream = new FileOutputStream(strPath +mFontName);
			byte data[] = new byte[1024];

			long total = 0;
			int count;
			while ((count = isInputStream.read(data)) != -1) {
				total += count;
				// publishing the progress, only when the length is known
				if (intOfLenghtFile > 0) {
					publishProgress("Progress: "+(int) ((total * 100) / intOfLenghtFile));
				}

				osOutputStream.write(data, 0, count);
			}
			osOutputStream.flush();
			osOutputStream.close();
			isInputStream.close();
			mBeDownloaded = true;
		} catch (Exception ex){
			PxLog.Error( String.format("RemoteFileDownloadTask err: %s", ex.getMessage()));
		}

		return null;
	}
	
	/**
	 * Runs on the main thread after doInBackground; registration does nothing if the manager
	 * singleton has been destroyed meanwhile, yet the listener still hears true.
	 */
	@Override
	protected void onPostExecute(String unused) {
		super.onPostExecute(unused);

		try {
			String strPath = GetFontCacheDir();

			if (mBeDownloaded && new File(strPath  + mFontName).exists()) {

				Typeface typeFace = Typeface.createFromFile(GetFontCacheDir()  + mFontName);

				PxCanvasMgr.AddLoadedFontTypeface(mFontFamily, typeFace);

				if (mPxRegisterFontListener != null) {
					mPxRegisterFontListener.OnRegisterCall(true);
				}
			}else{
				if (mPxRegisterFontListener != null) {
					mPxRegisterFontListener.OnRegisterCall(false);
				}
			}
		}catch (Exception ex){
			PxLog.Error( String.format("createFromFile err: %s", ex.getMessage()));
			if (mPxRegisterFontListener != null) {
				mPxRegisterFontListener.OnRegisterCall(false);
			}
		}



	}
}
