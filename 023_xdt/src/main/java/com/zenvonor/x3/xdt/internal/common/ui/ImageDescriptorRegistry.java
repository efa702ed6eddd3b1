package com.zenvonor.x3.xdt.internal.common.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Images made from image descriptors, one per descriptor, disposed with the display.
 */
public class ImageDescriptorRegistry {

	/**
	 * Keyed by descriptor, so equal descriptors share one image.
	 */
	private final Map<ImageDescriptor, Image> registry = new HashMap<ImageDescriptor, Image>();
	private final Display display;

	public ImageDescriptorRegistry() {
		this(Display.getDefault());
	}

	public ImageDescriptorRegistry(Display display) {
		this.display = display;
		// asyncExec runs on the display's thread, where disposeExec is called. The registry can
		// therefore be built from any thread, and the images are disposed with the display.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				ImageDescriptorRegistry.this.display.disposeExec(new Runnable() {
					@Override
					public void run() {
						dispose();
					}
				});
			}
		});
	}

	/**
	 * The image of a descriptor, created on first request
	 * @param descriptor image descriptor, null for the missing image
	 * @return image, or null if it cannot be created
	 */
	public synchronized Image get(ImageDescriptor descriptor) {
		// null maps to the missing-image descriptor, which is cached like any other.
		if (descriptor == null) {
			descriptor = ImageDescriptor.getMissingImageDescriptor();
		}
		Image image = this.registry.get(descriptor);
		if (image != null) {
			return image;
		}
		// false: no default image on failure. A failed creation returns null, is not cached, and
		// is tried again on the next call.
		image = descriptor.createImage(false, this.display);
		if (image != null) {
			this.registry.put(descriptor, image);
		}
		return image;
	}

	/**
	 * Dispose all the images
	 */
	public synchronized void dispose() {
		for (Image image : this.registry.values()) {
			image.dispose();
		}
		this.registry.clear();
	}
}
