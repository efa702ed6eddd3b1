package com.zenvonor.x3.shared.bundles.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Allow to declare the context interface
 * and the implementation instance
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface X3ContextDescr {

    /**
     *  the implementation class for an context interface
     */
    String implementation();
}
