/*
 * Declares a class whose constructor and main entry point both do nothing.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

public class MainSpgmAjaLst {
	public MainSpgmAjaLst(){}
	
	public static void main(String[] args) {
	}
}
