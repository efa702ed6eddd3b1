/*
 * Defines a fixed set of X3 file types. Each type binds a file extension to a server directory, a
 * description, and flags for read-only, formatting and upper-casing. Every constant adds itself to
 * a shared static list from its constructor unless it is marked hidden. Lookups by name or
 * extension scan that list in declaration order and fall back to UNKNOWN_TYPE. Equality, hashing
 * and ordering all depend on the extension alone.
 */
package com.zenvonor.x3.xdt.common.core;

import java.util.ArrayList;
import java.util.List;

/**
 * X3 file types.
 * 
 */
public class X3FileType implements Comparable<X3FileType> {

	/**
	 * Must stay declared before the constants: static fields initialize in text order, and each
	 * constructor appends to this list.
	 */
	private static List<X3FileType> fileTypes = new ArrayList<X3FileType>();

	// If you add more directory, audit all references to getDirectory()
	public static final X3FileType UNKNOWN_TYPE = new X3FileType("", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final X3FileType SOURCE_TYPE = new X3FileType("src", "TRT", X3CommonMsg.PROGRAM_DESCRIPTION, false, true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * ADX_TYPE and TEMP_TYPE are hidden, so they are left out of the lookup list, and
	 * getTypeFromExtension("adx") yields UNKNOWN_TYPE.
	 */
	public static final X3FileType ADX_TYPE = new X3FileType("adx", "TRT", "adx files", true, false, false, true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final X3FileType STRUCTURE_TYPE = new X3FileType("stc", "STC", X3CommonMsg.STRUCTURE_DESCRIPTION, false, true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final X3FileType MASK_TYPE = new X3FileType("srm", "ECR", X3CommonMsg.MASK_DESCRIPTION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final X3FileType TXT_TYPE = new X3FileType("txt", "TXT", X3CommonMsg.TXT_DESCRIPTION, true, false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final X3FileType RTF_TYPE = new X3FileType("rtf", "TXT", X3CommonMsg.RTF_DESCRIPTION, true, false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final X3FileType TRACE_TYPE = new X3FileType("tra", "TRA", X3CommonMsg.TRACE_DESCRIPTION, true, false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final X3FileType CFG_TYPE = new X3FileType("cfg", "FIL", X3CommonMsg.CFG_DESCRIPTION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final X3FileType SRF_TYPE = new X3FileType("srf", "FIL", X3CommonMsg.SRF_DESCRIPTION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final X3FileType TEMP_TYPE = new X3FileType("tmp", "tmp", "tmp files", true, false, false, true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final String extension;
	private final String directory;
	private final String description;

	private final boolean needFormating;
	private final boolean readonly;
	private final boolean uppercased;

	/**
	 * The shorter constructors chain here with defaults. Three arguments give read-only, no
	 * formatting and upper-cased; four set read-only; five add needFormating; six add uppercased;
	 * hidden is false unless the full form is used. For example, SOURCE_TYPE is editable,
	 * formatted, upper-cased and registered.
	 */
	private X3FileType(String extension, String directory, String description, boolean readonly, boolean needFormating, boolean uppercased,
			boolean hidden) {
		this.extension = extension;
		this.directory = directory;
		this.description = description;
		this.readonly = readonly;
		this.needFormating = needFormating;
		this.uppercased = uppercased;

		// Hidden types are not registered in the list of file types.
		if (!hidden) {
			fileTypes.add(this);
		}
	}

	private X3FileType(String extension, String directory, String description, boolean readonly, boolean needFormating, boolean uppercased) {
		this(extension, directory, description, readonly, needFormating, uppercased, false);
	}

	private X3FileType(String extension, String directory, String description, boolean readonly, boolean needFormating) {
		this(extension, directory, description, readonly, needFormating, true);
	}

	private X3FileType(String extension, String directory, String description, boolean readonly) {
		this(extension, directory, description, readonly, false);
	}

	private X3FileType(String extension, String directory, String description) {
		this(extension, directory, description, true, false);
	}

	public String getExtension() {
		return this.extension;
	}

	public String getDirectory() {
		return this.directory;
	}

	public String getDescription() {
		return this.description;
	}

	public boolean needFormating() {
		return this.needFormating;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isUppercased() {
		return uppercased;
	}

	public boolean isKnownType() {
		if (this != X3FileType.UNKNOWN_TYPE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int compareTo(X3FileType o) {
		// Orders types by extension string, so "cfg" sorts before "src".
		return extension.compareTo(o.extension);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof X3FileType)) {
			return false;
		}

		// Two types are equal when their extensions match, and hashCode uses the same field, so
		// the two stay consistent.
		return extension.equals(((X3FileType) obj).extension);
	}

	@Override
	public int hashCode() {
		return extension.hashCode();
	}

	public static X3FileType getTypeFromName(String partName) {

		if (partName != null && partName.contains(".")) {
			// Takes everything after the first dot: "ABC.src" gives "src", but "A.B.src" gives
			// "B.src" and therefore UNKNOWN_TYPE.
			return getTypeFromExtension(partName.substring(partName.indexOf(".") + 1));
		} else {
			return UNKNOWN_TYPE;
		}
	}

	/**
	 * Accepted formats = "extension" | ".extension"
	 * 
	 * @param extension
	 * @return the matching type, or {@link #UNKNOWN_TYPE}
	 */
	public static X3FileType getTypeFromExtension(String extension) {
		X3FileType fileType;
		// Null or empty input maps to UNKNOWN_TYPE before the scan. A lone "." becomes empty and
		// matches UNKNOWN_TYPE's own empty extension.
		if (extension == null || extension.isEmpty()) {
			return UNKNOWN_TYPE;
		}

		if (extension.startsWith(".")) {
			extension = extension.substring(1);
		}

		fileType = UNKNOWN_TYPE;

		// Returns the first registered type, in declaration order, whose extension equals the
		// input exactly. Matching is case-sensitive, so "SRC" is unknown.
		for (X3FileType aux : fileTypes) {
			if (extension.equals(aux.getExtension())) {
				fileType = aux;
				break;
			}
		}

		if (fileType == null) {
			return UNKNOWN_TYPE;
		} else {
			return fileType;
		}
	}

	public static List<X3FileType> getKnownFileTypes(boolean sorted) {
		List<X3FileType> list = new ArrayList<>();
		for (X3FileType type : fileTypes) {
			// UNKNOWN_TYPE is itself registered in the list, so it is filtered out here.
			if (type.isKnownType()) {
				list.add(type);
			}
		}
		return list;
	}

	public static boolean isKnownType(String partName) {
		return getTypeFromName(partName).isKnownType();
	}

	public static boolean isEditableType(String extension) {
		X3FileType fileType = getTypeFromExtension(extension);
		// Only program sources and structures count as editable, and the extension may be given
		// with or without a leading dot.
		if (fileType.equals(X3FileType.SOURCE_TYPE) || fileType.equals(X3FileType.STRUCTURE_TYPE)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the path of the indicated qualified target name (or program name), as a relative path
	 * from to the root folder of the X3 project.
	 * 
	 * @param qualifiedTargetName The qualified target name (or program name).
	 * @return the relative path
	 */
	public String getRelativePath(String qualifiedTargetName) {
		// Joins directory, name and extension: SOURCE_TYPE with "ABC" gives "TRT/ABC.src".
		return new StringBuilder(getDirectory()).append("/").append(qualifiedTargetName).append(".").append(getExtension()).toString();
	}
}
