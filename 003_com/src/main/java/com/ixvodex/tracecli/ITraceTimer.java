package com.ixvodex.tracecli;

/**
 * Interface of a timer measuring a duration.
 */
public interface ITraceTimer {
    /**
     * Contract: start, stop, then read the measured duration; reset clears it for reuse.
     */
    public void start();

    public void stop();

    public double getDuration();

    public void reset();
}
