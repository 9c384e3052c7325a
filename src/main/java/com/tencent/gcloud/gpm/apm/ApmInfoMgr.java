/*
 * Process-wide singleton that caches battery and memory readings and serves them by an integer
 * type code. Setters are called with raw readings and normalise them into fixed ranges before
 * storing them. getInfo maps the int code to ApmInfoType by ordinal, then either returns cached
 * fields or fetches fresh data and stores it, depending on bOnlyUseCacheData. Codes with no
 * handling return -2.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.receiver.BatteryMgr;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

//缓存获取时的Info,避免发送数据时内存不足，获取不到数据。
public class ApmInfoMgr {

  /**
   * volatile so the double-checked locking in getInstance never publishes a partly built instance.
   */
  private static volatile ApmInfoMgr sApmInfoMgr = null;

  private int mVoltage = 0;   // 当前电压
  private int mCurrentNow = 0;    // 瞬时电流
  private boolean mStatus = false;    // 充电状态
  private int mBatteryTemp = 0;   // 电池温度

  // 内存兜底策略初始值设置为0
  private int mCacheSwap = 0;
  private int mCachePss = 0;     //已使用内存

  private ApmInfoMgr() {
  }

  /**
   * Matching on ordinal makes the enum's declaration order the int protocol: 1 is Pss, 9 is Swap,
   * and any out-of-range code gives Unknown.
   */
  private ApmInfoType getApmInfoType(int type) {
    for (ApmInfoType infoType : ApmInfoType.values()) {
      if (infoType.ordinal() == type) {
        return infoType;
      }
    }

    return ApmInfoType.Unknown;
  }

  public static ApmInfoMgr getInstance() {
    if (null == sApmInfoMgr) {
      synchronized (ApmInfoMgr.class) {
        if (null == sApmInfoMgr) {
          sApmInfoMgr = new ApmInfoMgr();
        }
      }
    }
    return sApmInfoMgr;
  }

  public int getInfo(Context context, int type, boolean bOnlyUseCacheData) {
    // Stays -2 for Unknown, CpuTemperature, IOSThermalState and MonoReserved, which the switch
    // does not handle.
    int result = -2;
    ApmInfoType infoType = getApmInfoType(type);
    switch (infoType) {
      case Pss:
      case Swap:
        //已使用内存，单位M
        int value;
        if (bOnlyUseCacheData) {
          if (infoType == ApmInfoType.Swap) {
            value = mCacheSwap;
          } else {
            // Both memory caches stay 0 until setCacheMemInfo is called, so cache-only reads
            // return 0 before then.
            value = getsPssCache();
          }
        } else {
          //Java获取,KB为基本单位
          MemInfoFetcher.PssInfo pssInfo = MemInfoFetcher.getPssMemorySize(context, false);
          if (infoType == ApmInfoType.Swap) {
            value = pssInfo.mSwap;
          } else {
            value = pssInfo.mPss;
          }
        }
        // Integer shift truncates, e.g. 204799 KB >> 10 = 199 MB, and any value under 1024 KB
        // gives 0.
        result = value >> 10;      //右移10位，KB转为M
        break;

      case CurrentNow:
        if (!bOnlyUseCacheData) {
          int iCurrent = BatteryMgr.getBatteryCurrent(context);
          // Storing the normalised fresh reading means later cache-only calls return it too.
          setCurrentNow(iCurrent);
        }
        result = mCurrentNow;
        break;
      case Voltage:   //当前电压
        result = mVoltage;
        break;
      case Status:     //充电状态，充电和满电时返回true，放电时返回false
        result = mStatus ? 1 : 0;
        break;
      case BatteryTemperature:  //通过nativehelper获取，获取的值为0时沿用缓存值
        // The native read runs even when bOnlyUseCacheData is true; a 0 result keeps the earlier
        // cached temperature.
        int iTempCpp = GPMNativeHelper.getNativeBatteryTemp();
        if (iTempCpp != 0) {
          setBatteryTemp(iTempCpp);
        }
        result = mBatteryTemp;
        break;
      case WifiFreqEnable5G:
        result = DeviceInfoHelper.isWifiEnable5GHz(context) ? 1 : 0;
        break;
      default:
        break;
    }
    return result;
  }

  public void setVoltage(int voltage) {
    float valueVolt = (float) voltage;
    // Divides by 10 until the value is at most 10 volts, then stores millivolts: 4200 → 420 → 42 →
    // 4.2 → 4200, and 3 → 3000; zero or negative input is not scaled.
    while (valueVolt > 10.0f) {
      valueVolt /= 10.0f;
    }
    mVoltage = (int) (valueVolt * 1000);  // 当前电压
  }

  public void setCurrentNow(int currentNow) {
    if (currentNow < 0) {
      currentNow = -currentNow;
    }
    // Sign is dropped, then the value is divided until at most 2000: -15000 → 15000 → 1500, and
    // 2001 → 200.
    while (currentNow > 2000) {
      currentNow /= 10;
    }
    mCurrentNow = currentNow;
  }

  public void setStatus(int status) {
    // 设置充电状态
    // SDK低于Build.VERSION_CODES.O（26）时，状态为0视为未充电
    // SDK大于等于26时，BATTERY_STATUS_DISCHARGING和BATTERY_STATUS_NOT_CHARGING视为未充电
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      mStatus = status != 0;
    } else {
      mStatus = status != BatteryManager.BATTERY_STATUS_DISCHARGING && status != BatteryManager.BATTERY_STATUS_NOT_CHARGING;
    }
  }

  public void setBatteryTemp(int temp) {  // celsius单位
    if (temp < 0) {
      temp = -temp;
    }
    // Same scaling with a ceiling of 100: 350 → 35, -42 → 42.
    while (temp > 100) {
      temp /= 10;
    }
    mBatteryTemp = temp;
  }

  public void setCacheMemInfo(MemInfoFetcher.PssInfo pssInfo) {
    mCacheSwap = pssInfo.mSwap;
    mCachePss = pssInfo.mPss;
  }

  public int getsPssCache() {
    return mCachePss;
  }

  /**
   * Callers pass ordinals, so inserting or reordering constants changes what every int code means.
   */
  private enum ApmInfoType {
    Unknown,
    Pss,

    CurrentNow,
    Voltage,
    Status,
    BatteryTemperature,
    CpuTemperature,
    IOSThermalState,
    WifiFreqEnable5G,
    Swap,

    MonoReserved,// reserved, not supported on android.
  }
}
