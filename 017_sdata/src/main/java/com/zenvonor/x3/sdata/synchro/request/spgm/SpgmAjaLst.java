package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamAjaLst;
import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamDbg;
import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamErr;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.ISpgmParamAjaLst;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchema;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.List;

@X3Spgm(traitement ="ASDUTIA", subProg="AJA_LST", version=2)
public class SpgmAjaLst {

	/**
	 * Holds -1 until the setter assigns a value.
	 */
	private long flgNxtSeqEnd = -1;
	List<SpgmParamAjaLst> listOfParamAjaLst = new ArrayList<SpgmParamAjaLst>();
	private int nbLigMax;
	SpgmParamDbg paramsDbg;
	SpgmParamErr paramsErr;
	private Long seqEnd;
	private Long seqStart;

	CXSchema schema;

	public SpgmAjaLst(CXSchema aSchema) {
		this.schema = aSchema;
	}

	@X3Param(id = "FLGNXTSEQEND", size=0, type="DCB", paramNum=6)
	public long getFlgNxtSeqEnd() {
		return this.flgNxtSeqEnd;
	}

	/**
	 * The list is created with the object, so it stays non-null unless setListOfParamAjaLst is
	 * given null.
	 */
	@X3ParamObject(isCollection=true, paramNum=5, dim="100")
	public List<SpgmParamAjaLst> getListOfParamAjaLst() {
		return this.listOfParamAjaLst;
	}
	
	/**
	 * Throws CXSDataException built from the error block when that block reports an error.
	 * Otherwise it rewrites each row's resource name in place and copies the rows into a new list.
	 * A row with a null key aborts with a fatal 500 diagnosis, after the earlier rows have already
	 * been renamed.
	 */
	public List<ISpgmParamAjaLst> getListParamInterface() throws Exception {
		
				
		if (hasError()) {
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			// Severity comes from the error level mapped through ESeverity.toSeverity, and the
			// message joins the error id and text with " : ".
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.toSeverity(getParamsErr().getErrLevel()).toString());
			wDiag.setMessage(getParamsErr().getErrId() + " : " + getParamsErr().getErrMessage());
			throw new CXSDataException(wDiag);
		}
		
		List<ISpgmParamAjaLst> pListOfCol = new ArrayList<ISpgmParamAjaLst>();
		// A null list yields an empty result rather than an exception.
		if (this.getListOfParamAjaLst() != null) {
			for (SpgmParamAjaLst item : this.getListOfParamAjaLst()) {
				String aX3StructureName = item.getResnam();
				
				// This overwrites the stored item's name, so the list held by this object shows
				// the schema names afterwards, not only the returned copy.
				item.setResnam(this.schema.getResourceNameFromX3(aX3StructureName));
				// control key_erp is not null
				if (item.getKeyerp() == null) {
					CDiagnosis wDiag = new CDiagnosis();
					// indexOf returns the first equal element, so the reported index is that of
					// the first row equal to this one.
					wDiag.setMessage("key_erp empty or null " + item.getResnam() + " index " + getListOfParamAjaLst().indexOf(item));
					wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
					wDiag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
					wDiag.setStatusCode(500);
					throw new CXSDataException(wDiag);
				}
				pListOfCol.add(item);			
			}
		}

		return pListOfCol;
	}

	@X3Param(id = "NLMAX", size=0, type="INT", paramNum=4)
	public int getNbLigMax() {
		return this.nbLigMax;
	}

	@X3ParamObject(isCollection=false, paramNum=0, dim="10")
	public SpgmParamDbg getParamsDbg() {
		// Lazily creates an empty debug block, so this getter never returns null.
		if (this.paramsDbg == null) {
			this.paramsDbg = new SpgmParamDbg();
		}
		return this.paramsDbg;
	}

	@X3ParamObject(isCollection=false, paramNum=1, dim="10")
	public SpgmParamErr getParamsErr() {

		if (this.paramsErr == null)
			this.paramsErr = new SpgmParamErr();
		return this.paramsErr;
	}

	@X3Param(id = "SEQEND", size=0, type="DCB", paramNum=3)
	public Long getSeqEnd() {
		return this.seqEnd;
	}

	@X3Param(id = "SEQSTR", size=0, type="DCB", paramNum=2)
	public Long getSeqStart() {
		return this.seqStart;
	}

	/**
	 * Delegates to the error block, creating it first if it is absent.
	 */
	private boolean hasError() {
		return getParamsErr().hasError();
	}

	@X3Param(id = "FLGNXTSEQEND", size=0, type="DCB", paramNum=6)
	public void setFlgNxtSeqEnd(Long flgNxtSeqEnd) {
		this.flgNxtSeqEnd = flgNxtSeqEnd;
	}

	public void setListOfParamAjaLst(List<SpgmParamAjaLst> listOfParam) {
		this.listOfParamAjaLst = listOfParam;
	}

	@X3Param(id = "NLMAX", size=0, type="INT", paramNum=4)
	public void setNbLigMax(int nbLigMax) {
		this.nbLigMax = nbLigMax;
	}

	public void setParamsDbg(SpgmParamDbg paramsDbg) {
		this.paramsDbg = paramsDbg;
	}

	public void setParamsErr(SpgmParamErr paramsErr) {
		this.paramsErr = paramsErr;
	}

	@X3Param(id = "SEQEND", size=0, type="DCB", paramNum=3)
	public void setSeqEnd(Long seqEnd) {
		this.seqEnd = seqEnd;
	}

	@X3Param(id = "SEQSTR", size=0, type="DCB", paramNum=2)
	public void setSeqStart(Long seqStart) {
		this.seqStart = seqStart;
	}


}
