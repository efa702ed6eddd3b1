package com.ixvodex.tracecli;

/**
 * Tracer which traces nothing: every level is filtered out and the lines are dropped. Its users
 * hold it in place of a missing tracer, so they never have to test for null; it still lends real
 * buffers, because some callers fill a buffer before tracing it.
 */
public class CTracerNull extends CAbstractTracer {

	/**
	 * Created eagerly and shared by every client without a channel.
	 */
	private static final CTracerNull sInstance = new CTracerNull();

	/**
	 * @return the shared instance
	 */
	public static CTracerNull getInstance() {
		return sInstance;
	}

	private CTracerNull() {
		// -1 is below every level of ITracer and is what getLevel reports.
		super(-1);
	}

	@Override
	public boolean traceLevelFilter(int aLevel) {
		// This returns false whatever the level, so callers skip building lines.
		return false;
	}

	@Override
	public boolean traceModuleFilter(String aModuleName) {
		// No module passes, even one set on by a client.
		return false;
	}
}
