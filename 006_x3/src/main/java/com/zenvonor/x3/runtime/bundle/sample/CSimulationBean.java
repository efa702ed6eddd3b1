/*
 * Base simulation bean that receives an identifier at construction and describes itself as "
 * Id=[...]". The identifier is built from a prefix, the shared counter and a formatted timestamp.
 */
package com.zenvonor.x3.runtime.bundle.sample;

public class CSimulationBean extends CSimulationObjectBase
{
	private static final String LABEL_ID = "Id";
	
	private String pId;

	protected static String builId(String aPrefix)
	{
		// Prefix "SUB" with counter value 7 gives "SUB_7_" followed by the CSimulationDate text.
		// The counter keeps ids distinct even when two beans are built in the same millisecond.
		StringBuilder wSB = new StringBuilder();
		wSB.append(aPrefix);
		wSB.append('_');
		wSB.append(CSimulationCompteur.getNext());
		wSB.append('_');
		wSB.append(CSimulationDate.getDate());
		return wSB.toString();
	}
	
	public CSimulationBean(String aPrefix)
	{
		setId(builId(aPrefix));
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		addInStringDescr(aSB,LABEL_ID,pId);
		return aSB;
	}

	public String dump(int aInt)
	{
		return toStringDescr();
	}

	public String getId()
	{
		return pId;
	}

	protected void setId(String id)
	{
		pId = id;
	}

	@Override
	public String toString()
	{
		return toStringDescr();
	}

	@Override
	public String toStringDescr()
	{
		// Sizes the builder from getLengthOfDescr, which subclasses enlarge, then fills it through
		// the possibly overridden addDescrInSB.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}


}
