package com.zenvonor.x3.xml.ann;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Liaison entre elements XML et attributs d'un bean Java
 */

@Retention(RetentionPolicy.RUNTIME) 
public @interface IXMLElement {
	
	/**
	 * No default exists, so each use must give the namespace as well as the name.
	 */
	public String nameSpace();
	public String name();
}
