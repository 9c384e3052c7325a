/*
 * Holds the settings BgPreDownloadManager.init validates and stores: mobile-network permission,
 * download directory, speed limit, token, control role and Wi-Fi auto-resume. Only the role and
 * speed limit can change after construction, through setters; copy yields an independent object
 * since the remaining fields are immutable strings, booleans or an enum constant.
 */
package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.DefaultPathProvider;

@Keep
public class PreDownloadConfig {

    private final boolean canMobileNet;
    private final String downloadPath;
    private final String token;
    private final boolean isAutoResumeByWiFi;
    private CtrlRole ctrlRole;
    private long limitedSpeed;

    /**
     * Argument order differs from field order: limitedSpeed comes third, after downloadPath, and
     * copy relies on that order.
     */
    public PreDownloadConfig(boolean canMobileNet, String downloadPath, long limitedSpeed, String token, CtrlRole ctrlRole, boolean isAutoResumeByWiFi) {
        this.canMobileNet = canMobileNet;
        this.downloadPath = downloadPath;
        this.limitedSpeed = limitedSpeed;
        this.token = token;
        this.ctrlRole = ctrlRole;
        this.isAutoResumeByWiFi = isAutoResumeByWiFi;
    }

    /**
     * Throws NullPointerException for a null config; init checks for null before calling it.
     */
    public static PreDownloadConfig copy(PreDownloadConfig config) {
        return new PreDownloadConfig(config.isCanMobileNet(), config.downloadPath, config.limitedSpeed, config.token, config.ctrlRole, config.isAutoResumeByWiFi);
    }

    public static PreDownloadConfig createDefault() {
        // Mobile network off, empty token, zero speed limit, NONE role and Wi-Fi auto-resume on;
        // the path comes from DefaultPathProvider.
        return new PreDownloadConfig(false, DefaultPathProvider.getDefaultPath(), 0, "", CtrlRole.NONE, true);
    }

    public CtrlRole getCtrlRole() {
        return ctrlRole;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public long getLimitedSpeed() {
        return limitedSpeed;
    }

    public String getToken() {
        return token;
    }

    public boolean isAutoResumeByWiFi() {
        return isAutoResumeByWiFi;
    }

    public boolean isCanMobileNet() {
        return canMobileNet;
    }

    public void setCtrlRole(CtrlRole ctrlRole) {
        this.ctrlRole = ctrlRole;
    }

    public void setLimitedSpeed(long limitedSpeed) {
        this.limitedSpeed = limitedSpeed;
    }

    @Override
    public String toString() {
        return "PreDownloadConfig{" +
                "canMobileNet=" + canMobileNet +
                ", downloadPath='" + downloadPath + '\'' +
                ", limitedSpeed=" + limitedSpeed +
                ", token='" + token + '\'' +
                ", ctrlRole=" + ctrlRole +
                ", isAutoResumeByWiFi=" + isAutoResumeByWiFi +
                '}';
    }
}
