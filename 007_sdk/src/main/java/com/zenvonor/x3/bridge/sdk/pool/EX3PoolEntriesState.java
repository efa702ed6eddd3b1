package com.zenvonor.x3.bridge.sdk.pool;

/**
 * State of the entries of an X3 pool, as the SDK gives it: the codes are those of the runtime's
 * pool entries states.
 */
public enum EX3PoolEntriesState {

	/**
	 * The codes leave gaps, so the ordinal is not the code.
	 */
	UNKNOWN(0), STARTING(1), STARTED(2), STOPPING(3), STOPPED(4), PAUSING(5), PAUSED(6), CONTINUING(7),
	CREATED(11), UPDATED(12), DELETED(13), LOCKING(21), LOCKED(22), UNLOCKING(23), UNLOCKED(24),
	UNAVAILABLE(31);

	/**
	 * @return the first state of the code, UNKNOWN for a code no state has
	 */
	public static EX3PoolEntriesState intStateToState(int aIntState) {
		// Codes are unique, so the first match is the only one. An unknown code such as 8 maps to
		// UNKNOWN, whose code then reads back as 0.
		for (EX3PoolEntriesState wState : values()) {
			if (wState.pIntState == aIntState) {
				return wState;
			}
		}
		return UNKNOWN;
	}

	private final int pIntState;

	private EX3PoolEntriesState(int aIntState) {
		pIntState = aIntState;
	}

	public int getIntState() {
		return pIntState;
	}
}
