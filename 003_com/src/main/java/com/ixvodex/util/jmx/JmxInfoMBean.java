/*
 * Standard MBean interface exposing read-only attributes Name and NbCreate.
 */
package com.ixvodex.util.jmx;

public interface JmxInfoMBean {
	public  String getName();

	public String getNbCreate();

}
