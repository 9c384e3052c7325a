// Stand-in for the profiler engine behind PerfRecorder (a device tool that runs the on-device
// sampling profiler; absent here): it records the arguments it is started with in the platform
// log and in <appDataDir>/perf/record.args, and reports no DWARF or off-CPU support.
package app.perf.engine;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class PerfEngine {

    private static final String TAG = "PerfEngine";
    private final File dir;
    private boolean recording;

    public PerfEngine(String appDataDir) {
        dir = new File(appDataDir, "perf");
    }

    public boolean supportsDwarf() {
        return false;
    }

    public boolean supportsOffCpu() {
        return false;
    }

    public synchronized void start(Context context, List<String> args, boolean dwarf) {
        String line = "record " + String.join(" ", args);
        Log.i(TAG, line + (dwarf ? " (dwarf unwinding)" : ""));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "record.args"))) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            recording = true;
        } catch (IOException e) {
            Log.e(TAG, "can't record the arguments", e);
        }
    }

    public synchronized void stop() {
        Log.i(TAG, recording ? "stop" : "stop: not recording");
        recording = false;
    }
}
