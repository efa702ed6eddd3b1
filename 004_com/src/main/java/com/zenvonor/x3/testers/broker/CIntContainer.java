/*
 * Holds an int for the broker tester behind ITesterObj. It is built from an Integer, read back as
 * a boxed Integer, replaced from decimal text and printed as its digits.
 */
package com.zenvonor.x3.testers.broker;

public class CIntContainer implements ITesterObj {
	public int	pInt;

	public CIntContainer(Integer aInt) {
		super();
		pInt = aInt.intValue();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zenvonor.x3.testers.broker.ITesterObj#getValue()
	 */
	@Override
	public Object getValue() {
		return Integer.valueOf(pInt);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zenvonor.x3.testers.broker.ITesterObj#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object aValue) {
		// For example, "42" sets pInt to 42. A non-String argument or non-numeric text throws
		// before pInt is assigned.
		pInt = (new Integer((String) aValue)).intValue();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String.valueOf(pInt);
	}

}
