/*
 * Builds the javadoc of one stub and publishes it as HTML. generate runs four steps in a fixed
 * order: it removes the stub's previously published pages, rebuilds the stub's doc working
 * directory with a fresh Ant build.xml and build.properties, runs that Ant build in-process to
 * produce HTML, and copies the HTML into the published doc area. It returns the site-relative
 * index URL, the elapsed time and the accumulated log. Each step writes a line to the shared
 * generator log and, when debug tracing or the report is on, a trace record. For those records it
 * borrows a trace buffer from pTracer and hands it back afterwards.
 */
package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.zenvonor.x3.shared.bundles.CConstants;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * CDocGenerator builds and publishes the javadoc of a stub.
 */
public class CDocGenerator extends CGenerator {
	
	/**
	 * Method labels written into trace buffers by the trace helpers below, one per traced step.
	 */
	static final String LIB_METHOD_BOSD = "launchBuildOneDoc";
	static final String LIB_METHOD_GABF = "generateAntBuildFile";
	static final String LIB_METHOD_GAPF = "generateAntPropertiesFile";
	static final String LIB_METHOD_POSD = "publishOnStub";
	static final String LIB_METHOD_UOSD = "unpublishOnStubDoc";

	/**
	 * Constructor CDocGenerator.
	 * @param aTracer ITracer
	 * @param aServiceStubsImpl CServiceStubsImpl
	 */
	CDocGenerator(ITracer aTracer, CServiceStubsImpl aServiceStubsImpl) {
		// The base constructor stores the tracer and the stubs service, which resolves every
		// directory, and starts a log headed with this class's simple name.
		super(aTracer, aServiceStubsImpl);
	}

	/**
	 * Method addDescrInSB.
	 * @param aSB StringBuilder
	 * @return StringBuilder
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Adds only the base description, the stubs source path; this class has no state of its
		// own to describe.
		super.addDescrInSB(aSB);
		return aSB;
	}

	/**
	 * Method addDescrInTB.
	 * @param aTB CTraceBuffer
	 * @return CTraceBuffer
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Method generate.
	 * @param aStubId String
	 * @return CDocGeneratorResult
	 * @throws Exception
	 */
	CDocGeneratorResult generate(String aStubId) throws Exception {
		//Timer
		CTraceTimer wTimer = CTraceTimer.newStartedTimer();

		// Tracing and logging happen before any file is touched, so a failing later step still
		// leaves the stub id in the log and trace.
		traceGenerate(aStubId);
		log("generate begin. StubId=[%s]", aStubId);

		//Unpublish
		unpublishOnStubDoc(aStubId);

		//Generate
		CXFileDir wOneStubDocDir = launchGenerateTool(aStubId);

		//Build
		CXFileDir wBuildHtmlDir = launchBuildOneDoc(aStubId, wOneStubDocDir);

		//Publish
		publishOnStubDoc(aStubId, wBuildHtmlDir);

		//Url
		String wUrl = "/" + CConstants.SUBPATH_EXTENDSDOC + "/" + aStubId + "/index.html";
		// The URL must use forward slashes, so any backslash coming from the subpath constant
		// becomes '/'; for example, a subpath a\b gives /a/b/<stubId>/index.html.
		wUrl = wUrl.replace('\\', '/');

		//Timer
		wTimer.stop();
		// The duration is read only after stop(), so it covers all four steps, including the Ant
		// run.
		String wDuration = wTimer.getFormatedDuration();
		log("generate end. Duration=[%s]", wDuration);

		//Data
		CDocGeneratorResult wResult = new CDocGeneratorResult(wUrl, wDuration, getLog());
		// The result is traced after it is built, so the trace shows the same URL and duration the
		// caller receives.
		traceGenerate(wResult);

		return wResult;
	}

	/**
	 * Method generateAntBuildFile.
	 * @param aStubId String
	 * @param aOneStubDocDir CXFileDir
	 * @throws Exception
	 */
	private void generateAntBuildFile(String aStubId, CXFileDir aOneStubDocDir) throws Exception {
		//Build
		CXFileText wBuildFile = buildAntBuildFile(aOneStubDocDir);
		// The file object is taken from the stub doc directory that launchBuildOneDoc later points
		// AntRunner at, so both must derive it through buildAntBuildFile.
		traceGenerateAntBuildFile(wBuildFile);

		StringBuilder wSB = new StringBuilder();

		// Each fragment starts with a newline, so the generated file begins with an empty line and
		// has one element per line.
		wSB.append('\n').append("<project basedir=\".\" default=\"javadoc\">");//$NON-NLS-1$
		{
			wSB.append('\n').append("<property environment=\"env\"/>");//$NON-NLS-1$
			
			// These project properties take their values from the prop.* keys that
			// generateAntPropertiesFile writes; AntRunner loads that file as a property file
			// before the build runs.
			wSB.append('\n').append("<property name=\"stub.id\" value=\"${prop.stub.id}\"/>");//$NON-NLS-1$
			wSB.append('\n').append("<property name=\"built.html\" value=\"${prop.built.html}\"/>");//$NON-NLS-1$
			wSB.append('\n').append("<property name=\"java.src\" value=\"${prop.java.src}\"/>");//$NON-NLS-1$
			wSB.append('\n').append("<property name=\"axis2.home\" value=\"${prop.axis2.home}\"/>");//$NON-NLS-1$
			
			wSB.append('\n').append("<target name=\"javadoc\">");//$NON-NLS-1$
			{
				wSB.append('\n').append("  <echo message=\"stub.id=${stub.id}\"/>");//$NON-NLS-1$
				wSB.append('\n').append("  <echo message=\"built.html=${built.html}\"/>");//$NON-NLS-1$
				wSB.append('\n').append("  <echo message=\"java.src=${java.src}\"/>");//$NON-NLS-1$
				
				// Javadoc takes every package under java.src, documents only public members, and
				// writes into built.html; its class path is the one the stub compile uses (the Axis2
				// jars of the Axis2 home), else it stops on the stubs' Axis2 imports.
				wSB.append('\n').append("  <javadoc packagenames=\"*\" ");//$NON-NLS-1$
				wSB.append('\n').append("           destdir=\"${built.html}\" ");//$NON-NLS-1$
				wSB.append('\n').append("           public=\"yes\">");//$NON-NLS-1$
				{
					wSB.append('\n').append("    <sourcepath>");//$NON-NLS-1$
					{
						wSB.append('\n').append("      <pathelement path=\"${java.src}\"/>");//$NON-NLS-1$
					}
					wSB.append('\n').append("    </sourcepath>");//$NON-NLS-1$
					wSB.append('\n').append("    <classpath>");//$NON-NLS-1$
					// java.class.path is the class path of the JVM running Ant.
					wSB.append('\n').append("      <pathelement path=\"${java.class.path}\"/>");//$NON-NLS-1$
					// The fileset body comes from CStubGenerator, so the javadoc class path sees
					// the same Axis2 jars as stub compilation.
					wSB.append('\n').append("      <fileset dir=\"${axis2.home}\">").append(CStubGenerator.NEW_JARS_FILESET).append("</fileset>");//$NON-NLS-1$ //$NON-NLS-2$
					wSB.append('\n').append("    </classpath>");//$NON-NLS-1$
				}
				wSB.append('\n').append("  </javadoc>");//$NON-NLS-1$
				
			}
			wSB.append('\n').append("</target>");//$NON-NLS-1$
		}
		wSB.append('\n').append("</project>");//$NON-NLS-1$

		// The whole XML text is assembled in memory first and written in a single call.
		wBuildFile.writeAll(wSB.toString());
	}

	/**
	 * Method generateAntPropertiesFile.
	 * @param aStubId String
	 * @param aOneStubDocDir CXFileDir
	 * @throws Exception
	 */
	private void generateAntPropertiesFile(String aStubId, CXFileDir aOneStubDocDir) throws Exception {
		//Build
		CXFileText wPropertiesFile = buildAntPropertiesFile(aOneStubDocDir);
		// The source directory is <stubs java dir>/<stubId>/src. launchBuildOneDoc recomputes the
		// same path for its trace, so both places must change together.
		CXFileDir wOneStubSrcDir = buildOneStubSrcDir(buildOneStubJavaDir(aStubId));
		CXFileDir wOneStubBuildHtmlDir = buildBuildHtmlDir(aOneStubDocDir);

		traceGenerateAntPropertiesFile(wPropertiesFile);

		StringBuilder wSB = new StringBuilder();

		// Lines holding only '#' are property-file comments that separate the entries.
		wSB.append('#');
		wSB.append('\n').append("prop.stub.id=").append(aStubId);//$NON-NLS-1$
		wSB.append('\n').append('#');
		// Backslashes become '/', because the properties format treats '\' as an escape and would
		// strip it from a Windows path such as C:\a\b.
		wSB.append('\n').append("prop.built.html=").append(wOneStubBuildHtmlDir.getAbsolutePath().replace('\\', '/'));//$NON-NLS-1$
		wSB.append('\n').append('#');
		wSB.append('\n').append("prop.java.src=").append(wOneStubSrcDir.getAbsolutePath().replace('\\', '/'));//$NON-NLS-1$
		wSB.append('\n').append('#');
		wSB.append('\n').append("prop.axis2.home=").append(getHomeAxis2Dir().getAbsolutePath().replace('\\', '/'));//$NON-NLS-1$

		wPropertiesFile.writeAll(wSB.toString());
	}

	/**
	 * Method launchBuildOneDoc.
	 * @param aStubId String
	 * @param aOneStubDocDir CXFileDir
	 * @return CXFileDir
	 * @throws Exception
	 */
	private CXFileDir launchBuildOneDoc(String aStubId, CXFileDir aOneStubDocDir) throws Exception {
		//Build
		CXFileText wBuildFile = buildAntBuildFile(aOneStubDocDir);
		// These paths are recomputed from the stub id and must match what launchGenerateTool and
		// generateAntPropertiesFile produced.
		CXFileDir wOneStubSrcDir = buildOneStubSrcDir(buildOneStubJavaDir(aStubId));
		CXFileText wPropertiesFile = buildAntPropertiesFile(aOneStubDocDir);

		traceBuildOneStubDoc(wOneStubSrcDir, wBuildFile, wPropertiesFile);

		AntRunner wAntRunner = new AntRunner();
		wAntRunner.setBuildFileLocation(wBuildFile.getAbsolutePath());
		// Verbose output lets the DefaultLogger record each Ant task's detail.
		wAntRunner.setArguments("-verbose");
		wAntRunner.addBuildLogger("org.apache.tools.ant.DefaultLogger");
		String[] wPropertiesFilesArray = new String[1];
		wPropertiesFilesArray[0] = wPropertiesFile.getAbsolutePath();
		// The single properties file supplies the prop.* values that the build.xml properties
		// reference.
		wAntRunner.setPropertyFiles(wPropertiesFilesArray);

		// Ant progress is reported through this monitor, which writes to the same tracer.
		IProgressMonitor wProgressMonitor = new CAntProgressMonitor(pTracer);
		// The build runs in the calling thread. If it throws, generate stops before publishing, so
		// nothing is copied.
		wAntRunner.run(wProgressMonitor);

		// This is the same directory the javadoc destdir points to, computed again rather than
		// taken from the build.
		return buildBuildHtmlDir(aOneStubDocDir);
	}

	/**
	 * Method launchGenerateTool.
	 * @param aStubId String
	 * @return CXFileDir
	 * @throws Exception
	 */
	private CXFileDir launchGenerateTool(String aStubId) throws Exception {
		//Build
		CXFileDir wOneStubDocDir = buildOneStubDocDir(aStubId);

		//Delete & create
		deleteAllFiles(wOneStubDocDir); //les building-files
		// The directory is deleted first and then created, so output from an earlier run cannot
		// survive into this one.
		createHierarchy(wOneStubDocDir);
		// Javadoc writes into this build-html subdirectory, so it exists before the build starts.
		createHierarchy(buildBuildHtmlDir(wOneStubDocDir)); //le building-results

		//Create the building-files
		generateAntBuildFile(aStubId, wOneStubDocDir);
		// Both files must exist before launchBuildOneDoc runs, since AntRunner reads them from
		// disk.
		generateAntPropertiesFile(aStubId, wOneStubDocDir);

		return wOneStubDocDir;
	}

	/**
	 * Method publishOnStubDoc.
	 * @param aStubId String
	 * @param aBuildHtmlDir CXFileDir
	 * @return int
	 * @throws Exception
	 */
	private int publishOnStubDoc(String aStubId, CXFileDir aBuildHtmlDir) throws Exception {
		//Build
		CXFileDir wOneStubHtmlDir = buildOneStubExtendDocDir(aStubId);
		// The target is <extends doc dir>/<stubId>, the same directory unpublishOnStubDoc removed
		// at the start of generate. The returned count is only traced; generate ignores it.
		int wNbFiles = aBuildHtmlDir.copyTo(wOneStubHtmlDir, false);

		tracePublishOnStubDoc(aStubId, wNbFiles, aBuildHtmlDir, wOneStubHtmlDir);

		return wNbFiles;
	}

	/**
	 * Method traceBuildOneStubDoc.
	 * @param aOneStubSrcDir CXFileDir
	 * @param aBuildFile CXFileText
	 * @param aPropertiesFile CXFileText
	 * @throws Exception
	 */
	private void traceBuildOneStubDoc(CXFileDir aOneStubSrcDir, CXFileText aBuildFile, CXFileText aPropertiesFile) throws Exception {
		// The log line is written on every call, even when tracing and the report are both off.
		log("launchBuildOneDoc  StubDocDir=[%s]", aBuildFile.getAbsolutePath());
		boolean wReportOpened = isReportOpened();
		// Both switches are read once, so one buffer serves the debug trace and the report alike.
		boolean wTraceOpened = pTracer.isTraceDebugOn();
		if (wReportOpened || wTraceOpened) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BOSD);
			wTB.appendDescr(LIB_SRCADIR, aOneStubSrcDir.getAbsolutePath());
			wTB.append('\n');
			wTB.appendDescr(LIB_BUILDFILE, aBuildFile.getAbsolutePath());
			wTB.append('\n');
			wTB.appendDescr(LIB_PROPERTIESFILE, aPropertiesFile.getAbsolutePath());
			if (wTraceOpened)
				pTracer.trace(this, 9, wTB);
			if (wReportOpened)
				getReport().addTrace(this, wTB.toString());
			// The borrowed buffer goes back to the tracer for reuse once both outputs have copied
			// it.
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Method traceGenerate.
	 * @param aResult CDocGeneratorResult
	 * @throws Exception
	 */
	private void traceGenerate(CDocGeneratorResult aResult) throws Exception {
		boolean wReportOpened = isReportOpened();
		boolean wTraceOpened = pTracer.isTraceDebugOn();
		if (wReportOpened || wTraceOpened) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GENERATE);
			// The result appends its URL, then the base fields that describe the duration and log.
			aResult.addDescrInTB(wTB);
			if (wTraceOpened)
				pTracer.trace(this, 9, wTB);
			if (wReportOpened)
				getReport().addTrace(this, wTB.toString());
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Method traceGenerate.
	 * @param aStubId String
	 * @throws Exception
	 */
	private void traceGenerate(String aStubId) throws Exception {
		// This overload records the stub id at entry; the other overload records the result at
		// exit.
		boolean wReportOpened = isReportOpened();
		boolean wTraceOpened = pTracer.isTraceDebugOn();
		if (wReportOpened || wTraceOpened) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GENERATE);
			//Header
			wTB.appendDescr(LIB_STUBID, aStubId);
			if (wTraceOpened)
				pTracer.trace(this, 9, wTB);
			if (wReportOpened)
				getReport().addTrace(this, wTB.toString());
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Method traceGenerateAntBuildFile.
	 * @param aBuildFile CXFile
	 * @throws Exception
	 */
	private void traceGenerateAntBuildFile(CXFile aBuildFile) throws Exception {
		// The build file's absolute path is written to the plain log as well as to the trace.
		log("generateAntBuildFile  BuildFile=[%s]", aBuildFile.getAbsolutePath());
		boolean wReportOpened = isReportOpened();
		boolean wTraceOpened = pTracer.isTraceDebugOn();
		if (wReportOpened || wTraceOpened) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GABF);
			wTB.appendDescr(LIB_BUILDFILE, aBuildFile.getAbsolutePath());
			if (wTraceOpened)
				pTracer.trace(this, 9, wTB);
			if (wReportOpened)
				getReport().addTrace(this, wTB.toString());
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Method traceGenerateAntPropertiesFile.
	 * @param aPropertiesFile CXFile
	 * @throws Exception
	 */
	private void traceGenerateAntPropertiesFile(CXFile aPropertiesFile) throws Exception {
		// The trace record differs from traceGenerateAntBuildFile only in its method label and
		// field label.
		log("generateAntPropertiesFile  BuildFile=[%s]", aPropertiesFile.getAbsolutePath());
		boolean wReportOpened = isReportOpened();
		boolean wTraceOpened = pTracer.isTraceDebugOn();
		if (wReportOpened || wTraceOpened) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GAPF);
			wTB.appendDescr(LIB_PROPERTIESFILE, aPropertiesFile.getAbsolutePath());
			if (wTraceOpened)
				pTracer.trace(this, 9, wTB);
			if (wReportOpened)
				getReport().addTrace(this, wTB.toString());
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Method tracePublishOnStubDoc.
	 * @param aStubId String
	 * @param aNbFiles int
	 * @param aDirFrom CXFileDir
	 * @param aDirTo CXFileDir
	 * @throws Exception
	 */
	private void tracePublishOnStubDoc(String aStubId, int aNbFiles, CXFileDir aDirFrom, CXFileDir aDirTo) throws Exception {
		// With LIB_HTMLFILES as "HtmlFiles", a stub S1 with 12 copied files logs
		// "publishOnStubHtmlFiles StubId=[S1],NbHtmlFiles=[12]".
		log("publishOnStub%s StubId=[%s],Nb%s=[%d]", LIB_HTMLFILES, aStubId, LIB_HTMLFILES, aNbFiles);
		boolean wReportOpened = isReportOpened();
		boolean wTraceOpened = pTracer.isTraceDebugOn();
		if (wReportOpened || wTraceOpened) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_POSD);
			wTB.appendDescr(LIB_STUBID, aStubId);
			wTB.appendDescr(LIB_HTMLFILES, aNbFiles);
			wTB.append('\n');
			wTB.appendDescr(LIB_COPY_FROM, aDirFrom.getAbsolutePath());
			wTB.append('\n');
			wTB.appendDescr(LIB_COPY_TO, aDirTo.getAbsolutePath());
			if (wTraceOpened)
				pTracer.trace(this, 9, wTB);
			if (wReportOpened)
				getReport().addTrace(this, wTB.toString());
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Records whether the published directory existed, how many files it removed and its path, in
	 * the log and, when enabled, in the trace or report.
	 */
	private void traceUnpublishOnStubDoc(String aStubId, int aNbFiles, boolean aDirExists, CXFileDir aDeletedDir) throws Exception {
		// The logged count is 0 both when the directory was absent and when it held nothing, so
		// DirExists tells the two cases apart.
		log("unpublishOnStubDocDirExists=[%b], NbFiles=[%d]", aDirExists, aNbFiles);
		boolean wReportOpened = isReportOpened();
		boolean wTraceOpened = pTracer.isTraceDebugOn();
		if (wReportOpened || wTraceOpened) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UOSD);
			//Header
			wTB.appendDescr(LIB_STUBID, aStubId);
			wTB.appendDescr(LIB_DIREXISTS, aDirExists);
			wTB.appendDescr(LIB_NBDELETEDFILE, aNbFiles);
			wTB.append('\n');
			wTB.appendDescr(LIB_DELETED_DIR, aDeletedDir.getAbsolutePath());
			if (wTraceOpened)
				pTracer.trace(this, 9, wTB);
			if (wReportOpened)
				getReport().addTrace(this, wTB.toString());
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Method unpublishOnStubDoc.
	 * @param aStubId String
	 * @throws Exception
	 * @return int
	 */
	private int unpublishOnStubDoc(String aStubId) throws Exception {
		// This is the same path that buildOneStubExtendDocDir builds and publishOnStubDoc copies
		// into.
		CXFileDir wDeletedDir = new CXFileDir(getExtendsDocDir(), aStubId);
		boolean wDirExists = wDeletedDir.exists();
		// The count stays 0 when there is nothing to remove, so a first publication traces 0
		// files.
		int wNbFiles = 0;
		if (wDirExists)
			wNbFiles = wDeletedDir.remove();
		traceUnpublishOnStubDoc(aStubId, wNbFiles, wDirExists, wDeletedDir);
		return wNbFiles;
	}

}
