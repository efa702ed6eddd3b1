/*
 * Carries out a CRUD call against X3 and unpacks its reply. The constructor starts a timer and
 * reads the ETag headers into a timestamp and an If-Match flag. setEtagInformation later copies
 * these into the outgoing technical structure. getCompleteSpgmId picks the plain or XML CRUDT
 * program from service configuration. getResult splits the reply into a technical structure and an
 * applicative payload, records timing figures, and lets the subclass decide through
 * checkEtagResponse whether the ETag check failed.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.CX3StructureXmlContext;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3RequestCRUD;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTech;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class CSDataX3RequestCRUD extends CSDataX3RequestStc implements ISDataX3RequestCRUD{

	/**
	 * These are configuration keys that can override the default program names CRUDT and
	 * CRUDT_XML.
	 */
	private static String CRUDT = "runtime.bundle_sdata.crudt.spgmid";

	private static String CRUDT_XML = "runtime.bundle_sdata.crudt.xml.spgmid";

	private static String SPGM_CRUDT = "CRUDT";

	private static String SPGM_CRUDT_XML = "CRUDT_XML";

	/**
	 * ifMatch stays true unless the If-Match header is empty and the other ETag header is used
	 * instead.
	 */
	private boolean ifMatch = true;
	private CTraceTimer timer = null;
	private Date	aTimeStampEtag;
	
	
	public CSDataX3RequestCRUD (IRequest aRequest) {
		super(aRequest);
		// The timer starts here and stops in getResult, so the reported CRUD duration covers
		// construction through reply parsing.
		timer = new CTraceTimer();
		timer.start();
		try{
			IProviderContext wContext = aRequest.getProviderContext();
			String aResourceKind = getRequest().getResourceKind();
			ISchema wSchema = aRequest.getAdapter().getSchema();
			CSchemaResourceKind wRsrcKind = wSchema.getResourceKind(aResourceKind);
			if(wRsrcKind.isSupportsETag()) {
				// If-Match takes priority. When it is null or empty, the token comes from the
				// other header and ifMatch becomes false.
				if(wContext.getHeaderIfMatch() != null || wContext.getHeaderIfNodeMatch() != null) {
					String token = wContext.getHeaderIfMatch();
					if(token == null || token.length() == 0) {
						token = wContext.getHeaderIfNodeMatch();
						ifMatch = false;
					}
					Calendar wCal = Calendar.getInstance();
					String aTimestmpStr = wContext.getTimeStamp(token);
					// The timestamp string stored for the token is read as epoch milliseconds. A
					// value that cannot be parsed becomes 0, which is the epoch.
					wCal.setTimeInMillis(CXStringUtils.strToLong(aTimestmpStr, 0L));
					setTimeStampEtag(wCal.getTime());
				}
			}
		} catch(Exception e ) {
			getX3Context().getTracer().trace(this,"Error while try to retrieve Etag for SData Request");
		}
		
	}
	
	protected abstract void checkEtagResponse(boolean ok, IRequest aRequest) throws CXSDataException;

	/**
	 * The resource's own structure code is used first, then its type's code. The result is null
	 * when no resource is set.
	 */
	protected String findStcCode() {
		String aStcCode = null;
		if (getRsrc() != null){
			aStcCode = getRsrc().getStcResCode();
			if ((aStcCode == null) && (getRsrcType() != null))
				aStcCode = getRsrcType().getStcResCode();
		}
		return aStcCode;
	}

	protected String findTrtCode (){
		String aTrtCode = null;
		if (getRsrc() != null){
			aTrtCode = getRsrc().getTrtCode();
			if ((aTrtCode == null)&& (getRsrcType() != null)){
				aTrtCode = getRsrcType().getTrtCode();
			}
		} 
		return aTrtCode;
	}

	public abstract String getAction ();

	/**
	 * When the ISXML property is "off", the plain CRUDT program is used; otherwise, including when
	 * the property is absent, the XML variant is used. For example, with treatment code "ABC" and
	 * no overrides the result is "ABC:CRUDT_XML".
	 */
	public String getCompleteSpgmId() throws CXSDataException{
		String aSpgmName = null;
		String wProp = getX3Context().getServiceConfig().getProperty(ISXML);
		if(wProp != null &&  wProp.equalsIgnoreCase("off")) {
			aSpgmName = getX3Context().getServiceConfig().getProperty(CRUDT);
			if(aSpgmName == null){
				aSpgmName = SPGM_CRUDT; 
			}
		} else {
			aSpgmName = getX3Context().getServiceConfig().getProperty(CRUDT_XML);
			if(aSpgmName==null){
				aSpgmName = SPGM_CRUDT_XML; 
			}
		}
		return super.getCompleteSpgmId() + aSpgmName;
	}
	
	/**
	 * Returns null when the reply is missing or not OK. Otherwise the list holds the copied
	 * technical structure first and the applicative payload second.
	 */
	protected List<ISDataPayLoad> getResult(CIxvodexPoolReply aReply , CSDataEntry aEntry) throws CXSDataException{
		List<ISDataPayLoad> wListResult = new ArrayList<ISDataPayLoad>();
		if(aReply != null && aReply.isOk()){
			String aFolder = getRequest().getDataSet();
			String solution = getRequest().getApplication();
			IDescriptionRetreiver wRet = getX3Context().getResourceManagerService();
			CX3StructureXmlContext wXmlContext = new CX3StructureXmlContext(aFolder ,solution , wRet);
			try {
				List<CX3Structure> wResult = aReply.getIxvodexSpgmResult().getStructure(wXmlContext , false , false);
				List<CSDataStructTechComm> wListResultTech = new ArrayList<CSDataStructTechComm>();
				CSDataStructTechComm wRecStruct = new CSDataStructTechComm(); 
				// Index 0 of the reply structures is taken as the technical communication
				// structure; its elements are copied into a fresh holder.
				for (IX3Element itemTech: wResult.get(0).getListElement()){
					wRecStruct.addX3Element(itemTech);
				}
				wRecStruct.setElementName(wResult.get(0).getElementName());
				wListResult.add(wRecStruct);
				CSDataPayload wAppli = getResutlApplicative (wRecStruct ,wResult ,aEntry ,wXmlContext ,wListResult);
				wAppli.addDuration("X3 Total Duration", Double.toString(aReply.getDuration()));
				wAppli.addDuration("Pool Exec Duration", Double.toString(aReply.getPoolExecDuration()));
				wAppli.addDuration("Pool Wait Duration", Double.toString(aReply.getPoolWaitDuration()));
				wAppli.addDuration("Pool Request Duration", Double.toString(aReply.getPoolRequestDuration()));	
				timer.stop();
				wAppli.addDuration("CRUD or Query Duration", Double.toString(timer.getDuration()));
			} catch (Exception e) {
				if(e instanceof CXSDataException){
					throw (CXSDataException)e;
				}
				CDiagnosis wDiag = new CDiagnosis ();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
				wDiag.setMessage("getResult: Error CRUDT ");
				wDiag.setStackTrace(e);
				throw new CXSDataException(wDiag);
			} 
			return wListResult;
		}
		return null;
	}

	protected CSDataPayload getResutlApplicative (CSDataStructTechComm atechComm  ,List<CX3Structure> wResult ,CSDataEntry aEntry
			,CX3StructureXmlContext aContext ,List<ISDataPayLoad> wListResult) throws CXSDataException {
		CSDataPayload wRecStruct ;
		// Index 1 of the reply structures must hold the applicative payload; if it cannot be
		// built, a 500 diagnosis is thrown.
		wRecStruct = CSDataPayload.getSDataPayload(wResult.get(1), aEntry ,getRequest() , aContext);
		if (wRecStruct == null){
			CDiagnosis wDiag = new CDiagnosis ();
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setMessage("getResutlApplicative: can't find applicative structure");
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			throw new CXSDataException(wDiag);
		}
		wListResult.add(wRecStruct);

		Date wTimStp = wRecStruct.getTechnicalStructure().getTimeStamp();
		// The entry's updated time comes from the returned technical timestamp, or from the
		// current time when there is none.
		if(wTimStp == null) {
			aEntry.setUpdated(Calendar.getInstance().getTime()); 
		} else {
			aEntry.setUpdated(wTimStp); 
		}

		IRequest wRequest = aEntry.getRequest();
		String wEtagOk = wRecStruct.getTechnicalStructure().getFlgReturnPayload();

		// The ETag check counts as passed only when the returned flag equals "OK" in any letter
		// case.
		checkEtagResponse(((wEtagOk != null && wEtagOk.length() != 0 && wEtagOk.equalsIgnoreCase("OK"))?true:false ) ,wRequest);
		
		return wRecStruct;
	}

	public Date getTimeStampEtag() {
		return aTimeStampEtag;
	}

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.comm.sdata.request.CSDataX3Request#init()
	 */
	@Override
	protected void init() {
		super.init();
	}

	public boolean isIfMatch() {
		return ifMatch;
	}

	/**
	 * Nothing is set without an ETag timestamp or a technical structure. Otherwise the timestamp
	 * is copied and marked "FM" for If-Match or "FNM" for the other header.
	 */
	protected void setEtagInformation(CSDataStructTech wtechnical) {
		if(getTimeStampEtag() != null) {
			if(wtechnical != null){
				wtechnical.setTimeStamp(getTimeStampEtag());
				if(ifMatch) {
					wtechnical.setIfNotMatchOrMatch("FM");
				} else {
					wtechnical.setIfNotMatchOrMatch("FNM");
				}
			}
		}
	}
	
	public void setIfMatch(boolean ifMatch) {
		this.ifMatch = ifMatch;
	}

	public void setTimeStampEtag(Date aTimeStampEtag) {
		this.aTimeStampEtag = aTimeStampEtag;
	}
	
}
