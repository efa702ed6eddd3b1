package org.eclipse.dltk.launching;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class InterpreterConfig {
	private final Map<String, String> envVars = new LinkedHashMap<String, String>();
	private final List<String> scriptArgs = new ArrayList<String>();
	private final List<String> interpreterArgs = new ArrayList<String>();
	private IPath scriptFile;
	private IPath workingDirectory;

	public InterpreterConfig() {
	}

	public InterpreterConfig(IPath scriptFile, IPath workingDirectory) {
		this.scriptFile = scriptFile;
		this.workingDirectory = workingDirectory;
	}

	public String getEnvVar(String name) {
		return envVars.get(name);
	}

	public Map<String, String> getEnvVars() {
		return envVars;
	}

	public void addEnvVar(String name, String value) {
		envVars.put(name, value);
	}

	public void addEnvVars(Map<String, String> vars) {
		envVars.putAll(vars);
	}

	/** The environment as NAME=value strings, with the variables added (they win). */
	public String[] getEnvironmentAsStringsIncluding(EnvironmentVariable[] vars) {
		Map<String, String> all = new LinkedHashMap<String, String>(envVars);
		if (vars != null) {
			for (EnvironmentVariable var : vars) {
				all.put(var.getName(), var.getValue());
			}
		}
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, String> e : all.entrySet()) {
			result.add(e.getKey() + "=" + e.getValue());
		}
		return result.toArray(new String[result.size()]);
	}

	public IPath getScriptFilePath() {
		return scriptFile;
	}

	public void setScriptFile(IPath file) {
		this.scriptFile = file;
	}

	public IPath getWorkingDirectoryPath() {
		return workingDirectory;
	}

	public void setWorkingDirectory(IPath directory) {
		this.workingDirectory = directory;
	}

	public List<String> getScriptArgs() {
		return scriptArgs;
	}

	public void addScriptArgs(String[] args) {
		for (String arg : args) {
			scriptArgs.add(arg);
		}
	}

	public List<String> getInterpreterArgs() {
		return interpreterArgs;
	}

	public void addInterpreterArgs(String[] args) {
		for (String arg : args) {
			interpreterArgs.add(arg);
		}
	}
}
