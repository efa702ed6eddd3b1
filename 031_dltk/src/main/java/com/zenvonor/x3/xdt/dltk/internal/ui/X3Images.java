package com.zenvonor.x3.xdt.dltk.internal.ui;

import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.ui.PluginImagesHelper;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Bundle of most images used by the X3 plug-in.
 * 
 *
 */
public class X3Images {

	/**
	 * The registry is created lazily on first access. The null check is not synchronized.
	 */
	private static ImageRegistry fgImageRegistry= null;
	
	/*
	 * Helper method to access the image registry from the X3UI class.
	 */
	static ImageRegistry getImageRegistry() {
		if (fgImageRegistry == null) {
			fgImageRegistry= new ImageRegistry();
		}
		return fgImageRegistry;
	}
	
    /**
     * This runs during class initialisation, so X3UI.getDefault() must already be available when
     * X3Images is first touched.
     */
    private final static PluginImagesHelper helper = new PluginImagesHelper(X3UI.getDefault().getBundle(), new Path("/icons"));

    /**
	 * Returns the image managed under the given key in this registry.
	 * 
	 * @param key
	 *            the image's key
	 * @return the image managed under the given key
	 */
	public static Image get(String key) {
		return getImageRegistry().get(key);
	}
    

}
