/*
 * Records a profile of one app by assembling a command-line style argument list and handing it to
 * a PerfEngine rooted at the activity's data directory. The constructor creates the engine, so it
 * must run before startRecording or stopRecording. startRecording falls back to frame-pointer call
 * graphs, and skips off-CPU tracing, when the engine reports no support.
 */
package app.perf;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.perf.engine.PerfEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PerfRecorder {

    private String tag = "AutoTestJank-SimplePref";
    private PerfEngine engine = null;
    private Context context = null;

    public PerfRecorder(Activity activity) {
        Log.i(tag, "SimplePref init");
        context = activity.getApplicationContext();
        this.engine = new PerfEngine(activity.getDataDir().getPath());
        Log.i(tag, "path = " + activity.getDataDir().getPath());
    }

    public String getFilesPath(Activity activity) {
        Log.i(tag, "getFilesPath start");
        // The trailing separator lets callers append a file name directly.
        String absolutePath = activity.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator;
        Log.i(tag, "absolutePath = " + absolutePath);
        return absolutePath;//直接返回路径
    }

    public void startRecording(String outPath,String args,String pkgname,boolean offcpu,boolean dwarf) {
        Log.i(tag, "outPath = " + outPath);
        List<String> perfArgs = new ArrayList();//要配置的参数表

        perfArgs.add("--app");
        perfArgs.add(pkgname);

        perfArgs.add("--call-graph");
        // DWARF call graphs when the caller asks for them and the engine supports them.
        if (dwarf && engine.supportsDwarf()) {
            perfArgs.add("dwarf");
        } else {
            perfArgs.add("fp");
        }

        // Off-CPU tracing when the caller asks for it and the engine supports it.
        if (offcpu&&engine.supportsOffCpu()) {
            perfArgs.add("-e");
            perfArgs.add("cpu-clock");
            perfArgs.add("--trace-offcpu");
        }

        // For example, ("/x/perf.data", "1000", "com.a", false, false) yields --app com.a
        // --call-graph fp -o /x/perf.data -f 1000 --exit-with-parent.
        perfArgs.add("-o");
        perfArgs.add(outPath);

        perfArgs.add("-f");
        perfArgs.add(args);

        perfArgs.add("--exit-with-parent");//跟随app退出

        // The caller's raw dwarf flag is passed here, separately from whichever call-graph mode
        // was chosen above.
        engine.start(context, perfArgs, dwarf);
    }

    public void stopRecording() {
        engine.stop();
        Log.i(tag, "stop");
    }

}
