/*
 * Checks a console subclass against in-memory labels and a proxy interpreter. The help text is
 * built from resource labels, and a command runs the way the OSGi console dispatches it: the
 * public method named "_" plus the command name is found by reflection and invoked with an
 * interpreter that hands out the given arguments and collects what is printed. The interpreter and
 * the X3 context are dynamic proxies that answer only the few methods the console calls and return
 * null for every other one.
 */
package com.zenvonor.x3.shared.bundles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListResourceBundle;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.junit.jupiter.api.Test;

/**
 * The console base class: the help built from the resources and a command dispatched the way the
 * OSGi console does it (method "_" + command name of the provider).
 */
class CCommandConsoleBaseTest {

	/** Labels of the test console, as a bundle would ship them. */
	public static class CLabels extends ListResourceBundle {
		@Override
		protected Object[][] getContents() {
			return new Object[][] { { "label.cmd.echo.title", "echo/ec" }, { "label.cmd.echo.text", "writes its arguments|one by line" },
					{ "label.cmd.echo.detail", "echo [arg...]" }, { "label.help.title", "Test commands" } };
		}
	}

	/** A console with one command, "echo". */
	static class CEchoConsole extends CCommandConsoleBase {
		CEchoConsole(CResources aResources) {
			super(aResources);
		}

		/** What the context aspect supplies in the runtime. */
		@Override
		public IMainContext getX3Context() {
			// Only getInstallDataPath is answered, with a fixed path; any other method returns
			// null, which a proxy cannot turn into a primitive result, so a call to a method
			// returning a primitive would throw a NullPointerException.
			IServiceConfig wConfig = (IServiceConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IServiceConfig.class },
					(p, m, a) -> "getInstallDataPath".equals(m.getName()) ? "/tmp/x3data" : null);
			// The context proxy gives a tracer that traces nothing and the config proxy above;
			// everything else it is asked for is null.
			return (IMainContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IMainContext.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "getTracer":
					return CTracerNull.getInstance();
				case "getServiceConfig":
					return wConfig;
				default:
					return null;
				}
			});
		}

		@Override
		public String getHelp() {
			StringBuilder wSB = new StringBuilder();
			addTitleHelpInSB(wSB, getResources().getLabel("help.title"));
			addNewLineHelpInSB(wSB);
			addOneCmdHelpInSB(wSB, "echo");
			return wSB.toString();
		}

		/**
		 * Found by name through reflection, so it must stay public and keep the "_echo" name; a
		 * lone "?" argument selects the detailed help instead of echoing the arguments.
		 */
		public void _echo(CommandInterpreter aInterpreter) {
			setInterpreter(aInterpreter);
			ArrayList<String> wArgs = buildArgs(aInterpreter);
			if (isHelpAsked(wArgs)) {
				printText(addOneCmdDetailedHelpInSB(new StringBuilder(), "echo").toString());
			} else {
				printText(cmdeArgs2String(wArgs));
			}
		}
	}

	private static CResources resources() {
		return new CResources(CLabels.class.getName(), "ENG", CCommandConsoleBaseTest.class.getClassLoader());
	}

	/** The interpreter of the console: the arguments typed, and what is printed. */
	private static CommandInterpreter interpreter(StringBuilder aOut, String... aArgs) {
		// nextArgument returns null once the arguments run out, which is how the console sees the
		// end of the command line.
		Iterator<String> wArgs = Arrays.asList(aArgs).iterator();
		return (CommandInterpreter) Proxy.newProxyInstance(CCommandConsoleBaseTest.class.getClassLoader(), new Class<?>[] { CommandInterpreter.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "nextArgument":
						return wArgs.hasNext() ? wArgs.next() : null;
					case "print":
						aOut.append(a[0]);
						return null;
					case "println":
						// A println call with no arguments reaches the handler with a null
						// argument array, so only the newline is appended.
						aOut.append(a == null ? "" : String.valueOf(a[0])).append('\n');
						return null;
					default:
						return null;
					}
				});
	}

	/** Runs a command line the way the console dispatches it to a provider. */
	private static String dispatch(CommandProvider aProvider, String aCommand, String... aArgs) throws Exception {
		StringBuilder wOut = new StringBuilder();
		// getMethod sees only public methods and throws NoSuchMethodException for an unknown
		// command; an exception thrown by the command comes back wrapped in an
		// InvocationTargetException.
		Method wMethod = aProvider.getClass().getMethod("_" + aCommand, CommandInterpreter.class);
		wMethod.invoke(aProvider, interpreter(wOut, aArgs));
		return wOut.toString();
	}

	@Test
	void helpListsTheCommandFromTheResources() {
		String wHelp = new CEchoConsole(resources()).getHelp();
		// The help separates its lines with "\n\r"; index 0 is whatever comes before the first
		// separator, so the title is at index 1.
		List<String> wLines = Arrays.asList(wHelp.split("\n\r"));
		assertEquals("---Test commands", wLines.get(1));
		assertEquals("       - echo/ec          writes its arguments", wLines.get(2));
		assertEquals("                          one by line", wLines.get(3));
	}

	@Test
	void commandGetsItsArguments() throws Exception {
		String wOut = dispatch(new CEchoConsole(resources()), "echo", "one", "two");
		// Two arguments give the count text "Nbargs=[2]", followed by each argument.
		assertTrue(wOut.contains("Nbargs=[2]"), wOut);
		assertTrue(wOut.contains("one") && wOut.contains("two"), wOut);
	}

	@Test
	void questionMarkGivesTheDetailedHelp() throws Exception {
		String wOut = dispatch(new CEchoConsole(resources()), "echo", "?");
		assertTrue(wOut.contains("echo/ec"), wOut);
		assertTrue(wOut.contains("echo [arg...]"), wOut);
		// No count in the output shows that the echo branch was skipped for "?".
		assertTrue(!wOut.contains("Nbargs"), wOut);
	}
}
