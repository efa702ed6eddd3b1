package com.ixvodex.util;

/**
 * A named timer (System.nanoTime) whose start is also given relative to a reference time
 * (that of its CXTimerList).
 */
public class CXTimer implements IXDescriber
{
  /**
   * Times come from System.nanoTime. This marker is the only value taken to mean "not set".
   */
  private static final long NOT_STARTED = -1;

  private final String pName;
  private long pTimeRef;
  private long pStartAt = NOT_STARTED;
  private long pStopAt = NOT_STARTED;

  public CXTimer()
  {
    // The reference is the time of construction, so the start shows as about 0us.
    this("timer", System.nanoTime());
  }

  public CXTimer(String aName, long aTimeRef)
  {
    pName = aName;
    pTimeRef = aTimeRef;
  }

  public String getName()
  {
    return pName;
  }

  /** Stops the timer and sets a new reference time. */
  public void reset(long aTimeRef)
  {
    // The next start is measured from this new reference.
    pTimeRef = aTimeRef;
    pStartAt = NOT_STARTED;
    pStopAt = NOT_STARTED;
  }

  public void start()
  {
    // Clearing the stop lets start after stop begin a new measure; it does not resume the old one.
    pStartAt = System.nanoTime();
    pStopAt = NOT_STARTED;
  }

  public void stop()
  {
    // A stop without a start does nothing, so isStopped stays false.
    if (isStarted())
    {
      pStopAt = System.nanoTime();
    }
  }

  public boolean isStarted()
  {
    return pStartAt != NOT_STARTED;
  }

  public boolean isStopped()
  {
    return pStopAt != NOT_STARTED;
  }

  /** The start time (System.nanoTime), -1 when not started. */
  public long getStartAtNano()
  {
    return pStartAt;
  }

  /** The nanoseconds from start to stop (to now while running); 0 when not started. */
  public long getElapsedNano()
  {
    if (!isStarted())
    {
      return 0;
    }
    // A running timer reads the clock on each call, so two calls give different values.
    return (isStopped() ? pStopAt : System.nanoTime()) - pStartAt;
  }

  @Override
  public StringBuilder descrToBuilder(StringBuilder xSB)
  {
    xSB.append(pName);
    if (!isStarted())
    {
      return xSB.append(" not started");
    }
    // Integer division truncates to whole microseconds: a start 2,500,900ns after the reference
    // shows start=2500us.
    xSB.append(" start=").append((pStartAt - pTimeRef) / 1000).append("us");
    xSB.append(" elapsed=").append(getElapsedNano() / 1000).append("us");
    if (!isStopped())
    {
      xSB.append(" running");
    }
    return xSB;
  }

  @Override
  public String descrToString()
  {
    return descrToBuilder(new StringBuilder(64)).toString();
  }
}
