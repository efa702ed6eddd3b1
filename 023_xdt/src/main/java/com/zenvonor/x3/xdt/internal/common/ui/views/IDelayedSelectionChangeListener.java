/*
 * Declares a single callback, updateDisplay, for listeners that refresh their display.
 */
package com.zenvonor.x3.xdt.internal.common.ui.views;

public interface IDelayedSelectionChangeListener {

	void updateDisplay();
}
