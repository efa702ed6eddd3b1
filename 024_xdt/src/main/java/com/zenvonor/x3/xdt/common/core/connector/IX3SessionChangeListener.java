package com.zenvonor.x3.xdt.common.core.connector;

/** Current X3 connection change listener interface */
public interface IX3SessionChangeListener {
	/**
	 * Called when an event occurs
	 *
	 * @param event a event describing changes in progress
	 */
	void sessionChanged(IX3SessionChangeEvent event);
}
