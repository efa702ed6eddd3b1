package com.ixvodex.util;

/**
 * This Class class add some milk to numerics class String and Strings Builder
 * Facilities.
 */
public class CNumericsFacilities {

}
