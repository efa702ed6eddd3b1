package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A sub-program parameter that is an array, put on the getter of its list.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface X3ParamCollection {
	/** Java class of the items: String, Integer, long, short, ... */
	String javaType();

	/** Dimension: a number, or the name of a getter whose list (or array) size gives it. */
	String dim();

	/** The X3 name of the parameter. */
	String id();

	/** Size of an alphanumeric item (0: none given). */
	int size() default 0;

	/** X3 type of the items. */
	String type();

	/** Orders the parameter among the members of its class (or group class). */
	int paramNum();
}
