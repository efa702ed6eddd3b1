package com.ixvodex.util;

/**
 * Fichier texte encode par defaut en UTF-8.
 * Un BOM existant n'est pas conserve.
 */

public class CXFileUtf8 extends CXFileText
{
	private static final long serialVersionUID = 3617289017402931254L;

	// LIFE_CYCLE
	public CXFileUtf8(CXFile aFile)
	{
		super(aFile);
		// Each constructor calls myInit after super, so these defaults override whatever the
		// parent set.
		myInit();
	}

	@Override
	public void finalize()
	{
		super.finalize();
	}

	public CXFileUtf8(String aFullPath)
	{
		super(aFullPath);
		myInit();
	}

	public CXFileUtf8(String aParentDir, String aFileName)
	{
		super(aParentDir, aFileName);
		myInit();
	}

	public CXFileUtf8(CXFileDir aParentDir, String aFileName)
	{
		super(aParentDir, aFileName);
		myInit();
	}

	protected void myInit()
	{
		// Any byte-order mark already present is dropped when the file is handled, so the output
		// never keeps it.
		setKeepExistingBOM(false);
		setDefaultEncoding("UTF-8");
	}
}
