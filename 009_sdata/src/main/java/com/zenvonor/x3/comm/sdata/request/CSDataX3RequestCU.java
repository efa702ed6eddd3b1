/*
 * Runs create and update calls against X3. execute builds the payload to send from the atom entry,
 * fills the technical structure with the action, key, UUID and ETag data, and sends the main
 * payload plus each dependent payload in its own remote call. It gathers the parsed results of all
 * calls, and any failed reply raises a CRUD exception. checkEtagResponse rejects the operation
 * with a 400 status when an If-Match precondition is not confirmed by X3.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.comm.protocol.object.CX3StructureXmlContext;
import com.zenvonor.x3.shared.sdata.exception.CXSDataCrudtException;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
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

public abstract class CSDataX3RequestCU extends CSDataX3RequestCRUD
{
    CAtomEntry pAtomEntry;

    public CSDataX3RequestCU(final CAtomEntry aEntry, final IRequest aRequest)
    {
        super(aRequest);
        this.pAtomEntry = aEntry;
    }
    
    @Override
    protected void checkEtagResponse(boolean ok, IRequest aRequest) throws CXSDataException {
    	if(aRequest != null) {
    		if(!ok && isIfMatch()) {
    			aRequest.getReply().setStatus(CDefs.EHttpStatus.BADREQUEST);
    			throw new CXSDataException();
    		}
    	}
    }

    public List<ISDataPayLoad> execute() throws CXSDataException
    {
        List<ISDataPayLoad>	wListResult = new ArrayList<ISDataPayLoad>();
        CAtomEntry  aEntry = this.getEntry();
        // An entry that is not a CSDataEntryX3 is not sent; it ends in the 202-status warning
        // thrown at the bottom.
        if(aEntry instanceof CSDataEntryX3){
            CSDataEntryX3 wEntry = (CSDataEntryX3)aEntry;
            wEntry.setRequest(getRequest());
            String folder = getRequest().getAdapter().getDataSet();
            String solution = getRequest().getAdapter().getApplicationName();
            CX3StructureXmlContext  wStructContext = new CX3StructureXmlContext(folder ,solution,  getX3Context().getResourceManagerService());
            CSDataPayload wStructSend = ((CSDataEntry)aEntry).getSDataPayload(this.getStcCode() , wStructContext);
            // Only updates carry the X3 key, on the payload and again on the technical structure.
            // Creates leave it unset.
            if((getAction() != null) && (getAction().equalsIgnoreCase("U"))){
                wStructSend.setX3Key(wStructSend.getKey().getX3Key());
            }
            CSDataStructTechComm wStructTech = (CSDataStructTechComm)((CSDataEntryX3)aEntry).getStructTechComm();
            CSDataStructTechFilter wStructTechFilter = new CSDataStructTechFilter(wStructSend.getDescrElement() ,((CSDataEntryX3)aEntry).getRequest());
            wStructTechFilter.setElementName(CSDataEntryX3.TECHFILTER);
            wStructTechFilter.setEntry(wEntry);
            CSDataStructTech wTechnical = wStructSend.getTechnicalStructure();
            wTechnical.setAction(this.getAction());
            if((getAction() != null) && (getAction().equalsIgnoreCase("U"))){
            	wTechnical.setKey(wStructSend.getKey().getX3Key());
            }
            wTechnical.setUuId(wStructSend.getKey().getUuid());
            // ETag data must be on the technical structure before the calls below are sent, since
            // that structure goes with every call.
            setEtagInformation(wTechnical);
            this.initTechComm(getRequest(), wStructTech);
            List<CSDataPayload> pListApplicationCrudt= new ArrayList<CSDataPayload>();
            pListApplicationCrudt.add(wStructSend);
            // Dependent payloads follow the main payload, each in a separate call.
            if(wStructSend.getDependPayload() != null) {
                for(CSDataPayload item :wStructSend.getDependPayload()){                    
                    pListApplicationCrudt.add(item);
                }                
            }    
            // Each call sends three roots in a fixed order: the shared technical communication
            // structure, the shared technical filter, then the payload. The first two are reused
            // across iterations.
            for(CSDataPayload item :pListApplicationCrudt){
                List<Object> pList = new ArrayList<Object>();
                wStructTech.setRoot(true);
                pList.add(wStructTech);
                wStructTechFilter.setRoot(true);
                pList.add(wStructTechFilter);      
                item.setRoot(true);
                pList.add(item);
                CIxvodexPoolReply wreply = this.sendCallRemote(pList);
                if(wreply.isOk()){
                    // getResult returns null only for a reply that is not OK, and that case is
                    // handled in the else branch.
                    wListResult.addAll(getResult(wreply, (CSDataEntry)getEntry()));
                } else {
                    CDiagnosis wDiag = new CDiagnosis ();
                    wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
                    wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTPOST.toString());
                    wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
                    // A refused authorization maps to 401 and any other failure to 500. The
                    // exception stops the remaining payloads, but calls already sent are not
                    // undone.
                    if(!wreply.isAutorized()){
                        wDiag.setStatusCode(CDefs.EHttpStatus.UNAUTHORIZED.getStatus());
                    }else {
                        wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus()); 
                    }
                    wDiag.setMessage(wreply.getMessage());
                    wDiag.setStackTraceStr("execute: Error CRUDT " + wreply.toString());
                    throw new CXSDataCrudtException(getAction() ,wDiag);
                }
            }
            return wListResult;
        }		
        CDiagnosis wDiag = new CDiagnosis ();
        wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
        wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
        wDiag.setSeverity(CDiagnosisDefs.ESeverity.WARNING.toString());
        wDiag.setStatusCode(CDefs.EHttpStatus.ACCEPTED.getStatus());
        wDiag.setMessage("can't CRUD ");
        throw new CXSDataCrudtException(getAction(), wDiag);
    }

    public CAtomEntry getEntry()
    {
        return pAtomEntry;
    }

    public void setEntry(final CAtomEntry pAtomEntry)
    {
        this.pAtomEntry = pAtomEntry;
    }

}
