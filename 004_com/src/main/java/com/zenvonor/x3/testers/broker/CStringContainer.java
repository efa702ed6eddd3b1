/*
 * Holds a String for the broker tester behind ITesterObj. getValue and toString both return the
 * held reference, so toString returns null when it is null.
 */
package com.zenvonor.x3.testers.broker;

public class CStringContainer implements ITesterObj {
	public String	pString;

	public CStringContainer(String aString) {
		super();
		pString = aString;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zenvonor.x3.testers.broker.ITesterObj#getValue()
	 */
	@Override
	public Object getValue() {
		return pString;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zenvonor.x3.testers.broker.ITesterObj#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object aValue) {
		// A non-String argument throws ClassCastException, while null is accepted.
		pString = (String) aValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return pString;
	}

}
