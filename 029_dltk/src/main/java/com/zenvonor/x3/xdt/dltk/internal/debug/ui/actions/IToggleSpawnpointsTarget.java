/*
 * Contract for a target that says whether spawnpoints can be toggled for a text selection in a
 * workbench part, and toggles them, possibly failing with a CoreException.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.actions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IWorkbenchPart;

public interface IToggleSpawnpointsTarget {

    public boolean canToggleSpawnpoints(IWorkbenchPart part, ITextSelection selection);

    public void toggleSpawnpoints(IWorkbenchPart part, ITextSelection selection)
        throws CoreException;
}
