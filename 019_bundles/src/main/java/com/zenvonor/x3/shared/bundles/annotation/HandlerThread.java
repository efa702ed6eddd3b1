package com.zenvonor.x3.shared.bundles.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention keeps the handler name readable by reflection at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface HandlerThread {

    /**
    name of the handler to instanciate in declare
     */
    String name();
}
