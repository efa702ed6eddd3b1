/*
 * Annotation kept at runtime, so reflection can read its single required name value.
 */
package com.zenvonor.x3.shared.bundles.rsrc.request;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IRsrcContext {
	String name();
}
