/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvonor.x3.runtime.bundle.webservices;

public class CPlugin {
}
