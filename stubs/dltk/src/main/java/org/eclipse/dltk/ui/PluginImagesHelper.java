package org.eclipse.dltk.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class PluginImagesHelper {
	private final Bundle bundle;
	private final IPath iconsPath;
	private ImageRegistry registry;

	public PluginImagesHelper(Bundle bundle, IPath iconsPath) {
		this.bundle = bundle;
		this.iconsPath = iconsPath;
	}

	/** The descriptor of an icon of the bundle, under its folder; the missing image when absent. */
	public ImageDescriptor createUnManaged(String prefix, String name) {
		URL url = bundle == null ? null : FileLocator.find(bundle, iconsPath.append(prefix).append(name), null);
		return url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
	}

	public ImageDescriptor createManaged(String prefix, String name, String key) {
		ImageDescriptor descriptor = createUnManaged(prefix, name);
		getImageRegistry().put(key, descriptor);
		return descriptor;
	}

	public Image get(String key) {
		return getImageRegistry().get(key);
	}

	public ImageRegistry getImageRegistry() {
		if (registry == null) {
			registry = new ImageRegistry();
		}
		return registry;
	}
}
