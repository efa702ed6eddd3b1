package com.zenvonor.x3.xdt.dltk.debug.core.model;

import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;

/**
 * Represents a conditional breakpoint in the X3 debugging engine
 */
public interface IX3ConditionalBreakpoint extends IScriptBreakpoint {

}
