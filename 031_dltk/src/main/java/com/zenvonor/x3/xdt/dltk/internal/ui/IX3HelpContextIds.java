package com.zenvonor.x3.xdt.dltk.internal.ui;

/**
 * Help context id's used for X3 help.
 * <p>
 * This interface contains constants only; it is not intended to be implemented
 * or extended.
 * </p>
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 *              Note that this interface includes constants only.
 * 
 */
public interface IX3HelpContextIds {

    /**
     * Generic prefix for <code>X3</code> help context ids.
     */
    String PREFIX = "com.zenvonor.x3.xdt.dltk.core."; //$NON-NLS-1$

    /** X3 editor help context.
     */
    String X3_EDITOR = PREFIX + "x3_editor_context"; //$NON-NLS-1$
}
