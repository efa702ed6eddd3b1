/*
 * Holds the localized wizard titles and descriptions, which NLS fills from the properties bundle
 * named below.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class X3WizardMessages extends NLS {
    private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.internal.ui.wizards.X3WizardMessages"; //$NON-NLS-1$

    public static String ProjectCreationWizard_title;
    public static String ProjectCreationWizardFirstPage_title;
    public static String ProjectCreationWizardFirstPage_description;
    public static String NewFileWizard_title;
    public static String NewFileWizardFirstPage_title;
    public static String NewFileWizardFirstPage_description;

    static {
        // Runs once on class load and assigns each public static field from the bundle key of the
        // same name.
        NLS.initializeMessages(BUNDLE_NAME, X3WizardMessages.class);
    }

    private X3WizardMessages() {
    }
   
}
