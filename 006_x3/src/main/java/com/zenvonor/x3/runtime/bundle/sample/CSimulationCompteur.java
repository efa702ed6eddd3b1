/*
 * Shared counter that hands out 1, 2, 3 and so on through a single private instance. Increments
 * are synchronized, so concurrent calls do not lose updates.
 */
package com.zenvonor.x3.runtime.bundle.sample;

public class CSimulationCompteur
{

	private static CSimulationCompteur sCompteur = new CSimulationCompteur();
	
	static int getNext()
	{
		return sCompteur.calcNext();
	}

	private int pCompteur = 0;
	
	private CSimulationCompteur()
	{
	}
	
	private synchronized int calcNext()
	{
		pCompteur++;
		return pCompteur;
	}

}
