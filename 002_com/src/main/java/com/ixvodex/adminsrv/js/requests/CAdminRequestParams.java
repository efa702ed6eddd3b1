package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequestParams;
import com.ixvodex.util.CXFileText;

/**
 * This class parse adxadmin xml file and return various objects member of this xml tree.
 * 
 */
public class CAdminRequestParams extends CAdminAbstractRequestParams {

    /**
     * Adds nothing to the base class; it only fixes the type used for parsing the request file in
     * this package.
     */
    public CAdminRequestParams(CXFileText aFileParams,CAdminContext aEnv) throws Exception {
        super(aFileParams,aEnv);
    }

}
