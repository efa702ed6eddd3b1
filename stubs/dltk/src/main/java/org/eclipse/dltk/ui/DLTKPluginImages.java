package org.eclipse.dltk.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKPluginImages {
	private static final PluginImagesHelper HELPER = new PluginImagesHelper(
			org.eclipse.core.runtime.Platform.getBundle("org.eclipse.dltk.standin"), new org.eclipse.core.runtime.Path("/icons"));

	/** The image of a DLTK icon key such as "org.eclipse.dltk.ui.class_obj.gif". */
	public static Image get(String key) {
		Image image = HELPER.get(key);
		if (image == null) {
			String name = key.startsWith("org.eclipse.dltk.ui.") ? key.substring("org.eclipse.dltk.ui.".length()) : key;
			HELPER.createManaged("obj16", name, key);
			image = HELPER.get(key);
		}
		return image;
	}

	/** Sets the enabled and disabled images of the local tool icon on the action. */
	public static void setLocalImageDescriptors(IAction action, String iconName) {
		ImageDescriptor enabled = HELPER.createUnManaged("elcl16", iconName);
		action.setImageDescriptor(enabled);
		action.setDisabledImageDescriptor(HELPER.createUnManaged("dlcl16", iconName));
	}
}
