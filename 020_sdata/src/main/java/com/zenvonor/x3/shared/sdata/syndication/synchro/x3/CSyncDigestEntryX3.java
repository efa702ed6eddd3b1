/*
 * Adds an endpoint alias to a synchronisation digest entry. The endpoint, tick, conflict property
 * and timestamp go to the base class unchanged, and the alias is held here and can be replaced
 * later through its setter.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro.x3;

import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigestEntry;

import java.util.Date;

public class CSyncDigestEntryX3 extends CSyncDigestEntry
{
    private String pEndPointAlias;

    public String getEndPointAlias()
    {
        return pEndPointAlias;
    }

    public void setEndPointAlias(String pEndPointAlias)
    {
        this.pEndPointAlias = pEndPointAlias;
    }

    public CSyncDigestEntryX3(String aEndPoint, long aTick, int aConflictProperty, Date aTimeStamp, String aEndPointAlias)
    {
        super(aEndPoint, aTick, aConflictProperty, aTimeStamp);
        pEndPointAlias = aEndPointAlias;
    }

    public CSyncDigestEntryX3(String aEndPoint, long aTick, int aConflictProperty, Date aTimeStamp)
    {
        super(aEndPoint, aTick, aConflictProperty, aTimeStamp);
        // Without an alias argument the alias starts as null.
        pEndPointAlias = null;
    }

}
