/*
 * Reads activity log records back as a CActivityRequestReply, either as a count of records, by
 * method, by level, or through a CActivityRequestFilter.
 */
package com.ixvodex.util.logging;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;

/**
 * This interface defines the methods to get activity log records
 */
public interface IActivityRequester extends IDescriber, ITraceDescriber {
    public void close();

    /**
     * records gives how many records the reply should hold.
     */
    public CActivityRequestReply getLogRecords(int records);

    public CActivityRequestReply getLogMethodRecords(String method, int records);

    public CActivityRequestReply getLogLevelRecords(String level, int records);

    public CActivityRequestReply getLogRecords(CActivityRequestFilter filter);
}
