package com.zenvonor.x3.runtime.bundle.deamon.broker;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.zenvonor.x3.shared.bundles.CToolObject;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Description : Broker for class instances managing <br>
 * 
 * category CBroker is the broker for class instances management
 */
public class CBroker extends CToolObject implements ITraversable {

	/** Default Expiration time (15mn) that can be configured */
	private static final long DEFAULT_EXP_TIME = (long) 15 * 1000 * 60;

	/** Value for identifier of objects that are not found by Broker */
	private static final String ID_NOT_FOUND = "ID_NOT_FOUND";

	/**
	 * Identifiers have the form "[X3=" + counter + "]", e.g. "[X3=7]" for the seventh object put
	 * since the last init or clear.
	 */
	private static final String ID_PREFIXE = "[X3=";

	private static final String ID_SUFFIX = "]";

	private static final String LABEL_ET = "ExpirationTime";

	private static final String LIB_ID = "ID";

	private static final String LIB_METHOD_FINDID = "findIdFromInstance";

	private static final String LIB_METHOD_FINDOBJ = "findInstance";

	private static final String LIB_METHOD_PUT = "putInstance";

	private static final String LIB_METHOD_RI = "removeInstance";

	private static final String LIB_METHOD_RIWI = "removeInstanceWithId";

	private static final String LIB_NULL = "null";

	private static final String LIB_OBJECT = "Object";

	/** Identifier reserved for the null object */
	private static final String NULL_ID = "[X3=null]";

	/** To test if the name indicates that it represents a CBroker. */
	public static boolean isBrokerID(String aString) {
		if (aString == null)
			return false;
		try {
			// Only the prefix and suffix are checked, so "[X3=abc]" also counts as a broker
			// identifier.
			CBroker.validID(aString);
		} catch (Exception anE) {
			return false;
		}
		return true;
	}

	/** To test if the name indicates that it represents a CBroker itself. */
	public static boolean isBrokerItSelf(String aString) {
		if (aString == null)
			return false;
		// Accepts both the fully qualified and the simple class name.
		if (CBroker.class.getName().equals(aString)) {
			return true;
		}
		return CBroker.class.getSimpleName().equals(aString);
	}

	/** checks the identifier given content. Could throw an exception */
	private static String validID(String aID) throws CBrokerException {
		// A null identifier is not handled here and fails on startsWith; callers that may receive
		// null check it first.
		if (aID.startsWith(ID_PREFIXE) && aID.endsWith(ID_SUFFIX))
			return aID;
		else
			throw new CBrokerException(CBrokerException.ID_ERROR, "Identifier format is incorrect: " + aID);
	}

	/** Counter for Object IDs */
	private Integer pCounterID;

	/** Expiration Time of objects */
	private long pExpirationTime;

	/** HashMap for Object identifiers (Object/ID) */
	private HashMap<Object, String> pIdentifiersMapCache;

	/** HashMap for Objects (ID/Object on the words Instance) */
	private HashMap<String, CBrokerInstance> pInstancesMapCache;

	/** Trace Tool */
	private ITracer pTracer;

	/** To Traverse Mode */
	private EBrokerTraverseMode pTraverseMode;

	/** Constructor */
	public CBroker(ITracer aTracer) {
		// 15 * 1000 * 60 gives 900000 ms; the long cast keeps the product out of int arithmetic.
		this(aTracer, CBroker.DEFAULT_EXP_TIME);
	}

	/** Constructor */
	public CBroker(ITracer aTracer, long aExpTime) {
		pTracer = aTracer;
		// No range check: zero or a negative value makes every entry older than the limit at the
		// next cleanup.
		pExpirationTime = aExpTime;
		pTraverseMode = EBrokerTraverseMode.OBJECT_TRAVERSE_MODE;
		// init must run after the fields are set, since it rebuilds both maps and the counter from
		// scratch.
		init();
	}

	/**
	 * To add description of descrImpl
	 * 
	 * @param StringBuilder
	 * @return The string buffer completed
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ET, pExpirationTime);
		return aSB;
	}

	/**
	 * To add description of descrImpl
	 * 
	 * @param CTraceBuffer
	 *            buffer to be traced
	 * @return The trace buffer completed
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ET, pExpirationTime);
		return aTB;
	}

	/**
	 * to Cleanup the Cach and remove objects whose expiration date is passed
	 */
	public int cleanup() throws Exception {
		// copy of objects identifiers;
		String[] aIDTab = pIdentifiersMapCache.values().toArray(new String[0]);

		// The identifiers are copied first because removeInstanceWithId changes both maps during
		// the loop.
		CBrokerInstance aBrokerObj;
		int nbDeleted = 0;
		long currentTime = System.currentTimeMillis();

		for (int i = 0; i < aIDTab.length; i++) {
			aBrokerObj = pInstancesMapCache.get(aIDTab[i]);

			// The null entry is among the copied identifiers, but removeInstanceWithId returns
			// null for it without removing it, so nbDeleted is still incremented each time it is
			// older than the limit.
			if (currentTime - aBrokerObj.getLastUseDate().getTime() > pExpirationTime) {
				try {
					// A format error on one identifier is swallowed so the remaining entries are
					// still checked.
					removeInstanceWithId(aIDTab[i]);
					nbDeleted++;
				} catch (CBrokerException e) {
				}
			}
		}
		return nbDeleted;
	}

	/** To clear the Cach */
	public int clear() {
		// The returned count includes the reserved null entry, so an otherwise empty broker
		// reports 1.
		int oldSize = pIdentifiersMapCache.size();
		pIdentifiersMapCache.clear();
		pInstancesMapCache.clear();
		// init recreates the maps, re-registers the null entry and restarts the counter, so
		// identifiers handed out before may be reused.
		init();
		return oldSize;
	}

	/**
	 * To Remove a given instance from the cache, using instance.
	 * 
	 * @param aInstance
	 *            to be removed
	 * @return True if there was instance to Remove
	 */
	public boolean clearInstance(Object aInstance) throws Exception {
		return (removeInstance(aInstance) != null);
	}

	/**
	 * To Remove a given instance from the cache, using ID.
	 * 
	 * @param aID
	 *            identifier of object to be removed
	 * @return True if there was instance to Delete
	 * @exception CBrokerException
	 *                if id format is incorrect
	 */
	public boolean clearInstanceWithId(String aID) throws Exception {
		return removeInstanceWithId(aID) != null;
	}

	/**
	 * To test if an instance is set as an object in the broker, using ID.
	 * 
	 * @param aID
	 *            Id to Find
	 * @return True If an instance is found
	 * @exception CBrokerException
	 *                if id format is incorrect
	 */
	public boolean containsID(String aID) throws Exception {
		// Returns true for NULL_ID, which is always registered.
		return pInstancesMapCache.containsKey(CBroker.validID(aID));
	}

	/**
	 * To test if an object is set as an instance in the broker.
	 * 
	 * @param aObject
	 *            instance to Find
	 * @return True If an instance is found
	 */
	public boolean containsObject(Object aObject) {
		return pIdentifiersMapCache.containsKey(aObject);
	}

	/**
	 * To Create an identifier as public access for ids generation (ex: for
	 * serializable objects).
	 * 
	 * @return An object identifier
	 */
	private String createID() {
		// The counter is incremented before use, so the first identifier after init is "[X3=1]".
		return ID_PREFIXE + getNextCouter() + ID_SUFFIX;
	}

	/**
	 * To Find a given Instance in the cache, using given instance, and gets the identifier.
	 * 
	 * @param aObject
	 *            Instance to be found in the cache
	 * @return The identifier of the instance, if found, use ID constant ID_NOT_FOUND, else
	 */
	public String findIdFromInstance(Object aObject) throws Exception {
		String wObjectID = pIdentifiersMapCache.get(aObject);
		// A miss yields the ID_NOT_FOUND marker rather than null, so callers compare against that
		// string.
		wObjectID = wObjectID != null ? wObjectID : ID_NOT_FOUND;
		traceFindIdFormInstance(aObject, wObjectID);
		return wObjectID;
	}

	/**
	 * search a given Instance in the cache, using id, and gets the instance.
	 * 
	 * @param aID
	 *            identifier to found in the cache
	 * @return The instance found
	 * @exception CBrokerException
	 *                if id is null, id format is incorrect or object not found
	 */
	private CBrokerInstance findInstance(String aID) throws Exception {
		// Checked here because validID would otherwise fail on the null.
		if (aID == null)
			throw new CBrokerException(CBrokerException.ID_ERROR, "The given ID is null.");
		CBrokerInstance aBrokerObj = pInstancesMapCache.get(CBroker.validID(aID));
		if (aBrokerObj == null)
			throw new CBrokerException(CBrokerException.OBJECT_NOT_FOUND, "Object with ID " + aID + " not found");
		traceFindInstance(aBrokerObj.getObject(), aID);
		return aBrokerObj;
	}

	/**
	 * to get object creation date, using id.
	 * 
	 * @param aID
	 *            instance id
	 * @return Creation Time as Timestamp
	 * @exception CBrokerException
	 *                if id format is incorrect or object not found
	 */
	public Timestamp getCreationDate(String aID) throws Exception {
		CBrokerInstance aBrokerObj = this.findInstance(aID);
		return aBrokerObj.getCreationDate();
	}

	/**
	 * to get Expiration Time for cache object.
	 * 
	 * @return Expiration Time for cache object in ms
	 */
	public long getExpirationTime() {
		return pExpirationTime;
	}

	/** To get the values of a map as Iterator */
	private Iterator<String> getIterator(HashMap<Object, String> aHashMap) {
		return aHashMap.values().iterator();
	}

	/**
	 * to get object last use date, using id.
	 * 
	 * @param aID
	 *            instance id
	 * @return Last use Time as Timestamp
	 * @exception CBrokerException
	 *                if id format is incorrect or object not found
	 */
	public Timestamp getLastUseDate(String aID) throws Exception {
		CBrokerInstance aBrokerObj = this.findInstance(aID);
		return aBrokerObj.getLastUseDate();
	}

	/** Give next couter value */
	private synchronized int getNextCouter() {
		// Only this step is synchronized; the maps themselves are accessed without locking.
		pCounterID = pCounterID.intValue() + 1;
		return pCounterID.intValue();
	}

	/**
	 * to get object , using id.
	 * 
	 * @param aID
	 *            identifier to found in the cache
	 * @return The instance if it found, else <code>null</code> if the identifier is reserved for <code>null</code> object.
	 * @exception CBrokerException
	 *                if id format is incorrect or object not found
	 */
	public Object getObject(String aID) throws Exception {
		CBrokerInstance aBrokerObj = this.findInstance(aID);
		// Refreshing the last use date here is what keeps an object from expiring in cleanup; the
		// other lookups by id do not refresh it.
		aBrokerObj.setLastUseDate();
		return aBrokerObj.getObject();
	}

	/**
	 * to get object Class, using id.
	 * 
	 * @param aID
	 *            identifier for an object in the cache
	 * @return Class of an object
	 * @exception CBrokerException
	 *                if id format is incorrect or object not found
	 */
	public Class<?> getObjectClass(String aID) throws Exception {
		CBrokerInstance aBrokerObj = this.findInstance(aID);
		return aBrokerObj.getClassName();
	}

	/**
	 * to get the Traverse Mode for broker cach.
	 * 
	 * @return the Traverse Mode used
	 */
	public EBrokerTraverseMode getTraverseMode() {
		return pTraverseMode;
	}

	/**
	 * to get XML version of broker cache.
	 * 
	 * @param StringBuilder
	 * @return Xml File for broker cach content
	 */
	public StringBuilder getXML(StringBuilder aSB) {
		// init
		aSB.append("<BROKER>\n");
		// Walks the identifier map's values, so the reserved null entry is included with a null
		// object and class Object.
		Iterator<String> it = getIterator(pIdentifiersMapCache);
		String idObj;
		CBrokerInstance aObject;

		while (it.hasNext()) {
			idObj = it.next();
			aObject = pInstancesMapCache.get(idObj);
			// <OBJECT> to write object
			aSB.append("\t<OBJECT ID=\"" + idObj + "\">\n");
			// <CLASS> to write class name
			aSB.append("\t\t<CLASS>" + aObject.getClassName() + "</CLASS>\n");
			// <TOSTRING></TOSTRING> to write object description
			aSB.append("\t\t<TOSTRING>" + aObject.getObject() + "</TOSTRING>\n");
			// <CREATION></CREATION> to write object creation date
			aSB.append("\t\t<CREATION>" + aObject.getCreationDate() + "</CREATION>\n");
			// <LASTUSE></LASTUSE> to write last date use
			aSB.append("\t\t<LASTUSE>" + aObject.getLastUseDate() + "</LASTUSE>\n");
			// </OBJECT> to close object
			aSB.append("\t</OBJECT>\n");
		}
		aSB.append("</BROKER>\n");
		return aSB;
	}

	/** Init the broker cache: the counter is set to 0, and Hashmaps are created */
	private void init() {
		initCounterID(); // Init the ID counter to 0
		pIdentifiersMapCache = new HashMap<Object, String>();
		pInstancesMapCache = new HashMap<String, CBrokerInstance>();
		CBrokerInstance aBrokerObjNull = new CBrokerInstance(null);
		// The null entry is keyed by its own CBrokerInstance, since putInstance never stores a
		// null key; containsObject(null) is false.
		pIdentifiersMapCache.put(aBrokerObjNull, NULL_ID);
		pInstancesMapCache.put(NULL_ID, aBrokerObjNull);
	}

	/** Init the ID counter to 0 */
	private void initCounterID() {
		pCounterID = 0;
	}

	/**
	 * Returns <code>true</code> if this map contains no elements.
	 * 
	 * @return <code>true</code> if this map contains no elements
	 */
	public boolean isEmpty() {
		// Never true in practice, because the null entry keeps the size at one or more.
		return (size() == 0);
	}

	/**
	 * To register an instance in the cache and gets the identifier of the instance.<br>
	 * If an instance with same references is already existing in the cache, will return the one currently present for the ID
	 * 
	 * @param aObject
	 *            instance to put in cache
	 * @return Identifier of the instance in cache
	 */
	public String putInstance(Object aObject) throws Exception {
		// Null objects are not registered; a null object is addressed through NULL_ID instead.
		if (aObject == null)
			return null;
		else {
			String id = findIdFromInstance(aObject);
			// Registration uses HashMap key equality, so two equal objects share one identifier.
			if (id.equals(ID_NOT_FOUND)) {
				id = createID();
				CBrokerInstance newObject = new CBrokerInstance(aObject);
				// Both maps are updated together; every identifier stored must have a matching
				// instance entry, or cleanup and getXML fail on the missing entry.
				pIdentifiersMapCache.put(aObject, id);
				pInstancesMapCache.put(id, newObject);
				tracePut(aObject, id);
			}
			return id;
		}
	}

	/**
	 * To Remove a given instance from the cache, using instance.
	 * 
	 * @param aInstance
	 *            instance to be removed
	 * @return Identifier of the remove instance
	 */
	public Object removeInstance(Object aInstance) throws Exception {
		if (aInstance == null)
			return null;
		// Despite the declared Object return type, the removed identifier is returned, or null
		// when the object was not registered.
		String aInstanceID = pIdentifiersMapCache.remove(aInstance);
		traceRemoveInstance(aInstance, aInstanceID);
		if (aInstanceID == null)
			return null;
		pInstancesMapCache.remove(aInstanceID);
		return aInstanceID;
	}

	/**
	 * To Remove a given instance from the cache, using id.
	 * 
	 * @param aInstanceID
	 *            identifier of object to be removed
	 * @return The object removed
	 * @exception CBrokerException
	 *                if id format is incorrect
	 */
	public Object removeInstanceWithId(String aInstanceID) throws Exception {
		// The reserved null entry cannot be removed by id, so the broker always keeps it until
		// clear or init.
		if (NULL_ID.equals(aInstanceID))
			return null;
		// Validation happens after the NULL_ID test, so a null id passes the first test and then
		// fails in validID.
		CBrokerInstance aBrokerObjRemoved = pInstancesMapCache.remove(CBroker.validID(aInstanceID));
		traceremoveInstanceWithId(aBrokerObjRemoved != null ? aBrokerObjRemoved.getObject() : null, aInstanceID);
		if (aBrokerObjRemoved == null)
			return null;
		// The reverse entry is removed by the stored object, keeping both maps in step.
		pIdentifiersMapCache.remove(aBrokerObjRemoved.getObject());
		return aBrokerObjRemoved.getObject();
	}

	/**
	 * to set Expiration Time for cache object.
	 * 
	 * @param ms
	 *            Expiration Time used for cache object
	 */
	public void setExpirationTime(long aExpTime) {
		pExpirationTime = aExpTime;
	}

	/**
	 * to set the Traverse Mode used.
	 * 
	 * @param aTraverseMode
	 *            Traverse Mode used
	 */
	public void setTraverseMode(EBrokerTraverseMode aTraverseMode) {
		pTraverseMode = aTraverseMode;
	}

	/**
	 * Returns the number of element of the map.
	 * 
	 * @return the number of element of the map
	 */
	public int size() {
		return pIdentifiersMapCache.size();
	}

	/** trace findIdFormInstance method */
	private void traceFindIdFormInstance(Object aInstance, String aInstanceID) throws Exception {
		traceObjectAndID(LIB_METHOD_FINDID, aInstance, aInstanceID);
	}

	/** trace findInstance method */
	private void traceFindInstance(Object aInstance, String aInstanceID) throws Exception {
		traceObjectAndID(LIB_METHOD_FINDOBJ, aInstance, aInstanceID);
	}

	/**
	 * trace Object and ID
	 * 
	 * @param aMethodName
	 *            method name caller
	 * @param aInstance
	 *            Object to be trace
	 * @param aInstanceID
	 *            Object ID to be trace
	 */
	private void traceObjectAndID(String aMethodName, Object aInstance, String aInstanceID) throws Exception {
		// A trace buffer is taken only when a report or debug tracing is active, avoiding the cost
		// otherwise.
		boolean debugReport = isReportOpened();
		final boolean debugSwitch = pTracer.isTraceDebugOn();

		if (debugReport || debugSwitch) {
			final CTraceBuffer aTB = pTracer.popTraceBuffer();

			// Writes trace
			aTB.appendMethodName(aMethodName);
			aTB.appendDescr(LIB_ID, new String[] { aInstanceID });
			// The object is shown as class name and hash code, not through toString.
			aTB.appendDescr(LIB_OBJECT, new String[] { (aInstance != null) ? aInstance.getClass().getName() + '_' + aInstance.hashCode()
					: LIB_NULL });

			if (debugSwitch) {
				pTracer.trace(this, 9, aTB);
			}
			if (debugReport) {
				getReport().addTrace(this, aTB.toString());
			}
			// The buffer is handed back to the tracer after use.
			pTracer.pushTraceBuffer(aTB);
		}
	}

	/** trace put method */
	private void tracePut(Object aObject, String aID) throws Exception {
		traceObjectAndID(LIB_METHOD_PUT, aObject, aID);
	}

	/** trace removeInstance method */
	private void traceRemoveInstance(Object aInstance, String aInstanceID) throws Exception {
		traceObjectAndID(LIB_METHOD_RI, aInstance, aInstanceID);
	}

	/** trace removeInstanceWithId method */
	private void traceremoveInstanceWithId(Object aInstance, String aInstanceID) throws Exception {
		traceObjectAndID(LIB_METHOD_RIWI, aInstance, aInstanceID);
	}

	public boolean traverseChilds(ITraverser aTraverser) {
		Iterator<String> iter = getIterator(pIdentifiersMapCache);
		int i = 0;
		try {
			while (iter.hasNext()) {
				// In object mode each object is fetched through getObject, which also refreshes
				// its last use date; in id mode the identifiers themselves are passed.
				final Object aObject = pTraverseMode.isObjectMode() ? getObject(iter.next()) : iter.next();
				if (aTraverser.doWhenTraverse(aObject, i++))
					return true;
			}
		} catch (Exception e) {
			pTracer.trace(this, e);
			// Any failure is traced and reported as a stop of the traversal, the same result as
			// the traverser asking to stop.
			return true;
		}
		return false;
	}

	public void destroy() throws Exception {
		clear();
	}

}
