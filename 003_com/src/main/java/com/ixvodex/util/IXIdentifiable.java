/*
 * Objects with a comparable definition id that compare against any IXIdentifiable, whatever its id
 * type.
 */
package com.ixvodex.util;

public interface IXIdentifiable<E extends Comparable<E>> extends Comparable<IXIdentifiable<?>> {

	E getDefId();
	
	@Override
	int compareTo(IXIdentifiable<?> xOther);
}
