/*
 * Sortable debug view that lists the shared content manager's "class" elements in seven columns
 * and can turn selected rows into watch expressions. createActions builds one action, which is
 * placed on the toolbar and in the context menu. That action and a double-click both read the name
 * column of each selected row, register it with the debug plug-in's expression manager, and bind
 * it to the current debug context.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.utils.X3ColumnType;
import com.zenvonor.x3.xdt.common.ui.utils.X3SortableColumn;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.swt.widgets.TableItem;

@SuppressWarnings("unchecked")
public class X3DebugClassesView extends X3AbstractDebugView {

	// The view viewer columns definition
	private final X3SortableColumn[] columns = { new X3SortableColumn(X3DebugViewMessages.Number_title, 75,
			X3ColumnType.INTEGER_TYPE), new X3SortableColumn(
			X3DebugViewMessages.Name_title, 100), new X3SortableColumn(X3DebugViewMessages.Lock_title, 75,
			X3ColumnType.INTEGER_TYPE), new X3SortableColumn(X3DebugViewMessages.Symbol_title, 75,
			X3ColumnType.INTEGER_TYPE), new X3SortableColumn(X3DebugViewMessages.Symbols_title, 75,
			X3ColumnType.INTEGER_TYPE), new X3SortableColumn(X3DebugViewMessages.OctetBuffer_title, 100,
			X3ColumnType.INTEGER_TYPE), new X3SortableColumn(X3DebugViewMessages.OctetBuffers_title, 100,
			X3ColumnType.INTEGER_TYPE) };

	public X3DebugClassesView() {
		super(true);
	}

	@Override
	protected X3SortableColumn[] getColumns() {
		return columns;
	}

	@Override
	protected X3BasicDebugViewContentProvider getContentProvider() {
		return new X3DebugClassesViewContentProvider();
	}

	/**
	 * Content provider dedicated to the view
	 */
	class X3DebugClassesViewContentProvider extends X3BasicDebugViewContentProvider {

		/**
		 * Returns an empty array while the view is unavailable or hidden; the base class refreshes
		 * the viewer when it becomes visible.
		 */
		public Object[] getElements(Object inputElement) {

			if (X3DebugClassesView.this.isAvailable() && X3DebugClassesView.this.isVisible()) {
				return debugViewContentMgr.getElementsList("class"); //$NON-NLS-1$
			}
			return new Object[] {};
		}
	}

	protected void configureToolBar(IToolBarManager tbm) {
		// Relies on createActions having set addWatchAction before the toolbar is configured.
		tbm.add(this.addWatchAction);
	}

	Action addWatchAction = null;

	protected void createActions() {
		addWatchAction = new Action(X3Messages.ADD_WATCH_EXP) {
			public void run() {
				addToWatch();
			}
		};
		addWatchAction.setImageDescriptor(X3PluginImages.DEBUG_WATCH_EXP);
	}

	protected void fillContextMenu(IMenuManager menu) {
		menu.add(addWatchAction);
	}

	/**
	 * Does nothing for a null or empty selection; otherwise each selected row adds one watch
	 * expression, and its context is set after it has been added.
	 */
	private void addToWatch() {
		TableItem[] selected = getSelection();
		if (selected == null || selected.length < 1) {
			return;
		}
		IExpressionManager expressionManager = DebugPlugin.getDefault().getExpressionManager();
		for (TableItem item : selected) {
			IWatchExpression watchExpression = expressionManager.newWatchExpression(item.getText(1));
			expressionManager.addExpression(watchExpression);
			watchExpression.setExpressionContext(getContext());
		}
	}

	/**
	 * Returns the current debug context as a debug element, or null if there is none.
	 */
	public static IDebugElement getContext() {
		// A launch is mapped to its debug target; any other kind of context object leaves the
		// result null.
		IAdaptable object = DebugUITools.getDebugContext();
		IDebugElement context = null;
		if (object instanceof IDebugElement) {
			context = (IDebugElement) object;
		} else if (object instanceof ILaunch) {
			context = ((ILaunch) object).getDebugTarget();
		}
		return context;
	}

	public void doubleClick(DoubleClickEvent event) {
		// A double-click behaves exactly like the add-watch action.
		addToWatch();
	}
}
