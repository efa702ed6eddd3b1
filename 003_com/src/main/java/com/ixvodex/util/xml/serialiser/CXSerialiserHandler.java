/*
 * Leaves serialising and unserialising abstract for concrete handlers, and gives them a trace
 * method that prints only in debug mode.
 */
package com.ixvodex.util.xml.serialiser;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

// gestion du handler de base
public abstract class CXSerialiserHandler<E, F> implements
		IXSerialiserHandler<E, F> {

	@Override
	public abstract E serialize(Object caller,
			Map<Integer, Object> mapFatherObject, Object aObject,
			List<Annotation> aAnn, E aRootElt, E aChildEmeent)
			throws Exception;

	public abstract void unSerialize(Object caller, Object aLangReflect,
			F aObject, List<Annotation> aAnn) throws Exception;

	// pour debug temp
	protected void trace(String aString) {
		// Prints only when the system property serialize.debug is exactly "on"; the null check
		// comes first, so an unset property prints nothing.
		if ((System.getProperty("serialize.debug") != null)
				&& (System.getProperty("serialize.debug").equals("on")))
			System.out.println(aString);
	}

}
