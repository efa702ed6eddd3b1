package org.eclipse.dltk.debug.core;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDebugOptions {
	/** A yes/no option of a debugging engine, with its default. */
	final class BooleanOption {
		private final String name;
		private final boolean defaultValue;

		public BooleanOption(String name, boolean defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}

		public String getName() {
			return name;
		}

		public boolean getDefaultValue() {
			return defaultValue;
		}

		public String toString() {
			return name;
		}
	}

	boolean get(BooleanOption option);
}
