package com.ixvodex.tracecli;

/**
 * Clock of the trace client giving the current time with a microsecond part.
 * <p>
 * The clock takes the system time in milliseconds once, at its creation, and then adds the time
 * elapsed on the high resolution counter, so successive reads never go back and show the
 * microseconds that the system time does not give.
 */
public class CTraceClock {

	private final long pBaseMillis;

	private final long pBaseNanos;

	public CTraceClock() {
		super();
		pBaseMillis = System.currentTimeMillis();
		// nanoTime has an arbitrary origin, so only its difference with this base means anything.
		pBaseNanos = System.nanoTime();
	}

	/**
	 * @return the current time of this clock in microseconds since the epoch
	 */
	private long getTimeMicros() {
		// For example, a base of 1000 ms and 2,500,000 ns elapsed gives 1,000,000 + 2500 =
		// 1,002,500 µs.
		return pBaseMillis * 1000L + (System.nanoTime() - pBaseNanos) / 1000L;
	}

	/**
	 * @return the seconds, milliseconds and microseconds of the current time: "SS:mmm:xxx", e.g.
	 *         "07:042:315"
	 */
	public String getSSmmmxxx() {
		long wMicros = getTimeMicros();
		// For example, 1,002,500 µs gives 1 s, 2 ms and 500 µs, shown as "01:002:500".
		long wSeconds = (wMicros / 1000000L) % 60L;
		long wMillis = (wMicros / 1000L) % 1000L;
		long wMicrosPart = wMicros % 1000L;
		StringBuilder wSB = new StringBuilder(10);
		if (wSeconds < 10) {
			wSB.append('0');
		}
		wSB.append(wSeconds).append(':');
		appendPadded3(wSB, wMillis);
		wSB.append(':');
		appendPadded3(wSB, wMicrosPart);
		return wSB.toString();
	}

	private static void appendPadded3(StringBuilder aSB, long aValue) {
		// This pads to three digits: 7 gives "007" and 42 gives "042".
		if (aValue < 100) {
			aSB.append('0');
		}
		if (aValue < 10) {
			aSB.append('0');
		}
		aSB.append(aValue);
	}
}
