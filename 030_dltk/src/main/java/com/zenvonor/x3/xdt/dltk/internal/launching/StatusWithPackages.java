/*
 * Status subclass that only hands severity, plugin id and message to Status and adds no fields of
 * its own.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import org.eclipse.core.runtime.Status;

@SuppressWarnings("all")
public class StatusWithPackages extends Status {

    public StatusWithPackages(int severity, String pluginId, String message) {
        super(severity, pluginId, message);
    }
}
