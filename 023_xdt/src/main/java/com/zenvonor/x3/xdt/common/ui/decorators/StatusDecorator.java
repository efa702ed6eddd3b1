/*
 * Chooses an overlay icon for resources of projects with the X3 nature. When the session is not
 * connected, every element of such a project gets the disconnected overlay. When it is connected,
 * remote files get the locked or read-only overlay. getDescriptor makes this choice for both the
 * lightweight decorate path and the image-based decorateImage path. The static refresh methods
 * find the enabled instance through the workbench decorator manager and post label-change events
 * on the UI thread. The first instance created also subscribes to locked-file changes, and those
 * changes feed back into refresh.
 */
package com.zenvonor.x3.xdt.common.ui.decorators;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;
import com.zenvonor.x3.xdt.internal.common.ui.ImageDescriptorRegistry;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;
import com.zenvonor.x3.xdt.internal.common.ui.utils.X3LockedFileJob;
import com.zenvonor.x3.xdt.internal.common.ui.views.ILockedFilesListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

/**
 * This class manages status decoration of resources.
 * 
 */
public class StatusDecorator extends LabelProvider implements
		ILabelDecorator, ILightweightLabelDecorator, ILockedFilesListener {

	/**
	 * Identifier of the decorator
	 */
	public static final String ID = "com.zenvonor.x3.xdt.ui.decorators.Status"; //$NON-NLS-1$

	public static final String TOP_RIGHT = "TOP_RIGHT"; //$NON-NLS-1$
	public static final String TOP_LEFT = "TOP_LEFT"; //$NON-NLS-1$
	public static final String BOTTOM_RIGHT = "BOTTOM_RIGHT"; //$NON-NLS-1$
	public static final String BOTTOM_LEFT = "BOTTOM_LEFT"; //$NON-NLS-1$
	public static final String UNDERLAY = "UNDERLAY"; //$NON-NLS-1$

	/**
	 * Shared across instances: only the first decorator constructed is stored here and registered
	 * with X3LockedFileJob, so repeated construction adds no duplicate listener.
	 */
	private static ILockedFilesListener lockedFilesListener = null;
	
	/**
	 * Creates the status decorator.
	 */
	public StatusDecorator() {
		
		if(lockedFilesListener == null) {
			lockedFilesListener = this;
			X3LockedFileJob.addChangeListener(lockedFilesListener);
		}
		
	}

	/**
	 * Returns the status decorator or null if it has not been enabled.
	 * 
	 * @return the status decorator
	 */
	public static StatusDecorator getDefault() {
		
		IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		
		// Do not force the decorator to be enabled when calling this method.
		if(decoratorManager != null && decoratorManager.getEnabled(ID)) {
			// Returns the provider the decorator manager holds for ID; the cast expects that
			// provider to be a StatusDecorator.
			return (StatusDecorator) decoratorManager.getBaseLabelProvider(ID);
		}
		
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILightweightLabelDecorator#decorate(java.lang.Object,
	 *      org.eclipse.jface.viewers.IDecoration)
	 */
	public void decorate(Object element, IDecoration decoration) {
		
		// Lightweight path: the overlay goes at the top left, and with no descriptor the element
		// is left undecorated.
		ImageDescriptor descriptor = getDescriptor(element);
		
		if(descriptor != null) {
			decoration.addOverlay(descriptor, IDecoration.TOP_LEFT);
		}
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// NOP
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 *      java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// No property change ever forces relabelling; updates arrive only through the refresh
		// methods.
		return false;
	}

	private ImageDescriptorRegistry getRegistry() {
		return CommonUIPlugin.getImageDescriptorRegistry();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image,
	 *      java.lang.Object)
	 */
	public Image decorateImage(Image image, Object element) {
		
		// Without a base image there is nothing to overlay, so null is returned.
		if(image == null) {
			return null;
		}
		
		ImageDescriptor descriptor = getDescriptor(element);
		if(descriptor != null) {
			// The composite of base image and overlay is obtained through the plugin's image
			// descriptor registry rather than being created and disposed here.
			return getRegistry().get(new DecorationOverlayIcon(image, descriptor, IDecoration.TOP_LEFT));
		}
		
		return image;
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String, java.lang.Object)
	 */
	public String decorateText(String text, Object element) {
		// Returning null leaves label text undecorated; this decorator only changes images.
		return null;
	}

	/**
	 * This method refresh the resource decoration.
	 * 
	 */
	public static void refresh() {
		
		// Posted to the UI thread so any thread can call it; it updates every element the
		// decorator with this ID decorates.
		Display.getDefault().asyncExec(new Runnable() {
	
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
				decoratorManager.update(ID);
			}
			
		});

	}

	/**
	 * This method refresh the resource decoration.
	 * 
	 * @param resourcesToBeUpdated the list of resource to be refreshed.  
	 */
	public static void refresh(List<IResource> resourcesToBeUpdated) {	
		// A null list is ignored, while an empty list still produces an event with an empty array.
		if(resourcesToBeUpdated == null) {
			return;
		}
		IResource[] rscArray = resourcesToBeUpdated.toArray(new IResource[resourcesToBeUpdated.size()]);
		refresh(rscArray);
	}	
	
	/**
	 * This method refresh the resource decoration.
	 * 
	 * @param resourcesToBeUpdated the list of resource to be refreshed.  
	 */
	public static void refresh(IResource[] resourcesToBeUpdated) {

		if(resourcesToBeUpdated == null) {
			return;
		}
		// getDefault returns null while the decorator is disabled, and then there is nothing to
		// refresh.
		StatusDecorator decorator = getDefault();
		if(decorator == null) {
			return;
		}
		// The event names only the given resources, so viewers relabel just those elements.
		decorator.fireLabelEvent(new LabelProviderChangedEvent(decorator, resourcesToBeUpdated));
	}
	
	/**
	 * This method refresh the resource decoration.
	 * 
	 * @param resource the resource to be refreshed.  
	 */
	public static void refresh(IResource resource) {
		// A null resource becomes a one-element array holding null, which passes the null check in
		// the array overload.
		refresh(new IResource[] { resource });
	}

	private void fireLabelEvent(final LabelProviderChangedEvent event) {
		
		// fireLabelProviderChanged notifies viewer listeners that touch widgets, so it runs
		// asynchronously on the display thread.
		Display.getDefault().asyncExec(new Runnable() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				fireLabelProviderChanged(event);
			}
			
		});
		
	}

	private ImageDescriptor getDescriptor(Object element) {
		
		ImageDescriptor descriptor = null;
		IProject project = null;
		IFile file = null;

		// Non-adaptable elements never get a project, so they get no overlay.
		if(element instanceof IAdaptable) {
			project = EditorHelper.getProjectFromAdaptable((IAdaptable) element);
		}
		
		if(project!=null) {
			
			// In case of file check
			if(element instanceof IFile || element instanceof IAdaptable) {
				file = XdtResourceHelper.getFile(element);
			}
		
			if(X3CommonCore.hasX3Nature(project)) {

				X3ProjectContext projectCtx = X3CommonCore.getContext(project);
				
			    X3SessionHandler session = projectCtx.getSessionHandler(false);
			    
			    // Example of precedence: if the session is not connected, even a locked remote
			    // file shows only the disconnected overlay. If it is connected, a remote file that
			    // is both locked and read-only shows the locked overlay, and a non-remote file
			    // shows none.
			    if(session.hasStatusConnected()) {
			    	
			    	if(XdtResourceHelper.isRemote(file)) {
				        if(projectCtx.getFileManager().isLocked(file)) {
				        	descriptor = X3PluginImages.DESC_OVR_LOCKED;
				        }
				        else if(XdtResourceHelper.isReadOnly(file)) {
				        	descriptor = X3PluginImages.DESC_OVR_READONLY;
				        }
			    	}
			    } 
			    else {
			    	descriptor = X3PluginImages.DESC_OVR_DISCONNECTED;
			    }
			}
		}

		return descriptor;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.internal.common.ui.views.ILockedFilesListener#updateFilesList(java.util.ArrayList)
	 */
	@Override
	public void updateFilesList(ArrayList<IResource> list) {
		// Each locked-files notification relabels exactly the resources in the list it carries.
		StatusDecorator.refresh(list);
	}
	
}
