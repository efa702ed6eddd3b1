/*
 * Factory the compare framework calls to get a viewer; each call builds a new X3MergeViewer under
 * the given parent with the given configuration.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class X3MergeViewerCreator implements IViewerCreator {
  
  public Viewer createViewer(Composite parent, CompareConfiguration config) {
    return new X3MergeViewer(parent, config);
  }
}
