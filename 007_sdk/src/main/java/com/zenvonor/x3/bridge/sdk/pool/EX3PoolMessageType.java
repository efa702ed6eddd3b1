package com.zenvonor.x3.bridge.sdk.pool;

/**
 * Type of a message of a pool reply; the codes are those of the reply messages of the engine.
 */
public enum EX3PoolMessageType {

	UNKNOWN(0), ERROR(1), INFO(2), WARNING(3), MESSAGE(4), TECHNIC(5), WEBSERVER(98), ABORT(99);

	/**
	 * @return the type of the code, UNKNOWN for a code no type has
	 */
	public static EX3PoolMessageType intTypeToType(int aIntType) {
		// An unknown code such as 6 maps to UNKNOWN, and getIntType then gives 0, not 6.
		for (EX3PoolMessageType wType : values()) {
			if (wType.pIntType == aIntType) {
				return wType;
			}
		}
		return UNKNOWN;
	}

	private final int pIntType;

	private EX3PoolMessageType(int aIntType) {
		pIntType = aIntType;
	}

	public int getIntType() {
		return pIntType;
	}

	/**
	 * @return true for the types that report a failure of the request (error, abort)
	 */
	public boolean isError() {
		// WARNING and TECHNIC do not count as failures; X3PoolReply relies on this.
		return this == ERROR || this == ABORT;
	}
}
