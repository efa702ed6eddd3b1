/*
 * A delete variant of the standard query that only changes how the program id is resolved, picking
 * a configured or default delete program in XML or non-XML form and prefixing it with the
 * treatment code.
 */
package com.zenvonor.x3.comm.sdata.request.query;

import com.zenvonor.x3.comm.sdata.request.CSDataX3RequestStc;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IPageRequestDelete;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

public class CSDataX3RequestQueryDelete extends CSDataX3RequestQueryStd implements IPageRequestDelete {

    /**
     * Configured program names under these keys override the built-in defaults below.
     */
    private static String QUERY_D = "runtime.bundle_sdata.query.delete.spgmid";
    private static String QUERY_D_XML = "runtime.bundle_sdata.query.delete.xml.spgmid";
    private static final String SPGM_QUERY_D = "ISDELETE";
    private static final String SPGM_QUERY_D_XML = "ISDELETE_XML";

    public CSDataX3RequestQueryDelete(boolean isLinked, String linkParam, IRequest aRequest) {
        super(isLinked, linkParam, aRequest);

    }

    @Override
    public String getCompleteSpgmId() throws CXSDataException {
        String aSpgmName = null;
        String wProp = this.getX3Context().getServiceConfig().getProperty(CSDataX3RequestStc.ISXML);
        // Only the value "off" selects the non-XML program; a missing or any other value selects
        // the XML one.
        if (wProp != null && wProp.equalsIgnoreCase("off")) {
            aSpgmName = this.getX3Context().getServiceConfig().getProperty(QUERY_D);
            if (aSpgmName == null) {
                aSpgmName = SPGM_QUERY_D;
            }

        } else {
            aSpgmName = this.getX3Context().getServiceConfig().getProperty(QUERY_D_XML);
            if (aSpgmName == null) {
                aSpgmName = SPGM_QUERY_D_XML;
            }
        }
        // Produces treatment code, colon, program name, e.g. treatment T with no configured name
        // and XML mode gives T:ISDELETE_XML.
        return super.getTrtCode() + ":" + aSpgmName;
    }
}
