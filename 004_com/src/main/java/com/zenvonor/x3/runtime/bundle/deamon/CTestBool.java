/*
 * Static helpers that print a Boolean, and that return fixed boxed values of 2 as an Integer and
 * as a Long.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

public class CTestBool {

	public static void test (Boolean aBool) {
		System.out.println(aBool);
	}

	public static boolean test2 (Boolean aBool) {
		System.out.println(aBool);
		return aBool;
	}
	
	
	public static Integer test3 () {
		return 2;
	}
	
	public static Long test4 () {
		return (long) 2;
	}
	
	

}
