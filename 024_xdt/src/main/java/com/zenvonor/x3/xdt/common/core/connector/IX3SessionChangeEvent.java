package com.zenvonor.x3.xdt.common.core.connector;

/**
 * Event types and kinds are separate number spaces, so a kind value may equal a type value without
 * meaning the same thing.
 */
public interface IX3SessionChangeEvent {
	/** Indicates connection failed type */
	int CONNECTION_FAILED = 1;
	/** connexion type started when initialize step is done */
	int POST_CONNECTED = 2;
	/** File during lock/unlock process type */
	int POST_LOCK_LIST_CHANGE = 3;
	/** Indicates connection abort type */
	int CONNECTION_ABORT = 4;
	/** Indicates connection lost type */
	int CONNECTION_LOST = 5;
	/** Indicates that this event is a timeout request */
	int CALL_TIMEOUT = 6;
	/** Indicates that connection is closed type */
	int CLOSING_CONNECTION = 7;
	/** Indicates repo metadata kind */
	int KIND_REPO_METADATA = 1;
	/** Indicates that data or metadata changed type */
	int DATA_CHANGE = 8;

	/**
	 * Indicates event type
	 *
	 * @return the type
	 * @see #CONNECTION_FAILED
	 * @see #CONNECTION_ABORT
	 * @see #CONNECTION_LOST
	 */
	int getType();

	/**
	 * Indicates event kind
	 *
	 * @return the kind
	 * @see #KIND_REPO_METADATA
	 */
	int getKind();

	/**
	 * Returns the object that originally generated the event
	 *
	 * @return the source object
	 */
	Object getSource();

	/**
	 * Returns the object that has been impacted by the event
	 *
	 * @return the target object
	 */
	Object getTarget();

}
