package com.zenvonor.x3.xdt.dltk.core.model;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Messages of the X3 exceptions (the members of the "X3Exceptions" package), per project. A
 * project lists them in its file X3Exceptions.properties (name=message); they are read once.
 */
public class X3ExceptionHelper {
	/**
	 * The file is looked up at the root of each project.
	 */
	public static final String MESSAGES_FILE = "X3Exceptions.properties";

	/**
	 * Keyed by project name. Nothing in this class removes an entry, so a project's file is read
	 * only on its first lookup, and later edits to it are not seen.
	 */
	private static final Map<String, Properties> MESSAGES = new ConcurrentHashMap<String, Properties>();

	/** The message of the error in the project, or the error name when the project has none. */
	public static String getErrorMsg(String error, IProject project) {
		// Loads at most once per project name. A missing or unreadable file caches an empty set,
		// so every later lookup falls back to the error name.
		Properties messages = MESSAGES.computeIfAbsent(project.getName(), k -> load(project));
		return messages.getProperty(error, error);
	}

	private static Properties load(IProject project) {
		Properties messages = new Properties();
		IFile file = project.getFile(MESSAGES_FILE);
		if (file.exists()) {
			// true forces the read even when the workspace is out of sync with the file system.
			try (InputStream in = file.getContents(true)) {
				messages.load(in);
			} catch (Exception e) {
				// an unreadable file gives no messages
			}
		}
		return messages;
	}
}
