/*
 * Receives pjsua2 log entries and discards each one unprinted.
 */
package com.dalrotix.sweettel.sipcore.engine;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class MyLogWriter extends LogWriter
{
    @Override
    public void write(LogEntry entry)
    {
    }
};
