/*
 * Adds nothing to FileProvider; as a separate class it can be declared on its own.
 */
package com.syrotro.gcloud.msdk.pelronix.qq;

import androidx.core.content.FileProvider;

public class QQFileProvider extends FileProvider {
}
