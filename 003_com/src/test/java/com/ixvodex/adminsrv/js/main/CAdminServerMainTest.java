/*
 * Runs the admin server's main in this JVM against a fresh copy of the sample install, and checks
 * each request kind through the files it writes. Before every test the sample tree is copied into
 * a new temporary folder, so the tests can edit requests and repository files without touching the
 * samples or each other. Each run gives main the tools folder, one request file and the data
 * folder. It then reads the reply written beside the request and checks it against the static exit
 * value and the .end file. Most requests need setinstall first, and setconfig also needs the
 * current timestamp from getconfig.
 */
package com.ixvodex.adminsrv.js.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each request kind of the admin server, run by its main on a copy of the samples
 * (002_com/samples/adminsrv) in a temporary folder; the reply is read from the .end and .xml files.
 */
class CAdminServerMainTest {

	/**
	 * Relative, so it resolves from the working directory: the tests must run from a folder whose
	 * parent holds 002_com.
	 */
	static final Path SAMPLES = Paths.get("..", "002_com", "samples", "adminsrv");

	/**
	 * An instance field, so JUnit gives each test method its own empty folder.
	 */
	@TempDir
	Path pDir;

	/**
	 * Files.walk yields each folder before its contents, so a folder is always created before
	 * files are copied into it. The root relativizes to an empty path and maps to aDst itself.
	 * Files.copy without options throws if a target exists, which a fresh temporary folder rules
	 * out.
	 */
	static void copyTree(Path aSrc, Path aDst) throws IOException {
		try (Stream<Path> wPaths = Files.walk(aSrc)) {
			for (Path wPath : (Iterable<Path>) wPaths::iterator) {
				// Going through toString lets the relative path resolve even if source and target
				// are on different file systems.
				Path wTarget = aDst.resolve(aSrc.relativize(wPath).toString());
				if (Files.isDirectory(wPath))
					Files.createDirectories(wTarget);
				else
					Files.copy(wPath, wTarget);
			}
		}
	}

	/**
	 * Restores every sample file, since tests rewrite requests and repository files in place.
	 */
	@BeforeEach
	void copySamples() throws IOException {
		copyTree(SAMPLES, pDir);
	}

	private String read(String aRelPath) throws IOException {
		return new String(Files.readAllBytes(pDir.resolve(aRelPath)), StandardCharsets.UTF_8);
	}

	private void write(String aRelPath, String aText) throws IOException {
		Files.write(pDir.resolve(aRelPath), aText.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs requests/[aRequest].xml in end mode; returns the xml reply after checking that the exit
	 * value and the .end file agree with it.
	 */
	private String run(String aRequest) throws IOException {
		// Uses end mode, so the outcome is also written to requests/[aRequest].end.
		CAdminServerMain.main(new String[] { "-t", pDir.resolve("tools").toString(), "-p",
				pDir.resolve("requests").resolve(aRequest + ".xml").toString(), "-d", pDir.resolve("data").toString(), "-end",
				"-noexit" });
		String wReply = read("requests/" + aRequest + ".reply.xml");
		// An OK status must come with exit value 0 and a .end file starting with 1. A KO status
		// must come with 1 and a file starting with 0.
		boolean wOk = wReply.contains("<status>OK</status>");
		assertEquals(wOk ? 0 : 1, CAdminServerMain.getExitValue());
		assertTrue(read("requests/" + aRequest + ".end").startsWith(wOk ? "1" : "0"));
		return wReply;
	}

	private String runOk(String aRequest) throws IOException {
		String wReply = run(aRequest);
		assertTrue(wReply.contains("<status>OK</status>"), wReply);
		return wReply;
	}

	/** setinstall with the absolute paths of the temporary install. */
	private String setInstall() throws IOException {
		String wText = read("requests/setinstall.xml");
		// Replaces the placeholder contents tools and data with the absolute temporary paths, so
		// the install points into this test's copy.
		wText = wText.replace(">tools<", ">" + pDir.resolve("tools") + "<").replace(">data<", ">" + pDir.resolve("data") + "<");
		write("requests/setinstall.xml", wText);
		return runOk("setinstall");
	}

	@Test
	void testAdxAdminListsTheJavaContext() throws IOException {
		assertTrue(runOk("testadxadmin").contains("java.version="));
	}

	@Test
	void malformedParameterFileGivesKo() throws IOException {
		// The request and x3webadmin tags are never closed, so parsing fails and the SAX error is
		// reported in a KO reply.
		write("requests/malformed.xml", "<?xml version=\"1.0\"?>\n<x3webadmin><request id=\"getinfos\"><data/>\n");
		String wReply = run("malformed");
		assertTrue(wReply.contains("<status>KO</status>"));
		assertTrue(wReply.contains("SAXParseException"));
	}

	@Test
	void setInstallThenGetInfosShowsTheInstall() throws IOException {
		// Before setinstall the install is reported KO; afterwards config.ini exists and the
		// install is OK.
		assertTrue(runOk("getinfos").contains("<install status=\"KO\"/>"));
		setInstall();
		assertTrue(Files.exists(pDir.resolve("tools/TOOLS/ADXADMIN/CONFIG/config.ini")));
		String wReply = runOk("getinfos");
		assertTrue(wReply.contains("<install status=\"OK\">"), wReply);
		assertTrue(wReply.contains("<all.host.localhost>localhost</all.host.localhost>"), wReply);
	}

	/** A setinstall refused for a data folder that does not exist leaves no install file, on disk or open. */
	@Test
	void aRefusedSetInstallLeavesNoInstallFileOpen() throws IOException {
		// The lazy [\s\S]*? reaches the first formatauto after the installdatapath parameter, even
		// across lines, and $1 keeps everything before its value, which changes from no to
		// pathdir.
		write("tools/TOOLS/ADXADMIN/xrepository.xml", read("tools/TOOLS/ADXADMIN/xrepository.xml").replaceFirst("(\"installdatapath\" >[\\s\\S]*?<formatauto>)no", "$1pathdir"));
		write("requests/setinstall.xml", read("requests/setinstall.xml").replace(">data<", ">" + pDir.resolve("nodata") + "<"));
		assertTrue(run("setinstall").contains("<status>KO</status>"));
		assertTrue(Files.notExists(pDir.resolve("tools/TOOLS/ADXADMIN/CONFIG/config.install")));
		// Lists the descriptors this JVM holds open (Linux /proc). Main runs in this process, so a
		// config.install handle left open would show up as a link target here.
		try (Stream<Path> wFds = Files.list(Paths.get("/proc/self/fd"))) {
			for (Path wFd : (Iterable<Path>) wFds::iterator) {
				assertFalse(Files.readSymbolicLink(wFd).toString().contains("config.install"));
			}
		}
	}

	/** An initial value with one lone formula mark is plain text. */
	@Test
	void aLoneFormulaMarkInAnInitialValueIsKeptAsText() throws IOException {
		// String.replace is literal, so $$ is written as two dollar signs and # as is.
		write("tools/TOOLS/ADXADMIN/xrepository.xml", read("tools/TOOLS/ADXADMIN/xrepository.xml").replace(">-Xmx512m<", ">-Xmx512m#-Dtag=a$$b<"));
		// Runs setinstall in another thread and fails after 10 seconds, rather than waiting on a
		// hang.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			setInstall();
		});
		assertTrue(runOk("getconfig").contains(">-Xmx512m#-Dtag=a$$b<"));
	}

	@Test
	void getRepositoryGivesTheParameters() throws IOException {
		setInstall();
		String wReply = runOk("getrepository");
		assertTrue(wReply.contains("<param id=\"runtime.service.servicename\">"), wReply);
	}

	/** setconfig with the timestamp that getconfig gives. */
	private void setConfig() throws IOException {
		String wConfig = runOk("getconfig");
		// Only the first timestampconfig match is used, and it must be all digits.
		Matcher wMatcher = Pattern.compile("<all.control.timestampconfig>(\\d+)<").matcher(wConfig);
		assertTrue(wMatcher.find(), wConfig);
		// Replaces every >0< in the request with the fetched timestamp. A later setConfig needs a
		// request that still holds >0<.
		write("requests/setconfig.xml", read("requests/setconfig.xml").replace(">0<", ">" + wMatcher.group(1) + "<"));
		runOk("setconfig");
	}

	@Test
	void setConfigNeedsTheTimestampOfGetConfig() throws IOException {
		setInstall();
		String wConfig = runOk("getconfig");
		assertTrue(wConfig.contains("<runtime.service.servicename>x3runtime</runtime.service.servicename>"), wConfig);
		// a stale timestamp is refused
		assertTrue(run("setconfig").contains("<status>KO</status>"));
		setConfig();
		assertTrue(read("tools/configuration/wrapper.conf").contains("=-Dfile.encoding=UTF-8"));
		assertTrue(read("tools/configuration/wrapper.conf").contains("wrapper.app.parameter.1=-console"));
		assertTrue(runOk("getconfig").contains("<all.jvm.javaoptions>-Xmx768m#-Dfile.encoding=UTF-8</all.jvm.javaoptions>"));
	}

	/** A sub-property line, a one-character value and a second setconfig: the options stay numbered from 2 on. */
	@Test
	void setConfigTwiceNumbersTheJavaOptionsWithoutGaps() throws IOException {
		setInstall();
		// Adds a wrapper.java.additional.1 sub-property line before each #begin_ marker.
		write("tools/configuration/wrapper.conf", read("tools/configuration/wrapper.conf").replace("#begin_", "wrapper.java.additional.1.stripquotes=TRUE\n#begin_"));
		String wRequest = read("requests/setconfig.xml").replace("UTF-8<", "UTF-8#-Dx.y=1<");
		// The request is rewritten on each pass because setConfig replaces its >0< with a
		// timestamp.
		for (int i = 0; i < 2; i++) {
			write("requests/setconfig.xml", wRequest);
			setConfig();
		}
		String wConf = read("tools/configuration/wrapper.conf");
		// Two options, -Dfile.encoding and -Dx.y, are expected at numbers 2 and 3, and no number 4
		// after the second setconfig.
		assertTrue(wConf.contains("additional.2=-Dfile.encoding=UTF-8") && wConf.contains("additional.3=-Dx.y=1") && !wConf.contains("additional.4"), wConf);
	}

	@Test
	void setX3WorldStoresTheSolutionsThenRestartsTheServices() throws IOException {
		setInstall();
		assertTrue(runOk("getinfos").contains("<x3world status=\"KO\"/>"));
		// Uses run, not runOk: the service start that follows fails here.
		String wReply = run("setx3world");
		// no runtime service on this machine: the failed start command is reported
		assertTrue(wReply.contains("service_start_auto.sh"), wReply);
		assertTrue(read("tools/TOOLS/ADXADMIN/CONFIG/adxsetx3world.xml").contains("SOLDEMO"));
		assertTrue(runOk("getx3world").contains("SOLDEMO"));
		assertTrue(runOk("getinfos").contains("<x3world status=\"OK\"/>"));
	}

	@Test
	void setX3WorldWithoutSolutionsKeepsTheStoredOnes() throws IOException {
		setInstall();
		run("setx3world");
		// Renames both the opening and closing solutions tags, so the request carries no solutions
		// element.
		write("requests/setx3world.xml", read("requests/setx3world.xml").replace("solutions>", "solution>"));
		run("setx3world");
		assertTrue(read("tools/TOOLS/ADXADMIN/CONFIG/adxsetx3world.xml").contains("SOLDEMO"));
	}

	@Test
	void startReportsTheFailedServiceCommand() throws IOException {
		setInstall();
		String wReply = run("start");
		assertTrue(wReply.contains("<status>KO</status>"));
		assertTrue(wReply.contains("service_start_auto.sh"), wReply);
		// The generated start script names the runtime service x3runtime.
		assertTrue(read("tools/SHELLS/service_start_auto.sh").contains("service x3runtime start"));
	}

	@Test
	void stopRunsTheServiceCommand() throws IOException {
		setInstall();
		runOk("stop");
		assertTrue(read("tools/SHELLS/service_stop_auto.sh").contains("service x3runtime stop"));
	}

	@Test
	void getServicesGivesTheStateOfTheRuntimeService() throws IOException {
		setInstall();
		// Without a setconfig there are no services; after one, service js is reported as stopped.
		assertTrue(runOk("getservices").contains("<services/>"));
		setConfig();
		String wReply = runOk("getservices");
		assertTrue(wReply.contains("<service id=\"js\"><state status=\"stop\">"), wReply);
	}

	@Test
	void runServicesRunsTheServiceMethods() throws IOException {
		setInstall();
		runOk("runservices");
		assertTrue(Files.exists(pDir.resolve("tools/SHELLS/service_stop_auto.sh")));
	}

	@Test
	void anUnknownResetVerbIsReportedWithItsMessage() throws IOException {
		setInstall();
		setConfig();
		write("requests/resetcomponent.xml", read("requests/resetcomponent.xml").replace("<data/>", "<data><reset id=\"nosuchverb\"/></data>"));
		String wReply = run("resetcomponent");
		// The reply must hold the verb's own message, not a generic unknown-key one.
		assertTrue(wReply.contains("The reset verb id [nosuchverb] is unknown.") && !wReply.contains("unknown key"), wReply);
	}

	@Test
	void resetComponentRemovesTheConfiguration() throws IOException {
		setInstall();
		assertTrue(Files.exists(pDir.resolve("tools/TOOLS/ADXADMIN/CONFIG/xrepository.xml")));
		runOk("resetcomponent");
		assertTrue(Files.notExists(pDir.resolve("tools/TOOLS/ADXADMIN/CONFIG/xrepository.xml")));
		// With the configuration removed, getinfos reports config as KO.
		assertTrue(runOk("getinfos").contains("<config status=\"KO\"/>"));
	}
}
