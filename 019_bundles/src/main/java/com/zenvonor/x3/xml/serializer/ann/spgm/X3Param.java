package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One scalar sub-program parameter, put on its getter (read when serializing) and on its setter
 * (written when reading the result back).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface X3Param {
	/** The X3 name of the parameter. */
	String id();

	/** Orders the parameter among the members of its class (or group class). */
	int paramNum();

	/** Size of an alphanumeric parameter (0: none given). */
	int size() default 0;

	/** X3 type: STRU, INT, SHORT, DCB, DATE, LIB, BLOB or CLOB. */
	String type();
}
