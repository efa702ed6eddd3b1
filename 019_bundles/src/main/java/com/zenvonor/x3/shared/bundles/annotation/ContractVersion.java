package com.zenvonor.x3.shared.bundles.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention lets the value be read by reflection while the bundle is running.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ContractVersion {
    /**
     the version of the bundle
     */
    int version();
}
