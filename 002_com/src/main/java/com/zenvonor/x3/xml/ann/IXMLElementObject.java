package com.zenvonor.x3.xml.ann;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Liaison entre elements XML et objets
 */
@Retention(RetentionPolicy.RUNTIME) 
public @interface IXMLElementObject {
	
	/**
	 * Both nameSpace and name are required on every use; neither has a default.
	 */
	public String nameSpace();
	public String name();
}
