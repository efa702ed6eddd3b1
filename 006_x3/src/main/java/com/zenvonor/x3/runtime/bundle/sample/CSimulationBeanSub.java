/*
 * Child simulation bean, with id prefix SUB, whose description adds an info text after the id.
 */
package com.zenvonor.x3.runtime.bundle.sample;

public class CSimulationBeanSub extends CSimulationBean
{
	static final String LABEL_INFO = "info";
	
	static final String PREFIX_SUB = "SUB"; 

	private String pInfo;

	public CSimulationBeanSub()
	{
		this("");
	}
	
	CSimulationBeanSub(String aInfo)
	{
		super(PREFIX_SUB);
		setInfo(aInfo);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		super.addDescrInSB(aSB);
		addInStringDescr(aSB, LABEL_INFO, getInfo());
		return aSB;
	}

	public String getInfo()
	{
		return pInfo;
	}

	@Override
	public int getLengthOfDescr()
	{
		// An info of 10 characters raises the estimate from 256 to 282; a null info adds only 16.
		return super.getLengthOfDescr() + ((pInfo != null) ? 16 + pInfo.length() : 16); 
	}

	public void setInfo(String info)
	{
		pInfo = info;
	}

}
