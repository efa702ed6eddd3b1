/*
 * Service for getting the default ITracer, creating named tracers with an optional level, changing
 * a tracer's level and closing a tracer.
 */
package com.zenvonor.x3.shared.bundles.services;

import com.ixvodex.tracecli.ITracer;

public interface IServiceTrace extends IServiceBase {

	public abstract ITracer getDefaultTracer();

	public abstract ITracer newTracer(String traceName);

	public abstract ITracer newTracer(String aTraceName, int aiTraceLevel);

	public abstract boolean setTracerLevel(ITracer aMainTracer, int aLevelDbg);

	public abstract boolean closeTracer(ITracer aTracer);
}
