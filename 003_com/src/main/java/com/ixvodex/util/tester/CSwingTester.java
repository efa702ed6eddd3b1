/*
 * Base tester for Swing programs that passes its arguments to CBaseTester and exposes a main
 * JFrame.
 */
package com.ixvodex.util.tester;

import javax.swing.JFrame;

public abstract class CSwingTester extends CBaseTester {
	
	private JFrame pMainFrame; 
	
	public CSwingTester(String[] args) throws CTesterException {
		super(args);
	}
	
	public JFrame getMainFrame() {
		return pMainFrame; 
	}
}
