/*
 * Minimal log: steps bracketed by begin and end calls, plus plain, formatted or throwable lines.
 */
package com.ixvodex.util;

public interface IXLogBase {

	public void logBeginStep(String xStepName);
	String logEndStep();
	void logWrite(String xText);
	void logWrite(String xFormat, Object... xArgs);
	void logWrite(Throwable e);
}
