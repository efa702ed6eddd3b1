/*
 * Builds candidate MBean class names for an object: its own class first, then each superclass up
 * to Object.
 */
package com.ixvodex.util.jmx;

import java.util.ArrayList;
import java.util.List;

public class CJmxConstante {
	public static String PREFIXNAME="JMX";
	public static String SUFFIXENAME = "MBean";
	public static final String PACKAGE_COMPIL = "com.ixvodex.x3.comm.util.generate.";
	public static List<String> buildMBeanClassName(Object aObject){
		List<String> wResult = new ArrayList<String>();
		// A class named Foo gives "com.ixvodex.x3.comm.util.generate.JMXFoo".
		wResult.add(PACKAGE_COMPIL+PREFIXNAME+aObject.getClass().getSimpleName());

		Class<?> wClass = aObject.getClass().getSuperclass();
		// The walk ends on any superclass whose simple name is "Object", ignoring case, whatever
		// its package.
		while (!wClass.getSimpleName().equalsIgnoreCase("Object")) {
			wResult.add(PACKAGE_COMPIL+PREFIXNAME+wClass.getSimpleName());
			wClass = wClass.getSuperclass();
		}
		return wResult;
	}
}
