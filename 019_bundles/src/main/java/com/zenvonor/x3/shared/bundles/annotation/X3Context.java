/*
 * Marker annotation kept at runtime and allowed only on methods, as on
 * IMainContextCaller.getX3Context.
 */
package com.zenvonor.x3.shared.bundles.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target (ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface X3Context {

}
