package com.syrotro.gcloud.msdk.pelronix.qq;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.pelronix.view.ColorEvaluator;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** QQ's log bridge and file provider, and the colour animation step. */
@RunWith(RobolectricTestRunner.class)
public class QQToolsTest {

    @Test
    public void tracerForwardsEachLineWithTheThrowableAsText() {
        final List<String> lines = new ArrayList<>();
        QQSdkTracer tracer = new QQSdkTracer((level, thread, time, className, msg, throwable) ->
                lines.add(level + " " + className + " " + msg + " [" + throwable + "]"));
        tracer.doTrace(4, Thread.currentThread(), 1L, "Share", "sent", null);
        tracer.doTrace(16, Thread.currentThread(), 2L, "Share", "failed", new IllegalStateException("x"));
        assertEquals("4 Share sent []", lines.get(0));
        assertEquals("16 Share failed [java.lang.IllegalStateException: x]", lines.get(1));
        new QQSdkTracer(null).doTrace(1, Thread.currentThread(), 0L, "t", "dropped", null);
    }

    @Test
    public void qqFileProviderMapsFilesUnderItsAuthority() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        File file = new File(game.getCacheDir(), "q.txt");
        file.createNewFile();
        Uri uri = FileProvider.getUriForFile(game, "com.evrivel.ue4.qq.fileprovider", file);
        assertEquals("content://com.evrivel.ue4.qq.fileprovider/cache/q.txt", uri.toString());
    }

    @Test
    public void colourStepsEachChannelLinearly() {
        ColorEvaluator evaluator = new ColorEvaluator();
        assertEquals(0x7F7F7F7F, (int) evaluator.evaluate(0.5f, 0x00000000, 0xFFFFFFFF));
        assertEquals(0xFF7F7F00, (int) evaluator.evaluate(0.5f, 0xFFFF0000, 0xFF00FF00));
    }
}
