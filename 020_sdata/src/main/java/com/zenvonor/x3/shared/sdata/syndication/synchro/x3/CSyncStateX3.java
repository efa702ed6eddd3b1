/*
 * Extends the synchronisation state with a resource kind string, which is only stored and returned
 * through its getter and setter.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro.x3;

import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncState;

public class CSyncStateX3 extends CSyncState
{

    private String     resourceKind;


    public String getResourceKind()
    {
        return resourceKind;
    }

    public void setResourceKind(String resourceKind)
    {
        this.resourceKind = resourceKind;
    }
}
