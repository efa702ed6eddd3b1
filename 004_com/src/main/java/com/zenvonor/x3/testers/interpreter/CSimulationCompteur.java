/*
 * Hands out 1, 2, 3… one per call, under a lock.
 */
package com.zenvonor.x3.testers.interpreter;

class CSimulationCompteur {
	private int pCompteur = 0;
	synchronized int getNext(){
		pCompteur++;
		return pCompteur;
	}
}
