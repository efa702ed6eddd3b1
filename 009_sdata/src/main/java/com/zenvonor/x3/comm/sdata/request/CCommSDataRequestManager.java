/*
 * Turns each SData operation into the request object that will run it. Create, update, get,
 * delete, query and template requests are built straight from their arguments. Property queries
 * first look up the named property in the adapter schema for the request's resource kind, and they
 * are built only when that property is a collection. Otherwise a diagnostic exception is raised.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.zenvonor.x3.comm.sdata.request.query.CSDataX3RequestQueryDelete;
import com.zenvonor.x3.comm.sdata.request.query.CSDataX3RequestQueryStd;
import com.zenvonor.x3.comm.sdata.request.query.CSDataX3requestQueryProperty;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ICommSDataRequestManager;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3Request;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeCollection;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaProperty;

public class CCommSDataRequestManager implements ICommSDataRequestManager{
	public ISDataX3Request getCreateRequest (CAtomEntry aResource ,IRequest aRequest){
		return new CSDataX3RequestCreate(aResource, aRequest);
	}

	public ISDataX3Request getDeleteRequest (String aKey ,IRequest aRequest) {
		return new CSDataX3RequestDelete(aKey, aRequest);
	}

	public ISDataX3Request getGetRequest (String aKey ,IRequest aRequest){
		return new CSDataX3RequestRT(aKey, aRequest);
	}
	
	public ISDataX3Request getQueryDeleteRequest(IRequest aRequest){
		// The delete query is built unlinked and has no link parameter.
		return new CSDataX3RequestQueryDelete(false , null , aRequest);
	}

	/**
	 * Builds a query over a collection property of one record, filtered on that record's key. For
	 * example, the key "42" gives the condition "$erpkey$ eq 42".
	 */
	public ISDataX3Request getQueryPropertyRequest (String aKey , boolean isLinked, String linkParam ,IRequest aRequest) throws CXSDataException{
		String condition = "$erpkey$ eq "+ aKey;
		String property = aRequest.getPropertyQueryName(); 
		ISchema wSchema = aRequest.getAdapter().getSchema();
		String aRsrc = aRequest.getResourceKind();
		CSchemaResourceKind wRsrc = wSchema.getResourceKind(aRsrc);
		// The casts assume that the resource kind's type is a resource type and that the property
		// is an X3 schema property; any other type throws ClassCastException instead of the
		// diagnostic below.
		CSchemaTypeResource wType = (CSchemaTypeResource) wRsrc.getType();
		CXSchemaProperty wProperty = (CXSchemaProperty) wType.getProperty(property);
		if(wProperty != null){
			if(	wProperty.getType() instanceof CSchemaTypeCollection){
				CSchemaTypeCollection wCol = (CSchemaTypeCollection)wProperty.getType();
				String spgm = wProperty.getQueryPropertySpgm();
				String trt = wProperty.getQueryPropertyTraitement();
				// A treatment code declared on the property is passed along. Without one, the
				// constructor that takes only the subprogram is used.
				if(trt != null) {
					return new CSDataX3requestQueryProperty (isLinked , linkParam , aRequest, trt , spgm , wCol.getName(), condition);
				}
				return new CSDataX3requestQueryProperty (isLinked , linkParam , aRequest, spgm , wCol.getName(), condition);
			}
		}
		// This point is reached both when the property is absent and when it is not a collection.
		// Both cases report the ResourceKindNotFound code with a server-error application code.
		CDiagnosis Diag = new CDiagnosis(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
		Diag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
		Diag.setApplicationCode(CDiagnosisDefs.EApplicationCode.SERVERERROR.toString());
		Diag.setMessage("getQueryPropertyRequest: Can't retrieve property "+property+" for resource kind "+aRsrc);
		throw new CXSDataException(Diag);
	}

	public ISDataX3Request getQueryRequest (boolean isLinked, String linkParam , IRequest aRequest) {
		return new CSDataX3RequestQueryStd(isLinked ,linkParam , aRequest);
	}
	
	public ISDataX3Request getServiceRequest (CAtomEntry aResource ,IRequest aRequest){
		return null;
	}
	
	public ISDataX3Request getTemplateRequest (IRequest aRequest){
		// A template is fetched through the same read request as an ordinary get, using the
		// literal key "$template".
		return new CSDataX3RequestRT("$template" , aRequest);
	}

	public ISDataX3Request getUpdateRequest (CAtomEntry aResource ,IRequest aRequest){
		return new CSDataX3RequestUpdate(aResource, aRequest);
	}
}
