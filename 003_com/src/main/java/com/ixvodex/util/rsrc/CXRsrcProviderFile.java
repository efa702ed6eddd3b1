/*
 * Serves resources from one directory of the local disk, fixed when the provider is built: each
 * resource path is resolved under that root, and the root's file URI is the base address.
 */
package com.ixvodex.util.rsrc;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;

/**
 * Provider of the resources held in a directory of the local disk.
 */
public class CXRsrcProviderFile extends CXRsrcProvider {

	private final File pRootDir;

	/**
	 * @param aRootPath directory holding the resources; it must exist.
	 */
	public CXRsrcProviderFile(String aRootPath, Charset aDefCharset) throws FileNotFoundException {
		super(0, 0, null, aDefCharset);
		// A relative root is resolved against the current directory now, so clones and lookups use
		// the same absolute folder afterwards.
		pRootDir = new File(aRootPath).getAbsoluteFile();
		if (!pRootDir.isDirectory())
			throw new FileNotFoundException("Resource directory not found: " + pRootDir.getPath());
	}

	@Override
	public CXRsrcProviderFile clone() {
		try {
			return new CXRsrcProviderFile(pRootDir.getPath(), getDefCharset());
		} catch (FileNotFoundException e) {
			// The folder was checked when this provider was built; if it has since disappeared,
			// the copy cannot be built and the checked exception becomes unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected boolean existsFulPath(CXRsrcUriPath aFullPath) {
		// Only a regular file counts, so a path naming a sub-directory answers false.
		return new File(pRootDir, aFullPath.getPath()).isFile();
	}

	public File getRootDir() {
		return pRootDir;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public String urlGetAddress() {
		String wUri = pRootDir.toURI().toString();
		// The trailing slash is forced, even if the folder no longer exists, so resource paths can
		// be appended to the address as they are.
		return wUri.endsWith("/") ? wUri : wUri + '/';
	}
}
