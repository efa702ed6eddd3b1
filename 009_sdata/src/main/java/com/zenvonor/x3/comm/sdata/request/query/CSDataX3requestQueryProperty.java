/*
 * A query over a property collection named explicitly by the caller, with a caller-given program
 * id, filter condition and optional treatment code. The constructor writes the condition into the
 * request's provider context, which execute later reads as the query's where clause. The
 * collection type is found by the given collection name instead of the resource name, and the
 * resource kind name is derived from it on that first lookup. The program id is the given id, with
 * _XML added unless XML is switched off, prefixed by the explicit treatment code when one was
 * given.
 */
package com.zenvonor.x3.comm.sdata.request.query;

import com.zenvonor.x3.comm.sdata.request.CSDataX3RequestStc;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3RequestQueryProperty;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeCollection;

public class CSDataX3requestQueryProperty extends CSDataX3RequestQuery implements ISDataX3RequestQueryProperty {

	String pCondition;
	private String pResourceKindProperty;
	String pSpgmId;
	String pStcCol;
	String pTrt;

	public CSDataX3requestQueryProperty(boolean isLinked, String linkParam, IRequest aRequest, String aSpgmId, String aStcColProp, String aCondition) {
		super(isLinked, linkParam, aRequest);

		this.pStcCol = aStcColProp;
		this.pSpgmId = aSpgmId;
		this.pCondition = aCondition;
		// Replaces any where clause already on the shared provider context; execute picks it up
		// through getWhere.
		aRequest.getProviderContext().setWhere(pCondition);
	}

	/**
	 * Constructor with an explicit treatment code
	 * @param isLinked
	 * @param linkParam
	 * @param aRequest
	 * @param aTrt
	 * @param aSpgmId
	 * @param aStcColProp
	 * @param aCondition
	 */
	public CSDataX3requestQueryProperty(boolean isLinked, String linkParam, IRequest aRequest, String aTrt, String aSpgmId, String aStcColProp, String aCondition) {
		// Reuses the other constructor, then records the explicit treatment code used by
		// getCompleteSpgmId.
		this(isLinked, linkParam, aRequest, aSpgmId, aStcColProp, aCondition);
		this.pTrt = aTrt;
	}

	@Override
	protected String findTrtCode() throws CXSDataException {

		String aTrtCode = null;
		if (this.getRsrc() != null) {
			aTrtCode = this.getRsrc().getTrtCode();
			if (aTrtCode == null && this.getRsrcType() != null) {
				aTrtCode = this.getRsrcType().getTrtCode();
			}
		}

		if (aTrtCode == null) {
			CDiagnosis Diag = new CDiagnosis(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
			Diag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			Diag.setApplicationCode(CDiagnosisDefs.EApplicationCode.SERVERERROR.toString());
			Diag.setMessage("findTrtCode: Can't retrieve X3 SData treatement ");
			throw new CXSDataException(Diag);
		}
		return aTrtCode;
	}

	@Override
    public CXSchemaTypeCollection getCollectionType() {
        if (this.pColType == null) {
            // Looked up by the caller-given collection name and cached in the inherited field.
            this.pColType = (CXSchemaTypeCollection) this.getSchema().findCollection(this.pStcCol);

            // Removes every "sc:" from the collection name, e.g. sc:Items becomes Items; until
            // this runs getResourceKindProperty returns null.
            this.pResourceKindProperty = pColType.getName().replaceAll("sc:", "");
        }
        return this.pColType;
    }

	@Override
	public String getCompleteSpgmId() throws CXSDataException {
		String aSpgmName = null;
		String wProp = this.getX3Context().getServiceConfig().getProperty(CSDataX3RequestStc.ISXML);
		// With XML off the id is used as given; otherwise _XML is appended, e.g. P becomes P_XML.
		if (wProp != null && wProp.equalsIgnoreCase("off")) {

			aSpgmName = this.pSpgmId;
		} else {
			aSpgmName = this.pSpgmId + "_XML";
		}
		// An explicit treatment code gives treatment, colon, name; without one the name is
		// appended to the parent's result.
		if (pTrt != null) {
			return pTrt + ":" + aSpgmName;
		} else {
			return super.getCompleteSpgmId() + aSpgmName;
		}
	}

	/**
	 * @return the pResourceKindProperty
	 */
	public String getResourceKindProperty() {
		return pResourceKindProperty;
	}

	/**
	 * @param pResourceKindProperty
	 *            the pResourceKindProperty to set
	 */
	public void setResourceKindProperty(String pResourceKindProperty) {
		this.pResourceKindProperty = pResourceKindProperty;
	}

}
