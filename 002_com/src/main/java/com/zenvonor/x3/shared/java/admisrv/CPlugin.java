/*
 * Declares an empty class with no fields and no methods.
 */
package com.zenvonor.x3.shared.java.admisrv;

public class CPlugin {
}
