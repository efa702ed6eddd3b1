/*
 * Lets the tester read and replace a container's value whatever type it wraps.
 */
package com.zenvonor.x3.testers.broker;

public interface ITesterObj {
	public void setValue(Object aNewValue);

	public Object getValue();
}
