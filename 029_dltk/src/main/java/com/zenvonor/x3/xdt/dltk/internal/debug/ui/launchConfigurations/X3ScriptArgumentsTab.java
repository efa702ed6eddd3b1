/*
 * Arguments tab for X3 launches whose interpreter-arguments block factory yields null instead of a
 * block.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.launchConfigurations;

import org.eclipse.dltk.debug.ui.launchConfigurations.ScriptArgumentsTab;
import org.eclipse.dltk.internal.debug.ui.launcher.InterpreterArgumentsBlock;

public class X3ScriptArgumentsTab extends ScriptArgumentsTab {

    protected InterpreterArgumentsBlock createInterpreterArgsBlock() {
        return null;
    }
}
