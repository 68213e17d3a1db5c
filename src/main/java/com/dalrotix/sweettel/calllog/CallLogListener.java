/*
 * Host callbacks; CallLogAdapter calls deleteSingleCallLog with a long-pressed StoreCallLog.
 */
package com.dalrotix.sweettel.calllog;

public interface CallLogListener {
    void updateCallLogs();
    void deleteSingleCallLog(Object callLog);
}
