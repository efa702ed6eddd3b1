package com.ixvodex.tracecli;

/**
 * Interface of a class which is able to describe itself
 * in a trace buffer.
 */
public interface ITraceDescriber {

  /**
   * Add a description in a trace buffer.
   * @param aTB Trace buffer to fill.
   * @return The trace buffer with added description.
   */
  CTraceBuffer addDescrInTB(CTraceBuffer aTB);

}
