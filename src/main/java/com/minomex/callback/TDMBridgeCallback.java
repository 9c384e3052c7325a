/*
 * Result callback carrying a command name, one of three status codes, and a payload.
 */
package com.minomex.callback;

public interface TDMBridgeCallback {
    int SUCCESS = 0;	///< 命令成功执行
    int ERROR_PARAMS = 1;                     ///< 参数错误
    int ERROR_FAILED = 2;                     ///< 命令执行失败


    void OnResult(String cmd, int code, Object result);

}
