package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A group of consecutive sub-program parameters held by one object (a class marked X3ParamClass),
 * or by a list of such objects (isCollection): then each parameter of the group is an array whose
 * item i belongs to the object i.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface X3ParamObject {
	/**
	 * When true, the accessor returns a collection with a generic item type. On reading, the list
	 * is resized to the longest parameter of the group.
	 */
	boolean isCollection() default false;

	/**
	 * Orders the group among the members of its class; the group takes as many consecutive
	 * parameters as its class has.
	 */
	int paramNum();

	/** Dimension of the parameters: a number, or the name of a getter whose size gives it. */
	String dim() default "1";
}
