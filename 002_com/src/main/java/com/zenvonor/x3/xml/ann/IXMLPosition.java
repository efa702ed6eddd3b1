package com.zenvonor.x3.xml.ann;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Position de l'attribut si l'ordre des éléments XML est important
 */

@Retention(RetentionPolicy.RUNTIME) 
public @interface IXMLPosition {
	
	/**
	 * Runtime retention lets reflection read this position when element order matters.
	 */
	public int position();
}
