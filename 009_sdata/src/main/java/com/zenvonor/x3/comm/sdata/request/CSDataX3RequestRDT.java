/*
 * Reads, templates or deletes one X3 resource identified by a key, with the action code supplied
 * by each subclass through getAction. execute builds the payload for the request's structure code,
 * adds a technical communication structure and a filter, and makes one remote call through
 * sendCallRemote. On success it converts the reply with getResult; otherwise it throws a
 * CXSDataCrudtException whose diagnosis carries the action code. The only state added here is the
 * resource key, which is read both in execute and in subclasses.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.comm.protocol.object.CX3StructureXmlContext;
import com.zenvonor.x3.shared.sdata.exception.CXSDataCrudtException;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataEntryX3;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTech;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechFilter;

import java.util.ArrayList;
import java.util.List;

public abstract class CSDataX3RequestRDT extends CSDataX3RequestCRUD {

	/**
	 * Resource key sent to X3. The value "$template", compared ignoring case, means no key is set
	 * on the payload or on the technical structure.
	 */
	private String pResKey;

	public CSDataX3RequestRDT(String aResKey, IRequest aRequest) {
		super(aRequest);
		pResKey = aResKey;
	}

	public List<ISDataPayLoad> execute() throws CXSDataException {

		List<ISDataPayLoad> wListResult = new ArrayList<ISDataPayLoad>();
		try {

			CSDataEntry wEntryRead = new CSDataEntry(getRequest().getAdapter().getSchema());
			wEntryRead.setRequest(getRequest());

			String folder = getRequest().getAdapter().getDataSet();
			String solution = getRequest().getAdapter().getApplicationName();
			CX3StructureXmlContext wStructContext = new CX3StructureXmlContext(folder, solution, getX3Context().getResourceManagerService());

			// getStcCode computes the code lazily through findStcCode. A null result stops the
			// request with a status-500 diagnosis before anything is sent.
			String stcCode = getStcCode();
			if (stcCode == null) {
				// no stcCode can't find StcName
				// throw exceptions
				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setStatusCode(500);
				wDiag.setMessage("execute: can't retrieve X3 Structure associate to " + getRequest().getResourceKind());
				throw new CXSDataCrudtException(getAction(), wDiag);
			}
			CSDataPayload wStructSend = CSDataPayload.getSDataPayload(getStcCode(), wEntryRead, getRequest(), wStructContext, false);
			// For "$template" (or "$TEMPLATE"), both key assignments are skipped, so the payload
			// goes out without an X3 key.
			if (!pResKey.equalsIgnoreCase("$template")) {
				wStructSend.setX3Key(pResKey);
			}
			wStructSend.setRoot(true);
			CSDataStructTech wTechStruct = wStructSend.getTechnicalStructure();
			wTechStruct.setAction(getAction());
			if (!pResKey.equalsIgnoreCase("$template")) {
				wTechStruct.setKey(pResKey);
				if (wStructSend instanceof CSDataPayload) {
					wStructSend.getKey().setX3Key(pResKey);
				}
			}

			setEtagInformation(wTechStruct);
			// ETAG
			wStructSend.setRoot(true);
			CSDataStructTechComm wStructTech = new CSDataStructTechComm();
			wStructTech.setElementName(CSDataEntryX3.TECHCOMM);
			// create filter
			CSDataStructTechFilter wStructTechFilter = new CSDataStructTechFilter(wStructSend.getDescrElement(), wEntryRead.getRequest());
			wStructTechFilter.setElementName(CSDataEntryX3.TECHFILTER);
			wStructTechFilter.setEntry(wEntryRead);
			CSDataStructTech wTechnical = wStructSend.getTechnicalStructure();

			// ETAG information
			setEtagInformation(wTechnical);

			// Fills in the contract, user, action, synchro flag and debug host and port on the
			// communication structure before it is sent.
			initTechComm(getRequest(), wStructTech);

			// The list holds only wStructSend, so the loop runs once and makes exactly one remote
			// call.
			List<CSDataPayload> pListApplicationCrudt = new ArrayList<CSDataPayload>();
			pListApplicationCrudt.add(wStructSend);

			for (CSDataPayload item : pListApplicationCrudt) {
				// The remote call gets the structures in this order: communication structure,
				// filter, then the payload. Each is marked as a root.
				List<Object> pList = new ArrayList<Object>();
				wStructTech.setRoot(true);
				pList.add(wStructTech);
				wStructTechFilter.setRoot(true);
				pList.add(wStructTechFilter);
				item.setRoot(true);
				pList.add(item);

				// sendCallRemote returns null when the comm service throws. That case becomes a
				// FATAL diagnosis with status 500.
				CIxvodexPoolReply wreply = sendCallRemote(pList);
				if (wreply == null) {
					// Cant Have reply
					CDiagnosis wDiag = new CDiagnosis();
					wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
					wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
					wDiag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
					wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
					wDiag.setMessage("Error CRUDT:  can't have reply from x3 server");
					throw new CXSDataCrudtException(getAction(), wDiag);
				}

				// getResult returns null only for a reply that is not ok, so in this branch it
				// either returns a list or throws.
				if (wreply.isOk()) {
					wListResult.addAll(getResult(wreply, wEntryRead));

				} else {
					CDiagnosis wDiag = new CDiagnosis();
					wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
					wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
					// A refused authorization maps to status 401 and any other failure to 500.
					// Both cases carry the reply's own message.
					if (!wreply.isAutorized()) {
						wDiag.setStatusCode(CDefs.EHttpStatus.UNAUTHORIZED.getStatus());
					} else {
						wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
					}

					wDiag.setMessage(wreply.getMessage());
					wDiag.setStackTraceStr("Error CRUDT " + wreply.toString());
					throw new CXSDataCrudtException(getAction(), wDiag);
				}
			}

		} catch (Exception e) {
			// The stack trace is printed for every failure, including the diagnoses raised in the
			// try block.
			e.printStackTrace();
			// Diagnoses already raised above pass through unchanged; any other failure is wrapped
			// with an internal server error status.
			if (e instanceof CXSDataException)
				throw (CXSDataException) e;
			// throw exception
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			wDiag.setMessage("can't CRUD ");
			wDiag.setStackTrace(e);
			// Wrapping with getAction() means a failed "R", "T" or "D" call reports its own action
			// code.
			throw new CXSDataCrudtException(getAction(), wDiag);
		}

		return wListResult;
	}

	/**
	 * @return the resKey
	 */
	public String getResKey() {
		return pResKey;
	}

	/**
	 * @param pResKey
	 *            the resKey to set
	 */
	public void setResKey(String pResKey) {
		// Changing the key changes the key that execute sends. For the read subclass it also
		// changes the action it reports.
		this.pResKey = pResKey;
	}

}
