/*
 * Keeps a registry of manager objects keyed by id, creating each one on first request, either from
 * its id or from its class, and reusing it afterwards. A list of ids given at construction defines
 * the managers that are reset together and whose info is collected. Both operations fill the
 * registry from that list before iterating. Only the repository manager is known to the id and
 * class mappings here, and any other id or class raises an exception. The constructor also stores
 * the instance in a static field, so that field holds the most recently built list.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CStringFacilities;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class CAdminAbstractListOfManager {
	public static final String MGR_CONFIG = "mgrconfig";
	public static final String MGR_POOLS = "mgrpools";
	public static final String MGR_SERVICES = "mgrservices";
	public static final String MGR_SOLUTIONS = "mgrsolutions";
	public static final String MGR_TARGETS = "mgrtargets";
	public static final String MGR_X3WORLD = "mgrx3world";
	public static final String MGR_REPOSITORY = "mgrrepository";

	/**
	 * Overwritten by each constructor call, so it holds the last instance created.
	 */
	protected static CAdminAbstractListOfManager sListOfManager ;
	protected CAdminContext 	pAdminContext ;
	private String[]			pListResetMgrIds ;
	/**
	 * Registry of managers by id, shared by both getManager variants and by the info and reset
	 * methods.
	 */
	private HashMap<String, CAdminAbstractManager>	sListMgrs = new HashMap<String, CAdminAbstractManager>() ;
	/**
	 * Null until the first reset, then built once and kept.
	 */
	private ArrayList<CAdminAbstractManager>		sListResetMgrs = null ;
	
	public CAdminAbstractListOfManager(final CAdminContext aAdminContext,final String [] aListResetMgrIds) {
		sListOfManager = this ;
		pAdminContext = aAdminContext ;
		pListResetMgrIds = aListResetMgrIds ;
	}

	/**
	 * Fills the registry only while its size differs from the number of reset ids, adding a
	 * manager through newInstance for each id not yet present. With ids {mgrrepository} and an
	 * empty registry, the sizes 0 and 1 differ, so one repository manager is created.
	 */
	private  HashMap<String, CAdminAbstractManager> getAllManagers(final CAdminContext aEnv) throws Exception {
		if ( sListMgrs.size() != pListResetMgrIds.length ) {
			for (int wI = 0; wI < pListResetMgrIds.length; wI++) {
				if ( ! sListMgrs.containsKey(pListResetMgrIds[wI]) ) sListMgrs.put(pListResetMgrIds[wI], newInstance(pListResetMgrIds[wI])) ;
			}
		} 
		return sListMgrs ;
	}

	/**
	 * Resolves each reset id through getManager in array order. The reset order therefore follows
	 * the array, and the managers are the same objects held in the registry.
	 */
	private ArrayList<CAdminAbstractManager> getListResetManagers(final CAdminContext aEnv) throws Exception {
		if ( sListResetMgrs == null  ) {
			sListResetMgrs = new ArrayList<CAdminAbstractManager>() ;
			for (int wI = 0; wI < pListResetMgrIds.length; wI++) {
				sListResetMgrs.add(getManager(pListResetMgrIds[wI], aEnv)) ;
			}
		}
		return sListResetMgrs ;
	}

	/**
	 * Maps the class to its id and returns the registered manager when present, logging it.
	 * Otherwise it creates one by reflection, registers it and logs the whole registry with the
	 * new entry marked.
	 */
	public CAdminAbstractManager getManager(final Class<?> aClassOfManager  ) throws Exception  {
		CAdminAbstractManager wResult = null ;
		String wId = getManagerId( aClassOfManager) ;
		wResult = sListMgrs.get(wId) ; // Recherche le manager
		if ( wResult == null ) {
			wResult = instanciateManager(aClassOfManager) ;
			sListMgrs.put(wId, wResult) ;
			logManagersInList( wId ) ;
		} else logManagerFound(wResult) ;
		return wResult;
	}

	/**
	 * The id is lowercased before lookup, so "MGRREPOSITORY" and "mgrrepository" reach the same
	 * entry. A missing entry is created through newInstance.
	 */
	public CAdminAbstractManager getManager(final String aID,final CAdminContext aEnv) throws Exception  {
		CAdminAbstractManager wResult = null ;
		String wId = aID.toLowerCase() ; 
		wResult = sListMgrs.get(wId) ; // Recherche le manager
		if ( wResult == null ) {
			wResult = newInstance(wId) ;
			sListMgrs.put(wId, wResult) ;
		}
		return wResult;
	}

	/**
	 * Only MGR_REPOSITORY maps to a class here. Being protected, this method, getManagerId and
	 * newInstance can be overridden in a subclass to add managers.
	 */
	protected Class<?> getManagerClass(final String aID ) throws Exception {
		Class<?>  wResult = null;
		if ( aID.equals(MGR_REPOSITORY) ) { wResult = CAdminManagerRepository.class ; }
		else throw new Exception("UNKNOW MANAGER - classId=[" + aID + ']'  )  ;
		return wResult ;
	}

	protected String getManagerId(final Class<?> aClassOfManager  ) throws Exception {
		String wResult = null;
		if ( aClassOfManager.getName().equals(CAdminManagerRepository.class.getName())) { wResult = MGR_REPOSITORY ; }
		else throw new Exception("UNKNOW MANAGER - className=[" + aClassOfManager.getName() + ']'  )  ;
		return wResult ;
	}

	/**
	 * Calls mgrGetInfo on every registered manager in the HashMap's unspecified order, and each
	 * manager adds its info to aElmt.
	 */
	public void getManagersInfo(final String aProfileId, final Element aElmt,final CAdminContext aEnv) throws Exception {
		Iterator<CAdminAbstractManager> wIt = getAllManagers(aEnv).values().iterator() ;
		while ( wIt.hasNext() ) wIt.next().mgrGetInfo(aProfileId,aElmt) ;
	}

	/**
	 * getConstructor finds only a public constructor taking exactly one CAdminContext. The
	 * instance is built with the context held by this list, not with a per-call one.
	 */
	private CAdminAbstractManager instanciateManager(final Class<?> aClassOfManager ) throws Exception  {
		CAdminAbstractManager wResult = null ;
		Class<?> [] wParameterTypes = new Class<?>[] { CAdminContext.class };
		@SuppressWarnings("unchecked")
		Constructor<CAdminAbstractManager> wConstrustor = (Constructor<CAdminAbstractManager>) aClassOfManager.getConstructor(wParameterTypes);
		Object[] wObjects = new Object[] {pAdminContext} ;
		wResult = wConstrustor.newInstance( wObjects) ;
		return wResult ;
	}

	protected void logNewManagerFromId(final String aId) { if ( pAdminContext.hasLog() ) pAdminContext.getLog().logWrite("Create new manager from id=[" + aId + ']'  ) ; }

	/**
	 * Writes "ManagersList:" followed by one descriptor per registry entry, with the entry whose
	 * id equals aId prefixed by " NEW=>". Each descriptor pairs the id with the class name, an
	 * underscore and the hash code.
	 */
	private void logManagersInList(final String aId) {
		if ( pAdminContext.hasLog() ) {
			Iterator<Map.Entry<String, CAdminAbstractManager>> wEntries = this.sListMgrs.entrySet().iterator() ;
			StringBuilder wSB = new StringBuilder() ;
			wSB.append("ManagersList:");
			while ( wEntries.hasNext() ) {
				Map.Entry<String, CAdminAbstractManager> wEntry  = wEntries.next() ;
				String wId = wEntry.getKey() ;
				if ( wId.equals(aId) ) wSB.append(" NEW=>") ;
				CAdminAbstractManager wMrg = wEntry.getValue() ;
				String wInfo = CStringFacilities.getClasseName(wMrg.getClass()) + '_' + wMrg.hashCode() ;
				CStringFacilities.addInStringDescr(wSB, wId,wInfo) ;
			}
			pAdminContext.getLog().logWrite(wSB.toString());
		} 
	}

	private void logManagerFound(final CAdminAbstractManager aMrg) {
		if ( pAdminContext.hasLog() ) {
			String wInfo = CStringFacilities.getClasseName(aMrg.getClass()) + '_' + aMrg.hashCode() ;
			pAdminContext.getLog().logWrite("Found manager=[" + wInfo + ']'  ) ;
		}
	}

	protected void logGetManagerClassFromId(final String aId) {
		if ( pAdminContext.hasLog() ) pAdminContext.getLog().logWrite("Get manager class from id=[" + aId + ']'  ) ;
	}

	protected void logGetManagerFromClassId(final Class<?> aClassOfManager) {
		if ( pAdminContext.hasLog() ) pAdminContext.getLog().logWrite("Get manager class from classId=[" + aClassOfManager.getName() + ']'  ) ;
	}

	protected CAdminAbstractManager newInstance(final String aID) throws Exception {
		CAdminAbstractManager wResult = null ;
		if ( aID.equals(MGR_REPOSITORY))  wResult = new CAdminManagerRepository(pAdminContext) ;
		else throw new Exception("UNKNOW MANAGER - classId=[" + aID + ']'  )  ;
		return wResult ;
	}

	// **************************************************************
	// * Reset the config files
	// **************************************************************
	public void resetManagersConfig(final String aProfileId, final CAdminContext aEnv, final CAdminResetVerbs aListOfResetVerb) throws Exception {
		// Resets the managers in reset-list order, calling mgrResetConfig on each with the profile
		// and verbs. The list is built on the first call.
		Iterator<CAdminAbstractManager> wIt = getListResetManagers(aEnv).iterator()  ;
		while ( wIt.hasNext() ) wIt.next().mgrResetConfig(aProfileId,aListOfResetVerb) ;		
	}
}
