/*
 * Per-session cache for the debugger. It holds a generic object map keyed by URI, plus, for each
 * URI, a map from line number to source text that is fetched one line at a time from the engine.
 * updateSource fills in the current frame's line, either on the calling thread or in a background
 * job behind a loading placeholder. getSource joins the cached lines into one text with each line
 * at its own position. dispose clears only the generic map.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.debug.core.model.IScriptThread;
import org.eclipse.dltk.internal.debug.core.model.ScriptStackFrame;

/**
 * Code-related cache: prevents duplicate query to server
 */
public class X3SourceCache {

	/**
	 * Keyed by URI string; writes and removals lock on the map itself.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	public X3SourceCache(IScriptThread iThread) {

	}

	public void dispose() {
		synchronized (map) {
			map.clear();
		}
	}

	/**
	 * A cached IFile that no longer exists is dropped and null is returned, so the caller has to
	 * resolve it again.
	 */
	public Object get(URI uri) {
		Object o = map.get(uri.toString());
		if (o instanceof IFile) {
			if (!((IFile) o).exists()) {
				synchronized (map) {
					map.remove(uri.toString());
				}
				return null;
			}
		}
		return map.get(uri.toString());
	}

	public Object set(URI uri, Object src) {
		synchronized (map) {
			map.put(uri.toString(), src);
		}
		return src;
	}

	/**
	 * Maps a URI string to a sorted map from line number to text; a null text means the fetch for
	 * that line is still running.
	 */
	private Map<String, SortedMap<Integer, String>> sourcesMap = new HashMap<String, SortedMap<Integer, String>>();

	public void updateSource(final ScriptStackFrame frame,
			final Runnable onUpdate) {
		final URI uri = frame.getSourceURI();

		final String name = uri.toString();

		final SortedMap<Integer, String> lines = getLines(name);

		int lineNumber = 0;
		try {
			lineNumber = frame.getLineNumber();
		} catch (DebugException e1) {
			X3CommonCore.logException(e1);
		}

		if (!lines.containsKey(lineNumber)) {
			final SortedMap<Integer, String> finalLines = lines;
			final IDbgpSession session = frame.getScriptThread()
					.getDbgpSession();
			final int finalLineNumber = lineNumber;
			Runnable upd = new Runnable() {
				public void run() {
					boolean updated = false;
					String line = null;
					try {
						// Only this line's text is fetched and stored for it.
						line = session.getCoreCommands().getSource(uri,
								finalLineNumber, finalLineNumber);
					} catch (DbgpException e) {
						StringBuilder buf = new StringBuilder();
						buf.append("[Failed to load line: "); //$NON-NLS-1$
						buf.append(e.getMessage());
						buf.append("]"); //$NON-NLS-1$
						line = buf.toString();
						X3CommonCore.logException(e);
					}
					synchronized (finalLines) {
						// A missing entry or a placeholder put first is replaced by the
						// background result.
						if (finalLines.get(finalLineNumber) == null) {
							finalLines.put(finalLineNumber, line);
							updated = true;
						}
					}
					if (updated) {
						if (onUpdate != null) {
							onUpdate.run();
						}
					}
				}
			};
			// With a callback, a null placeholder is stored first and the callback runs at once,
			// so the view shows the loading text. The fetch then runs in a job and calls back
			// again once it stores the line. Without a callback, the fetch runs on the calling
			// thread.
			boolean updated = false;
			if (onUpdate != null) {
				synchronized (finalLines) {
					if (!finalLines.containsKey(finalLineNumber)) {
						finalLines.put(finalLineNumber, null);
						updated = true;
					}
				}
				if (updated) {
					onUpdate.run();
				}
				updated = false;
				new Job("Update Debug Source") { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						upd.run();
						return Status.OK_STATUS;
					}
				}.schedule();
			} else {
				upd.run();
			}
		}
	}

	/**
	 * Double-checked creation under the sourcesMap lock, so concurrent callers for the same URI
	 * share one TreeMap.
	 */
	SortedMap<Integer, String> getLines(final String name) {
		SortedMap<Integer, String> lines = sourcesMap.get(name);
		lines = sourcesMap.get(name);
		if (lines == null) {
			synchronized (sourcesMap) {
				lines = sourcesMap.get(name);
				if (lines == null) {
					lines = new TreeMap<Integer, String>();
					sourcesMap.put(name, lines);
				}
			}
		}
		return lines;
	}

	public String getSource(ScriptStackFrame frame) throws DbgpException {

		final URI uri = frame.getSourceURI();

		final String name = uri.toString();

		final SortedMap<Integer, String> lines = getLines(name);

		StringBuilder buf = new StringBuilder();
		// Gaps are filled with empty lines so that each cached line keeps its number. For example,
		// {3=a, 5=b} yields two blank lines, a, one blank line, then b.
		int previousLine = 0;
		for (Map.Entry<Integer, String> line : lines.entrySet()) {
			int lineNumber = line.getKey();
			if (lineNumber - previousLine > 1) {
				for (int i = previousLine + 1; i < lineNumber; ++i) {
					buf.append("\n"); //$NON-NLS-1$
				}
			}

			previousLine = lineNumber;
			String v = line.getValue();
			buf.append(v == null ? "[Loading in progress...]" //$NON-NLS-1$
					: v);
			buf.append("\n"); //$NON-NLS-1$
		}

		for (int i = previousLine + 1; i <= 12000; ++i) {
			buf.append("\n"); //$NON-NLS-1$
		}

		return buf.toString();
	}

}
