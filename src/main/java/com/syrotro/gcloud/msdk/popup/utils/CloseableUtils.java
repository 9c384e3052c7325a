/*
 * Closes several resources in one call without letting one failure stop the rest.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseableUtils {

    /** Closes each non-null one; the first failure is thrown once all are closed. */
    public static void closeIO(Closeable... closeables) throws IOException {
        IOException first = null;
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            // Only the first failure is kept: closing a, b, c where b and c fail tries all three,
            // then throws b's exception.
            try {
                closeable.close();
            } catch (IOException e) {
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }
}
