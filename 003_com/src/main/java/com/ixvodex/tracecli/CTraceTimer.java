package com.ixvodex.tracecli;

import java.util.Locale;

/**
 * High resolution timer (System.nanoTime) measuring durations in milliseconds with decimals.
 * <p>
 * start() notes the start, stop() notes the end (each call moves it, so a duration can be read
 * several times from one start), getDuration() gives the milliseconds between them; before stop()
 * it gives the time elapsed since start(). reset() sets it back to zero.
 */
public class CTraceTimer implements ITraceTimer {

	/**
	 * This converts nanoseconds to milliseconds.
	 */
	private static final double NANOS_PER_MILLI = 1000000d;

	/**
	 * Returns a timer which is already started.
	 */
	public static CTraceTimer newStartedTimer() {
		CTraceTimer wTimer = new CTraceTimer();
		wTimer.start();
		return wTimer;
	}

	private long pStartNanos = 0;

	private long pStopNanos = 0;

	private boolean pStarted = false;

	private boolean pStopped = false;

	public CTraceTimer() {
		super();
	}

	/**
	 * @return the duration in milliseconds (0 when the timer was never started)
	 */
	@Override
	public double getDuration() {
		if (!pStarted) {
			return 0;
		}
		// Before stop, this is the time elapsed so far.
		long wEnd = pStopped ? pStopNanos : System.nanoTime();
		// For example, 12,345,678 ns gives 12.345678 ms.
		return (wEnd - pStartNanos) / NANOS_PER_MILLI;
	}

	/**
	 * @return the duration in milliseconds with three decimals, e.g. "12.345"
	 */
	public String getFormatedDuration() {
		// Locale.ROOT keeps '.' as the decimal separator whatever the default locale.
		return String.format(Locale.ROOT, "%.3f", getDuration());
	}

	@Override
	public void reset() {
		pStartNanos = 0;
		pStopNanos = 0;
		pStarted = false;
		pStopped = false;
	}

	@Override
	public void start() {
		pStartNanos = System.nanoTime();
		pStarted = true;
		// A new start clears an earlier stop, so the duration runs again.
		pStopped = false;
	}

	@Override
	public void stop() {
		pStopNanos = System.nanoTime();
		// A stop without a start still gives 0, because pStarted stays false.
		pStopped = true;
	}

	@Override
	public String toString() {
		return getFormatedDuration();
	}
}
