package com.zenvonor.x3.xdt.dltk.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.xdt.common.core.XdtTestFramework;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * A debug launch of an X3 script in its host (the DLTK stand-in reading the X3 extensions): the
 * runner is the one of the debugging engine that the X3 selector picks, for the interpreter of the
 * X3 install type.
 */
public class X3LaunchConfigurationDelegateTest {

	@TempDir
	Path tmp;

	@Test
	void debugLaunchTakesTheEngineTheSelectorPicksWithTheX3Interpreter() throws Exception {
		XdtTestFramework osgi = new XdtTestFramework(tmp, false);
		try {
			// one plug-in for the stand-in, the debug core and the launching plug-in: their plugin.xml together
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>");
			for (String part : new String[] { "../stubs/dltk/plugin.xml", "../027_dltk/plugin.xml", "plugin.xml" }) {
				String text = Files.readString(Path.of(part));
				xml.append(text, text.indexOf("<plugin>") + "<plugin>".length(), text.indexOf("</plugin>"));
			}
			File pluginXml = tmp.resolve("plugin.xml").toFile();
			Files.writeString(pluginXml.toPath(), xml.append("</plugin>").toString());
			Bundle scenario = osgi.startConnector(null, "com.zenvonor.x3.xdt.dltk.launching", null, pluginXml,
					LaunchScenario.class.getName(), X3LaunchConfigurationDelegate.class.getName(), "org.eclipse.dltk.core.DLTKCore",
					"com.zenvonor.x3.xdt.dltk.debug.X3DebugConstants", "org.eclipse.debug.core.ILaunchConfiguration");
			Object runner = scenario.loadClass(LaunchScenario.class.getName()).getMethod("debugRunner", String.class).invoke(null,
					"com.zenvonor.x3.xdt.dltk.launching.debugger.X3DebuggingEngineRunner");
			assertEquals("X3InterpreterRunner:x3local", runner);
		} finally {
			osgi.stop();
		}
	}
}
