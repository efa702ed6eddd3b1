package com.zenvonor.x3.shared.bundles.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention lets the service name be read from the class by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface X3Service {

    /**
     * Service begin with x3.xxx and end with name of the service.
     */
    String serviceName();
}
