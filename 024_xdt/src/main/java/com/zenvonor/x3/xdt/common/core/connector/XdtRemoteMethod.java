/*
 * Describes a remote method by name, by whether it is a function, and by its parameter types, and
 * delegates invocation to an IX3RemoteCallInvoker. The qualified "program:method" name is built
 * lazily and cached; a definition object can be attached by callers.
 */
package com.zenvonor.x3.xdt.common.core.connector;

public class XdtRemoteMethod {

	public final String name;
	public final boolean isFunction;
	public final Class<?>[] types;

	private Object definition;
	private String qualifiedName;
	
	public XdtRemoteMethod(String name) {
		this(name, true, null);
	}
	public XdtRemoteMethod(String name, Class<?>... types) {
		this(name, true, types);
	}
	public XdtRemoteMethod(String name, boolean isFunction) {
		this(name, isFunction, null);
	}
	public XdtRemoteMethod(String name, boolean isFunction, Class<?>... types) {
		// Colons become dots, so "PROG:FUNC" and "PROG.FUNC" name the same method.
		this.name = name.replace(":", ".");
		this.isFunction = isFunction;
		this.types = types;
	}
	
	public Object getDefinition() {
		return definition;
	}
	
	public void setDefinition(Object definition) {
		this.definition = definition;
	}
	
	/**
	 * Example: "PROG.FUNC" gives "PROG:FUNC", and "A.B.C" gives "A:B". A name without a dot gets
	 * the versioned core program name as its prefix.
	 */
	public String getQualifiedName() {
		if (qualifiedName == null) {
			String[] names = name.split("\\.");
			String progName;
			String methodName;
			if (names.length > 1) {
				progName = names[0];
				methodName = names[1];
			} else {
				progName = X3SessionManager.getVersionedCoreProgramName();
				methodName = name;
			}
			qualifiedName = progName + ":" + methodName;
		}
		return qualifiedName;
	}
	
	public XdtRemoteCallResult invoke(IX3RemoteCallInvoker connector, Object[] args) {
		return connector.invoke(this, args);
	}
	
}
