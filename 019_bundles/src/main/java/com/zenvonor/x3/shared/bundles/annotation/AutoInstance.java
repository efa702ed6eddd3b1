package com.zenvonor.x3.shared.bundles.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * the annotation for the context object
 * call to autoinstantiating the ICommContext or getX3Context
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoInstance {

}
