package com.ixvodex.util.jmx;

import javax.management.ObjectName;

public interface IJmxObjectMBean {
	/**
	 * set Observable Object
	 * 
	 * @param aObservable
	 */
	public void setObservable(Object aObservable);
	
	/**
	 * return the Name to register to MBeanServer
	 * 
	 * @return
	 */
	public String getRegisterName();		 

	/**
	 * @return Observable className
	 */
	public String getObservableClassName();
	
	/**
	 * @return Observable Object
	 */
	public Object getObservable();
	
	/**
	 * @return Observable identifier
	 */
	public String getIdObservable();
	
	/**
	 * Object name used to unregister the bean.
	 */
	public ObjectName getObjectName();

}
