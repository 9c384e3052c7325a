/*
 * Checks three small pieces: the QQ SDK log tracer, QQ's FileProvider entry, and the colour
 * evaluator used for animations. The tracer is given a sink lambda that formats each forwarded
 * call. The provider is reached through the started game's ContentResolver, so its manifest
 * authority and cache path mapping are exercised together. The evaluator is checked with two
 * midpoint interpolations.
 */
package com.syrotro.gcloud.msdk.pelronix.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.pelronix.view.ColorEvaluator;

import java.io.File;
import java.nio.file.Files;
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
        // The tracer hands level, class name and message through unchanged, and renders a null
        // throwable as an empty string.
        tracer.doTrace(4, Thread.currentThread(), 1L, "Share", "sent", null);
        // A throwable arrives as its toString text, class name then message.
        tracer.doTrace(16, Thread.currentThread(), 2L, "Share", "failed", new IllegalStateException("x"));
        assertEquals("4 Share sent []", lines.get(0));
        assertEquals("16 Share failed [java.lang.IllegalStateException: x]", lines.get(1));
        // A tracer built with no sink accepts a call and drops it without throwing.
        new QQSdkTracer(null).doTrace(1, Thread.currentThread(), 0L, "t", "dropped", null);
    }

    @Test
    public void qqFileProviderServesFilesUnderItsAuthority() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Files.write(new File(game.getCacheDir(), "q.txt").toPath(), "hi".getBytes());
        // The "cache" path segment maps onto the app cache directory where q.txt was written.
        Uri uri = Uri.parse("content://com.evrivel.ue4.qq.fileprovider/cache/q.txt");
        assertEquals(QQFileProvider.class.getName(),
                game.getPackageManager().resolveContentProvider(uri.getAuthority(), 0).name);
        try (Cursor file = game.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The provider reports the file's byte size, which is 2 for "hi".
            assertEquals(2, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void colourStepsEachChannelLinearly() {
        ColorEvaluator evaluator = new ColorEvaluator();
        // Each channel goes from 0x00 to 0xFF at fraction 0.5: 0 + 0.5 × 255 = 127.5, expected as
        // 0x7F, so fractional steps are truncated rather than rounded.
        assertEquals(0x7F7F7F7F, (int) evaluator.evaluate(0.5f, 0x00000000, 0xFFFFFFFF));
        // The channels move independently: alpha stays 0xFF, red goes 0xFF → 0x7F, green 0x00 →
        // 0x7F and blue stays 0.
        assertEquals(0xFF7F7F00, (int) evaluator.evaluate(0.5f, 0xFFFF0000, 0xFF00FF00));
    }
}
