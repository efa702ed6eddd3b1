package com.zenvonor.x3.xdt.common.core.connector;

/** Interface used to get an object providing the needed metadata for an internal agent */
public interface IX3SessionCreator {

	/**
	 * Returns an X3 session for a given path
	 *
	 * @param path the path of the requested metadata repository
	 * @return an X3 session
	 */
	IX3Session createX3Session(String path);
}
