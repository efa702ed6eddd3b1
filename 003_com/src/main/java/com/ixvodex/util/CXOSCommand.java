package com.ixvodex.util;

import com.ixvodex.tracecli.CTracer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs an OS command line and keeps what it gave: standard output, error output, exit value, or
 * the exception that stopped it. The line is split in arguments on blanks, a part between double
 * quotes being one argument.
 */
public class CXOSCommand implements IXOSCommand {

	private static final String LIB_METHOD_RUN = "run";

	private final String pCmdLine;
	private final int pExitOkValue;
	private boolean pExitOk = false;
	private Process pProcess = null;
	private Throwable pRunException = null;
	/**
	 * The value stays -1 until a process ends by itself.
	 */
	private int pRunExitValue = -1;
	/**
	 * Both outputs start as "" and run sets them from toString, so they are never null.
	 */
	private String pStdOutput = "";
	private String pStdOutputErr = "";
	private boolean pTimedOut = false;
	private final ITracer pTracer;

	public CXOSCommand(ITracer aTracer, String aCmdLine) {
		this(aTracer, aCmdLine, 0);
	}

	/**
	 * @param aExitOkValue the exit value of a successful run.
	 */
	public CXOSCommand(ITracer aTracer, String aCmdLine, int aExitOkValue) {
		pTracer = (aTracer == null) ? CTracerNull.getInstance() : aTracer;
		pCmdLine = aCmdLine;
		pExitOkValue = aExitOkValue;
	}

	/**
	 * @return the error output, else the message of the exception of the run, else "".
	 */
	public String getErrMess() {
		// Error output comes first. A command that timed out after writing to stderr reports its
		// stderr. A null exception message gives "null".
		if (hasRunStdOutputErr())
			return pStdOutputErr;
		if (pRunException != null)
			return String.valueOf(pRunException.getMessage());
		if (pTimedOut)
			return "Timeout: the command did not end in time";
		return "";
	}

	public Throwable getRunException() {
		return pRunException;
	}

	/**
	 * @return how the run ended, in words.
	 */
	public String getRunExitString() {
		// The checks run in this order: exception, timeout, then "not run" when the process never
		// ended by itself.
		if (pRunException != null)
			return "exception " + pRunException.getClass().getSimpleName();
		if (pTimedOut)
			return "timeout";
		if (!pExitOk)
			return "not run";
		return (pRunExitValue == pExitOkValue) ? "success" : "failure (expected " + pExitOkValue + ")";
	}

	/** The exit value, -1 when the process did not end by itself. */
	public int getRunExitValue() {
		return pRunExitValue;
	}

	public String getRunStdOutput() {
		return pStdOutput;
	}

	public String getRunStdOutputErr() {
		return pStdOutputErr;
	}

	public boolean hasRunStdOutputErr() {
		// Error output made only of blanks counts as none.
		return !pStdOutputErr.trim().isEmpty();
	}

	/** True when the process ended by itself (no timeout, no exception). */
	public boolean isExitOk() {
		return pExitOk;
	}

	public boolean isRunException() {
		return pRunException != null;
	}

	/** True when the process ended by itself with the expected exit value. */
	public boolean isRunOk() {
		return pExitOk && (pRunException == null) && (pRunExitValue == pExitOkValue);
	}

	private static Thread readInThread(final InputStream aIn, final ByteArrayOutputStream aOut) {
		Thread wThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Both pipes are drained while run waits, so a process with a lot of output
					// does not block on a full pipe.
					aIn.transferTo(aOut);
				} catch (IOException e) {
					// the process ended or was killed
				}
			}
		}, "CXOSCommand-reader");
		// Daemon threads, so a reader still blocked does not keep the JVM alive.
		wThread.setDaemon(true);
		wThread.start();
		return wThread;
	}

	/**
	 * Runs the command and waits for its end.
	 * @param aTimeOut maximum wait in milliseconds; 0 or less waits without limit. A command still
	 *            running at the timeout is killed.
	 * @return isRunOk()
	 */
	public boolean run(long aTimeOut) {
		// Every result is reset, so one instance can be run again without an earlier result
		// leaking through.
		pExitOk = false;
		pTimedOut = false;
		pRunException = null;
		pRunExitValue = -1;
		pStdOutput = "";
		pStdOutputErr = "";
		CTracer.trace(pTracer, this, LIB_METHOD_RUN, "CmdLine", pCmdLine);
		try {
			List<String> wArgs = new CArgsTokenizer(pTracer).tokenize(pCmdLine);
			// An empty line goes to the catch below, so run reports it as a run exception.
			if (wArgs.isEmpty())
				throw new IllegalArgumentException("Empty command line");
			pProcess = new ProcessBuilder(wArgs).start();
			runCallBack(pProcess.getOutputStream(), pProcess.getInputStream(), pProcess.getErrorStream(), aTimeOut);
		} catch (Throwable e) {
			pRunException = e;
		} finally {
			// runCallBack relies on pProcess, which is set only while run is running.
			pProcess = null;
		}
		CTracer.trace(pTracer, this, LIB_METHOD_RUN, "ExitValue", pRunExitValue, "Exit", getRunExitString());
		return isRunOk();
	}

	/**
	 * Gathers the outputs of the started process and waits for its end (or kills it at the
	 * timeout); the process gets no input.
	 */
	@Override
	public boolean runCallBack(final OutputStream aOutStream, final InputStream aInStream, final InputStream aErrStream, final long timeOut) throws Exception {
		// Closing stdin gives the process an end of input at once, so a command that reads stdin
		// does not wait forever.
		aOutStream.close();
		ByteArrayOutputStream wOut = new ByteArrayOutputStream();
		ByteArrayOutputStream wErr = new ByteArrayOutputStream();
		Thread wOutThread = readInThread(aInStream, wOut);
		Thread wErrThread = readInThread(aErrStream, wErr);
		boolean wEnded;
		if (timeOut > 0) {
			wEnded = pProcess.waitFor(timeOut, TimeUnit.MILLISECONDS);
		} else {
			pProcess.waitFor();
			wEnded = true;
		}
		if (!wEnded) {
			pTimedOut = true;
			// A killed process keeps exit value -1, and pExitOk stays false.
			pProcess.destroyForcibly();
		}
		// Each join waits at most one second. Output read after that is not in the results.
		wOutThread.join(1000);
		wErrThread.join(1000);
		// The bytes are decoded with the platform default charset.
		pStdOutput = wOut.toString();
		pStdOutputErr = wErr.toString();
		if (wEnded) {
			// exitValue is read only once the process has ended, so it does not throw.
			pRunExitValue = pProcess.exitValue();
			pExitOk = true;
		}
		return wEnded;
	}

	@Override
	public String toString() {
		StringBuilder wSB = new StringBuilder(256);
		wSB.append("CmdLine=[").append(pCmdLine).append("]\n");
		wSB.append("RunOk=[").append(isRunOk()).append("] ExitOk=[").append(pExitOk).append("] ExitValue=[").append(pRunExitValue).append("] Exit=[")
				.append(getRunExitString()).append("]\n");
		if (pRunException != null)
			wSB.append("Exception=[").append(pRunException).append("]\n");
		wSB.append("StdOutput=[").append(pStdOutput).append("]\n");
		wSB.append("StdOutputErr=[").append(pStdOutputErr).append(']');
		return wSB.toString();
	}
}
