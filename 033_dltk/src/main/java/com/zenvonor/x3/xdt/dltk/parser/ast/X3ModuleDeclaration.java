package com.zenvonor.x3.xdt.dltk.parser.ast;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.ast.declarations.ModuleDeclaration;

/**
 * The parsed X3 script: its top-level statements, the scripts it calls into and its syntax
 * errors.
 */
public class X3ModuleDeclaration extends ModuleDeclaration {
	/** A syntax error: message and source range. */
	public static class Problem {
		public final String message;
		public final int start;
		public final int end;
		/**
		 * 1-based line of the parser when the problem was found.
		 */
		public final int line;

		public Problem(String message, int start, int end, int line) {
			this.message = message;
			this.start = start;
			this.end = end;
			this.line = line;
		}

		public String toString() {
			return line + ": " + message;
		}
	}

	private final List<String> requiredModules = new ArrayList<String>();
	private final List<Problem> problems = new ArrayList<Problem>();

	public X3ModuleDeclaration(int sourceLength) {
		super(sourceLength);
	}

	/** Names of the scripts that this one calls (From SCRIPT, Func SCRIPT.NAME), each once. */
	public List<String> getRequiredModules() {
		return requiredModules;
	}

	public void addRequiredModule(String module) {
		// Names are upper-cased, so "From subitm" and "Func SUBITM.X" count once. Order is that of
		// first appearance.
		String name = module.toUpperCase();
		if (!requiredModules.contains(name)) {
			requiredModules.add(name);
		}
	}

	public List<Problem> getProblems() {
		return problems;
	}

	public boolean hasErrors() {
		// Any recorded problem counts as an error.
		return !problems.isEmpty();
	}
}
