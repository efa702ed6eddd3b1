/*
 * The standard read query: it chooses a query program name from configuration, falling back to
 * built-in names, and takes its treatment code from the collection type found by the resource
 * name.
 */
package com.zenvonor.x3.comm.sdata.request.query;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeCollection;

public class CSDataX3RequestQueryStd extends CSDataX3RequestQuery {


    private static String QUERY = "runtime.bundle_sdata.query.spgmid";
    private static String QUERY_XML = "runtime.bundle_sdata.query.xml.spgmid";
    private static String SPGM_QUERY = "QUERY";
    private static String SPGM_QUERY_XML = "QUERY_XML";
    /**
     * Hides the inherited pColType; because getCollectionType is overridden, the parent's methods
     * also fill and read this field through the override, leaving the inherited one unused.
     */
    CXSchemaTypeCollection pColType = null;

    public CSDataX3RequestQueryStd(boolean isLinked, String linkParam, IRequest aRequest) {
        super(isLinked, linkParam, aRequest);
    }

    @Override
    protected void init() {
        super.init();
    }


    @Override
    public CXSchemaTypeCollection getCollectionType() {
        if (this.pColType == null) {
            this.pColType = (CXSchemaTypeCollection) this.getSchema().findCollection(this.getRsrc().getName());
        }
        return this.pColType;
    }

    @Override
    public String getCompleteSpgmId() throws CXSDataException {
        String aSpgmName = null;
        String wProp = this.getX3Context().getServiceConfig().getProperty(ISXML);
        // Only "off" selects the non-XML program name; otherwise the XML name is used.
        if (wProp != null && wProp.equalsIgnoreCase("off")) {
            aSpgmName = this.getX3Context().getServiceConfig().getProperty(QUERY);
            if (aSpgmName == null) {
                aSpgmName = SPGM_QUERY;
            }

        } else {
            aSpgmName = this.getX3Context().getServiceConfig().getProperty(QUERY_XML);
            if (aSpgmName == null) {
                aSpgmName = SPGM_QUERY_XML;
            }
        }
        // The name is appended straight after the parent's result, with no separator added here.
        return super.getCompleteSpgmId() + aSpgmName;
    }

    @Override
    protected String findTrtCode() {
        // Reads the field rather than the getter, so it returns null until getCollectionType has
        // run once.
        if (this.pColType != null) {
            return this.pColType.getTrtCode();
        }
        return null;
    }

    @Override
    protected String getAction() {
        return "R"; //reading
    }

}
