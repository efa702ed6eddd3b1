/*
 * Getters exposing credentials, language, pool alias and spmgid for a call.
 */
package com.zenvonor.x3.shared.bundles.context;

public interface ICallX3Context {

    public String getSageUser();

    public String getSagePassword();

    public String getSpmgid();

    public String getLang();

    public String getPoolAlias();
}
