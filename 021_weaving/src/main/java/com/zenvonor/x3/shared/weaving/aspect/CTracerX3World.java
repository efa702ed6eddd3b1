/*
 * Declares an aspect with no advice, so nothing is woven from it.
 */
package com.zenvonor.x3.shared.weaving.aspect;

import org.aspectj.lang.annotation.Aspect;

@Aspect()
public class CTracerX3World {
}
