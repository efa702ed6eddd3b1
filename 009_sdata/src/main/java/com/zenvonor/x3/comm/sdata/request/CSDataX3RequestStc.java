/*
 * Base for X3 requests built from structures. It resolves the schema and resource kind from the
 * request's adapter, and it caches the structure code that the subclass computes in findStcCode.
 * initTechComm fills the technical communication structure, and sendCallRemote sends a list of
 * structures through the SData comm service. getResult splits the reply: its first structure
 * becomes a communication structure at the head of the result list, and the subclass's
 * getResutlApplicative appends the application payloads. init resolves the resource kind eagerly.
 * The getters retry the lookup whenever a cached value is still null.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.CX3StructureXmlContext;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3RequestStc;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncAdapter;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;

import java.util.ArrayList;
import java.util.List;

public abstract class CSDataX3RequestStc extends CSDataX3Request implements ISDataX3RequestStc {

	/**
	 * Config keys for the debug host and port. They are read only when the provider context gives
	 * no value.
	 */
	private static String DBGMAC = "runtime.bundle_sdata.debug.host";
	private static String DBGPORT = "runtime.bundle_sdata.debug.port";

	protected static String ISXML = "runtime.bundle_commx3.structure.serialisation.xml";

	/**
	 * Lazily filled caches. The setters below overwrite them, and setting null makes the next
	 * getter look the value up again.
	 */
	private CXSchemaResourceKind pRsrc;
	protected CXSchemaTypeResource pRsrcType;
	private ISchema pSchema;
	private String pStcCode;

	public CSDataX3RequestStc(IRequest aRequest) {
		super(aRequest);
	}

	/**
	 * Any exception is swallowed. pSchema may already be set even when the resource-kind lookup or
	 * cast fails, and pRsrc then stays as it was.
	 */
	protected void findRsrc() {
		try {
			pSchema = getRequest().getAdapter().getSchema();
			setRsrc((CXSchemaResourceKind) pSchema.getResourceKind(getRequest().getResourceKind()));
		} catch (Exception e) {

		}
	}

	protected abstract String findStcCode();

	protected abstract String getAction();

	/**
	 * Logs pool execution time, pool wait time and X3 duration, and returns null for a reply that
	 * is not ok. For a reply with three structures, index 0 is copied into wRecStruct and added
	 * first. getResutlApplicative then receives all three, index 0 included, and appends to the
	 * same list.
	 */
	protected List<ISDataPayLoad> getResult(CIxvodexPoolReply aReply, CSDataEntry aEntry) throws CXSDataException {

		List<ISDataPayLoad> wListResult = new ArrayList<ISDataPayLoad>();
		getX3Context().getTracer().trace(this, "SData - Pool Exec Duration " + aReply.getPoolExecDuration());
		getX3Context().getTracer().trace(this, "SData - Pool Wait Duration " + aReply.getPoolWaitDuration());
		getX3Context().getTracer().trace(this, "SData - X3 DUration " + aReply.getDuration());

		if (aReply != null && aReply.isOk()) {

			String aFolder = getRequest().getDataSet();
			String solution = getRequest().getApplication();
			IDescriptionRetreiver wRet = getX3Context().getResourceManagerService();
			CX3StructureXmlContext wXmlContext = new CX3StructureXmlContext(aFolder, solution, wRet);

			try {
				List<CX3Structure> wResult = aReply.getIxvodexSpgmResult().getStructure(wXmlContext, false, false);

				List<CX3Structure> wRes = new ArrayList<CX3Structure>();
				CSDataStructTechComm wRecStruct = new CSDataStructTechComm();
				// An empty structure list makes get(0) throw. The catch below turns that into a
				// WARNING diagnosis with status 500.
				for (IX3Element itemTech : wResult.get(0).getListElement()) {
					wRecStruct.addX3Element(itemTech);
				}
				wRecStruct.setElementName(wResult.get(0).getElementName());
				wListResult.add(wRecStruct);

				getResutlApplicative(wRecStruct, wResult, aEntry, wXmlContext, wListResult);
			} catch (Exception e) {
				e.printStackTrace();
				// Diagnoses raised by the subclass pass through unchanged.
				if (e instanceof CXSDataException)
					throw (CXSDataException) e;
				// throw exception
				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.WARNING.toString());
				wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
				wDiag.setMessage("getResult: can't exec request ");
				wDiag.setStackTrace(e);
				throw new CXSDataException(wDiag);

			}
		} else {
			return null;
		}
		return wListResult;

	}

	protected abstract CSDataPayload getResutlApplicative(CSDataStructTechComm aStructTech, List<CX3Structure> aStructs, CSDataEntry aEntry, CX3StructureXmlContext aXmlContext, List<ISDataPayLoad> aListResult) throws CXSDataException;

	/**
	 * While findRsrc leaves pRsrc null, every call repeats the lookup.
	 */
	public CXSchemaResourceKind getRsrc() {
		if (pRsrc == null)
			findRsrc();
		return pRsrc;
	}

	/**
	 * Derived from the resource kind's type and cached. It stays null while no resource kind can
	 * be found.
	 */
	public CXSchemaTypeResource getRsrcType() {
		if (pRsrcType == null && getRsrc() != null)
			pRsrcType = (CXSchemaTypeResource) getRsrc().getType();
		return pRsrcType;
	}

	public ISchema getSchema() {
		if (pSchema == null) {
			try {
				pSchema = getRequest().getAdapter().getSchema();
			} catch (Exception e) {

			}
		}
		return pSchema;
	}

	/**
	 * A null from findStcCode is not cached, so findStcCode runs again on the next call.
	 */
	public String getStcCode() {
		if (pStcCode == null) {
			pStcCode = findStcCode();
		}
		return pStcCode;
	}

	@Override
	protected void init() {
		super.init();

		// init Resource Kind
		findRsrc();
	}

	/**
	 * Debug details are sent when the context names a debug host, or when the parsed debug flag is
	 * 1. For example, a null context host with flag 1 sends the host and port from the
	 * configuration. A context host with a null port sends that host with the configured port.
	 */
	protected void initTechComm(IRequest aRequest, CSDataStructTechComm wStructTech) throws CXSDataException {

		IProviderContext wContex = aRequest.getProviderContext();

		IServiceConfig wConfig = getX3Context().getServiceConfig();

		wStructTech.setRoot(true);

		String wDbgMac = wContex.getDebugHost();
		String wDbgPort = wContex.getDebugPort();
		String wDbgFlg = wContex.getDebugFlag();

		boolean wantDebug = true;

		if (wDbgMac == null) {
			wantDebug = false;
			wDbgMac = wConfig.getProperty(DBGMAC);
		}

		if (wDbgPort == null) {
			wDbgPort = wConfig.getProperty(DBGPORT);
		}

		wStructTech.setDebugger(CXStringUtils.strToShort(wDbgFlg, (short) 0));

		wStructTech.setCntcod(aRequest.getAdapter().getContractName());
		wStructTech.setUsr(wContex.getUserName());
		wStructTech.setAction(getAction());

		// synchro ?
		boolean synchro = false;
		String userCtx = null;
		// The synchro flag is "1" only when the adapter is an ISyncAdapter and the request's kind
		// is synchronized; every other case sends "0".
		if (aRequest.getAdapter() instanceof ISyncAdapter && aRequest.getKind().isSynchronized()) {
			synchro = true;
		}

		if (synchro) {
			wStructTech.setSynflg("1");
		} else {
			wStructTech.setSynflg("0");
		}

		wStructTech.setCtx(userCtx);

		// set debugHost
		if (wStructTech.getDebugger() == 1 || wantDebug) {
			wStructTech.setDbgmac(wDbgMac);
			wStructTech.setDbgprt(wDbgPort);
		}

	}

	/**
	 * Any exception is printed and turned into a null return, so callers must treat null as a
	 * failed call, as execute in the RDT class does.
	 */
	protected CIxvodexPoolReply sendCallRemote(List<Object> aListOfStruct) {

		try {
			return getX3Context().getCommSDataService().execRequest(this, aListOfStruct);
		} catch (Exception e) {
			// Diag exception
			e.printStackTrace();
		}

		return null;
	}

	public void setRsrc(CXSchemaResourceKind pRsrc) {
		this.pRsrc = pRsrc;
	}

	public void setSchema(ISchema pSchema) {
		this.pSchema = pSchema;
	}

	public void setStcCode(String pStcCode) {
		this.pStcCode = pStcCode;
	}

}
