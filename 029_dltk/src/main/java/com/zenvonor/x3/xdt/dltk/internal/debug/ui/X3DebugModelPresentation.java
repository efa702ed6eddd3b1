/*
 * Supplies the Debug UI with the x3 debug model's editor id, breakpoint labels and icons, and
 * variable icons. Conditional breakpoints get a label built from the language name and their
 * expression, plus their own icon. Exception breakpoints get their own icon, and every other
 * breakpoint falls back to the superclass. Variable icons are chosen by a wrapper's name or by a
 * variable's id, with null returned when nothing matches or a lookup throws.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui;

import com.zenvonor.x3.xdt.dltk.debug.core.model.IX3ConditionalBreakpoint;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;
import org.eclipse.dltk.debug.core.model.IScriptExceptionBreakpoint;
import org.eclipse.dltk.debug.core.model.IScriptVariable;
import org.eclipse.dltk.debug.ui.ScriptDebugModelPresentation;
import org.eclipse.dltk.debug.ui.breakpoints.BreakpointUtils;
import org.eclipse.dltk.internal.debug.core.model.ScriptVariableWrapper;
import org.eclipse.dltk.ui.DLTKPluginImages;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;

public class X3DebugModelPresentation extends ScriptDebugModelPresentation 
{
	public X3DebugModelPresentation() 
	{
		// syncExec runs the image lookup on the display thread and blocks the constructing thread
		// until it completes; the returned image is discarded.
		Display.getDefault().syncExec(new Runnable() {
			public void run() 
			{
				X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.globalvars.gif");
			}
		});
	}

	public String getEditorId(IEditorInput input, Object element) 
	{
		// Every input and element maps to the same editor id.
		return "X3Plugin.editor";
	}

	protected String getBreakpointText(IScriptBreakpoint breakpoint) 
	{
		try 
		{
			StringBuffer sb = new StringBuffer();
			String language = BreakpointUtils.getLanguageToolkit(breakpoint).getLanguageName();
			if (breakpoint instanceof IX3ConditionalBreakpoint) 
			{
				IX3ConditionalBreakpoint conditionalBreakpoint = (IX3ConditionalBreakpoint) breakpoint;
				String expression = conditionalBreakpoint.getExpression();
				// On CoreException from getExpression, the empty catch below lets control fall
				// through to the superclass label.
				sb.append(NLS.bind(Messages.X3DebugModelPresentation_breakpointText1, language, expression));
				return sb.toString();
			}
		} 
		catch (CoreException e) 
		{
		}
		return super.getBreakpointText(breakpoint);
	}

	protected Image getBreakpointImage(IScriptBreakpoint breakpoint) 
	{
		// The conditional check comes first, so a breakpoint implementing both interfaces gets the
		// conditional icon.
		if (breakpoint instanceof IX3ConditionalBreakpoint) 
		{
			return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.x3conditional_brk.gif");
		} 
		else if (breakpoint instanceof IScriptExceptionBreakpoint) 
		{
			return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.x3exception_brk.gif");
		} 
		else 
		{
			return super.getBreakpointImage(breakpoint);
		}
	}
	protected Image getVariableImage(IScriptVariable variable) 
	{
		try
		{
			if (variable instanceof ScriptVariableWrapper) 
			{
				// A wrapper named like the DLTK global-variables node gets the global icon; any
				// other wrapper gets the class icon.
				if (org.eclipse.dltk.internal.debug.core.model.Messages.ScriptStackFrame_globalVariables
						.equals(variable.getName())) 
				{
					return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.globalvars.gif");
				} 
				else 
				{
					return DLTKPluginImages.get("org.eclipse.dltk.ui.class_obj.gif");
				}
			} 
			else 
			{
				// Other variables are matched by id against "global", "local", "table" and "mask".
				// An unmatched id, or any exception thrown along the way, ends at the null return,
				// meaning no icon.
				String key = variable.getId();
				if ("global".equals(key)) 
				{
					return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.globalvars.gif");
				}
				if ("local".equals(key)) 
				{
					return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.localvars.gif");
				}
				if ("table".equals(key)) 
				{
					return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.tablefields.gif");
				}
				if ("mask".equals(key)) 
				{
					return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.maskfields.gif");
				}

			}
		} 
		catch(Exception e) 
		{
		}

		return null;
	}
}
