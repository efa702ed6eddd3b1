/*
 * Merge viewer for comparing X3 sources. The DLTK script merge viewer does the work, taking the X3
 * text tools and the X3 UI preference store from the X3UI singleton, and its title from
 * X3CompareMessages.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.compare;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.dltk.ui.compare.ScriptMergeViewer;
import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

public class X3MergeViewer extends ScriptMergeViewer {
  public X3MergeViewer(Composite parent, CompareConfiguration configuration) {
    super(parent, configuration);
  }

  @Override
  protected ScriptTextTools getTextTools() {
    return X3UI.getDefault().getTextTools();
  }

  @Override
  protected IPreferenceStore getPreferenceStore() {
    return X3UI.getDefault().getPreferenceStore();
  }

  @Override
  public String getTitle() {
    return X3CompareMessages.CompareTitle;
  }
}
