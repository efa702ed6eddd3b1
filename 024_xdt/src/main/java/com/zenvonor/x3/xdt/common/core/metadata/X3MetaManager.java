/*
 * Caches metadata that an X3 server session provides for one project context. Counters and the
 * global-variable list load asynchronously through submitted commands, each held in a Cache with
 * dirty and in-progress flags. Field lists, indexes, modules, table info and mask info load
 * synchronously on demand into a map bounded by a most-recently-used key list. Bracketed prefixes
 * such as "[F:ABC]XYZ" are parsed into object codes, type letters and field names. Abbreviations
 * registered per unit resolve to decorated codes through the "group.abbreviation" matching map.
 * resetCache empties all of this, except system variables, and requests counters again when
 * connected.
 */
package com.zenvonor.x3.xdt.common.core.metadata;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtCounterInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtGlobalVarsInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMaskFieldInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtProcessInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtTableFieldInfo;
import com.zenvonor.x3.xdt.common.core.connector.IX3SessionChangeEvent;
import com.zenvonor.x3.xdt.common.core.connector.IX3SessionChangeListener;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandCallback;
import com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandResult;
import com.zenvonor.x3.xdt.common.core.connector.command.X3GetCountersCommand;
import com.zenvonor.x3.xdt.common.core.connector.command.X3GetGlobalVarInfoCommand;
import com.zenvonor.x3.xdt.common.core.connector.command.X3GetGlobalVarListCommand;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3EvalResult;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;
import com.zenvonor.x3.xdt.internal.common.core.language.X3KeywordManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;

/**
 * 
 * This class acts as a cache of metadata retrieved from the X3 server, such
 * as mask and table fields, indexes, counters, global variables and local
 * menus used in the XDT language. Multiple threads can interact with the
 * cache.
 * 
 */
public class X3MetaManager implements IX3MetadataManager, IX3SessionChangeListener {
	
	/**
	 * Supplies the session handler through which every server call in this class goes.
	 */
	private final X3ProjectContext x3Project;
	
	
	public static boolean DEBUG = X3CommonCore.DEBUG_META;

	/**
	 * Keyed by variable code. It is written by command callbacks and read by callers, hence the
	 * concurrent map.
	 */
	private final Cache<ConcurrentHashMap<String, XdtGlobalVarsInfo>> globalVars = new Cache<>(
			new ConcurrentHashMap<String, XdtGlobalVarsInfo>());
	/**
	 * Loaded lazily on the first MODULES lookup, outside the bounded cache, and cleared only by
	 * resetCache.
	 */
	public XdtObjectInfo[] modules = null; // Liste des modules
	/**
	 * Built once from the keyword manager. resetCache does not clear it, so it survives resets.
	 */
	private XdtObjectInfo[] systemVars = null;
	/**
	 * Not assigned in this class; LOCAL lookups return whatever a caller has stored here.
	 */
	public XdtObjectInfo[] localVars = null;
	/**
	 * Copy-on-write list so readers can iterate while a callback replaces its contents.
	 */
	private final Cache<CopyOnWriteArrayList<XdtCounterInfo>> counters = new Cache<>(
			new CopyOnWriteArrayList<XdtCounterInfo>());
	/**
	 * Holds arrays keyed by getMapKey. Its size is bounded together with objectList, and it is
	 * created lazily under this object's lock.
	 */
	public Hashtable<String, XdtObjectInfo[]> objectMap = null;
	/**
	 * Index arrays for tables and views, filled only as a side effect of TABLE lookups.
	 */
	public Hashtable<String, XdtObjectInfo[]> objectIndexMap = null;
	/**
	 * Maps "group.abbreviation" to a decorated code such as "[F:C]".
	 */
	public Hashtable<String, String> objectMatchingMap = new Hashtable<>();
	/**
	 * Keys are either "chapter,number,file" strings or raw expressions, both memoised here.
	 */
	public Hashtable<String, String> localMenuMap = null;
	/**
	 * Recency order of objectMap keys: head is most recent, tail is evicted first.
	 */
	private LinkedList<String> objectList = null;
	/**
	 * Upper bound on objectList entries; eviction starts once 50 keys are present.
	 */
	private static int cacheSize = 50;

	
	
	
	/**
	 * Passes true so a session handler is created if needed; counters are requested only if that
	 * session is already connected.
	 */
	public X3MetaManager(X3ProjectContext x3Project) {
		this.x3Project = x3Project;	
		initSessionVars(true);
	}



	/**
	 * Returns the live list, which stays empty until the first counter command completes
	 * successfully.
	 */
	public List<XdtCounterInfo> getCounters() {
		return counters.info;
	}
	
	/**
	 * Counters need a connected session, but system variables come from local keywords and are
	 * always built.
	 */
	private void initSessionVars(boolean autoCreate) {
		X3SessionHandler session = x3Project.getSessionHandler(autoCreate);
		if (session.hasStatusConnected()) {
			retrieveCounters(session);
		}
		if (systemVars == null) {
			systemVars = getSystemVars();
		}
	}

	/**
	 * Checks once without the lock, then rechecks under the counters lock so only one thread sets
	 * inProgress and submits. The callback clears inProgress on success and on error; on error
	 * dirty stays true, so a later call retries.
	 */
	private void retrieveCounters(X3SessionHandler session) {
		if (!counters.isDirty()) {
			return;
		}

		if (counters.isInProgress()) {
			return;
		}
		synchronized (counters) {
			if (!counters.isDirty()) {
				return;
			}
			if (counters.isInProgress()) {
				return;
			}
			counters.setInProgress(true);
		}

		if (counters.isDirty()) {
			session.getX3Session().submit(new X3GetCountersCommand(), new IX3CommandCallback() {

				@Override
				public void complete(Object err, IX3CommandResult result) {
					if (err == null) {
						@SuppressWarnings("unchecked")
						List<XdtCounterInfo> list = (List<XdtCounterInfo>) result.getReturnValue();
						// Between clear and addAll, concurrent readers may briefly see an empty
						// list.
						counters.info.clear();
						counters.info.addAll(list);
						counters.setDirty(false);
						counters.setInProgress(false);
					} else {
						counters.setInProgress(false);
					}
				}

			});
		}
	}

	/**
	 * recups la liste des variables globales continues
	 * */
	private void retrieveGlobalVarsList(X3SessionHandler session) {
		// Callers check dirty before calling. inProgress suppresses repeat submissions while a
		// request is pending, and on error dirty stays true so the next caller retries.
		if (globalVars.isInProgress()) {
			return;
		}

		// This section helps by reducing certain calls to variable list.
		globalVars.setInProgress(true);
		session.getX3Session().submit(new X3GetGlobalVarListCommand(), new IX3CommandCallback() {

			@Override
			public void complete(Object err, IX3CommandResult result) {
				if (err == null) {
					@SuppressWarnings("unchecked")
					List<XdtGlobalVarsInfo> list = (List<XdtGlobalVarsInfo>) result.getReturnValue();
					// Replaces the whole map; if codes repeat, the last entry wins.
					globalVars.info.clear();
					for (XdtGlobalVarsInfo o : list) {
						globalVars.info.put(o.getCode(), o);
					}
					globalVars.setDirty(false);
					globalVars.setInProgress(false);
				} else {
					globalVars.setInProgress(false);
				}
			}

		});

	}

	/**
	 * Extracts the code inside brackets: "[F:ABC]XYZ" gives "F:ABC", which splits into two parts,
	 * returning "ABC". "[ABC]" returns "ABC", and text without brackets returns "".
	 */
	public String getObjectCode(String prefix) {
		String code = ""; //$NON-NLS-1$

		int start = prefix.indexOf('[');
		int finish = prefix.indexOf(']');

		if (start > -1 && finish > 0) {
			prefix = prefix.substring(start + 1, finish);
			String[] split = prefix.split(":"); //$NON-NLS-1$
			if (split != null && split.length == 2) {
				code = split[1];
			} else {
				code = prefix;
			}
		}
		return code;
	}


	/**
	 * Uppercases the prefix and looks up "group." plus the bracket content. For example, group "U"
	 * and "[f:abc]x" give the key "U.F:ABC". If no match is registered, the uppercased full prefix
	 * is returned.
	 */
	public String getObjectKey(String group, String prefix) {
		prefix = prefix.toUpperCase();
		String key = prefix;

		int start = prefix.indexOf('[');
		int finish = prefix.indexOf(']');

		if (start > -1 && finish > 0 && finish > start) {
			key = prefix.substring(start + 1, finish);
		}
		key = group + "." + key;//$NON-NLS-1$
		String code = objectMatchingMap.get(key);
		if (code == null) {
			return prefix;
		} else
			return code;
	}
	
	/**
	 * The group is the file name without extension, the same key addMatchingCode(IFile, ...) uses.
	 */
	public String getObjectKey(IFile file, String prefix) {
		return getObjectKey(XdtEnvironment.getFileNameWithoutExt(file), prefix);
	}
	
	/**
	 * Classifies by the runtime class of the first element only; a null or empty array gives
	 * UNDEFINED.
	 */
	public X3ObjectType getObjectType(XdtObjectInfo[] tab) {
		if (tab == null || tab.length == 0) {
			return X3ObjectType.UNDEFINED;
		} else if (tab[0] instanceof XdtTableFieldInfo) {
			return X3ObjectType.TABLE;
		} else if (tab[0] instanceof XdtMaskFieldInfo) {
			return X3ObjectType.MASK;
		} else if (tab[0] instanceof XdtProcessInfo) {
			return X3ObjectType.PROCESS;
		} else if (tab[0] instanceof XdtCounterInfo) {
			return X3ObjectType.COUNTER;
		} else if (tab[0] instanceof XdtGlobalVarsInfo) {
			return X3ObjectType.GLOBAL;
		} else {
			return X3ObjectType.UNDEFINED;
		}
	}

	/**
	 * A partir d'un prefixe, determine le type d'objet global
	 */
	public X3ObjectType getObjectType(String prefix) {
		// Keyword substrings are tested first and case-sensitively, so "func" must be lowercase.
		// Otherwise a single letter before ':' inside brackets is mapped: "[F:ABC]" tries "F",
		// while "[ABC]" stays UNDEFINED because its content is longer than one letter.
		X3ObjectType code = X3ObjectType.UNDEFINED;
		if (prefix.indexOf("Gosub") > -1 || prefix.indexOf("Goto") > -1) { //$NON-NLS-1$
			return X3ObjectType.LABEL;
		}
		if (prefix.indexOf("Call") > -1) { //$NON-NLS-1$
			return X3ObjectType.SUBPROG;
		}
		if (prefix.indexOf("func") > -1) { //$NON-NLS-1$
			return X3ObjectType.FUNPROG;
		}
		int start = prefix.indexOf('[');
		int finish = prefix.indexOf(']');

		if (start > -1 && finish > 0) {
			String content = prefix.substring(start + 1, finish);
			String[] split = content.split(":"); //$NON-NLS-1$
			if (split != null && (split.length == 1 || split.length == 2)) {
				if (split[0].length() == 1) {
					code = X3ObjectType.getFromCode(split[0]);
				}
			}
		}
		return code;
	}

	/**
	 * recup la liste des variables système, peu importe leur contenu, car non
	 * instancié
	 * */
	public XdtObjectInfo[] getSystemVars() {
		// Each system-variable keyword becomes an entry whose two values are both the keyword
		// text.
		if (systemVars == null) {
			List<XdtObjectInfo> list = new ArrayList<XdtObjectInfo>();
			X3KeywordManager.getDefault().traverse(new X3KeywordManager.X3KeywordVisitor(X3KeywordManager.SYSTEM_VAR) {
				@Override
				public void visit(X3KeywordManager.X3Keyword kw, int prefixPositon) {
					XdtObjectInfo obj = new XdtObjectInfo();
					obj.setValues(new String[] { kw.value, kw.value });
					list.add(obj);
				}
			});
			systemVars = list.toArray(new XdtObjectInfo[list.size()]);
		}
		return systemVars;
	}

	/**
	 * Returns the text after the first ']': "[F:ABC]XYZ" gives "XYZ", while "[F:ABC]" gives ""
	 * because ']' is the last character.
	 */
	public String getObjectField(String prefix) {
		String field = ""; //$NON-NLS-1$

		int start = prefix.indexOf(']');
		if ((start > -1) && (start < prefix.length() - 1)) {
			field = prefix.substring(start + 1, prefix.length());
		}
		return field;
	}

	/**
	 * The async caches are emptied and marked dirty so the next access fetches again. The object
	 * maps are nulled under this object's lock because internalGetObjectsInfo rebuilds them while
	 * holding that same lock.
	 */
	public void resetCache() {
		globalVars.info.clear();
		globalVars.setDirty(true);
		counters.info.clear();
		counters.setDirty(true);
		synchronized (this) {
			objectMap = null;
			objectList = null;
			objectIndexMap = null;
		}
		localMenuMap = null;
		modules = null;
		clearMatchingMap();
		// Passes false so no session handler is created; counters are refetched only when already
		// connected.
		initSessionVars(false);
		
		XdtResourceHelper.resetCache();
	}

	/**
	 * recup les infos de la table (si vue, alors getViewInfo)
	 * */
	public XdtObjectInfo getTableInfo(String objectCode) {
		// Returns the first element, or null when neither table nor view info was found.
		XdtObjectInfo[] tab = internalGetObjectsInfo(X3ObjectType.TABLEINFO, "", objectCode); //$NON-NLS-1$
		if (tab == null || tab.length == 0) {
			return null;
		} else {
			return tab[0];
		}
	}

	/**
	 * recup les infos de lecran
	 * */
	public XdtObjectInfo getMaskInfo(String objectCode) {
		XdtObjectInfo[] tab = internalGetObjectsInfo(X3ObjectType.MASKINFO, "", objectCode); //$NON-NLS-1$
		if (tab == null || tab.length == 0) {
			return null;
		} else {
			return tab[0];
		}
	}

	/**
	 * An UNDEFINED type yields an empty result from the first call, so the mask fields are tried
	 * and then the table fields.
	 */
	public XdtObjectInfo[] getObjectsInfo(X3ObjectType objectType, String fileName, String objectCode) {
		XdtObjectInfo[] tab = internalGetObjectsInfo(objectType, fileName, objectCode);
		if (objectType.isUndefined() && (tab == null || tab.length == 0)) {
			tab = internalGetObjectsInfo(X3ObjectType.MASK, fileName, objectCode);
			if (tab == null || tab.length == 0) {
				tab = internalGetObjectsInfo(X3ObjectType.TABLE, fileName, objectCode);
			}
		}
		return tab;
	}

	/**
	 * base method to retrieve object info. load object from server
	 */
	private synchronized XdtObjectInfo[] internalGetObjectsInfo(X3ObjectType objectType, String fileName, String objectCode) {
		// Starts from the empty array of the class matching the type, so UNDEFINED and most failed
		// fetches return an empty array rather than null. The whole lookup runs under this
		// object's lock, so server round trips serialize all callers.
		XdtObjectInfo[] array = null;
		{
			Class<? extends XdtObjectInfo> clazz = XdtObjectInfo.getObjectInfoClass(objectType);
			array = XdtObjectInfo.getEmptyArray(clazz);
		}
		if (objectType.isUndefined()) {
			return array;
		}
		if (objectMap == null) {
			objectMap = new Hashtable<String, XdtObjectInfo[]>();
		}
		if (objectList == null) {
			objectList = new LinkedList<String>();
		}

		// getMapKey ignores fileName, so the same object code in different files shares one entry.
		String key = getMapKey(objectType, fileName, objectCode);
		// remove returns true only for a cached key; the addFirst below then moves that key to the
		// head of the recency order.
		if (objectList != null && objectList.remove(key)) {
			// cache hit
			array = objectMap.get(key);
		} else {
			// cache miss
			X3SessionHandler session = x3Project.getSessionHandler(false);
			switch (objectType) {
			case MASK:
				if (session.hasStatusConnected()) {
					array = session.getX3Session().getMaskFields(objectCode);
				}
				break;			
			case TABLE:
				if (session.hasStatusConnected()) {
					array = session.getX3Session().getTableFields(objectCode);
					if (array == null || array.length == 0) {
						array = session.getX3Session().getViewFields(objectCode);
					}
					// Loading a table also loads its index into objectIndexMap, the only place
					// that map is filled.
					addMapIndex(X3ObjectType.INDEX, objectCode);
				}
				break;
			case COUNTER:
				array = counters.info.toArray(new XdtCounterInfo[counters.info.size()]);
				break;
			case LOCAL:
				array = localVars;
				break;
			case SYSTEM:
				array = systemVars;
				break;
			case GLOBAL:
				// An empty code, or the GLOBAL code itself, returns every known global sorted by
				// natural order. Any other code goes through getGlobalVarInfo, which may wait up
				// to 10 seconds while this lock is held.
				if (objectCode == null || objectCode.isEmpty() || objectCode.equals(X3ObjectType.GLOBAL.getCode())) {
					array = globalVars.info.values().toArray(new XdtGlobalVarsInfo[globalVars.info.size()]);
					Arrays.sort(array);
				} else {
					// keep a single object code
					XdtObjectInfo info = getGlobalVarInfo(objectCode);
					array = info == null ? null : new XdtObjectInfo[] { info };
				}
				break;
			case INDEX:
				array = getObjectsInfoIndex(X3ObjectType.INDEX, objectCode);
				break;
			case MODULES:
				if (modules == null) {
					modules = session.getX3Session().getModules();
				}
				array = modules;
				break;
			case TABLEINFO:
				if (session.hasStatusConnected()) {
					array = session.getX3Session().getTableInfo(objectCode);
				}
				// Falls back to view info when the table returned nothing.
				if (array == null || array.length == 0) {
					array = session.getX3Session().getViewInfo(objectCode);
				}
				break;
			case MASKINFO:
				if (session.hasStatusConnected()) {
					array = session.getX3Session().getMaskInfo(objectCode);
				}
				break;
			default:
				break;
			}

			// Evicts the tail key before storing the new one, even if the new result turns out
			// empty.
			if (objectList != null && objectList.size() >= cacheSize) {
				String oldestKey = objectList.removeLast();
				objectMap.remove(oldestKey);
				if (objectType == X3ObjectType.TABLE)
					deleteMapIndex(oldestKey);
			}
			// Empty results are not stored, so they are fetched again on every call.
			if (array == null || array.length == 0) {
			} else {
				objectMap.put(key, array);

			}
		}

		// Only non-empty results enter the recency list, which keeps objectList and objectMap in
		// step.
		if (array == null || array.length == 0) {
		} else {
			if (objectList != null) {
				objectList.addFirst(key);
			}
		}
		return array;
	}

	/**
	 * Tries table indexes first, then view indexes, and stores only a non-empty result under the
	 * INDEX key for the object.
	 */
	private void addMapIndex(X3ObjectType objectType, String objectCode) {
		if (objectIndexMap == null) {
			objectIndexMap = new Hashtable<String, XdtObjectInfo[]>();
		}
		String key = getMapKey(objectType, objectCode);
		if (key != null) {
			X3SessionHandler sessionHandler = x3Project.getSessionHandler();
			if (sessionHandler.hasStatusConnected()) {
				XdtObjectInfo[] tab = sessionHandler.getX3Session().getTableIndex(objectCode);
				if (tab == null || tab.length == 0) {
					tab = sessionHandler.getX3Session().getViewIndex(objectCode);
				}
				if (tab != null && !(tab.length == 0)) {
					objectIndexMap.put(key, tab);
				}
			}
		}
	}

	private void deleteMapIndex(String key) {
		if (objectIndexMap != null) {
			objectIndexMap.remove(key);
		}
	}

	/**
	 * Returns null until a TABLE lookup for the same code has loaded its index.
	 */
	public synchronized XdtObjectInfo[] getObjectsInfoIndex(X3ObjectType objectType, String objectCode) {
		if (objectType.isUndefined()) {
			return null;
		}
		if (objectIndexMap == null) {
			return null;
		}
		String key = getMapKey(objectType, objectCode);
		return objectIndexMap.get(key);
	}

	private String getMapKey(X3ObjectType objectType, String objectCode) {
		return getMapKey(objectType, null, objectCode);
	}

	/**
	 * Builds the type code, a dot and the object code; type code "X" with "ABC" gives "X.ABC". A
	 * null object code appends "null".
	 */
	private String getMapKey(X3ObjectType objectType, String fileName, String objectCode) {
		StringBuilder builder = new StringBuilder();
		builder.append(objectType.getCode()).append('.');
		builder.append(objectCode);
		return builder.toString();
	}

	/**
	 * Chapter 1, number 2 and file 3 give the key "1,2,3". The server answer is cached so later
	 * calls skip the round trip.
	 */
	public String getLocalMenuInfo(int chapter, int number, int file) {
		String message = null; 

		if (localMenuMap == null) {
			localMenuMap = new Hashtable<String, String>();
		}
		/************************************************************************
		 * Verifie d'abord dans la table locale
		 */

		String key = chapter + ",";
		key += number + ",";
		key += file;

		message = localMenuMap.get(key);

		if (message == null) {
			/********************************************************************
			 * Appelle la fonction de X3 pour recuperer les infos manquantes
			 */
			X3SessionHandler session = x3Project.getSessionHandler();
			if (session.hasStatusConnected()) {
				message = session.getX3Session().getLocalMenu(chapter, number, file);
				localMenuMap.put(key, message);
			}
		}

		return message;
	}

	/**
	 * Only successful, non-null evaluation results are cached, so failures are evaluated again on
	 * the next call.
	 */
	public String getLocalMenuInfo(String expression) {
		String message = null;
		if (localMenuMap == null) {
			localMenuMap = new Hashtable<String, String>();
		}

		message = localMenuMap.get(expression);

		if (message == null) {
			/********************************************************************
			 * Appelle la fonction de X3 pour recuperer les infos manquantes
			 */
			X3SessionHandler session = x3Project.getSessionHandler();
			if (session.hasStatusConnected()) {
				X3EvalResult result = session.getX3Session().eval(expression);
				message = result.success() ? result.getMessage() : null;
				if (message != null) {
					localMenuMap.put(expression, message);
				}
			}
		}

		return message;
	}

	/***********************************************************************************
	 * FONCTIONS POUR GERER LES VARIABLES WC
	 **********************************************************************************/
	
	/**
	 * verifie si varCode est une variable globale ou non
	 * */
	public boolean isGlobalVar(String varCode) {
		// Strips a leading "[V...]" prefix, so "[V]GABC" becomes "GABC". A dirty list triggers an
		// asynchronous load, so calls made before it completes can return false.
		if (varCode.startsWith("[V")) { //$NON-NLS-1$
			int pos = varCode.indexOf("]");
			if (pos > -1) {
				varCode = varCode.substring(pos + 1);
			}
		}
		X3SessionHandler session = x3Project.getSessionHandler(true);
		if (session.hasStatusConnected() && globalVars.isDirty()) {
			retrieveGlobalVarsList(session);
		}
		return globalVars.info.containsKey(varCode);
	}

	/**
	 * recup les variables globales continues depuis le serveur
	 * */
	public XdtObjectInfo getGlobalVarInfo(final String varCode) {
		// When a variable is missing or blank, fetches it alone and blocks up to 10 seconds. A
		// timeout or failure is logged, and whatever the map then holds, possibly null, is
		// returned.
		X3SessionHandler session = x3Project.getSessionHandler(true);
		if (session.hasStatusConnected() && globalVars.isDirty()) {
			retrieveGlobalVarsList(session);
		}
		XdtObjectInfo info = globalVars.info.get(varCode);
		if (info == null || info.isBlank()) {
			Future<?> task = session.getX3Session().submit(new X3GetGlobalVarInfoCommand(varCode),
					new IX3CommandCallback() {
						@Override
						public void complete(Object err, IX3CommandResult result) {
							XdtGlobalVarsInfo value = (XdtGlobalVarsInfo) result.getReturnValue();
							if (value != null) {
								globalVars.info.put(varCode, value);
							}
						}
					});
			try {
				task.get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				X3CommonCore.logException(e);
			}
		}
		return globalVars.info.get(varCode);
	}

	/**
	 * An existing mapping for the same group and abbreviation is overwritten.
	 */
	public void addMatchingCode(String group, String abrev, String code) {
		objectMatchingMap.put(group + "." + abrev, code); //$NON-NLS-1$
	}
	
	public void addMatchingCode(IFile file, String abrev, String code) {
		addMatchingCode(XdtEnvironment.getFileNameWithoutExt(file), abrev, code);
	}
	
	public void clearMatchingMap() {
		objectMatchingMap.clear();
	}
	
	/**
	 * Keys are copied first so the live key set is not iterated while entries are removed. The
	 * trailing dot keeps group "U" from clearing "U2." keys.
	 */
	public void clearMatchingMap(String group) {
		String[] keys = new String[objectMatchingMap.keySet().size()];
		objectMatchingMap.keySet().toArray(keys); //making a copy here
		for (String key : keys) {
			if (key.startsWith(group + ".")) { //$NON-NLS-1$
				objectMatchingMap.remove(key);
			}
		}
	}
	
	public void clearMatchingMap(IFile file) {
		clearMatchingMap(XdtEnvironment.getFileNameWithoutExt(file));
	}

	
	/**
	 * For unit "U", typology "F", name "N" and code "C", the decorated code is "[F:C]" and it is
	 * stored under "U.F:N", "U.N" and "U.C". This lets getObjectKey resolve "[F:N]", "[N]" or
	 * "[C]" within the unit.
	 */
	public void registerMeta(String unitName, String typology, String name, String code) {
		String decoratedCode = "[" + typology + ":" + code + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String key = typology + ":" + name; //$NON-NLS-1$

		addMatchingCode(unitName, key, decoratedCode);
		addMatchingCode(unitName, name, decoratedCode);
		addMatchingCode(unitName, code, decoratedCode);
	}


	/**
	 * charge la liste complete des variables globales definies par le
	 * developpeur
	 */
	public Collection<XdtGlobalVarsInfo> getGlobalVarsList() {
		// Returns a live view of the map values, which may be empty until the asynchronous load
		// finishes.
		X3SessionHandler session = x3Project.getSessionHandler(true);
		if (session.hasStatusConnected() && globalVars.isDirty()) {
			retrieveGlobalVarsList(session);
		}
		return globalVars.info.values();
	}
	
	/**
	 * Skips null items and matches each code case-insensitively, passing the match position to the
	 * matcher.
	 */
	public <T extends XdtObjectInfo> void mapPrefixMacth(Collection<T> col, String prefix, boolean includeContains, X3PrefixMatching<T> matcher) {
		for (T item : col) {
			if (item == null) {
				continue;
			}
			String varName = item.getCode();
			int pos = match(varName, prefix, includeContains, false);
			if (pos > -1) {
				matcher.match(item, pos);
			}
		}
	}
	
	

	/**
	 * A match at position 0 is a prefix match. Later positions count only with includeContains, so
	 * "ABCD" against "bc" gives 1 with includeContains and -1 without.
	 */
	private int match(String string, String prefix, boolean includeContains, boolean caseSensitive) {
		int pos = -1;
		if (caseSensitive) {
			pos = string.indexOf(prefix);
		} else {
			pos = string.toLowerCase().indexOf(prefix.toLowerCase());
		}
		if (pos > 0 && !includeContains) {
			pos = -1;
		}
		return pos;
	}
	
	
	@Override
	public void sessionChanged(IX3SessionChangeEvent event) {
		switch (event.getType()) {
		default:
			break;
		}
	}
	
	/**
	 * info is a final container mutated in place. The volatile flags make updates from callback
	 * threads visible, and dirty starts true so the first access fetches.
	 */
	private static final class Cache<T> {
		protected Cache(T obj) {
			info = obj;
		}
		private volatile boolean isDirty = true;
		private volatile boolean inProgress = false;
		protected final T info;

		public void setDirty(boolean isDirty) {
			this.isDirty = isDirty;
		}

		public boolean isDirty() {
			return isDirty;
		}

		public void setInProgress(boolean isProcessing) {
			this.inProgress = isProcessing;
		}

		public boolean isInProgress() {
			return inProgress;
		}
	}
	
	
	
	
}
