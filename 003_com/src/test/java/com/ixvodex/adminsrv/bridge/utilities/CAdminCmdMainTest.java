/*
 * Runs each subcommand of the admin command-line main against a fresh copy of the sample tree in a
 * JUnit temporary folder, and checks both what it prints and the files it leaves. copySamples
 * rebuilds the copy before every test, so tests share no files. cmd captures standard output
 * around each run and always adds the log folder. setInstall runs the admin server main on the
 * copy to make the repository that checkmdls and generatemdls read, so those tests call it first.
 */
package com.ixvodex.adminsrv.bridge.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.adminsrv.js.main.CAdminServerMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each command of the admin command, run by its main on a copy of the samples
 * (002_com/samples/adminsrv) in a temporary folder.
 */
class CAdminCmdMainTest {

	/**
	 * Relative to the working directory, so the samples are found only when the tests run from a
	 * folder beside 002_com.
	 */
	static final Path SAMPLES = Paths.get("..", "002_com", "samples", "adminsrv");

	@TempDir
	Path pDir;

	@BeforeEach
	void copySamples() throws IOException {
		try (Stream<Path> wPaths = Files.walk(SAMPLES)) {
			for (Path wPath : (Iterable<Path>) wPaths::iterator) {
				// Files.walk gives a folder before its content, so each target folder already
				// exists when its files are copied into it.
				Path wTarget = pDir.resolve(SAMPLES.relativize(wPath).toString());
				if (Files.isDirectory(wPath))
					Files.createDirectories(wTarget);
				else
					Files.copy(wPath, wTarget);
			}
		}
		// cmd passes this folder as -log to every command, so it must exist before any test runs
		// one.
		Files.createDirectories(pDir.resolve("log"));
	}

	private String path(String aRelPath) {
		return pDir.resolve(aRelPath).toString();
	}

	/** Runs the command; returns what it printed. */
	private String cmd(String... aArgs) {
		// Standard output is swapped for an in-memory stream and put back in finally, even when
		// main throws, so later output is not captured.
		PrintStream wOut = System.out;
		ByteArrayOutputStream wBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(wBytes, true));
		try {
			// Example: cmd("-c", "nosuchcmd") runs main with {"-c", "nosuchcmd", "-log",
			// <temp>/log}.
			String[] wArgs = new String[aArgs.length + 2];
			System.arraycopy(aArgs, 0, wArgs, 0, aArgs.length);
			wArgs[aArgs.length] = "-log";
			wArgs[aArgs.length + 1] = path("log");
			CAdminCmdMain.main(wArgs);
		} finally {
			System.setOut(wOut);
		}
		return new String(wBytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private void assertOk(String aOutput) {
		assertTrue(aOutput.contains("CAdminCmd - Result=true"), aOutput);
	}

	/** The current repository (CONFIG/xrepository.xml) is made by setinstall. */
	private void setInstall() throws IOException {
		// The request copy names its folders as >tools< and >data<; they are replaced by the
		// absolute paths of this test's copy before the server reads it.
		Path wReq = pDir.resolve("requests/setinstall.xml");
		String wText = new String(Files.readAllBytes(wReq), StandardCharsets.UTF_8);
		Files.write(wReq, wText.replace(">tools<", ">" + path("tools") + "<").replace(">data<", ">" + path("data") + "<")
				.getBytes(StandardCharsets.UTF_8));
		CAdminServerMain.main(new String[] { "-t", path("tools"), "-p", wReq.toString(), "-d", path("data"), "-end", "-noexit" });
		// The exit value is read back from the server main, and 0 is required before any command
		// relies on the repository.
		assertTrue(CAdminServerMain.getExitValue() == 0);
	}

	@Test
	void setRepositBuildsTheRepositoryFromTheSpreadsheet() throws IOException {
		String wRep = path("new-xrepository.xml");
		String wOut = cmd("-c", "setReposit", "-src", path("reposit/xrepository.xls"), "-rep", wRep, "-types",
				path("reposit/xrepositorydatatypes.xml"), "-build", "7");
		assertOk(wOut);
		// The sample spreadsheet yields 18 fields, and the -build value 7 must come out as the
		// build attribute.
		assertTrue(wOut.contains("NbFieldsBuilt=[18]"), wOut);
		String wXml = new String(Files.readAllBytes(Paths.get(wRep)), StandardCharsets.UTF_8);
		assertTrue(wXml.contains("build=\"7\"") && wXml.contains("<field name=\"servicename\""), wXml);
	}

	@Test
	void setInstallInfosWritesTheVersionInTheSpreadsheet() throws IOException {
		assertOk(cmd("-c", "setinstallinfos", "-src", path("reposit/xrepository.xls"), "-ivers", "1.0", "-iversnum", "100", "-iversname",
				"one", "-ipatch", "2"));
		// the spreadsheet stays readable as a repository
		assertOk(cmd("-c", "setReposit", "-src", path("reposit/xrepository.xls"), "-rep", path("rep.xml"), "-types",
				path("reposit/xrepositorydatatypes.xml"), "-build", "1"));
	}

	@Test
	void checkMdlsFindsNoUnprocessedParameter() throws IOException {
		setInstall();
		String wOut = cmd("-c", "checkmdls", "-tools", path("tools"));
		assertOk(wOut);
		assertTrue(wOut.contains("Nb unprocessed params=0"), wOut);
	}

	@Test
	void generateMdlsWritesTheShells() throws IOException {
		setInstall();
		assertOk(cmd("-c", "generatemdls", "-tools", path("tools")));
		String wShell = new String(Files.readAllBytes(pDir.resolve("tools/SHELLS/service_state.sh")), StandardCharsets.UTF_8);
		assertTrue(wShell.contains("service x3runtime status"), wShell);
	}

	/**
	 * libsexport writes the labels and infos; put in the IMPORT folder with a label edited (as
	 * translated), libsimport brings the label back into the services infos and the repository.
	 */
	@Test
	void libsExportAndImport() throws IOException {
		String[] wFiles = { "-rep", path("tools/TOOLS/ADXADMIN/xrepository.xml"), "-services", path("tools/TOOLS/ADXADMIN/xservicesinfos.xml"),
				"-types", path("tools/TOOLS/ADXADMIN/xrepositorydatatypes.xml") };
		// Layout: -c, command, -data, export folder, then the six file arguments; only index 1
		// changes later, so both commands get the same files.
		String[] wExport = new String[wFiles.length + 4];
		wExport[0] = "-c";
		wExport[1] = "libsexport";
		wExport[2] = "-data";
		wExport[3] = path("exp");
		System.arraycopy(wFiles, 0, wExport, 4, wFiles.length);
		// libsimport reads the edited files from this folder.
		Files.createDirectories(pDir.resolve("exp/LIBS/IMPORT"));
		assertOk(cmd(wExport));
		try (Stream<Path> wExported = Files.list(pDir.resolve("exp/LIBS/EXPORT"))) {
			for (Path wFile : (Iterable<Path>) wExported::iterator) {
				String wName = wFile.getFileName().toString();
				// Only the -toAplStd.xml files are turned into import files: two labels are edited
				// and the name becomes -fromAplStd, so X-toAplStd.xml comes back as
				// X-fromAplStd.xml.
				if (wName.endsWith("-toAplStd.xml")) {
					String wXml = Files.readString(wFile).replace(">Serveur d'exécution Java<", ">Serveur Java<")
							.replace(">Port http<", ">Port du web<");
					Files.writeString(pDir.resolve("exp/LIBS/IMPORT/" + wName.replace("-toAplStd", "-fromAplStd")), wXml);
				}
			}
		}
		wExport[1] = "libsimport";
		assertOk(cmd(wExport));
		// Each edited label must reach the file that holds it: the services infos for one, the
		// repository for the other.
		String wServices = Files.readString(pDir.resolve("tools/TOOLS/ADXADMIN/xservicesinfos.xml"));
		assertTrue(wServices.contains("<fra>Serveur Java</fra>"), wServices);
		String wRep = Files.readString(pDir.resolve("tools/TOOLS/ADXADMIN/xrepository.xml"));
		assertTrue(wRep.contains("<fra>Port du web</fra>"), wRep);
	}

	@Test
	void unknownCommandFails() {
		String wOut = cmd("-c", "nosuchcmd");
		// Both the failed result line and the not-found message are required.
		assertTrue(wOut.contains("CAdminCmd - Result=false") && wOut.contains("Command [nosuchcmd] not found"), wOut);
	}
}
