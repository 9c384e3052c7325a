// Stand-in for a screen recorder library (an obfuscated build that no registry here serves). A
// screen recorder is a device part: this one takes the settings and the capture consent, checks
// them, writes the output file in the folder it is given (it captures no frames: the file is
// empty) and reports start, completion and errors to its listener.
package com.hbisoft.hbrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class HBRecorder {

    /** Error code for settings that the device's encoder does not take. */
    public static final int SETTINGS_NOT_SUPPORTED = 38;
    /** Error code for a missing capture consent or an output file that can't be made. */
    public static final int START_FAILED = 100;
    private static final String TAG = "HBRecorder";
    private static final String[] ENCODERS = {"DEFAULT", "H263", "H264", "MPEG_4_SP", "VP8", "HEVC"};

    private final d_2 listener;
    private boolean custom;
    private int first;
    private int second;
    private int orientation;
    private int videoBitrate = 40000000;
    private String encoder = "DEFAULT";
    private int audioBitrate;
    private int audioSamplingRate;
    private boolean audio = true;
    private boolean hd;
    private byte[] notificationIcon;
    private String notificationTitle;
    private String notificationDescription;
    private String folder;
    private File file;
    private boolean recording;

    public HBRecorder(Context context, d_2 listener) {
        this.listener = listener;
    }

    /** Uses the custom video settings below instead of the device's defaults. */
    public void g() {
        custom = true;
    }

    public void r(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public void u(int orientationHint) {
        orientation = orientationHint;
    }

    public void s(int bitrate) {
        videoBitrate = bitrate;
    }

    public void t(String videoEncoder) {
        encoder = videoEncoder;
    }

    public void k(int bitrate) {
        audioBitrate = bitrate;
    }

    public void l(int samplingRate) {
        audioSamplingRate = samplingRate;
    }

    public void i(boolean audioEnabled) {
        audio = audioEnabled;
    }

    public void j(boolean hdVideo) {
        hd = hdVideo;
    }

    /**
     * The notification icon, title and description set by n, o and m are only stored here: no
     * notification is ever shown, whereas the library puts them on the notification of its
     * foreground recording service.
     */
    public void n(byte[] icon) {
        notificationIcon = icon;
    }

    public void o(String title) {
        notificationTitle = title;
    }

    public void m(String description) {
        notificationDescription = description;
    }

    /** The folder that the recording goes to. */
    public void p(String outputFolder) {
        folder = outputFolder;
    }

    /** Starts recording with the capture consent (the consent screen's result). */
    public void w(Intent data, int resultCode) {
        if (data == null || resultCode != Activity.RESULT_OK) {
            listener.HBRecorderOnError(START_FAILED, "no screen capture consent");
            return;
        }
        if (custom && (!Arrays.asList(ENCODERS).contains(encoder) || videoBitrate <= 0
                || first <= 0 || second <= 0 || orientation % 90 != 0)) {
            listener.HBRecorderOnError(SETTINGS_NOT_SUPPORTED, "settings not supported");
            return;
        }
        File dir = new File(folder);
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
        file = new File(dir, name);
        try {
            dir.mkdirs();
            if (!file.createNewFile() && !file.isFile()) {
                throw new IOException("can't make " + file);
            }
        } catch (IOException e) {
            listener.HBRecorderOnError(START_FAILED, e.getMessage());
            return;
        }
        recording = true;
        Log.i(TAG, "recording to " + file + " (" + encoder + ", audio " + audio + ")");
        listener.HBRecorderOnStart();
    }

    /** Stops recording; the file is complete. */
    public void z() {
        // Completion is reported at once, inside this call; the library stops its recording
        // service and reports completion from it once the output file is finished.
        if (recording) {
            recording = false;
            listener.HBRecorderOnComplete();
        }
    }

    /** Whether the output went to a MediaStore Uri (this recorder writes to a file path only). */
    public boolean A() {
        return false;
    }

    /** Path of the last output file. */
    public String h() {
        return file == null ? null : file.getPath();
    }
}
