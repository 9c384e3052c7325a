/*
 * Holds the monitoring switches, thresholds and report intervals, resolved by get(). get() first
 * reads the remote strategy template; when it reports errno 0, the values are taken from it and
 * persisted to private shared preferences. Otherwise the last persisted copy is loaded, and if
 * that is missing or has a non-zero errno, most fields keep their initial defaults. The frequency,
 * fps and cpu intervals are then raised to at least MIN_CYCLE_MILLS, and mControlSource records
 * which source supplied the values.
 */
package com.tencent.gcloud.gpm.gem.core.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * GEM 控制信息
 */
public class ControllerInfo {

    /**
     * Floor in milliseconds for report intervals; shorter values are raised to it, for example 300
     * becomes 1000.
     */
    public static final int MIN_CYCLE_MILLS = 1000;

    /**
     *  0 --- 远程控制； 1 --- 本地控制； -1 --- 默认值
     */
    private static final int CONTROL_FROM_REMOTE = 0;
    private static final int CONTROL_FROM_LOCAL = 1;
    private static final int CONTROL_FROM_DEFAULT_VALUE = -1;

    /**
     * Returns null when the context is null; the save and load helpers treat null preferences as a
     * no-op, so get() still returns the remote values or the defaults.
     */
    private static SharedPreferences getGemControlSharedPreferences(Context context) {
        SharedPreferences mControlSP = null;
        if (null != context) {
            mControlSP = context.getSharedPreferences("tri_gem_control_sp", Context.MODE_PRIVATE);
        } else {
            GPMLogger.e("getGemControlSharedPreferences error for context is null");
        }
        return mControlSP;
    }

    /**
     * 错误码
     */
    int errCode = 1;

    /**
     * Both sources read errmsg before checking errno, so it can hold a message from a failed
     * fetch.
     */
    String errMsg = "useDefaultValue";

    /**
     * 游戏服务器IP 地址
     */
    String sip = "";

    /**
     * 游戏服务器IP 端口号
     */
    int sport = 17000;

    /**
     * 是否使用fps 上报 0-不使用 1-使用
     */
    int fps = 1;

    /**
     * Unlike the other switches, this one is off unless a source sets it.
     */
    int ping = 0;


    /**
     * 是否使用cpu使用率 0-不使用 1-使用
     */
    int cpu = 1;

    /**
     * 是否使用内存使用率 0-不使用 1-使用
     */
    int mem = 1;

    int battery = 1;

    int netflow = 1;

    /**
     * 实时延迟上传间隔 单位milliseconds
     * 默认2000
     */
    int frequency = 2000;

    public int fcntx0 = 20;

    /**
     * 采集包数
     */
    int pcntx00 = 200;

    /**
     * 延迟统计阈值1
     */
    public int lfps1 = 5;

    /**
     * 延迟统计阈值2
     */
    public int lfps2 = 8;

    /**
     * 延迟统计阈值3
     */
    public int lfps3 = 15;

    /**
     * 是否使用wifi 信号上报 0-不使用 1-使用
     */
    int wifi = 1;

    /**
     * 帧率上报频率 单位 milliseconds
     * 默认5000
     */
    int fps_cycle = 5000;

    /**
     * cpu使用率上报频率 单位 milliseconds
     * 默认5000
     */
    int cpu_cycle = 5000;

    /**
     * wifi信号强度上报频率 单位 milliseconds
     * 默认5000
     */
    int signal_cycle = 5000;

    /**
     * Kept as a raw string; when neither source supplies it, it stays the literal
     * "useDefaultValue".
     */
    String speedlist = "useDefaultValue";

    int mBatteryCycle = 30 * 1000;

    /**
     * 控制源，是本地控制还是远程控制
     */
    int mControlSource = CONTROL_FROM_DEFAULT_VALUE;

    /**
     * Builds an instance straight from values; frequency and the three cycle values are clamped to
     * MIN_CYCLE_MILLS here, and mControlSource stays -1.
     */
    public ControllerInfo(int errCode, String errMsg, String sip, int sport, int fps, int ping, int cpu, int mem,
                          int battery, int netflow, int frequency, int fcntx0, int pcntx00, int lfps1, int lfps2,
                          int lfps3, int wifi, int fpsCycle, int cpuCycle, int signalCycle, String speedlist) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.sip = sip;
        this.sport = sport;
        this.fps = fps;
        this.ping = ping;
        this.cpu = cpu;
        this.mem = mem;
        this.battery = battery;
        this.netflow = netflow;
        this.frequency = Math.max(frequency, MIN_CYCLE_MILLS);
        this.fcntx0 = fcntx0;
        this.pcntx00 = pcntx00;
        this.lfps1 = lfps1;
        this.lfps2 = lfps2;
        this.lfps3 = lfps3;
        this.wifi = wifi;
        this.fps_cycle = Math.max(fpsCycle, MIN_CYCLE_MILLS);
        this.cpu_cycle = Math.max(cpuCycle, MIN_CYCLE_MILLS);
        this.signal_cycle = Math.max(signalCycle, MIN_CYCLE_MILLS);
        this.speedlist = speedlist;
    }

    /**
     * Starts from the field initializers; get() uses it and then lets a source overwrite the
     * fields.
     */
    private ControllerInfo() {
    }

    /**
     * Reads errno (default 1) and errmsg first; a non-zero errno returns false after storing just
     * those two, leaving the other fields for the local fallback. With errno 0, each setting is
     * copied from the template using the same defaults as the field initializers.
     */
    private static boolean fetchFromRemoteControl(ControllerInfo controllerInfo, CCStrategyTemplate strategyTemplate) {
        if (null == controllerInfo || null == strategyTemplate) {
            GPMLogger.w("GEM REMOTE CONTROL ERROR CODE: -400");
            return false;
        }
        controllerInfo.errCode = strategyTemplate.getInt("errno", 1);
        GPMLogger.w("GEM REMOTE CONTROL ERROR CODE: " + controllerInfo.errCode);
        controllerInfo.errMsg = strategyTemplate.getString("errmsg", "useDefaultValue", "useDefaultValue");

        if (controllerInfo.errCode != 0) {
            return false;
        }
        controllerInfo.mControlSource = CONTROL_FROM_REMOTE;
        controllerInfo.ping = strategyTemplate.getInt("ping", 0);

        controllerInfo.frequency = strategyTemplate.getInt("frequency", 2000);
        controllerInfo.pcntx00 = strategyTemplate.getInt("pcntx00", 200);
        controllerInfo.sip = strategyTemplate.getString("sip", "", "");
        controllerInfo.sport = strategyTemplate.getInt("sport", 17000);
        controllerInfo.fps = strategyTemplate.getInt("fps", 1);
        controllerInfo.fps_cycle = strategyTemplate.getInt("fps_cycle", 5000);
        controllerInfo.lfps1 = strategyTemplate.getInt("lfps1", 5);
        controllerInfo.lfps2 = strategyTemplate.getInt("lfps2", 8);
        controllerInfo.lfps3 = strategyTemplate.getInt("lfps3", 15);
        controllerInfo.cpu = strategyTemplate.getInt("cpu", 1);
        controllerInfo.mem = strategyTemplate.getInt("mem", 1);
        controllerInfo.cpu_cycle = strategyTemplate.getInt("cpu_cycle", 5000);
        controllerInfo.wifi = strategyTemplate.getInt("wifi", 1);
        controllerInfo.signal_cycle = strategyTemplate.getInt("signal_cycle", 5000);
        controllerInfo.battery = strategyTemplate.getInt("battery", 1);
        controllerInfo.netflow = strategyTemplate.getInt("netflow", 1);
        controllerInfo.fcntx0 = strategyTemplate.getInt("fcntx0", 20);
        controllerInfo.speedlist = strategyTemplate.getString("speedlist", "useDefaultValue", "useDefaultValue");
        return true;
    }

    /**
     * Mirrors the remote read with preference keys of the same names. Within this class a copy is
     * written only after a successful fetch, which stores errno 0, so a present cache passes the
     * check. With no cache, errno reads as 1 and the method returns false with the defaults kept.
     */
    private static boolean loadFromLocalControl(ControllerInfo controllerInfo, SharedPreferences sharedPreferences) {
        if (null == controllerInfo || null == sharedPreferences) {
            return false;
        }
        controllerInfo.errCode = sharedPreferences.getInt("errno", 1);
        GPMLogger.w("GEM LOCAL CONTROL ERROR CODE: " + controllerInfo.errCode);
        controllerInfo.errMsg = sharedPreferences.getString("errmsg", "useDefaultValue");
        if (controllerInfo.errCode != 0) {
            return false;
        }
        controllerInfo.mControlSource = CONTROL_FROM_LOCAL;
        controllerInfo.ping = sharedPreferences.getInt("ping", 0);

        controllerInfo.frequency = sharedPreferences.getInt("frequency", 2000);
        controllerInfo.pcntx00 = sharedPreferences.getInt("pcntx00", 200);
        controllerInfo.sip = sharedPreferences.getString("sip", "");
        controllerInfo.sport = sharedPreferences.getInt("sport", 17000);
        controllerInfo.fps = sharedPreferences.getInt("fps", 1);
        controllerInfo.fps_cycle = sharedPreferences.getInt("fps_cycle", 5000);
        controllerInfo.lfps1 = sharedPreferences.getInt("lfps1", 5);
        controllerInfo.lfps2 = sharedPreferences.getInt("lfps2", 8);
        controllerInfo.lfps3 = sharedPreferences.getInt("lfps3", 15);
        controllerInfo.cpu = sharedPreferences.getInt("cpu", 1);
        controllerInfo.mem = sharedPreferences.getInt("mem", 1);
        controllerInfo.cpu_cycle = sharedPreferences.getInt("cpu_cycle", 5000);
        controllerInfo.wifi = sharedPreferences.getInt("wifi", 1);
        controllerInfo.signal_cycle = sharedPreferences.getInt("signal_cycle", 5000);
        controllerInfo.battery = sharedPreferences.getInt("battery", 1);
        controllerInfo.netflow = sharedPreferences.getInt("netflow", 1);
        controllerInfo.fcntx0 = sharedPreferences.getInt("fcntx0", 20);
        controllerInfo.speedlist = sharedPreferences.getString("speedlist", "useDefaultValue");
        return true;
    }

    /**
     * Persists each field that loadFromLocalControl reads, but not mControlSource. Values are
     * saved before get() clamps them, so the cache holds the raw remote intervals and clamping is
     * applied again after each load. apply() updates the in-memory preferences at once and writes
     * to disk in the background.
     */
    private static void saveToLocalControl(ControllerInfo controllerInfo, SharedPreferences sharedPreferences) {
        if (null != controllerInfo && null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putInt("errno", controllerInfo.errCode);
            editor.putString("errmsg", controllerInfo.errMsg);
            editor.putInt("ping", controllerInfo.ping);
            editor.putInt("frequency", controllerInfo.frequency);
            editor.putInt("pcntx00", controllerInfo.pcntx00);
            editor.putString("sip", controllerInfo.sip);
            editor.putInt("sport", controllerInfo.sport);
            editor.putInt("fps", controllerInfo.fps);
            editor.putInt("fps_cycle", controllerInfo.fps_cycle);
            editor.putInt("lfps1", controllerInfo.lfps1);
            editor.putInt("lfps2", controllerInfo.lfps2);
            editor.putInt("lfps3", controllerInfo.lfps3);
            editor.putInt("cpu", controllerInfo.cpu);
            editor.putInt("mem", controllerInfo.mem);
            editor.putInt("cpu_cycle", controllerInfo.cpu_cycle);
            editor.putInt("wifi", controllerInfo.wifi);
            editor.putInt("signal_cycle", controllerInfo.signal_cycle);
            editor.putInt("battery", controllerInfo.battery);
            editor.putInt("netflow", controllerInfo.netflow);
            editor.putInt("fcntx0", controllerInfo.fcntx0);
            editor.putString("speedlist", controllerInfo.speedlist);
            editor.apply();
        }
    }

    /**
     * 从远程控制更新，失败时读取本地缓存
     */
    public static ControllerInfo get(Context context, CCStrategyTemplate strategyTemplate) {
        ControllerInfo controllerInfo = new ControllerInfo();

        if (null != strategyTemplate) {
            // Trace: remote errno 0 saves the values and sets mControlSource to 0; remote errno 2
            // loads the cache, giving 1 if the cache has errno 0, otherwise -1 with the defaults.
            if (fetchFromRemoteControl(controllerInfo, strategyTemplate)) {
                saveToLocalControl(controllerInfo, getGemControlSharedPreferences(context));
            } else {
                loadFromLocalControl(controllerInfo, getGemControlSharedPreferences(context));
            }
        } else {
            // With no template the cache is not consulted, so the defaults are returned with
            // errCode 1.
            GPMLogger.e("GEM strtegy is null");
        }
        limitTheMinCycle(controllerInfo);
        return controllerInfo;
    }

    /**
     * Raises frequency, fps_cycle and cpu_cycle; for example a remote fps_cycle of 200 becomes
     * 1000, while 5000 is left as is.
     */
    private static void limitTheMinCycle(ControllerInfo controllerInfo) {
        if (null == controllerInfo) {
            return;
        }
        controllerInfo.frequency = Math.max(controllerInfo.frequency, MIN_CYCLE_MILLS);
        controllerInfo.fps_cycle = Math.max(controllerInfo.fps_cycle, MIN_CYCLE_MILLS);
        controllerInfo.cpu_cycle = Math.max(controllerInfo.cpu_cycle, MIN_CYCLE_MILLS);
    }

    @Override
    public String
    toString() {
        // mControlSource is printed under the label isCache: 0 for remote, 1 for the cached copy,
        // -1 for defaults.
        return "{" +
                "errno=" + errCode +
                ", errmsg=" + errMsg +
                ", sip=" + sip +
                ", sport=" + sport +
                ", fps=" + fps +
                ", ping=" + ping +
                ", cpu=" + cpu +
                ", mem=" + mem +
                ", battery=" + battery +
                ", netflow=" + netflow +
                ", frequency=" + frequency +
                ", fcntx0=" + fcntx0 +
                ", pcntx00=" + pcntx00 + // 采集包数
                ", lfps1=" + lfps1 +
                ", lfps2=" + lfps2 +
                ", lfps3=" + lfps3 +
                ", wifi=" + wifi +
                ", fps_cycle=" + fps_cycle +
                ", cpu_cycle=" + cpu_cycle +
                ", signal_cycle=" + signal_cycle +
                ", speedlist=" + speedlist +
                ", isCache=" + mControlSource +
                '}';
    }
}
