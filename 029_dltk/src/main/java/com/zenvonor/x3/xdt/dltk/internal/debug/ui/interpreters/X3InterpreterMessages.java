/*
 * Holds localized strings for the X3 interpreter dialog and combo block; loading the class fills
 * each public field from the bundle named below, and the private constructor prevents instances.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.interpreters;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for interpreter classes
 */
public class X3InterpreterMessages extends NLS {
  /**
   * NLS matches fields to bundle keys by name, so renaming a field requires renaming its key in
   * the properties file.
   */
  private static final String BUNDLE_NAME =
		"com.zenvonor.x3.xdt.dltk.internal.debug.ui.interpreters.x3InterpeterMessages";

  public static String AddX3InterpreterDialog_0;

  public static String X3InterpreterComboBlock_buttonAdd;
  public static String X3InterpreterComboBlock_buttonAddAll;
  public static String X3InterpreterComboBlock_buttonRemove;
  public static String X3InterpreterComboBlock_CategoryAutomatic;
  public static String X3InterpreterComboBlock_CategoryManual;
  public static String X3InterpreterComboBlock_errorMessage, X3InterpreterComboBlock_errorTitle;
  public static String X3InterpreterComboBlock_title;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, X3InterpreterMessages.class);
  }

  private X3InterpreterMessages() {}
}
