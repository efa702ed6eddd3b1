package com.zenvonor.x3.shared.bundles.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Read from the tester class in CTesterContext.addTester; testers without it are never registered.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface X3Test {

    /**
     * Name of the method test
     */
    String name();

    /**
     * If multiple test method, you can show it with short command test and argument list
     */
    String help();
}
