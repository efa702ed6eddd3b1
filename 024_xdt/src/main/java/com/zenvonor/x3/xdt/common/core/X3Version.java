package com.zenvonor.x3.xdt.common.core;

/**
 * Version of the X3 helper programs: "major.minor.micro[.qualifier]". Missing parts read as 0;
 * versions order by major, minor, micro, then qualifier.
 */
public class X3Version implements Comparable<X3Version> {

	/** The version of a program that has none */
	public static final X3Version emptyVersion = new X3Version(0, 0, 0, ""); //$NON-NLS-1$

	private final int major;
	private final int minor;
	private final int micro;
	private final String qualifier;

	public X3Version(int major, int minor, int micro, String qualifier) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
		// A null qualifier is stored as "", so compareTo, hashCode and toString never meet null.
		this.qualifier = qualifier == null ? "" : qualifier; //$NON-NLS-1$
	}

	/**
	 * Parse a version string
	 * @param version text such as "1.2.3" or "1.2.3.v2014"; null or blank gives the empty version
	 * @return the version
	 * @throws IllegalArgumentException if a numeric part is not a number
	 */
	public static X3Version parseVersion(String version) {
		if (version == null || version.trim().isEmpty()) {
			return emptyVersion;
		}
		// The limit of 4 keeps any further dots in the qualifier: "1.2.3.a.b" gives qualifier
		// "a.b".
		String[] parts = version.trim().split("\\.", 4); //$NON-NLS-1$
		try {
			// Any numeric part that is empty or has spaces fails: "1..3" and "1. 2" both throw
			// IllegalArgumentException.
			int major = Integer.parseInt(parts[0]);
			// Missing parts read as 0: "2" parses to 2.0.0.
			int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			int micro = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
			String qualifier = parts.length > 3 ? parts[3] : ""; //$NON-NLS-1$
			return new X3Version(major, minor, micro, qualifier);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid version \"" + version + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public int getMajor() {
		return this.major;
	}

	public int getMinor() {
		return this.minor;
	}

	public int getMicro() {
		return this.micro;
	}

	public String getQualifier() {
		return this.qualifier;
	}

	@Override
	public int compareTo(X3Version other) {
		if (this.major != other.major) {
			// The numbers are compared rather than subtracted, so extreme values cannot overflow
			// the result.
			return this.major < other.major ? -1 : 1;
		}
		if (this.minor != other.minor) {
			return this.minor < other.minor ? -1 : 1;
		}
		if (this.micro != other.micro) {
			return this.micro < other.micro ? -1 : 1;
		}
		// Qualifiers compare as plain strings: "" sorts before any qualifier, and "v10" sorts
		// before "v9".
		return this.qualifier.compareTo(other.qualifier);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof X3Version)) {
			return false;
		}
		// Equality follows compareTo over all four fields, matching hashCode.
		return compareTo((X3Version) obj) == 0;
	}

	@Override
	public int hashCode() {
		return ((this.major * 31 + this.minor) * 31 + this.micro) * 31 + this.qualifier.hashCode();
	}

	@Override
	public String toString() {
		String s = this.major + "." + this.minor + "." + this.micro; //$NON-NLS-1$ //$NON-NLS-2$
		// An empty qualifier is left out, so "1.2" prints as "1.2.0", which parses back to an
		// equal version.
		return this.qualifier.isEmpty() ? s : s + "." + this.qualifier; //$NON-NLS-1$
	}
}
