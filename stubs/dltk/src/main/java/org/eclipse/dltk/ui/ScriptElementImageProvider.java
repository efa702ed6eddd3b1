package org.eclipse.dltk.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptElementImageProvider {
	/** The workbench's generic element image; flags do not change it here. */
	public static ImageDescriptor getFieldImageDescriptor(int flags) {
		return shared(ISharedImages.IMG_OBJ_ELEMENT);
	}

	public static ImageDescriptor getMethodImageDescriptor(int flags) {
		return shared(ISharedImages.IMG_OBJ_ELEMENT);
	}

	private static ImageDescriptor shared(String key) {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(key) : null;
	}
}
