package com.zenvonor.x3.xdt.dltk.debug.elements;

/**
 * Basic interface for an X3 element (e.g. parent folder node)
 */
public interface IX3DbgpElement {

    /**
     * @return this element's name
     */
	public String getName();
	
	/**
	 * Values shown for this element; content and order are left to implementers.
	 */
	public String[] getValues();
}
