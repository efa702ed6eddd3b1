/*
 * Declares one method that returns a String identifier.
 */
package com.ixvodex.util;

public interface IIdentifiable {
	public abstract String getIdObservable();

}
