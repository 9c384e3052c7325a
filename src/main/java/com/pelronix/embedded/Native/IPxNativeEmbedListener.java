/*
 * Native's engine-wide calls into Java: log lines, and the start and stop of file loads keyed by a
 * file op id, with the loaded bytes handed back through IPxNativeFileLoadListener. A stop names
 * the same op id as the start it cancels.
 */
package com.pelronix.embedded.Native;

import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;

import java.io.IOException;

/**
 * Engine-wide requests from native, handed to PxEmbedNative.Startup.
 */
public interface IPxNativeEmbedListener {
	boolean OnJniLog(EPxLogGroupType group, EPxLogLevelType level, String log);

	/**
	 * Starts loading a file or URL; the bytes come back through listener. Returns whether a load
	 * started.
	 */
	boolean StartLoadFile(int nFileOpId, String pszFilePath, int nOperateType, IPxNativeFileLoadListener listener) throws IOException;

	boolean StopLoadFile(int nFileOpId, String pszFilePath, int nOperateType) throws IOException;
}
