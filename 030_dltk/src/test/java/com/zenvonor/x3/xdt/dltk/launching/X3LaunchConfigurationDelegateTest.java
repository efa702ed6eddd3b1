package com.zenvonor.x3.xdt.dltk.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.xdt.common.core.XdtTestFramework;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * A debug launch of an X3 script in its host (the DLTK stand-in reading the X3 extensions): the
 * runner is the one of the debugging engine that the X3 selector picks, for the interpreter of the
 * X3 install type; a line breakpoint of the X3 model reaches a remote X3 engine when it connects.
 */
public class X3LaunchConfigurationDelegateTest {

	@TempDir
	Path tmp;

	@Test
	void debugLaunchTakesTheEngineTheSelectorPicksWithTheX3Interpreter() throws Exception {
		XdtTestFramework osgi = new XdtTestFramework(tmp, false);
		try {
			// The scenario class comes from the framework's loader, so it is reached by reflection
			// and returns only strings and lists.
			Object runner = start(osgi).getMethod("debugRunner", String.class).invoke(null,
					"com.zenvonor.x3.xdt.dltk.launching.debugger.X3DebuggingEngineRunner");
			assertEquals("X3InterpreterRunner:x3local", runner);
		} finally {
			osgi.stop();
		}
	}

	@Test
	void lineBreakpointReachesTheRemoteEngineBeforeItRuns() throws Exception {
		XdtTestFramework osgi = new XdtTestFramework(tmp, false);
		try {
			List<?> commands = (List<?>) start(osgi).getMethod("remoteEngineCommands").invoke(null);
			assertTrue(commands.get(0).toString().matches("breakpoint_set -i \\d+ -t line -s enabled -f file:/.*/BP/ZTEST\\.src -n 2"),
					commands.toString());
			assertTrue(commands.get(1).toString().startsWith("run "), commands.toString());
		} finally {
			osgi.stop();
		}
	}

	/** The scenario class in the framework: one plug-in for the stand-in, the debug core and the launching plug-in */
	private Class<?> start(XdtTestFramework osgi) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>");
		// The three plugin.xml files, read relative to the working directory, are merged into one
		// plugin from the text between their plugin tags.
		for (String part : new String[] { "../stubs/dltk/plugin.xml", "../027_dltk/plugin.xml", "plugin.xml" }) {
			String text = Files.readString(Path.of(part));
			xml.append(text, text.indexOf("<plugin>") + "<plugin>".length(), text.indexOf("</plugin>"));
		}
		// the point of the debug core that the breakpoint manager reads (the debug core's classes are the scenario's)
		xml.append("<extension-point id=\"org.eclipse.debug.core.breakpoints\" name=\"Breakpoints\"/>");
		File pluginXml = tmp.resolve("plugin.xml").toFile();
		Files.writeString(pluginXml.toPath(), xml.append("</plugin>").toString());
		// The scenario is loaded through this bundle, so it and the launching classes share the
		// framework's class space.
		Bundle scenario = osgi.startConnector(null, "com.zenvonor.x3.xdt.dltk.launching", null, pluginXml,
				LaunchScenario.class.getName(), X3LaunchConfigurationDelegate.class.getName(), "org.eclipse.dltk.core.DLTKCore",
				"com.zenvonor.x3.xdt.dltk.debug.X3DebugConstants", "org.eclipse.debug.core.ILaunchConfiguration");
		return scenario.loadClass(LaunchScenario.class.getName());
	}
}
