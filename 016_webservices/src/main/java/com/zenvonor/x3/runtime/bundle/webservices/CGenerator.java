package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.zenvonor.x3.shared.bundles.CConstants;
import com.zenvonor.x3.shared.bundles.CToolClass;

/**
 * CGenerator is the root's class of all Generators.
 * 
 */
public class CGenerator extends CToolClass {
	
	private static final String LABEL_SPS = "StubsSrcPath";
	static final String LIB_CREATED_DIR = "CreatedDir";
	static final String LIB_DELETED_DIR = "DeletedDir";
	static final String LIB_DIREXISTS = "DirExists";
	static final String LIB_DURATION = "duration";
	/**
	 * The LIB_METHOD_* values are the method names shown in trace entries.
	 */
	static final String LIB_METHOD_CH = "createHierarchy";
	static final String LIB_METHOD_DAF = "deleteAllFiles";
	static final String LIB_METHOD_GENERATE = "generate";
	static final String LIB_CLASSES = "Classes";
	static final String LIB_HTMLFILES = "HtmlFiles";
	static final String LIB_WSDLFILES = "WsdlFiles";
	static final String LIB_NBDELETEDFILE = "nbDeletedFile";
	static final String LIB_STAMP = "Stamp";
	static final String LIB_STUBID = "StubId";
	/**
	 * Written by traceDeleteAllFiles for any count of 0 or less, so an existing but empty dir is
	 * reported the same as a missing one.
	 */
	static final String LIB_UNKNOWN_DIR = "Dir does'nt exist.";
	static final String LIB_SRCADIR = "OneStubSrcDir";
	static final String LIB_BUILDFILE = "BuildFile";
	static final String LIB_PROPERTIESFILE = "PropertiesFile";
	static final String LIB_COPY_FROM = "Copy from";
	static final String LIB_COPY_TO = "Copy to";
	
	/**
	 * ITracer handle
	 */
	protected ITracer pTracer;

	private CGeneratorLog pLog;

	private CServiceStubsImpl pServiceStubsImpl;

	/**
	 * Constructor CGenerator.
	 * @param aTracer ITracer
	 * @param aServiceStubsImpl CServiceStubsImpl
	 */
	CGenerator(ITracer aTracer, CServiceStubsImpl aServiceStubsImpl) {
		pTracer = aTracer;
		pServiceStubsImpl = aServiceStubsImpl;
		// Each generator instance starts its own log, headed by the concrete subclass's simple
		// name, for example CDocGenerator.
		pLog = new CGeneratorLog(getClass());
	}

	/**
	 * Method addDescrInSB.
	 * @param aSB StringBuilder
	 * @return StringBuilder
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		//Header
		CStringFacilities.addInStringDescr(aSB, LABEL_SPS, getStubsJavaDir().getAbsolutePath());
		return aSB;
	}

	/**
	 * Method addDescrInTB.
	 * @param aTB CTraceBuffer
	 * @return CTraceBuffer
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		//Header
		aTB.appendDescr(LABEL_SPS, getStubsJavaDir().getAbsolutePath());
		return aTB;
	}

	/**
	 * Method buildAntBuildFile.
	 * @param aOneStubJavaDir CXFileDir
	 * @return CXFileText
	 */
	CXFileText buildAntBuildFile(CXFileDir aOneStubJavaDir) {
		// The parameter is a doc dir for CDocGenerator; the file is always named build.xml inside
		// the given dir.
		return new CXFileText(aOneStubJavaDir, "build.xml");//$NON-NLS-1$
	}

	/**
	 * Method buildBuildHtmlDir.
	 * @param aOneStubDocDir CXFileDir
	 * @return CXFileDir
	 */
	CXFileDir buildBuildHtmlDir(CXFileDir aOneStubDocDir) {
		return new CXFileDir(aOneStubDocDir, CConstants.SUBPATH_BUILDHTML);
	}

	/**
	 * Method buildAntPropertiesFile.
	 * @param aOneStubJavaDir CXFileDir
	 * @return CXFileText
	 */
	CXFileText buildAntPropertiesFile(CXFileDir aOneStubJavaDir) {
		return new CXFileText(aOneStubJavaDir, "build.properties");//$NON-NLS-1$
	}

	/**
	 * Method buildOneStubDocDir.
	 * @param aStubId String
	 * @return CXFileDir
	 */
	CXFileDir buildOneStubDocDir(String aStubId) {
		return new CXFileDir(getStubsDocDir(), aStubId);
	}

	/**
	 * Method buildOneStubExtendDocDir.
	 * @param aStubId String
	 * @return CXFileDir
	 */
	CXFileDir buildOneStubExtendDocDir(String aStubId) {
		return new CXFileDir(getExtendsDocDir(), aStubId);
	}

	/**
	 * Method buildOneStubExtendWsdlDir.
	 * @param aStubId String
	 * @return CXFileDir
	 */
	CXFileDir buildOneStubExtendWsdlDir(String aStubId) {
		return new CXFileDir(getExtendsWsdlDir(), aStubId);
	}

	/**
	 * Method buildOneStubJavaDir.
	 * @param aStubId String
	 * @return CXFileDir
	 */
	CXFileDir buildOneStubJavaDir(String aStubId) {
		return new CXFileDir(getStubsJavaDir(), aStubId);
	}

	/**
	 * Method buildOneStubSrcDir.
	 * @param aOneStubJavaDir CXFileDir
	 * @return CXFileDir
	 */
	CXFileDir buildOneStubSrcDir(CXFileDir aOneStubJavaDir) {
		return new CXFileDir(aOneStubJavaDir, "src");//$NON-NLS-1$
	}

	/**
	 * Method createHierarchy.
	 * @param aOneStubJavaDir CXFileDir
	 * @throws Exception
	 */
	void createHierarchy(CXFileDir aOneStubJavaDir) throws Exception {
		traceCreateHierarchy(aOneStubJavaDir);
		aOneStubJavaDir.createHierarchy();
	}

	/**
	 * Method deleteAllFiles.
	 * @param aOneStubJavaDir CXFileDir
	 * @throws Exception
	 */
	void deleteAllFiles(CXFileDir aOneStubJavaDir) throws Exception {
		// -1 marks a dir that did not exist, which the trace reports as unknown rather than as
		// zero deletions.
		int wNbFile = -1;
		if (aOneStubJavaDir.exists())
			wNbFile = aOneStubJavaDir.remove();
		traceDeleteAllFiles(aOneStubJavaDir, wNbFile);
	}

	/**
	 * Getter for the extends class dir of pServiceStubsImpl.
	 * @return CXFileDir
	 */
	CXFileDir getExtendsClassDir() {
		return pServiceStubsImpl.getExtendsClassDir();
	}

	/**
	 * Getter for the extends doc dir of pServiceStubsImpl.
	 * @return CXFileDir
	 */
	CXFileDir getExtendsDocDir() {
		return pServiceStubsImpl.getExtendsDocDir();
	}

	/**
	 * Getter for the extends wsdl dir of pServiceStubsImpl.
	 * @return CXFileDir
	 */
	CXFileDir getExtendsWsdlDir() {
		return pServiceStubsImpl.getExtendsWsdlDir();
	}

	/**
	 * Getter for the axis2 home dir of pServiceStubsImpl.
	 * @return CXFileDir
	 */
	CXFileDir getHomeAxis2Dir() {
		return pServiceStubsImpl.getHomeAxis2Dir();
	}

	/**
	 * Method getLog.
	 * @return String
	 */
	String getLog() {
		return pLog.toString();
	}

	/**
	 * Getter for the stubs class dir of pServiceStubsImpl.
	 * @return CXFileDir
	 */
	CXFileDir getStubsClassDir() {
		return pServiceStubsImpl.getStubsClassDir();
	}

	/**
	 * Getter for the stubs doc dir of pServiceStubsImpl.
	 * @return CXFileDir
	 */
	CXFileDir getStubsDocDir() {
		return pServiceStubsImpl.getStubsDocDir();
	}

	/**
	 * Getter for the stubs java dir of pServiceStubsImpl.
	 * @return CXFileDir
	 */
	CXFileDir getStubsJavaDir() {
		return pServiceStubsImpl.getStubsJavaDir();
	}

	/**
	 * Getter for the stubs wsdl dir of pServiceStubsImpl.
	 * @return CXFileDir
	 */
	CXFileDir getStubsWsdlDir() {
		return pServiceStubsImpl.getStubsWsdlDir();
	}

	/**
	 * Method log.
	 * @param aLine String
	 */
	void log(String aLine) {
		pLog.log(aLine);
	}

	/**
	 * Method log.
	 * @param aFormat String
	 * @param aArgs Object...
	 */
	void log(String aFormat, Object... aArgs) {
		pLog.log(aFormat, aArgs);
	}

	/**
	 * Method traceCreateHierarchy.
	 * @param aDir CXFileDir
	 * @throws Exception
	 */
	private void traceCreateHierarchy(CXFileDir aDir) throws Exception {
		log("createHierarchy  Dir=[%s]", aDir);
		boolean wReportOpened = isReportOpened();
		boolean wTraceOpened = pTracer.isTraceDebugOn();
		if (wReportOpened || wTraceOpened) {
			// Every trace method takes a buffer from the tracer and pushes it back, whether the
			// trace, the report or both were written.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CH);
			wTB.appendDescr(LIB_CREATED_DIR, aDir.getAbsolutePath());
			if (wTraceOpened)
				pTracer.trace(this, 9, wTB);
			if (wReportOpened)
				getReport().addTrace(this, wTB.toString());
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Method traceDeleteAllFiles.
	 * @param aDir CXFileDir
	 * @param aNbFile int
	 * @throws Exception
	 */
	private void traceDeleteAllFiles(CXFileDir aDir, int aNbFile) throws Exception {
		log("deleteAllFiles NbFile=[%d], Dir=[%s]", aNbFile, aDir);
		boolean wReportOpened = isReportOpened();
		boolean wTraceOpened = pTracer.isTraceDebugOn();
		if (wReportOpened || wTraceOpened) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_DAF);
			// Only a positive count records the dir path and count.
			if (aNbFile > 0) {
				wTB.appendDescr(LIB_DELETED_DIR, aDir.getAbsolutePath());
				wTB.appendDescr(LIB_NBDELETEDFILE, aNbFile);
			} else
				wTB.appendDescr(LIB_UNKNOWN_DIR);
			if (wTraceOpened)
				pTracer.trace(this, 9, wTB);
			if (wReportOpened)
				getReport().addTrace(this, wTB.toString());
			pTracer.pushTraceBuffer(wTB);
		}
	}

}
