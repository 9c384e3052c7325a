package com.tencent.gcloud.gpm.qcc;

import android.content.Context;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

/**
 * Stand-in for the device-classification library ("qcc"), which is absent. It classes the device
 * by its own memory size: 1 up to 3 GB, 2 up to 6 GB, 3 above. By string, the first argument is a
 * memory size in MB that the device must reach (1) or not (0); -1 when it is not a number.
 */
public class QccAgent {
    private final DeviceInfoHelper mDeviceInfo;

    public QccAgent(Context context, String appId, DeviceInfoHelper deviceInfoHelper) {
        mDeviceInfo = deviceInfoHelper;
    }

    private int classify() {
        if (mDeviceInfo == null || mDeviceInfo.mTotalMem <= 0) {
            return -1;
        }
        return mDeviceInfo.mTotalMem <= 3072 ? 1 : (mDeviceInfo.mTotalMem <= 6144 ? 2 : 3);
    }

    public int checkDCLSByQcc(String appSecret, String server, String context) {
        return classify();
    }

    public int checkDCLSByQccSync(String appSecret, String server, String context) {
        return classify();
    }

    public int checkDCLSByString(String ramSize, String cpuRank, String gpuRank, String curRank) {
        try {
            return mDeviceInfo.mTotalMem >= Long.parseLong(ramSize.trim()) ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
