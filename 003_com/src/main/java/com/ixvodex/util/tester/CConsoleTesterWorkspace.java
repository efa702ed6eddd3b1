/*
 * Console tester that finds its directories relative to a workspace. The workspace is the parent
 * of the user dir when that parent holds a .metadata folder; otherwise it is the user dir itself.
 * The builder project, named by the subclass, and the _LIBS project are children of that
 * workspace.
 */
package com.ixvodex.util.tester;

import com.ixvodex.util.CXFileDir;

public abstract class CConsoleTesterWorkspace extends CConsoleTester {

	private static final String LIBS_PROJECT_NAME = "_LIBS";

	private static final String METADATA = ".metadata";

	public CConsoleTesterWorkspace(String[] aArgs) throws CTesterException {
		super(aArgs);
	}
	
	protected CXFileDir getProjectBuilderDir() {
		return new CXFileDir( getWorkSpaceDir(), getBuilderName() ) ;
	}
	
	protected abstract String getBuilderName() ;
	
	@Override
	public String[] getCorrections() {
		return new String[]{} ;
	}

	public CXFileDir getProjectLibsDir() {
		return new CXFileDir( getWorkSpaceDir(), LIBS_PROJECT_NAME ) ;
	}

	// The parent of the user dir is the workspace if it holds a metadata dir
	protected CXFileDir getWorkSpaceDir() {
		// For example, user dir /ws/proj with /ws/.metadata present gives /ws; without it,
		// /ws/proj is used.
		CXFileDir wCXFileDir= new CXFileDir( getUserDir().getParent() ) ;
		if (new CXFileDir(wCXFileDir,METADATA).exists()) {
			return wCXFileDir ;
		}
		else
		{
			return getUserDir() ;
		}
	}
	
	@Override
	public String getVersion() {
		return "2009/06/17" ;
	}
}
