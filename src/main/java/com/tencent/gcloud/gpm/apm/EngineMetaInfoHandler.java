/*
 * Keeps one process-wide record of engine and graphics metadata that begins with "NA"/0
 * placeholders until setEngineMetaInfo overwrites it. getGpuInfo looks up GPU vendor, renderer and
 * version. For any engine other than Unity it tries the in-memory record, then the "apm_cfg"
 * SharedPreferences cache, then live OpenGL ES strings or the native Vulkan helper, and writes a
 * live result back to the cache. For Unity it returns whatever record was last set. The integer
 * flags passed in count as true only when exactly 1.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class EngineMetaInfoHandler {
    public enum EngineType{
        Unity,
        Unreal,
        UnKnow
    }
    /**
     * Replaced as a whole by setEngineMetaInfo, the cache path and the Vulkan path, but changed in
     * place by the OpenGL ES path.
     */
    private GpuInfo mGpuInfo;
    private EngineType mEngineType;
    private String mEngineVersion;
    private int mGraphicApi;
    private int mGraphicMemSz;
    private boolean mGraphicMT;
    private int mSupportRenderTargetCount;
    private boolean mIsOpenGLES;
    /**
     * Set only by setEngineMetaInfo; the constructor leaves it 0.
     */
    private int mBuildType;

    /**
     * Starts as UnKnow, so calling getGpuInfo before setEngineMetaInfo takes the non-Unity lookup
     * path.
     */
    private static EngineMetaInfoHandler sMetaInfoSingleton = new EngineMetaInfoHandler(
        EngineType.UnKnow,
        "NA",
        0,
        "NA",
        "NA",
        "NA",
        0,
        0,
        0,
        0);

    public static EngineMetaInfoHandler getEngineMetaInfo(){
        return sMetaInfoSingleton;
    }

    public int getGraphicApi() {
        return mGraphicApi;
    }

    public int getGraphicMemInfo() {
        return mGraphicMemSz;
    }

    public boolean isGraphicMT() {
        return mGraphicMT;
    }

    public static class GpuInfo {
        private String mVendor = "NA";
        private String mRender = "NA";
        private String mVersion = "NA";

        public GpuInfo(String vendor, String render, String version) {
            setGpuDevice(vendor, render, version);
        }

        public String getRender() {
            return mRender;
        }

        public String getVendor() {
            return mVendor;
        }

        public String getVersion() {
            return mVersion;
        }

        /**
         * Valid only when all three fields are non-null and none is "NA", so a partial OpenGL
         * result such as a known renderer with vendor "NA" is invalid and triggers a new lookup on
         * the next non-cached call.
         */
        public boolean isValid() {
            if (mVendor == null || mRender == null || mVersion == null) {
                return false;
            } else {
                return !mVendor.equals("NA") && !mRender.equals("NA") && !mVersion.equals("NA");
            }
        }

        public void setGpuDevice(String vendor, String render, String version) {
            mVendor = vendor;
            mRender = render;
            mVersion = version;
        }
    }

    /**
     * Flags become true only when equal to 1, so 2 or -1 give false.
     */
    private EngineMetaInfoHandler(EngineType engineType,
                                  String engineVersion,
                                  int graphicApi,
                                  String gpuVendor,
                                  String gpuRender,
                                  String gpuVersion,
                                  int graphicMemInfo,
                                  int graphicMT,
                                  int SupportRenderTargetCount,
                                  int OpenGLES) {
        mGpuInfo = new GpuInfo(gpuVendor, gpuRender, gpuVersion);
        mEngineType = engineType;
        mEngineVersion = engineVersion;
        mGraphicApi = graphicApi;
        mGraphicMemSz = graphicMemInfo;
        mGraphicMT = graphicMT == 1;
        mSupportRenderTargetCount = SupportRenderTargetCount;
        mIsOpenGLES = OpenGLES == 1;
    }

    /***
     * 查看GPU信息，并且填入
     */
    public synchronized static GpuInfo getGpuInfo(Context context, boolean cached_only) {
        try {
            if (sMetaInfoSingleton.mEngineType == EngineType.Unity) {
                GPMLogger.d("Unity Engine");
                GPMLogger.d("Unity engine return gpu info");
            } else {    //非Unity引擎
                if (sMetaInfoSingleton.mGpuInfo.isValid()) {
                    GPMLogger.d("ue engine, check gpu valid true");
                    return sMetaInfoSingleton.mGpuInfo;
                }

                GpuInfo gpufromcache = readGpuInfoByCache(context);
                // Cache-only callers get the cached value even when it is invalid, and it is not
                // stored in the singleton.
                if (cached_only) {
                    return gpufromcache;
                } else {
                    if (gpufromcache.isValid()) {
                        GPMLogger.d("ue engine, gpu cached valid, return");
                        sMetaInfoSingleton.mGpuInfo = gpufromcache;
                        return sMetaInfoSingleton.mGpuInfo;
                    }

                    GPMLogger.v("Gfx info read by apis");
                    if (sMetaInfoSingleton.mIsOpenGLES){
                        GPMLogger.d("UE OpenGLES");
                        String render = GLES20.glGetString(GLES20.GL_RENDERER);
                        String version = GLES20.glGetString(GLES20.GL_VERSION);
                        String vendor = GLES20.glGetString(GLES20.GL_VENDOR);

                        // Each null string gets a second query through GLES30 and then falls back
                        // to "NA", so setGpuDevice never receives null.
                        if (render == null) {
                            render = GLES30.glGetString(GLES20.GL_RENDERER);
                            if (render == null) {
                                render = "NA";
                            }
                        }

                        if (version == null) {
                            version = GLES30.glGetString(GLES20.GL_VERSION);
                            if (version == null) {
                                version = "NA";
                            }
                        }

                        if (vendor == null) {
                            vendor = GLES30.glGetString(GLES20.GL_VENDOR);
                            if (vendor == null) {
                                vendor = "NA";
                            }
                        }

                        // Changes the existing GpuInfo in place, so any caller already holding
                        // that object sees the new values.
                        sMetaInfoSingleton.mGpuInfo.setGpuDevice(vendor, render, version);
                        GPMLogger.d("ue engine glse, write gpu info ");
                    } else {
                        GPMLogger.d("UE Vulkan");
                        sMetaInfoSingleton.mGpuInfo = GPMNativeHelper.getGpuInfoByVulkan();
                        GPMLogger.d("ue engine vulkan, write gpu info ");
                    }

                    // Even a result that still has "NA" parts is cached; it reads back as invalid,
                    // so the live query runs again next time.
                    writeGpuInfoInCache(context, sMetaInfoSingleton.mGpuInfo);
                    return sMetaInfoSingleton.mGpuInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return sMetaInfoSingleton.mGpuInfo;
        }

        return sMetaInfoSingleton.mGpuInfo;
    }

    /**
     * A null context or a missing key yields "NA", so the result is valid only after all three
     * keys have been stored.
     */
    private synchronized static GpuInfo readGpuInfoByCache(Context context) {
        String vendor = "NA";
        String version = "NA";
        String render = "NA";
        if (context == null) {
            return new GpuInfo(vendor, render, version);
        }

        // File name and keys must match those in writeGpuInfoInCache, or cached values are never
        // found.
        SharedPreferences prefs = context.getSharedPreferences("apm_cfg",  Context.MODE_PRIVATE);
        if (prefs != null) {
            vendor = prefs.getString("gpuvendor", "NA");
            render = prefs.getString("gpurender", "NA");
            version = prefs.getString("gpuversion", "NA");
        }

        return new GpuInfo(vendor, render, version);
    }

    /**
     * Overwrites every field and puts in a new GpuInfo object, so callers holding the old one keep
     * the old values; the log prints graphicMT and OpenGLES as the raw ints passed in.
     */
    public static void setEngineMetaInfo(EngineType engineType
        , String engineVersion
        , int graphicApi
        , String gpuVendor
        , String gpuRender
        , String gpuVersion
        , int graphicMemSize
        , int graphicMT
        , int supportRenderTargetCount
        , int OpenGLES
        , int buildType
    ){
        sMetaInfoSingleton.mGpuInfo = new GpuInfo(gpuVendor, gpuRender, gpuVersion);
        sMetaInfoSingleton.mEngineType = engineType;
        sMetaInfoSingleton.mEngineVersion = engineVersion;
        sMetaInfoSingleton.mGraphicApi = graphicApi;
        sMetaInfoSingleton.mGraphicMemSz = graphicMemSize;
        sMetaInfoSingleton.mGraphicMT = graphicMT == 1;
        sMetaInfoSingleton.mSupportRenderTargetCount = supportRenderTargetCount;
        sMetaInfoSingleton.mIsOpenGLES = OpenGLES == 1;
        sMetaInfoSingleton.mBuildType = buildType;
        GPMLogger.d(String.format("GPU: %s %s %s\n EngineType: %d\n GraphicsApi: %d\nGraphicMemInfo: %d\n GraphicMT: %d\n SupportRenderTargetCount: %d\n OpenGLES: %d\n debugBuild: %d"
            , gpuVendor
            , gpuRender
            , gpuVersion
            , engineType.ordinal()
            , graphicApi
            , graphicMemSize
            , graphicMT
            , supportRenderTargetCount
            , OpenGLES
            , buildType));
    }

    private synchronized static void writeGpuInfoInCache(Context context, GpuInfo gpuinfo) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs =  context.getSharedPreferences("apm_cfg",  Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor == null) {
                return;
            }

            editor.putString("gpuvendor", gpuinfo.getVendor());
            editor.putString("gpurender", gpuinfo.getRender());
            editor.putString("gpuversion",gpuinfo.getVersion());

            // commit writes before returning; its boolean success result is ignored.
            editor.commit();
            GPMLogger.v("WriteGfxInfoInCache");
        } else {
            GPMLogger.e("WriteGpuInfoInCache error");
        }
    }

    public String getEngineVersion(){
        return mEngineVersion;
    }

    public boolean isOpenGLES(){
        return mIsOpenGLES;
    }

    public int getSupportRenderTargetCount() {
        return mSupportRenderTargetCount;
    }

    public int getBuildType(){
        return mBuildType;
    }
}
