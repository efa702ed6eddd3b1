package com.zenvonor.x3.resource.manager.cache;

import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifier;

/**
 * Common part of the resource identifiers of the caches: the name, the extension and the full path
 * of the resource.
 */
public abstract class CRsrcIdentifierAbs implements IRsrcIdentifier {

	/**
	 * All three stay null until set. Nothing here checks them or derives one from another.
	 */
	private String name;
	private String extension;
	private String fullPath;

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		this.name = aName;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String aExtension) {
		this.extension = aExtension;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String aFullPath) {
		this.fullPath = aFullPath;
	}
}
