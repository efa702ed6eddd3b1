/*
 * STAND-IN: part of the stand-in X3 engine (stubs/x3engine), not the real engine. The functions of
 * the helper programs of the X3 development tools (AXDTMAIN, AXDTCOR_..., which the IDE uploads)
 * that the IDE's direct connector (x3://) calls, computed as the stand-in web server computes them
 * (its CRemoteFunctions) on the files under the engine's root directory.
 */
package standin.x3engine;

import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.zenvonor.x3.stub.webserver.CRemoteFunctions;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The calls "PROGRAM:FUNCTION" of the helper programs (AXDT..., WMAXD..., AECLIRDV) and of the
 * context flush (AFLUSHADX:FLUSHADX). The file FOLDER/DIR/NAME.EXT is ROOT/FOLDER/DIR/NAME.EXT; the
 * locks are kept in memory while the engine runs. The reply's result (resu) is the function's
 * value; a function that fails (unknown, missing file) gives errn 20 and its message.
 */
public class CXdtSpgms extends CRemoteFunctions {

	private static final Pattern XDT_SPGM = Pattern.compile("(?i)(AXDT|WMAXD|AECLIRDV)\\w*:\\w+|AFLUSHADX:FLUSHADX");

	private final File pRoot;
	/** The open sessions: id (the client's port) -> X3 user, folder, machine, client address */
	private final Map<String, String[]> pSessions = new ConcurrentHashMap<>();

	public CXdtSpgms(File aRoot, String aVersion) {
		super(aVersion);
		pRoot = aRoot.getAbsoluteFile();
	}

	public static boolean isXdtSpgm(String aName) {
		return XDT_SPGM.matcher(aName).matches();
	}

	public Map<String, String[]> sessions() {
		return pSessions;
	}

	/**
	 * GET_SESSIONS (filter) lists the open sessions, GET_SESSIONS_EX (folder, filter) those of the
	 * folder; filter 2 keeps the user's own; all run under the engine's system login and process.
	 */
	@Override
	public String call(String aSpgm, List<String> aArgs, String aFolder, String aUser) {
		String wFunction = aSpgm.substring(Math.max(aSpgm.lastIndexOf('.'), aSpgm.lastIndexOf(':')) + 1);
		boolean wAll = wFunction.equals("GET_SESSIONS");
		if (!wAll && !wFunction.equals("GET_SESSIONS_EX")) {
			return super.call(aSpgm, aArgs, aFolder, aUser);
		}
		int wFilter = Integer.parseInt(aArgs.get(wAll ? 0 : 1));
		return pSessions.entrySet().stream().filter(e -> wAll || e.getValue()[1].equalsIgnoreCase(aArgs.get(0)))
				.filter(e -> (wFilter & 2) == 0 || e.getValue()[0].equalsIgnoreCase(aUser))
				.map(e -> String.join("\b", e.getKey(), e.getValue()[0], e.getValue()[1], "", e.getValue()[2], e.getKey(), "0", "",
						e.getValue()[3], System.getProperty("user.name"), String.valueOf(ProcessHandle.current().pid())))
				.collect(Collectors.joining("\f"));
	}

	/** @return the reply segment of the call: one value a parameter (empty when it has none) */
	public CSegmentAction run(String aName, List<int[]> aDefs, List<Object> aValues, String aFolder, String aUser) {
		List<String> wArgs = new ArrayList<>();
		int wIdx = 0;
		for (int[] wDef : aDefs) {
			wArgs.add(wDef[1] > 0 && wIdx < aValues.size() ? Objects.toString(aValues.get(wIdx), "") : "");
			wIdx += wDef[1];
		}
		try {
			String wResu = call(aName, wArgs, aFolder, aUser);
			return CSegmentAction.newReply(true, "", 1, 0, "", 0, "", "", CStructResu.TYP_STRU, wResu, 0);
		} catch (IllegalArgumentException | UncheckedIOException e) {
			return CSegmentAction.newReply(true, "", 1, 20, e.getMessage(), 0, aName, "", CStructResu.TYP_STRU, "", 0);
		}
	}

	private File file(String aFolder, String aDir, String aName, String aExt) {
		File wFile = new File(new File(new File(pRoot, aFolder), aDir), aName + "." + aExt);
		try {
			if (!wFile.getCanonicalFile().toPath().startsWith(pRoot.getCanonicalFile().toPath())) {
				throw new IllegalArgumentException("Access denied to " + wFile);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return wFile;
	}

	@Override
	protected String read(String aFolder, String aDir, String aName, String aExt) {
		File wFile = file(aFolder, aDir, aName, aExt);
		try {
			return wFile.isFile() ? new String(Files.readAllBytes(wFile.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	protected void write(String aFolder, String aDir, String aName, String aExt, String aContent) {
		File wFile = file(aFolder, aDir, aName, aExt);
		try {
			wFile.getParentFile().mkdirs();
			Files.write(wFile.toPath(), aContent.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	protected void delete(String aFolder, String aDir, String aName, String aExt) {
		file(aFolder, aDir, aName, aExt).delete();
	}
}
