package com.zenvonor.x3.xdt.common.ui.decorators;

import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/**
 * A status decoration changed listener is notified when the status decorations change.
 * 
 */
public interface IStatusDecorationChangedListener {

	/**
	 * This method is called when the decorations change and the receiver needs to refresh decorations.
	 * 
	 * @param event The event details.
	 */
	public void decorationChanged(LabelProviderChangedEvent event);
	
}
