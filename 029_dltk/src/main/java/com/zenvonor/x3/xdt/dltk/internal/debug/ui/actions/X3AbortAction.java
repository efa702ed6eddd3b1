/*
 * View action delegate whose run only prints a line to standard output; init and selectionChanged
 * do nothing, so no view or selection state is kept.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class X3AbortAction implements IViewActionDelegate {

  public void init(IViewPart view) {}

  public void run(IAction action) {
    System.out.println("running X3AbortAction");
  }	

  public void selectionChanged(IAction action, ISelection selection) {}
}
