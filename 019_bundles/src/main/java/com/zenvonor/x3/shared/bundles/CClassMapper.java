package com.zenvonor.x3.shared.bundles;

import java.util.HashMap;

/**
 * Alias table shared by the whole process. It is a plain HashMap with no synchronization, and
 * entries are never removed.
 */
public class CClassMapper {

	public static final String DUPLICATED_CLASS_ALIAS_STRING = "The class alias [%1$s] is already mapped to [%2$s]"; //$NON-NLS-1$

	private static final HashMap<String, String> aliases = new HashMap<String, String>();

	/**
	 * Register a class alias in a map. The class name is stored under the alias,
	 * so the alias may be used later to resolve the class name.
	 */
	public static void registerClassAlias(String alias, Class<? extends Object> clazz) throws Exception {
		// A null class is ignored silently, so the alias stays unmapped.
		if (clazz == null) {
			return;
		}
		final String className = clazz.getName();
		// Registering the same alias and class again is allowed. Mapping the alias to a different
		// class raises error 1101 and keeps the first mapping.
		if (aliases.containsKey(alias)) {
			final String currentClassName = aliases.get(alias);

			// If already mapped to the same class, just exit (valid).
			if (className.equals(currentClassName)) {
				return;
			}

			final String msg = String.format(DUPLICATED_CLASS_ALIAS_STRING, alias, currentClassName);
			throw new CRuntimeException(1101, msg);
		}
		aliases.put(alias, className);
	}

	/**
	 * Returns null for an alias that was never registered.
	 */
	public static String getClassNameByAlias(String alias) {
		return aliases.get(alias);
	}

}
