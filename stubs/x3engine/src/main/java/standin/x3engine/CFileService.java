/*
 * STAND-IN: part of the stand-in X3 engine (stubs/x3engine), not the real engine. It serves
 * files of a local directory and fakes the few commands the IDE runs.
 */
package standin.x3engine;

import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * File-transfer requests of the stand-in engine. A file (folder, dir, name, ext) is
 * ROOT/folder/dir/name.ext; with an empty folder, dir is a path on the server, which must lie
 * under ROOT. Commands (no process is started):
 * <ul>
 * <li>"ixvodex -v FOLDER": the version of the engine;</li>
 * <li>"lsadx -a FOLDER [options] DIR EXT": the names, without ".EXT", of the files *.EXT of
 * ROOT/FOLDER/DIR, one a line;</li>
 * <li>"valtrt [-l LANG] FOLDER NAME [&gt; OUT 2&gt;&amp;1]": checks that ROOT/FOLDER/TRT/NAME.src
 * exists; writes in OUT the line "valtrt FOLDER NAME", then, when the source is missing, the
 * lines "(1,1) source not found" and its path.</li>
 * </ul>
 */
public class CFileService {

	private final File pRoot;
	private final String pVersion;

	public CFileService(File aRoot, String aVersion) {
		pRoot = aRoot.getAbsoluteFile();
		pVersion = aVersion;
	}

	private File fileOf(CSegmentAction aRequest) throws CCommException, IOException {
		aRequest.seek(0);
		String wFolder = aRequest.nextString();
		String wDir = aRequest.nextString();
		String wName = aRequest.nextString();
		String wExt = aRequest.nextString();
		String wFileName = (wExt == null || wExt.isEmpty()) ? wName : wName + "." + wExt;
		File wFile;
		if (wFolder == null || wFolder.isEmpty()) {
			File wDirFile = new File(wDir);
			wFile = new File(wDirFile.isAbsolute() ? wDirFile : new File(pRoot, wDir), wFileName);
		} else {
			wFile = new File(new File(new File(pRoot, wFolder), wDir), wFileName);
		}
		File wCanonical = wFile.getCanonicalFile();
		if (!wCanonical.toPath().startsWith(pRoot.getCanonicalFile().toPath())) {
			throw new IOException("Access denied to " + wFile);
		}
		return wCanonical;
	}

	private CSegmentAction fork(String aCommandLine) throws IOException {
		List<String> wArgs = new ArrayList<>(Arrays.asList(aCommandLine.trim().split("\\s+")));
		String wCmd = wArgs.remove(0);
		if ("ixvodex".equals(wCmd) && wArgs.contains("-v")) {
			return CSegmentAction.newReply(true, "", pVersion);
		}
		if ("lsadx".equals(wCmd)) {
			wArgs.remove("-a");
			if (wArgs.size() < 3) {
				return CSegmentAction.newReply(false, "lsadx: FOLDER DIR EXT expected");
			}
			String wExt = wArgs.get(wArgs.size() - 1);
			File wDir = new File(new File(pRoot, wArgs.get(0)), wArgs.get(wArgs.size() - 2));
			StringBuilder wSB = new StringBuilder();
			String[] wNames = wDir.list((aDir, aName) -> aName.endsWith("." + wExt));
			if (wNames != null) {
				Arrays.sort(wNames);
				for (String wName : wNames) {
					wSB.append(wName, 0, wName.length() - wExt.length() - 1).append('\n');
				}
			}
			return CSegmentAction.newReply(true, "", wSB.toString());
		}
		if ("valtrt".equals(wCmd)) {
			if (wArgs.size() >= 2 && "-l".equals(wArgs.get(0))) {
				wArgs.remove(0);
				wArgs.remove(0);
			}
			if (wArgs.size() < 2) {
				return CSegmentAction.newReply(false, "valtrt: FOLDER NAME expected");
			}
			String wFolder = wArgs.get(0);
			String wName = wArgs.get(1);
			File wSource = new File(new File(new File(pRoot, wFolder), "TRT"), wName + ".src");
			StringBuilder wOut = new StringBuilder("valtrt " + wFolder + " " + wName + "\n");
			if (!wSource.isFile()) {
				wOut.append("(1,1) source not found\n").append(wSource.getPath()).append('\n');
			}
			int wRedirect = wArgs.indexOf(">");
			if (wRedirect >= 0 && wRedirect + 1 < wArgs.size()) {
				File wOutFile = new File(wArgs.get(wRedirect + 1));
				if (!wOutFile.getCanonicalFile().toPath().startsWith(pRoot.getCanonicalFile().toPath())) {
					throw new IOException("Access denied to " + wOutFile);
				}
				wOutFile.getParentFile().mkdirs();
				Files.write(wOutFile.toPath(), wOut.toString().getBytes(StandardCharsets.UTF_8));
				return CSegmentAction.newReply(true, "", "");
			}
			return CSegmentAction.newReply(true, "", wOut.toString());
		}
		return CSegmentAction.newReply(false, "Unknown command " + wCmd);
	}

	/** @return the reply of a file-transfer request */
	public CSegmentAction serve(CSegmentAction aRequest) throws CCommException {
		try {
			switch (aRequest.getAction()) {
			case CProtocolDefs.ACT_FSQ_GETFILE: {
				File wFile = fileOf(aRequest);
				if (!wFile.isFile()) {
					return CSegmentAction.newReply(false, "File not found " + wFile);
				}
				return CSegmentAction.newReply(true, "", Files.readAllBytes(wFile.toPath()));
			}
			case CProtocolDefs.ACT_FSQ_PUTFILE: {
				File wFile = fileOf(aRequest);
				byte[] wBytes = (byte[]) aRequest.next();
				wFile.getParentFile().mkdirs();
				Files.write(wFile.toPath(), wBytes);
				return CSegmentAction.newReply(true, "", wFile.getPath());
			}
			case CProtocolDefs.ACT_FSQ_GETSTAMP: {
				File wFile = fileOf(aRequest);
				if (!wFile.isFile()) {
					return CSegmentAction.newReply(false, "File not found " + wFile);
				}
				return CSegmentAction.newReply(true, "", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(wFile.lastModified())));
			}
			case CProtocolDefs.ACT_FSQ_GETSIZE: {
				File wFile = fileOf(aRequest);
				if (!wFile.isFile()) {
					return CSegmentAction.newReply(false, "File not found " + wFile);
				}
				return CSegmentAction.newReply(true, "", String.valueOf(wFile.length()));
			}
			case CProtocolDefs.ACT_FSQ_DELFILE: {
				File wFile = fileOf(aRequest);
				if (!wFile.isFile() || !wFile.delete()) {
					return CSegmentAction.newReply(false, "Can't delete " + wFile);
				}
				return CSegmentAction.newReply(true, "", wFile.getPath());
			}
			case CProtocolDefs.ACT_FSQ_GETPATH:
				return CSegmentAction.newReply(true, "", fileOf(aRequest).getPath());
			case CProtocolDefs.ACT_FSQ_FORK:
				aRequest.seek(0);
				return fork(aRequest.nextString());
			default:
				return CSegmentAction.newReply(false, "Unsupported file action " + aRequest.getAction());
			}
		} catch (IOException e) {
			return CSegmentAction.newReply(false, e.getMessage());
		}
	}
}
