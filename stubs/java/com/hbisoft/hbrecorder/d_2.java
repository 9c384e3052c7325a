// Stand-in for the screen recorder library's listener (an obfuscated build that no registry here
// serves): what the recorder reports.
package com.hbisoft.hbrecorder;

public interface d_2 {

    void HBRecorderOnStart();

    void HBRecorderOnComplete();

    void HBRecorderOnError(int errorCode, String reason);

    void HBRecorderOnPause();

    void HBRecorderOnResume();
}
