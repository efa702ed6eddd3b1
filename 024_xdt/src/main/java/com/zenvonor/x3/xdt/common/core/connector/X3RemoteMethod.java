package com.zenvonor.x3.xdt.common.core.connector;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Java method of a remote interface with the name of the X3 method it calls.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface X3RemoteMethod {

	/** Name of the X3 method */
	String name();
}
