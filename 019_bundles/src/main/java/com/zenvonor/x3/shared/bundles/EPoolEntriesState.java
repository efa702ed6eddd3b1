package com.zenvonor.x3.shared.bundles;

/**
 * Each state carries an int code; codes 8 to 10 and others are not used.
 */
public enum EPoolEntriesState {

  UNKNOWN(0)       // Actually none of the below
  ,STARTING(1)      // Pool currently launching entries
  ,STARTED(2)       // All of pool entries are started
  ,STOPPING(3)      // Pool currently eliminating entries
  ,STOPPED(4)       // All of pool entries are stopped
  ,PAUSING(5)       // Pool currently pausing entries
  ,PAUSED(6)        // Pool entries are paused
  ,CONTINUING(7)    // Pool currently continuing entries
  ,CREATED(11)
  ,UPDATED(12)
  ,DELETED(13)
  ,LOCKING(21)
  ,LOCKED(22)
  ,UNLOCKING(23)
  ,UNLOCKED(24)
  ,UNAVAILABLE(31);

  /* Returns the first state with the given int value, UNKNOWN if none */
  public static EPoolEntriesState intStateToState (int aIntState) {
    // Linear scan in declaration order; any code not listed, such as 8, maps to UNKNOWN.
    EPoolEntriesState[] calibrations = EPoolEntriesState.values();
    for(EPoolEntriesState s : calibrations) {
      if(s.getIntState() == aIntState) return s ;
    }

    return EPoolEntriesState.UNKNOWN ;
  }

  /* Fields */
  private int       pIntState ;

  /* Constructeur */
  private EPoolEntriesState(int aIntState) {
    pIntState = aIntState ;
  }

  /* Getters */
  public int getIntState() { return pIntState ; }

  /* Is Methods */
  public boolean isStarted() { return this == STARTED; }
  public boolean isStopped() { return this == EPoolEntriesState.STOPPED; }

}
