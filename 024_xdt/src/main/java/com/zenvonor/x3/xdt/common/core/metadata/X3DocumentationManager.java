package com.zenvonor.x3.xdt.common.core.metadata;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Per-project documentation cache holding at most cacheSize entries, plus Javadoc checksums keyed
 * by "module.name".
 */
public class X3DocumentationManager {

	/** Range of the documentation data in memory. */
	private static int cacheSize = 100;

	private final X3ProjectContext x3Project;

	/**
	 * Entries written here directly, without registerDocumentation, are not tracked in objectList
	 * and are never evicted.
	 */
	public final Hashtable<String, Object> docMap = new Hashtable<String, Object>();
	/**
	 * Keys in registration order, newest first; the last key is the first evicted.
	 */
	private final LinkedList<String> objectList = new LinkedList<String>();

	public final Hashtable<String, String> methodDocChecksumMap = new Hashtable<String, String>();
	
	public X3DocumentationManager(X3ProjectContext proj) {
		x3Project = proj;
	}

	public void resetCache() {
		docMap.clear();
		objectList.clear();
	}

	public XdtMethodInfo getMethodDocumentation(String function, String name) {
		// The cache key joins function and name with a dot.
		String data = function + "." + name;

		// Looks for the documentation data in memory.
		XdtMethodInfo methodInfo = getMethodDocumentation(data);
		// Only an XdtMethodInfo value counts as a hit; a String under the same key is a miss and
		// is replaced on success.
		if (methodInfo == null) { // Cache miss.
			// Looks for the documentation in the X3 server.
			X3SessionHandler sessionHandler = x3Project.getSessionHandler(false);
			XdtMethodInfo[] methodInfoList = sessionHandler.getX3Session().getMethodInfo(function, name);
			// When the server returns nothing, null is returned and nothing is cached, so the next
			// call asks the server again.
			if (methodInfoList != null && methodInfoList.length > 0) {
				methodInfo = methodInfoList[0];
				// Register the documentation in memory
				registerDocumentation(data, methodInfo);
			}
		}
		return methodInfo;
	}

	public String getDocumentation(String name) {
		Object obj = docMap.get(name);
		if (obj instanceof String) {
			return (String)obj;
		}
		return null;
	}

	public XdtMethodInfo getMethodDocumentation(String name) {
		Object obj = docMap.get(name);
		if (obj instanceof XdtMethodInfo) {
			return (XdtMethodInfo)obj;
		}
		return null;
	}

	public void registerDocumentation(String name, Object obj) {
		// Most recently used entries are kept first; the oldest is dropped when the cache is full
		if (! objectList.remove(name)) {
			// Eviction happens only for new keys. Re-registering an existing key just moves it to
			// the front. With 100 entries, a 101st key drops the oldest registration. Lookups do
			// not refresh the order.
			if (objectList.size() >= cacheSize) {
				docMap.remove(objectList.removeLast());
			}
		}
		objectList.addFirst(name);
		docMap.put(name, obj);
	}

	/**
	 * Gets true if the methods in this x3 module have been registered for Javadoc, false otherwise.
	 * @param module {@code String}
	 * @return {@code boolean}
	 */
	public boolean areMethodsJavadocRegistered(String module) {
		// Only the exact key "module." marks the module, for example as written by
		// registerMethodJavadoc with an empty name. Per-method keys do not count.
		return this.methodDocChecksumMap.containsKey(module + "."); //$NON-NLS-1$
	}

	/**
	 * Registers an x3 method for Javadoc.
	 * @param module {@code String}
	 * @param name {@code String}
	 * @param checksum {@code String}
	 */
	public void registerMethodJavadoc(String module, String name, String checksum) {
		this.methodDocChecksumMap.put(module + "." + name, checksum);
	}

	/**
	 * Gets a String object representing the Javadoc checksum for this x3 method.
	 * @param module {@code String}
	 * @param name {@code String}
	 * @return {@code String}
	 */
	public String getMethodJavadocChecksum(String module, String name) {
		return this.methodDocChecksumMap.get(module + "." + name); //$NON-NLS-1$
	}

	/**
	 * Clears the Javadoc list from the methods in this x3 module.
	 * @param module {@code String}
	 */
	public void unregisterMethodsJavadoc(String module) {
		String firstKey = module + "."; //$NON-NLS-1$

		// Build a collection of entries to remove
		HashSet<String> keys = new HashSet<String>();
		// Iterates over a copy so keys can be removed from the map inside the loop. The "module."
		// marker key matches the prefix too.
		keys.addAll(this.methodDocChecksumMap.keySet());

		for (String key : keys) {
			if (key.startsWith(firstKey)) {
				this.methodDocChecksumMap.remove(key);
			}
		}
	}

}
