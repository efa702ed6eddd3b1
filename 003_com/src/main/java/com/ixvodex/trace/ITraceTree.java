/*
 * Gets the server's current connection list each time the tree is refreshed.
 */
package com.ixvodex.trace;

import java.util.Vector;

public interface ITraceTree
{
	void updateTree(Vector<CTraceSrvConn> aConnexions);
}
