/*
 * Language resources of the SDK server, loaded under an id derived from this class.
 */
package com.zenvonor.x3.bridge.bundle.sdk.server;

import com.ixvodex.util.CResources;

public class CSdkServerResources extends CResources{
    private static final String RES_ID = extractResIdFromClassName(CSdkServerResources.class);

    public CSdkServerResources(String aLang) {
        super(RES_ID, aLang, getCallerClassLoader(RES_ID));
    }


}
