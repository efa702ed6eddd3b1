package com.zenvonor.x3.xml.ann;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Liaison entre attributs XML et attributs d'un bean Java
 */


@Retention(RetentionPolicy.RUNTIME) 
public @interface IXMLAttribut {
	
	/**
	 * Both elements lack defaults, so every use must set name and value explicitly.
	 */
	public String name();
	public String value();
}
