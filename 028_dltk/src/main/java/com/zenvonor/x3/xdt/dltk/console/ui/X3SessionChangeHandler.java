/*
 * Forwards every session change event unchanged to the shared console factory, which decides how
 * the consoles react.
 */
package com.zenvonor.x3.xdt.dltk.console.ui;

import com.zenvonor.x3.xdt.common.core.connector.IX3SessionChangeEvent;
import com.zenvonor.x3.xdt.common.core.connector.IX3SessionChangeListener;
import com.zenvonor.x3.xdt.dltk.internal.console.ui.X3ConsoleFactory;

public class X3SessionChangeHandler implements IX3SessionChangeListener {
	@Override
	public void sessionChanged(IX3SessionChangeEvent event) {
		X3ConsoleFactory.getDefault().handleSessionEvent(event);
	}
}
