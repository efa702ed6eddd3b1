/*
 * Adds one method, getBuffer returning a String, to the trace-client ITracer.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.ITracer;

public interface ICommTracer extends ITracer
{
  /* All Methods */
  public String getBuffer();
}
