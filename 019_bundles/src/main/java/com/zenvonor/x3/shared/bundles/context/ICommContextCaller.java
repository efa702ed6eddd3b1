/*
 * Implemented by types that can hand out their ICommContext.
 */
package com.zenvonor.x3.shared.bundles.context;

public interface ICommContextCaller {
    public ICommContext getXContext();
}
