package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class used as a group of consecutive sub-program parameters (see X3ParamObject): its
 * X3Param numbers order its parameters inside the group.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface X3ParamClass {
	/** Version of the parameter layout of the group. */
	int version() default 1;
}
