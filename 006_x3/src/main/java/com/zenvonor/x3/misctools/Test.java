/*
 * Declares the public class Test, which has no fields or methods.
 */
package com.zenvonor.x3.misctools;

public class Test
{
}
