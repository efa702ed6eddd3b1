/*
 * Top-level simulation bean holding an info text and a CSimulationBeanSubs map of child beans. Its
 * description chains the id, the info, a newline, and the map's own description with every child.
 * main builds a parent with two hand-made children and prints its descriptions. test builds a
 * parent with a requested number of generated children and returns its text.
 */
package com.zenvonor.x3.runtime.bundle.sample;

public class CSimulationBeanMain extends CSimulationBean
{
	static final String LABEL_INFO = "info";
	static final String PREFIX_MAIN = "MAIN";
	
	private static void addLine(String aText)
	{
		System.out.println("-----------------------------");
		System.out.println(aText);
	}
	
	public static void main(String[] aArgs)
	{
		addLine("main : begin");
		
		final CSimulationBeanMain wBeanMain = new CSimulationBeanMain();
		wBeanMain.setInfo("structure mère");
		
		addLine(wBeanMain.toStringDescr());
		
		final CSimulationBeanSubs wBeanSubs = wBeanMain.getSubs();
		
		final CSimulationBeanSub wBeanSubA = new CSimulationBeanSub();
		wBeanSubA.setInfo("Structure fille A");
		
		wBeanSubs.put("ChildId_A",wBeanSubA);
		
		final CSimulationBeanSub wBeanSubB = new CSimulationBeanSub();
		wBeanSubB.setInfo("Structure fille B");
		
		wBeanSubs.put("ChildId_B",wBeanSubB);
		
		addLine(wBeanMain.toStringDescr());
		

		final CSimulationBeanSub wBeanSubX = wBeanSubs.get("ChildId_A");
		addLine(wBeanSubX.toStringDescr());

		addLine("main : end");
	}

	public static String test(int aNbSub)
	{
		// Counts below 1, negatives included, become 1, so the returned text always lists at least
		// one child.
		if (aNbSub < 1)
		{
			aNbSub = 1;
		}
		final CSimulationBeanMain wBeanMain = new CSimulationBeanMain();
		wBeanMain.setInfo("structure mère");
		wBeanMain.addSubs(aNbSub);
		return wBeanMain.toString();
	}
	
	private String pInfo = "";
	
	private CSimulationBeanSubs pSimulationBeanSubs = new CSimulationBeanSubs();

	public CSimulationBeanMain()
	{
		super(PREFIX_MAIN);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		super.addDescrInSB(aSB);
		addInStringDescr(aSB, LABEL_INFO, pInfo);
		aSB.append('\n');
		// The map appends its own id and size, then one line per child, so the full description
		// spans several lines.
		pSimulationBeanSubs.addDescrInSB(aSB);
		
		return aSB;
	}

	public boolean addSubs(int aNb)
	{
		// Negative counts are taken as their absolute value, e.g. -3 adds three children. Keys run
		// from "Key0" to "Key" + (aNb-1), so a second call replaces entries with the same keys
		// instead of adding more.
		aNb = Math.abs(aNb);
		for (int wI=0; wI < aNb; wI++)
		{
			final String wKey = "Key" + wI;
			final CSimulationBeanSub wSub = new CSimulationBeanSub(String.format("CSimulationBeanSub number [%d].",wI));
			pSimulationBeanSubs.put(wKey,wSub);
		}
		return true;
	}

	public String getInfo()
	{
		return pInfo;
	}

	@Override
	public int getLengthOfDescr()
	{
		// Adds the map's estimate, which grows by 128 per child, to this bean's base estimate when
		// sizing the builder.
		return super.getLengthOfDescr() + pSimulationBeanSubs.getLengthOfDescr();
	}

	public CSimulationBeanSubs getSubs()
	{
		return pSimulationBeanSubs;
	}

	public void setInfo(String info)
	{
		pInfo = info;
	}

}
