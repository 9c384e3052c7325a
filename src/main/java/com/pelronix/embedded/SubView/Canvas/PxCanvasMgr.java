/*
 * Keeps the canvas's image and font objects in lists keyed by integer ids drawn from one shared
 * pool, and resolves font family names to Android Typeface objects. Fonts become known through
 * LoadFont, which reads them from assets, local files or the font cache, or starts a
 * RemoteFileDownloadTask that later registers the downloaded face through the static
 * AddLoadedFontTypeface. GetFontTypeFace and CheckFontSupport search that loaded list before
 * falling back to system families. The singleton from Ptr must exist before static registration
 * has any effect, and Destroy drops it so the next Ptr builds a fresh one.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxCanvasFont;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontTypeFace;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PxCanvasMgr {
	private List<PxCanvasImage> mListImage = new ArrayList<>();
	private List<PxCanvasFont> mListFont = new ArrayList<>();
	/**
	 * Faces registered by family name, seeded with the system default so lookups of the default
	 * name succeed; every successful load appends here, even for a family already present.
	 */
	private List<PxFontTypeFace> mListLoadedPxFontTypeFace = new ArrayList<>();
	private String mStrDefaultFontName = "default";
	private int mIntDefaultFontSize = 16;
	/**
	 * Highest id handed out so far; ids start at 1 because this is incremented before use.
	 */
	private int mBaseId = 0;
	/**
	 * Ids given back by DeleteImage and DeleteFont, reused oldest first before mBaseId grows;
	 * images and fonts draw from this one pool, so a live id names one object of either kind.
	 */
	private List<Integer> mListId = new ArrayList<>();
	/**
	 * Glyph counter shared by all instances; Destroy does not reset it, so indices keep growing
	 * across manager lifetimes.
	 */
	private static int gIntGlyphIndexBase = 0;


	private final static String LOCAL_PREFIX = "file://";
	private final static String ASSET_PREFIX = "asset://";
	private final static String HTTP_PREFIX = "http://";
	private final static String HTTPS_PREFIX = "https://";
	private static PxCanvasMgr gInstanceCanvasMgr = null;

	private PxCanvasMgr() {
		// Registers Typeface.DEFAULT under the name "default" at weight 400; SetDefaultFontName
		// later changes only the field, not this entry's family.
		mListLoadedPxFontTypeFace.add(new PxFontTypeFace(Typeface.DEFAULT, mStrDefaultFontName, mStrDefaultFontName, 400, EPxFontStyle.EPxFontStyleNormal));
	}

	/**
	 * Example: creating three objects yields 1, 2, 3; deleting 2 and then creating another yields
	 * 2 again, and the next one after that yields 4.
	 */
	private int GetFreeId() {
		if (mListId.size() > 0) {
			int id = mListId.remove(0);
			return id;
		}

		mBaseId++;
		return mBaseId;
	}

	private void FreeId(int id) {
		mListId.add(new Integer(id));
	}

	/**
	 * Lazily builds the singleton and runs PxCanvas.InitCanvas once per instance; after Destroy
	 * the next call initialises again.
	 */
	public static PxCanvasMgr Ptr() {
		if (gInstanceCanvasMgr == null) {
			gInstanceCanvasMgr = new PxCanvasMgr();
			PxCanvas.InitCanvas();
		}

		return gInstanceCanvasMgr;
	}

	/**
	 * PxCanvas.UnitCanvas runs even when no instance exists; ClearAll is called before the
	 * reference is dropped.
	 */
	public static void Destroy() {
		PxCanvas.UnitCanvas();

		PxCanvasMgr obj = gInstanceCanvasMgr;
		if (obj != null) {
			obj.ClearAll();
			gInstanceCanvasMgr = null;
		}
	}

	/**
	 * Example: 12 pt gives 12 / 0.75 = 16 px.
	 */
	public float PtToPix(int nPt) {
		// 1px = 0.75pt
		return nPt / 0.75f;
	}

	public static boolean SupportCustomTypeFace() {
		// Android 9.0 (API 28)
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}

	private static boolean IsLocalFile(String strUrl) {
		return strUrl.startsWith(LOCAL_PREFIX);
	}

	private static boolean IsAssetFile(String strUrl) {
		return strUrl.startsWith(ASSET_PREFIX);
	}

	private static boolean IsRemoteFile(String strUrl) {
		boolean bR = strUrl.startsWith(HTTP_PREFIX) || strUrl.startsWith(HTTPS_PREFIX);
		return bR;
	}

	private static boolean IsFontInCache(String strFontName){
		return !GetCachePathFontUrl(strFontName).isEmpty();
	}

	private static String GetLocalPathFormUrl(String strUrl) {
		return strUrl.substring(LOCAL_PREFIX.length());
	}

	private static String GetCachePathFontUrl(String strUrl) {
		String[] aryStr = strUrl.split("/");
		if (aryStr.length > 1){
			String strName = aryStr[aryStr.length - 1];
			String strPath = PxEmbedMgr.GetCachePath() + File.separator + "font" + File.separator + strName;
			if (new File(strPath).exists())
				return strPath;
		}
		return "";
	}

	/**
	 * Static so the download task can register a face after its background work; it does nothing
	 * while no singleton exists, and the value it returns is false on every path.
	 */
	public static boolean AddLoadedFontTypeface(String fontFamily, Typeface typeFace) {
		if (gInstanceCanvasMgr != null) {

			gInstanceCanvasMgr.mListLoadedPxFontTypeFace.add(new PxFontTypeFace(typeFace, fontFamily, fontFamily, 400, EPxFontStyle.EPxFontStyleNormal));
		}
		return false;
	}

	/**
	 * Returns true at once if the family is already registered; otherwise reports whether LoadFont
	 * returned a face, which for an uncached remote URL is Typeface.DEFAULT, so true comes back
	 * before the download finishes.
	 */
	public boolean AddFontByPath(String fontFamily, String strUrl) {
		if (gInstanceCanvasMgr != null) {
			for (PxFontTypeFace item : gInstanceCanvasMgr.mListLoadedPxFontTypeFace) {
				if (item.getFontFamily().equals(fontFamily)) {
					return true;
				}
			}
		}

		return null != LoadFont(fontFamily, strUrl, null);
	}

	/**
	 * Writes the bytes to the font cache with the family name as file name, keeping an existing
	 * file of that name without overwriting it, then registers a face built from that file. Empty
	 * data returns false; any exception, including a null array, is logged and gives false.
	 */
	public boolean AddFontByBuffer(String fontFamily, byte [] byData) {
		try{

			if (byData.length <= 0){
				PxLog.Error("AddFontByBuffer error data error ");
				return false;
			}
			String strPath = RemoteFileDownloadTask.GetFontCacheDir();

			if (!new File(strPath + fontFamily).exists()) {
				File destDir = new File(strPath);
				if (!destDir.exists()) {
					destDir.mkdir();
				}

				OutputStream fos = new FileOutputStream(strPath + fontFamily);

				fos.write(byData,0,byData.length);
				fos.flush();
				fos.close();
			}


			// 创建一个Typeface对象
			Typeface customTypeFace = Typeface.createFromFile(strPath + fontFamily);
			if (customTypeFace != null) {
				AddLoadedFontTypeface(fontFamily, customTypeFace );

				return true;
			}



		}catch (Exception ex){
			PxLog.Error( String.format("AddFontByBuffer err: %s", ex.getMessage()));
		}
		return false;
	}

	private static Typeface LoadFontAssetByPath(String strUrl) {
		Context context =PxEmbedMgr.GetMainContext();// 获取应用程序的Context
		// 获取资源管理器
		Typeface customTypeFace = Typeface.createFromAsset( context.getAssets(),strUrl.substring(ASSET_PREFIX.length()) );//assets 下的路径，

		return customTypeFace;
	}

	/**
	 * Dispatches on the URL scheme. Asset, local and cached remote fonts are registered and the
	 * listener is told the result at once; an unrecognised scheme yields null and a false
	 * callback. An uncached remote font returns Typeface.DEFAULT immediately without registering
	 * or calling the listener here; the download task does both later.
	 */
	public static Typeface LoadFont(String fontFamily, String strUrl, IPxRegisterFontListener listener) {
		Typeface typeface = null;

		if (IsAssetFile(strUrl)) {
			typeface = LoadFontAssetByPath(strUrl);
		}else	if (IsRemoteFile(strUrl)) {

			if (!IsFontInCache(strUrl) ){
				// the listener is notified when the download finishes
				new RemoteFileDownloadTask(fontFamily, listener).execute(strUrl);
				return Typeface.DEFAULT;
			}else{
				typeface = Typeface.createFromFile(GetCachePathFontUrl(strUrl));
			}

		} else if (IsLocalFile(strUrl)) {

			// 创建一个Typeface对象
			typeface = Typeface.createFromFile(GetLocalPathFormUrl(strUrl));
		}

		if (typeface != null) {
			AddLoadedFontTypeface(fontFamily, typeface);
		}

		if (listener!=null){
			listener.OnRegisterCall(typeface != null);
		}

		return typeface;
	}

	/**
	 * Returns true whatever happens; the outcome reaches the caller only through the listener.
	 */
	public boolean RegFont(String fontFamily, String strUrl, String fontName, EPxFontStyle ePxFontStyle, IPxRegisterFontListener listener) {

		PxEmbedMgr.AddFontByPath(fontFamily, strUrl,false);

		LoadFont(fontFamily, strUrl, listener);

		return true;
	}

	public void SetDefaultFontName(String strName) {
		mStrDefaultFontName = strName;
	}

	public void SetDefaultFontSize(int nSize) {
		mIntDefaultFontSize = nSize;
	}

	public String DefaultFontName() {
		return mStrDefaultFontName;
	}

	public int DefaultFontSize() {
		return mIntDefaultFontSize;
	}

	public float TextWidth(int fontId, String text) {
		PxCanvasFont pxCanvasFont = GetFontById(fontId);
		if (pxCanvasFont != null) {
			return pxCanvasFont.TextWidth(text);
		}

		PxLog.Error("TextWidth error not found font: " + fontId);
		return 0.0f;
	}

	public int CreateImage(String strUrl) {
		PxCanvasImage pxCanvasImage = new PxCanvasImage(GetFreeId(), strUrl);
		mListImage.add(pxCanvasImage);

		return pxCanvasImage.GetId();
	}

	public boolean UpdateImage(int id, int width, int height, int pitch, EPxPixelFormat fmt, byte []pixels) {
		PxCanvasImage pxCanvasImage = GetImageById(id);
		if (pxCanvasImage != null) {
			return pxCanvasImage.UpdateImage(width, height, pitch, fmt,pixels);
		}

		PxLog.Error("InitImageByRawData error not found image: " + id);
		return false;
	}

	public boolean DeleteImage(int id) {
		PxCanvasImage pxCanvasImage = GetImageById(id);
		if (pxCanvasImage != null) {
			FreeId(pxCanvasImage.GetId());
			pxCanvasImage.Clear();

			mListImage.remove(pxCanvasImage);
			return true;
		}

		PxLog.Error("GetImageHeight error not found image: " + id);
		return false;
	}

	public int GetImageWidth(int id) {
		PxCanvasImage pxCanvasImage = GetImageById(id);
		if (pxCanvasImage != null) {
			return pxCanvasImage.GetImageWidth();
		}

		PxLog.Error("GetImageWidth error not found image: " + id);
		return 0;
	}

	/**
	 * Scores how well a family can be served: 100 for the default name, a registered family, or a
	 * system family that resolves for the exact requested style; 90 if it resolves only for bold,
	 * italic or normal; otherwise 80. fontStyle 1 means italic and weights from 450 up mean bold.
	 * Both SDK branches apply the same steps.
	 */
	public int CheckFontSupport(String fontFamily, int iOSWeight, int fontStyle) {

		if (fontFamily.equals(mStrDefaultFontName)){
			return 100;
		}

		boolean bItalic = (fontStyle == 1);
		boolean bBold =  (iOSWeight >= 450);
		// Codes 0 to 3 match Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC; e.g. weight 700 with
		// style 1 gives 3.
		int nAndroidStyle = 0; //Typeface.NORMAL;
		if (bBold && bItalic){
			nAndroidStyle = 3;//Typeface.BOLD_ITALIC;
		}else if( bItalic ){
			nAndroidStyle = 2;//Typeface.ITALIC;
		}else if( bBold ){
			nAndroidStyle = 1;//Typeface.BOLD;
		}
		if (SupportCustomTypeFace() )
		{

			//加载过的
			for (PxFontTypeFace item : mListLoadedPxFontTypeFace) {

				if (item.getFontFamily().equals(fontFamily) || item.getCustomFontFamily().equals(fontFamily)) {
					return 100;//最高值，
				}
			}

			// Typeface.create falls back to the default face for an unknown family, so a result
			// unequal to the default in the same style shows the family was found.
			Typeface typeFace = Typeface.create(fontFamily, nAndroidStyle);
			if (!typeFace.equals( Typeface.create(Typeface.DEFAULT,nAndroidStyle) )){//加载的出来的是指定的字体
				return 100;//最高值，
			}

			//粗体时
			if (bBold){
				typeFace = Typeface.create(fontFamily, 1);//Typeface.BOLD
				if (!typeFace.equals(Typeface.create(Typeface.DEFAULT, 1))){
					return 90;
				}
			}

			if (bItalic){
				typeFace = Typeface.create(fontFamily, 2);//Typeface.Italic
				if (!typeFace.equals(Typeface.create(Typeface.DEFAULT, 2))){
					return 90;
				}
			}

			typeFace = Typeface.create(fontFamily, 0);
			if (!typeFace.equals(Typeface.create(Typeface.DEFAULT, 0))){
				return 90;
			}
		}else {

			//加载过的
			for (PxFontTypeFace item : mListLoadedPxFontTypeFace) {

				if (item.getFontFamily().equals(fontFamily) || item.getCustomFontFamily().equals(fontFamily)) {
					return 100;//最高值，
				}
			}

			Typeface typeFace = Typeface.create(fontFamily, nAndroidStyle);
			if (!typeFace.equals( Typeface.create(Typeface.DEFAULT,nAndroidStyle) )){
				return 100;//最高值，
			}

			//粗体时
			if (bBold){
				typeFace = Typeface.create(fontFamily, 1);
				if (!typeFace.equals(Typeface.create(Typeface.DEFAULT, 1))){
					return 90;
				}
			}

			if (bItalic){
				typeFace = Typeface.create(fontFamily, 2);//Typeface.Italic
				if (!typeFace.equals(Typeface.create(Typeface.DEFAULT, 2))){
					return 90;
				}
			}

			typeFace = Typeface.create(fontFamily, 0);
			if (!typeFace.equals(Typeface.create(Typeface.DEFAULT, 0))){
				return 90;
			}
		}

		return 80;

	}

	public boolean CheckSupport(EPxDrawCapabilitySupportType eType) {
		return false;
	}

	/**
	 * Italic for the typeface comes from fontstyle; isItalic is only stored in the PxCanvasFont.
	 */
	public int CreateFont(String fontFamily, int fontSize, int weight, int isItalic, EPxFontStyle fontstyle) {
		Typeface typeFace = GetFontTypeFace(fontFamily, weight, fontstyle);

		PxCanvasFont pxCanvasFont = new PxCanvasFont(GetFreeId(), typeFace, fontFamily, fontSize, weight, isItalic, fontstyle);
		mListFont.add(pxCanvasFont);

		return pxCanvasFont.GetId();
	}

	/**
	 * Finds a base face in three steps: the exact key built from family, weight and style; then
	 * any entry whose family or custom family matches; then a system family created as normal or
	 * italic below weight 450, bold or bold-italic from 450. That base face is then re-derived for
	 * the requested weight and italic.
	 */
	public Typeface GetFontTypeFace(String fontFamily, int iOSWeight, EPxFontStyle fontstyle) {
		String strKey = PxFontTypeFace.MakePxFontKey(fontFamily, iOSWeight, fontstyle);

		Typeface typeFace = null;
		for (PxFontTypeFace item : mListLoadedPxFontTypeFace) {

			if (item.getFontKey().equals(strKey)) {
				typeFace = item.getTypeFace();
				break;
			}
		}

		if (typeFace == null) {
			for (PxFontTypeFace item : mListLoadedPxFontTypeFace) {

				if (item.getFontFamily().equals(fontFamily) || item.getCustomFontFamily().equals(fontFamily)) {
					typeFace = item.getTypeFace();
					break;
				}
			}
		}

		boolean isItalic = fontstyle == EPxFontStyle.EPxFontStyleItalic;
		if (typeFace == null) {
			if (iOSWeight < 450) {// 如果权值低于正常
				typeFace = Typeface.create(fontFamily,   isItalic ? 2 : 0); //isItalic ? Typeface.ITALIC : Typeface.NORMAL
				if (typeFace == null) {
					typeFace = Typeface.DEFAULT;
				}
			} else {
				typeFace = Typeface.create(fontFamily, isItalic ? 3 : 1);//isItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD
				if (typeFace == null) {
					typeFace = Typeface.DEFAULT;
				}
			}
		}


		Typeface typeFaceN;
		// Weights above 1000 are clamped to 1000 and negative ones become 100; e.g. 1200 gives
		// 1000 and -5 gives 100, while 0 passes through unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//android 9.0 api28版本才开始支持Typeface.create多粗度加载
			int nCurrentWeight = iOSWeight;
			if (nCurrentWeight > 1000){
				nCurrentWeight = 1000;//重新设置
				PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
			}else if( nCurrentWeight < 0 ){
				nCurrentWeight = 100;
				PxLog.Warn("PxCanvasFont nWeight less 0, to 100");
			}


			typeFaceN = Typeface.create(typeFace, nCurrentWeight, isItalic);
		} else {
			if (iOSWeight < 450) {// 如果权值低于正常
				typeFaceN = Typeface.create(typeFace,  isItalic ? 2 : 0 ); //isItalic ? Typeface.ITALIC : Typeface.NORMAL
			} else {
				typeFaceN = Typeface.create(typeFace,   isItalic ? 3 : 1 );//isItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD
			}
		}


		return typeFaceN;
	}

	/**
	 * Linear search; null when no font has this id, which the getters below turn into a logged
	 * error and a 0 or false result.
	 */
	public PxCanvasFont GetFontById(int fontId) {
		for (PxCanvasFont item : mListFont) {

			if (item.GetId() == fontId) {
				return item;
			}
		}

		return null;
	}
	
	public PxCanvasImage GetImageById(int imageId) {
		for (PxCanvasImage item : mListImage) {

			if (item.GetId() == imageId) {
				return item;
			}
		}

		return null;
	}

	/**
	 * The id goes back to the shared pool before removal, so the next CreateImage or CreateFont
	 * may reuse it.
	 */
	public boolean DeleteFont(int fontId) {
		PxCanvasFont pxCanvasFont = GetFontById(fontId);
		if (pxCanvasFont != null) {
			FreeId(pxCanvasFont.GetId());
			pxCanvasFont.Clear();

			mListFont.remove(pxCanvasFont);
			return true;
		}

		PxLog.Error("GetImageHeight error not found font: " + fontId);
		return false;
	}

	public int GetFontHeight(int fontId) {
		PxCanvasFont pxCanvasFont = GetFontById(fontId);
		if (pxCanvasFont != null) {
			return pxCanvasFont.GetFontHeight();
		}

		PxLog.Error("GetFontHeight error not found font: " + fontId);
		return 0;
	}

	public int GetFontXHeight(int fontId) {
		PxCanvasFont pxCanvasFont = GetFontById(fontId);
		if (pxCanvasFont != null) {
			return pxCanvasFont.GetFontXHeight();
		}

		PxLog.Error("GetFontXHeight error not found font: " + fontId);
		return 0;
	}

	public int GetImageHeight(int imageId) {
		PxCanvasImage pxCanvasImage = GetImageById(imageId);
		if (pxCanvasImage != null) {
			return pxCanvasImage.GetImageHeight();
		}

		PxLog.Error("GetImageHeight error not found image: " + imageId);
		return 0;
	}

	public boolean GetFontDrawSpaces(int fontId) {
		PxCanvasFont pxCanvasFont = GetFontById(fontId);
		if (pxCanvasFont != null) {
			return pxCanvasFont.GetFontDrawSpaces();
		}

		PxLog.Error("GetFontDrawSpaces error not found font: " + fontId);
		return false;
	}

	public int GetFontDescent(int fontId) {
		PxCanvasFont pxCanvasFont = GetFontById(fontId);
		if (pxCanvasFont != null) {
			return pxCanvasFont.GetFontDescent();
		}

		PxLog.Error("GetFontDescent error not found font: " + fontId);
		return 0;
	}

	public int GetFontAscent(int fontId) {
		PxCanvasFont pxCanvasFont = GetFontById(fontId);
		if (pxCanvasFont != null) {
			return pxCanvasFont.GetFontAscent();
		}

		PxLog.Error("GetFontAscent error not found font: " + fontId);
		return 0;
	}

	public boolean IsImageExternal(int imageId) {
		PxCanvasImage pxCanvasImage = GetImageById(imageId);
		if (pxCanvasImage != null) {
			return pxCanvasImage.IsImageExternal();
		}

		PxLog.Error("IsImageExternal error not found image: " + imageId);
		return false;
	}

	/**
	 * Returns the live list, so changes by the caller alter the manager's own font set.
	 */
	public List<PxCanvasFont> GetAllFont() {
		return mListFont;
	}

	public void ClearAll() {
	}

	/**
	 * Pre-increment makes the first index 1.
	 */
	static public int NewGlyphIndex() {
		gIntGlyphIndexBase++;

		return gIntGlyphIndexBase;
	}
}
