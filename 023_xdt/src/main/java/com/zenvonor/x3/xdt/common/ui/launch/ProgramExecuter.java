package com.zenvonor.x3.xdt.common.ui.launch;

import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program of the OS for the X3-Container launch, in one of these kinds:
 * 0 the program itself; 2 the file opened by Windows through its association ("start");
 * 3 a Windows script through "cmd /c"; 4 a Win32 program itself; 5 through the Unix shell.
 */
public final class ProgramExecuter {

	private ProgramExecuter() {
	}

	public static boolean isWin() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("win"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static boolean isLinux() {
		return System.getProperty("os.name", "").toLowerCase().contains("linux"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The 8.3 name of a path on Windows (asked from cmd), the path itself elsewhere or if it fails
	 * @param path path
	 * @return short path
	 */
	public static String getShortPathName(String path) {
		// Nothing to ask for outside Windows, for null, or for a path that does not exist.
		if (!isWin() || path == null || !new File(path).exists()) {
			return path;
		}
		try {
			// %~sI prints the short form of the loop variable. Errors go to the same stream that
			// is read below.
			Process p = new ProcessBuilder("cmd", "/c", "for %I in (\"" + path + "\") do @echo %~sI").redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				// Only the first output line is used; no line or a blank one gives back the path.
				String line = r.readLine();
				p.waitFor();
				return line == null || line.trim().isEmpty() ? path : line.trim();
			}
		} catch (IOException e) {
			return path;
		} catch (InterruptedException e) {
			// The interrupt is restored for the caller, and the path is returned unchanged.
			Thread.currentThread().interrupt();
			return path;
		}
	}

	/**
	 * Run a program on a file
	 * @param program program
	 * @param params its parameters, separated by blanks
	 * @param filename file given as last argument
	 * @param kind how to start it (see the class comment)
	 * @param waitFor wait for the end of the program
	 * @param logOutput copy the program output to the log (implies waiting)
	 * @param inDirectory run in the directory of the file
	 * @param withFile pass the file to the program
	 * @return the process started, null if it could not start
	 */
	public static Process exec(String program, String params, String filename, int kind, boolean waitFor,
			boolean logOutput, boolean inDirectory, boolean withFile) {
		List<String> args = new ArrayList<String>();
		args.add(program);
		if (params != null && !params.trim().isEmpty()) {
			// Split on blanks, so a parameter cannot contain a blank. E.g. " -a  b " gives "-a"
			// and "b".
			args.addAll(Arrays.asList(params.trim().split("\\s+"))); //$NON-NLS-1$
		}
		// The file comes last, after the parameters.
		if (withFile && filename != null) {
			args.add(filename);
		}
		List<String> command = new ArrayList<String>();
		switch (kind) {
		case 2:
			// The empty quoted title keeps start from taking the first quoted argument as the
			// window title.
			command.addAll(Arrays.asList("cmd", "/c", "start", "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			command.addAll(args);
			break;
		case 3:
			command.addAll(Arrays.asList("cmd", "/c")); //$NON-NLS-1$ //$NON-NLS-2$
			command.addAll(args);
			break;
		case 5:
			StringBuilder line = new StringBuilder();
			for (String a : args) {
				// Each argument is single-quoted for sh, and a quote inside becomes '\''. E.g.
				// it's gives 'it'\''s'.
				line.append(line.length() == 0 ? "" : " ").append('\'').append(a.replace("'", "'\\''")).append('\''); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			command.addAll(Arrays.asList("/bin/sh", "-c", line.toString())); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		default:
			command.addAll(args);
			break;
		}
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// A bare file name has no parent; the working directory is then left unchanged.
		if (inDirectory && filename != null && new File(filename).getParentFile() != null) {
			builder.directory(new File(filename).getParentFile());
		}
		if (!logOutput) {
			// Output that is not logged is discarded, so a full pipe cannot block the program.
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}
		try {
			Process process = builder.start();
			if (logOutput) {
				// Reads until the program closes its output, so this blocks until then.
				try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					String s;
					while ((s = r.readLine()) != null) {
						CommonUIPlugin.logInfo(s);
					}
				}
			}
			// logOutput always waits, even when waitFor is false.
			if (waitFor || logOutput) {
				process.waitFor();
			}
			// The process is returned whether or not it has ended.
			return process;
		} catch (IOException e) {
			CommonUIPlugin.logException("Cannot run " + command, e); //$NON-NLS-1$
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/**
	 * Run a file as a program
	 * @param filename file to run
	 * @param kind how to start it (see the class comment)
	 * @param waitFor wait for the end of the program
	 * @param logOutput copy the program output to the log
	 * @param inDirectory run in the directory of the file
	 * @param withFile also pass the file as argument to itself
	 * @return the process started, null if it could not start
	 */
	public static Process exec(String filename, int kind, boolean waitFor, boolean logOutput, boolean inDirectory,
			boolean withFile) {
		// The file is the program and, with withFile, also its own last argument.
		return exec(filename, null, filename, kind, waitFor, logOutput, inDirectory, withFile);
	}
}
