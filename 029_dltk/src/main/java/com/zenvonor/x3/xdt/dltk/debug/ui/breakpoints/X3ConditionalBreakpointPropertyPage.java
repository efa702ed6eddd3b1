/*
 * Reuses the script breakpoint property page but reports neither a hit-count attribute nor a
 * hit-count editor.
 */
package com.zenvonor.x3.xdt.dltk.debug.ui.breakpoints;

import org.eclipse.dltk.debug.ui.breakpoints.ScriptBreakpointPropertyPage;

public class X3ConditionalBreakpointPropertyPage extends ScriptBreakpointPropertyPage 
{
	protected boolean hasHitCountAttribute()
	{
		return false;
	}
	protected boolean hasHitCountEditor()
	{
		return false;
	}
}
