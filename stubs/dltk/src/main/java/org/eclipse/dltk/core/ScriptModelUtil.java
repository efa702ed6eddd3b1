package org.eclipse.dltk.core;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptModelUtil {
	public static boolean isPrimary(ISourceModule module) {
		return module.isPrimary();
	}

	public static IProjectFragment getProjectFragment(IModelElement element) {
		return (IProjectFragment) element.getAncestor(IModelElement.PROJECT_FRAGMENT);
	}
}
