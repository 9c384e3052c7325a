/*
 * Holds an immutable set of background-download settings: who controls downloads, Wi-Fi and
 * battery requirements, notification text, file expiry, feature switches and a space limit.
 * createDefaultConfig builds the fallback values and copy rebuilds an instance field by field.
 * needNotify is package-visible, so classes in this package, such as the pre-download callback,
 * read it directly instead of through isNotifyProgress.
 */
package com.belmeno.mgpa.download;

public class BgDownloadCloudConfig {
    public static final String CONTROL_ROLE_GAME = "game";
    public static final String CONTROL_ROLE_TGPA = "tgpa";
    public static final String CONTROL_ROLE_NONE = "none";
    public static final String DEFAULT_NOTIFY_TITLE = "in background downloading...";
    public static final int DEFAULT_MIN_BATTERY = 30;
    /**
     * Fourteen days in milliseconds: 14 * 24 * 60 * 60 * 1000 = 1,209,600,000, which still fits in
     * an int, so the int arithmetic does not overflow before widening to long.
     */
    public static final long DEFAULT_FILE_OVERDUE_TIME = 14 * 24 * 60 * 60 * 1000;
    /**
     * Value of spaceLimitation that means no limit; the default config uses it.
     */
    public static final long NO_SPACE_LIMITATION = -1;
    private final String whoCtrl;
    private final boolean needWifi;
    /**
     * Package-private, unlike the other fields; isNotifyProgress returns it.
     */
    final boolean needNotify;
    private final String notifyTitle;
    private final int minBattery;
    private final long fileOverdueTime;
    private final boolean isCallbackFucOpen;
    private final boolean isBgPreDownloadFuncOpen;
    private final long spaceLimitation;
    private final boolean hotfix;

    /**
     * The notifyProgress argument is stored as needNotify, and no argument is checked, so null
     * titles or negative battery values are kept as given.
     */
    public BgDownloadCloudConfig(String whoCtrl, boolean needWifi, boolean notifyProgress,
                                 String notifyTitle, int minBattery, long fileOverdueTime,
                                 boolean isCallbackFucOpen, boolean isBgPreDownloadFuncOpen,
                                 long spaceLimitation, boolean hotfix) {
        this.whoCtrl = whoCtrl;
        this.needWifi = needWifi;
        this.needNotify = notifyProgress;
        this.notifyTitle = notifyTitle;
        this.minBattery = minBattery;
        this.fileOverdueTime = fileOverdueTime;
        this.isCallbackFucOpen = isCallbackFucOpen;
        this.isBgPreDownloadFuncOpen = isBgPreDownloadFuncOpen;
        this.spaceLimitation = spaceLimitation;
        this.hotfix = hotfix;
    }

    public static BgDownloadCloudConfig copy(BgDownloadCloudConfig that) {
        // hotfix has no getter, so it and spaceLimitation are read directly from the other
        // instance.
        return new BgDownloadCloudConfig(that.getWhoCtrl(), that.isNeedWifi(), that.isNotifyProgress(),
                that.getNotifyTitle(), that.getMinBattery(), that.getFileOverdueTime(),
                that.isCallbackFucOpen(), that.isBgPreDownloadFuncOpen(),
                that.spaceLimitation, that.hotfix);
    }

    public static BgDownloadCloudConfig createDefaultConfig() {
        // Defaults: the game controls downloads, Wi-Fi and progress notification are required,
        // minimum battery is 30, files expire after 14 days, the callback and pre-download
        // features are off, space is unlimited and hotfix is on.
        return new BgDownloadCloudConfig(
                CONTROL_ROLE_GAME, true, true,
                DEFAULT_NOTIFY_TITLE, DEFAULT_MIN_BATTERY, DEFAULT_FILE_OVERDUE_TIME,
                false, false, NO_SPACE_LIMITATION, true);
    }

    public long getFileOverdueTime() {
        return fileOverdueTime;
    }

    public int getMinBattery() {
        return minBattery;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public long getSpaceLimitation() {
        return spaceLimitation;
    }

    public String getWhoCtrl() {
        return whoCtrl;
    }

    public boolean isBgPreDownloadFuncOpen() {
        return isBgPreDownloadFuncOpen;
    }

    public boolean isCallbackFucOpen() {
        return isCallbackFucOpen;
    }

    public boolean isNeedWifi() {
        return needWifi;
    }

    public boolean isNotifyProgress() {
        return needNotify;
    }

    @Override
    public String toString() {
        return "BgDownloadCloudConfig{" +
                "whoCtrl='" + whoCtrl + '\'' +
                ", needWifi=" + needWifi +
                ", needNotify=" + needNotify +
                ", notifyTitle='" + notifyTitle + '\'' +
                ", minBattery=" + minBattery +
                ", fileOverdueTime=" + fileOverdueTime +
                ", isCallbackFucOpen=" + isCallbackFucOpen +
                ", isBgPreDownloadFuncOpen=" + isBgPreDownloadFuncOpen +
                ", spaceLimitation=" + spaceLimitation +
                ", hotfix=" + hotfix +
                '}';
    }

}
