/*
 * Represents an SData response for asynchronous work, carrying a tracking document and a location
 * taken from a CASyncTracker, with OK as the default status.
 */
package com.zenvonor.x3.sdata.synchro.tracking;

import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.request.CAbstractSDataResponse;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

public class CASyncResponse extends CAbstractSDataResponse implements ISDataResponse
{
    /**
     * Builds an OK response whose location and tracking content both come from the given tracker.
     */
    public static CASyncResponse getASyncResponseDefault(CASyncTracker aTracer)
    {
        return new CASyncResponse(CDefs.EHttpStatus.OK, aTracer.getLocation(), aTracer.toTracking());
    }

    public CASyncResponse()
    {
    }

    public CASyncResponse(CDefs.EHttpStatus aStatus, String aLocation, CTracking aContent)
    {
        super(0, aContent, null, aLocation, aStatus, null);
    }

    @Override
    protected CDefs.EHttpStatus getDefaultStatus()
    {
        return CDefs.EHttpStatus.OK;
    }
}
