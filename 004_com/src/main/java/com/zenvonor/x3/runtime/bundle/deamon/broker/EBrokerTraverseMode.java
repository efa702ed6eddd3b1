package com.zenvonor.x3.runtime.bundle.deamon.broker;

/**
 * The Enum EBrokerTraverseMode.
 */
public enum EBrokerTraverseMode {

	/** The Instance Traverse Mode. */
	OBJECT_TRAVERSE_MODE,
	/** The Id Traverse Mode */
	ID_TRAVERSE_MODE;

	boolean isObjectMode() {
		// Object mode makes a traversal resolve each identifier to its object.
		return this == OBJECT_TRAVERSE_MODE;
	}

	boolean isIdMode() {
		return this == ID_TRAVERSE_MODE;
	}

}
