/*
 * Walks an X3 structure tree and attaches SData descriptions read from an XSD file. It adds a
 * fallback lookup by SData name when the inherited matching finds nothing. newDescrStructure
 * parses the XSD for a given solution, folder and DOM root into a CDescrSDataPayload and keeps it
 * in the resource cache, so later traversals reuse it. The schema given to the constructor is
 * attached to each description parsed this way.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3StructureTraverserDescr;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.rsrc.context.CRsrcContextMem;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcCache;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayLoadTab;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;

import java.io.File;
import java.util.List;

public class CX3StructureTraverserSData extends CX3StructureTraverserDescr{

	/**
	 * Attached to each description before its init runs in newDescrStructure.
	 */
	ISchema pSchema;

	
	@X3Context
	public ISDataContext getX3Context() { return null; }
	
	
	/**
	 * retourne un CListeOfSdata
	 */
	protected CListOfStructure newListOfStructure(CListOfStructure alistOfstructure) {
		// Wraps the given list so traversed children are held in an SData-aware list.
		return  new CListOfSDataPayload(alistOfstructure);
	}
	
	
	/** 
	 * @see CX3StructureTraverserDescr
	 */
	public CX3StructureTraverserSData(CListOfStructure alistOfstructure, String aDomName,
			String aSolution, String aFolder, IDescriptionRetreiver aRetriever,
			boolean aForced, ISchema aSchema) {
		super(alistOfstructure, aDomName, aSolution, aFolder, aRetriever, aForced);
		pSchema =aSchema;
		// Failures while building descriptions are only printed, so the traverser is still
		// constructed without them.
		try {
			initDescrStructure(aSolution,aFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	protected void setDescription(IX3Element item,IX3Element wDescr) throws Exception {
		// For a non-empty tab description, the item receives the first element, the row
		// description; an empty tab description is attached as is.
		if ((wDescr instanceof CDescrSDataPayLoadTab)  && (((CDescrSDataPayLoadTab)wDescr).getListElement().size() != 0) ){
			item.setDescrElement(((CDescrSDataPayLoadTab)wDescr).getListElement().get(0));
		}else{
			item.setDescrElement(wDescr);
		}
	}
	
	/**
	 * Methode pour identifier la description des tableaux objet collection
	 */
	@Override
	protected boolean findDescription(CListOfStructure wListOf,IX3Element item)throws Exception {
		boolean ok =super.findDescription(wListOf, item);		
		if (!ok){
			String aElementSData=null;
			if (item instanceof ISDataPayLoad){
				// Items are indexed by "sdataname_" plus their SData name, for example
				// "sdataname_lines"; a null name gives "sdataname_null".
				aElementSData ="sdataname_"+((ISDataPayLoad)item).getElementSDataName();
			}
			if (aElementSData != null){
				if (wListOf.getMapstructure().get(aElementSData)!= null){
					// on prend la premiere description trouvee pour la cle
					IX3Element wItem = (IX3Element)((List)wListOf.getMapstructure().get(aElementSData)).get(0);
					// The first description for the key is applied only when it sits under the
					// same father; otherwise the inherited result, false, is returned.
					if (wListOf.hasSameFather((IDescrStructure)wItem, item)){
						setDescription(item, wItem);
						return true;
					}
				}
			}
		}
		return ok;
	}
	
	/**
	 * Ouverture du dom pour recupere les descripions SData
	 * @throws Exception 
	 */
	public CDescrStructure newDescrStructure(String sol,String folder) throws Exception {
		IRsrcCache wCache = getX3Context().getResourceManagerService().getCache();
		// Cache key, for example solution "SEED", folder "X3", root "ORDER" gives
		// "sdata_SEED_X3_ORDER".
		String wkey ="sdata_"+sol+"_"+folder+"_"+getDomRootName();
		// Resolves to <sourceDir>/SEED/X3/GEN/ALL/WEBS/ORDER.xsd for that same example.
		String filePath = getX3Context().getServiceConfig().getSourceDir()
					+File.separator+sol+File.separator+folder+File.separator
				+"GEN"+File.separator+"ALL"+File.separator+"WEBS"+File.separator+getDomRootName()+".xsd";
		CRsrcContextMem wContext = new CRsrcContextMem(wkey,filePath);
		CDescrSDataPayload wDescr =null;
		// On a cache miss the root DOM is parsed, described, given the schema, initialised and
		// stored under the key.
		if (wCache.getDump(wContext) == null){
			super.initRootDom();
			wDescr =new  CDescrSDataPayload(getRootDom().getDocumentElement(),getDocument());
			wDescr.setSchema(pSchema);
			wDescr.init(getRootDom().getDocumentElement());
			wCache.addRsrcToMem(wkey, wDescr);
		}else{
			IRsrcEntity wEntity = wCache.getDump(wContext);
			Object aDescr = wEntity.getContent();
			 // A cached entry whose content is not a CDescrSDataPayload leaves the result null.
			 if ((aDescr != null) && (aDescr instanceof CDescrSDataPayload)){
				 wDescr =(CDescrSDataPayload)aDescr;
			 }
		}
		return wDescr;
	}

}
