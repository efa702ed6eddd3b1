/*
 * Abstract base that supplies the shared " label=[value]" formatting helpers and a default
 * description size of 256. It builds toString from the subclass's addDescrInSB.
 */
package com.zenvonor.x3.runtime.bundle.sample;

public abstract class CSimulationObjectBase implements IDescriber
{
	final static String EMPTY = "";
	
	final static char DESCR_VALUE_END = ']';

	final static String DESCR_VALUE_START = "=[";

	static StringBuilder addInStringDescr(StringBuilder aSB, String aId, String aValue)
	{
		// Each entry starts with a space: id "Id" and value "X" append " Id=[X]".
		aSB.append(' ').append(aId).append(DESCR_VALUE_START).append(aValue).append(DESCR_VALUE_END);
		return aSB;
	}
	
	static StringBuilder addInStringDescr(StringBuilder aSB, String aId, long aValue)
	{
		aSB.append(' ').append(aId).append(DESCR_VALUE_START).append(aValue).append(DESCR_VALUE_END);
		return aSB;
	}
	
	@Override
	public int getLengthOfDescr()
	{
		return 256;
	}

	@Override
	public String toString()
	{
		return toStringDescr();
	}
	
	@Override
	public String toStringDescr()
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}


}
