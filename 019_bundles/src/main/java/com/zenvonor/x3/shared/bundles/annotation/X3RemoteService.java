/*
 * Element-less marker annotation, retained at runtime so reflection can see it.
 */
package com.zenvonor.x3.shared.bundles.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface X3RemoteService {

}
