/*
 * Shows a preference page whose only content is a single label taken from X3PreferencesMessages,
 * with the page description taken from the same messages class. The page works on the plug-in
 * store from X3UI, and its configuration block adds no keys to the overlay store, so the page
 * holds no editable settings. The base page calls setDescription, setPreferenceStore and
 * createConfigurationBlock, and then asks the block for its control.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import java.util.ArrayList;

import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlock;
import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlockPreferencePage;
import org.eclipse.dltk.ui.preferences.IPreferenceConfigurationBlock;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore.OverlayKey;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * This class does represent a preference page.
 */
public final class X3TranslationPreferencePage extends AbstractConfigurationBlockPreferencePage {

  /**
   * This class does represent a configuration block for this preference page.
   */
  class X3TranslationConfigurationBlock extends AbstractConfigurationBlock {

    public X3TranslationConfigurationBlock(final OverlayPreferenceStore store) {
      super(store);

      // An overlay store tracks only the keys added to it, and this list is empty, so addKeys
      // registers nothing for this block to load or save.
      final OverlayKey[] keys = createOverlayStoreKeys();
      store.addKeys(keys);
    }

    private OverlayKey[] createOverlayStoreKeys() {

      final ArrayList<OverlayKey> overlayKeys = new ArrayList<OverlayKey>();

      // No translation keys

      return overlayKeys.toArray(new OverlayKey[overlayKeys.size()]);
    }

    @Override
    public Control createControl(final Composite parent) {

      // The label sits in its own composite with a default one-column GridLayout, and that
      // composite is the control the page embeds.
      final Composite control = new Composite(parent, SWT.NONE);
      final GridLayout layout = new GridLayout();
      control.setLayout(layout);

      final Label labelControl = new Label(control, SWT.NONE);
      labelControl.setText(X3PreferencesMessages.X3TranslationPreferencePage_translationRemoved);

      // no more translation
      GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      // HORIZONTAL_ALIGN_BEGINNING keeps the label at its natural width on the left instead of
      // stretching it across the column.
      labelControl.setLayoutData(gd);

      return control;
    }

  }

  @Override
  protected void setDescription() {
    final String description = X3PreferencesMessages.X3TranslationConfigurationBlock_translation_tabTitle;
    setDescription(description);
  }

  @Override
  protected void setPreferenceStore() {
    // Any value the page reads or writes goes through the plug-in's own preference store obtained
    // from X3UI.
    setPreferenceStore(X3UI.getDefault().getPreferenceStore());
  }

  @Override
  protected Label createDescriptionLabel(final Composite parent) {
    // Returning null builds no description label above the block.
    return null;
  }

  @Override
  protected IPreferenceConfigurationBlock createConfigurationBlock(
      final OverlayPreferenceStore overlayPreferenceStore) {
    return new X3TranslationConfigurationBlock(overlayPreferenceStore);
  }

  @Override
  protected String getHelpId() {
    return "";
  }

}
