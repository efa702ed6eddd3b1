/*
 * Maps a resource-list subprogram call. The request side carries the resource name (6), alias (7),
 * tick range (8, 9) and line limit (10). Debug and error blocks sit at 0 and 3, sync-state rows at
 * 11 and the next tick at 15. addDefaultValuesSpgmSyncState pads the row list, setResourceName
 * stamps the name on the rows already present, and getListResource exposes the rows through the
 * IErpResource interface. Because setResourceName reaches only existing rows, padding has to
 * happen before the name is set for every row to carry it.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamDbg;
import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamErr;
import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmSyncState;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IErpResource;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.List;

@X3Spgm( traitement="AJSSYNCA", subProg="AJS_RESLST", version=1)
public class CSpgmResLst {

	private String alias;
	private int nbLinesMax;
	SpgmParamDbg paramDebug;
	SpgmParamErr paramErr;
	List<SpgmSyncState> paramSyncState = new ArrayList<SpgmSyncState>();
	List<IErpResource> pListResource= new ArrayList<IErpResource>(); 
	private String resourceName;
	private long tickEnd;
	/**
	 * Starts at -1 and stays there until the tick-next value is set.
	 */
	private long tickNext = -1;
	private long tickStart;
	
	
	/**
	 * Appends default rows until the list holds aNbLineMax entries; it never removes rows. For
	 * example, 3 existing rows with a limit of 10 adds 7.
	 */
	public void addDefaultValuesSpgmSyncState(int aNbLineMax) {
		while(paramSyncState.size()<aNbLineMax) {
			paramSyncState.add(new SpgmSyncState());
		}
	}
	
	@X3Param(id="ALIAS",paramNum=7,size=0,type="STRU")
	public String getAlias() {
		return alias;
	}

	/**
	 * Copies the sync-state rows only while the resource list is empty, so later changes to
	 * paramSyncState, including setParamSyncState, do not show up once the copy is filled. An
	 * empty row list is retried on the next call.
	 */
	public List<IErpResource> getListResource() {
		if(pListResource.size()==0) {
			for(SpgmSyncState item:paramSyncState) 
				pListResource.add(item);
		}
		return pListResource;
	}
	@X3Param(id="NBLINESMAX",paramNum=10,size=0,type="INT")
	public int getNbLinesMax() {
		return nbLinesMax;
	}
	/**
	 * Both block getters create an empty block on first access.
	 */
	@X3ParamObject(isCollection=false,dim="10",paramNum=0)
	public SpgmParamDbg getParamDebug() {
		if(paramDebug==null) 
			paramDebug = new SpgmParamDbg();
		return paramDebug;
	}	
	@X3ParamObject(isCollection=false,dim="10",paramNum=3)
	public SpgmParamErr getParamErr() {
		if(paramErr==null) 
			paramErr = new SpgmParamErr();
		return paramErr;
	}
	@X3ParamObject(isCollection=true,dim="10" , paramNum=11)
	public List<SpgmSyncState> getParamSyncState() {
		return paramSyncState;
	}
	@X3Param(id="RSRCNAME",paramNum=6,size=0,type="STRU")
	public String getResourceName() {
		return resourceName;
	}
	@X3Param(id="TICKEND",paramNum=9,size=0,type="DCB")
	public long getTickEnd() {
		return tickEnd;
	}
	@X3Param(id="TICKNEXT",paramNum=15,size=0,type="DCB")
	public long getTickNext() {
		return tickNext;
	}
	@X3Param(id="TICKSTART",paramNum=8,size=0,type="DCB")
	public long getTickStart() {
		return tickStart;
	}
	@X3Param(id="ALIAS",paramNum=7,size=0,type="STRU")
	public void setAlias(String alias) {
		this.alias = alias;
	}
	@X3Param(id="NBLINESMAX",paramNum=10,size=0,type="INT")
	public void setNbLinesMax(int nbLinesMax) {
		this.nbLinesMax = nbLinesMax;
	}
	public void setParamDebug(SpgmParamDbg paramDebug) {
		this.paramDebug = paramDebug;
	}
	public void setParamErr(SpgmParamErr paramErr) {
		this.paramErr = paramErr;
	}
	public void setParamSyncState(List<SpgmSyncState> paramSyncState) {
		this.paramSyncState = paramSyncState;
	}
	/**
	 * Also sets the name on every row currently in paramSyncState; rows added afterwards keep
	 * their own value.
	 */
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
		for(SpgmSyncState item:paramSyncState)
			item.setResourceName(resourceName);
	}
	@X3Param(id="TICKEND",paramNum=9,size=0,type="DCB")
	public void setTickEnd(long tickEnd) {
		this.tickEnd = tickEnd;
		
	}
	@X3Param(id="TICKNEXT",paramNum=15,size=0,type="DCB")
	public void setTickNext(long tickNext) {
		this.tickNext = tickNext;
	}
	@X3Param(id="TICKSTART",paramNum=8,size=0,type="DCB")
	public void setTickStart(long tickStart) {
		this.tickStart = tickStart;
	}
	
}
