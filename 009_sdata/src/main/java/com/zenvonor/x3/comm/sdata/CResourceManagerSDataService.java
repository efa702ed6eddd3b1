/*
 * SData resource manager service. It passes folder, solution, pool and structure lookups to the
 * communication resource manager reached through the SData context, and adds reads specific to
 * contracts. getSDataContract reads a contract from the contract store when the store is an
 * ISimpleStore. It returns a list of the XSD flow, forced flag, dev mode, timestamp and the
 * imported contract that getFinalContract resolves. getListSDataContract and
 * getLocalCacheSDataContract both key contracts as solution/contract/folder. getSDataDescription
 * loads an XML description file from the tool SData directory.
 */
package com.zenvonor.x3.comm.sdata;

import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.comm.sdata.cache.context.CCacheContextSData;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.rsrc.context.IResourceManagerCacheLocal;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcCache;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifier;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifierLocal;
import com.zenvonor.x3.shared.bundles.x3world.CFolder;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISimpleStore;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceResourceManagerSData;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpgmCntGet;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpmgCntList;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CResourceManagerSDataService extends CServiceBase implements IServiceResourceManagerSData {

	/**
	 * Attribute read from each xs:import element to name the contract to resolve.
	 */
	private static String CONNAM = "serp:conName";

	public CResourceManagerSDataService(String aInstallDataPath) {
		super(aInstallDataPath);
	}

	@Override
	public void AddCacheEntity(String akey, Object aEntity) {

	}

	@Override
	public void endService() throws Exception {

	}

	@Override
	public IRsrcCache getCache() {
		return getSDataContext().getCommResourceManagerService().getCache();
	}

	@Override
	public Object getCacheEntity(String aKey) {
		return null;
	}

	@Override
	public Document getDom(String aSubPathFileName, String extension, String aSolution, String aFolder, boolean forced) {	

		return getStructureDescription(aSubPathFileName, aSolution, aFolder, forced);
	}

	/**
	 * Resolves the contracts referenced by the serp:conName attribute of the xs:import elements
	 * and returns the last one found, or null if it is not an XML document.
	 * @param aContractName
	 * @param aAdapter
	 * @param forced
	 */
	private String getFinalContract(CCacheContextSData wContext, String aContractName, IContractAdapter aAdapter, boolean forced) {
		String wResult = null;
		try {
			String aFirstContract = aContractName;
			Document wDom = CDomFacilities.getDocument(aFirstContract, true);
			Element wElt = wDom.getDocumentElement();
			NodeList wList = wElt.getElementsByTagName("xs:import");

			for (int i = 0; i < wList.getLength(); i++) {
				Node item = wList.item(i);

				if (item instanceof Element) {
					Element wItem = (Element) item;
					String wSchema = wItem.getAttribute(CONNAM);

					if (wSchema == null || wSchema.length() == 0)
						continue;

					// Calls getSDataContract for the imported contract, which in turn calls
					// getFinalContract, so nested imports are resolved depth-first. A later import
					// overwrites the result of an earlier one.
					List<String> wREsult = this.getSDataContract(wSchema, aAdapter, forced);
					if (wREsult != null && wREsult.size() != 0) {
						wResult = wREsult.get(0);
					}
				}
			}
			if (wResult != null && wResult.contains("<?xml")) {
				return wResult;
			}
		} catch (Exception e) {
			return null;
		}

		return null;

	}

	@Override
	public String getId() {
		return null;
	}

	/**
	 * Returns, for each contract keyed by solution/contract/folder, its code, timestamp,
	 * http version and dev mode.
	 * @param aSolution, aFolderName
	 * @return
	 * @throws CXSDataException
	 */
	@Override
	public Map<String, List<String>> getListSDataContract(
			String aSolution, String aFolderName) throws CXSDataException {
		Map<String, List<String>> wList = new HashMap<String, List<String>>();
		try {

			IStore wStore = this.getX3Context().getContractService().getStore();
			if (wStore instanceof ISimpleStore) {
				ISimpleStore wDStore = (ISimpleStore) wStore;
				CSpmgCntList wCntList = wDStore.getContactlist(aSolution, aFolderName);
				// i indexes the parallel lists, which assumes timestamps cover every contract
				// code. HTTP version and dev mode fall back to "0" when shorter: with 3 codes and
				// 2 HTTP versions, the third gets "0".
				int i = 0;
				if (wCntList != null && wCntList.getContractCode().size() > 0) {
					for (String aContractCode : wCntList.getContractCode()) {
						// Keys look like "SOL/CNT/FOLD". A duplicate contract code replaces the
						// earlier list, so its last occurrence wins.
						wList.put(aSolution + "/" + aContractCode + "/" + aFolderName,  new ArrayList<String>());
						wList.get(aSolution + "/" + aContractCode + "/" + aFolderName).add(wCntList.getContractCode().get(i));
						wList.get(aSolution + "/" + aContractCode + "/" + aFolderName).add(wCntList.getTimeStamp().get(i));
						if (wCntList.getHttpVersion().size() > i) {
							wList.get(aSolution + "/" + aContractCode + "/" + aFolderName).add(wCntList.getHttpVersion().get(i));
						} else {
							wList.get(aSolution + "/" + aContractCode + "/" + aFolderName).add("0");
						}
						
						if (wCntList.getDevMod().size() > i) {
							wList.get(aSolution + "/" + aContractCode + "/" + aFolderName).add(wCntList.getDevMod().get(i));
						} else { 
							wList.get(aSolution + "/" + aContractCode + "/" + aFolderName).add("0");
						} 

						i++;
					}
				}
			}
			// A store that is not an ISimpleStore yields an empty map; an exception is printed and
			// yields null.
			return wList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public IResourceManagerCacheLocal getLocalCache() {
		return getSDataContext().getCommResourceManagerService().getLocalCache();
	}

	@Override
	public List<String> getLocalCacheSDataContract() {
		IResourceManagerCacheLocal wLocal =  this.getLocalCache();

		HashMap<String, IRsrcEntity> wColEntity = wLocal.getListEntity();
		List<String> wListContractKey = new ArrayList<String>();

		for (IRsrcEntity  item : wColEntity.values()) {
			IRsrcIdentifier wId = item.getId();
			// Only entities with local identifiers are listed; others are skipped.
			if (wId instanceof IRsrcIdentifierLocal) {
				wListContractKey.add(((IRsrcIdentifierLocal) wId).getSolution() + "/" + wId.getName() + "/" + ((IRsrcIdentifierLocal) wId).getFolder());
			}
		}

		return wListContractKey;
	}

	@X3Context
	public ISDataContext getSDataContext() {
		return null;
	}

	@Override
	public List<String> getSDataContract(String aContractName, IContractAdapter aAdapter, boolean forced) {

		String aSolution = aAdapter.getApplicationName();
		String aFolderName = aAdapter.getDataSet();
		CFolder wFolder = (CFolder) this.getX3Folder(aSolution, aFolderName);
		// Cache context passed on to getFinalContract when resolving imports.
		CCacheContextSData wContext = new CCacheContextSData(wFolder, aContractName, false);

		List<String> wList = new ArrayList<String>();
		this.getX3Context().getCommSDataService();
		String wContract = null;
		try {
			IStore wStore = this.getX3Context().getContractService().getStore();
			if (wStore instanceof ISimpleStore) {
				ISimpleStore wDStore = (ISimpleStore) wStore;
				// The list order is: 0 XSD flow, 1 forced as "true"/"false", 2 dev mode, 3
				// timestamp, then 4 the resolved import contract or null.
				CSpgmCntGet wCntGet = wDStore.getContract(aContractName, aAdapter);

				wList.add(wCntGet.getXsdFlow());
				wList.add(Boolean.toString(forced));
				wList.add(Integer.toString(wCntGet.getDevMode()));
				Calendar wCal = Calendar.getInstance();		
				wCal.setTimeInMillis(CXStringUtils.strToLong(wCntGet.getTimeStamp(), 0L));
				wList.add(wCntGet.getTimeStamp());
			}
			// With a store that is not simple the list stays empty, so import resolution is
			// skipped and an empty list is returned.
			if (wList.size() >= 2) {
				wContract = wList.get(0);
				wList.add(getFinalContract(wContext, wContract, aAdapter, forced));
			}
		} catch (Exception e) {
			// Failure returns null, so callers can tell it apart from the empty list returned for
			// a store that is not simple.
			return null;
		}
		return wList;
	}

	public Document getSDataDescription(String aPublicName) {

		String filePath = null;
		filePath  = this.getX3Context().getServiceConfig().getToolSDataDir().getAbsolutePath();

		// The file path is the tool SData directory plus the public name and ".xml", for example
		// "Orders" gives ".../Orders.xml".
		filePath +=  File.separatorChar + aPublicName + ".xml"; 
		CXFileText wFile = new CXFileText(filePath);
		try {
			return CDomFacilities.getDocument(wFile.readAll());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the file after both a successful read and a failure.
			wFile.close();
		}
	}

	@Override
	public Document getStructureDescription(String aXSDName, String aSolution, String aFolder, boolean forced) {
		// Delegates to the communication resource manager, as do the folder, solution and pool
		// methods below.
		return this.getSDataContext().getCommResourceManagerService().getStructureDescription(aXSDName, aSolution, aFolder, forced);
	}

	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}

	@Override
	public IX3Folder getX3Folder(String aSolName, String aFolName) {
		return this.getSDataContext().getCommResourceManagerService().getX3Folder(aSolName, aFolName);
	}

	@Override
	public List<IX3Folder> getX3Folders() {

		return this.getSDataContext().getCommResourceManagerService().getX3Folders();
	}

	@Override
	public List<IX3Folder> getX3Folders(String folder) {
		return this.getSDataContext().getCommResourceManagerService().getX3Folders(folder);
	}

	@Override
	public List<IX3Folder> getX3FoldersBySolution(String aSolution) {
		return this.getSDataContext().getCommResourceManagerService().getX3FoldersBySolution(aSolution);
	}

	@Override
	public IX3Solution getX3Solution(String aName) {
		return this.getSDataContext().getCommResourceManagerService().getX3Solution(aName);
	}

	@Override
	public Map<String, IX3Solution> getX3Solutions() {
		return this.getSDataContext().getCommResourceManagerService().getX3Solutions();
	}

	@Override
	public boolean hasLoadedX3World() {
		return this.getSDataContext().getCommResourceManagerService().hasLoadedX3World();
	}

	@Override
	public void initService() throws Exception {

	}

	@Override
	public void initX3Pools() {
		this.getSDataContext().getCommResourceManagerService().initX3Pools();

	}

	@Override
	public String updateAllPoolsDefs() throws Exception {
		return this.getSDataContext().getCommResourceManagerService().updateAllPoolsDefs();
	}

	@Override
	public String updateOnePoolDefs(String aSolutionName) throws Exception {
		return this.getSDataContext().getCommResourceManagerService().updateOnePoolDefs(aSolutionName);
	}

}
