/*
 * STAND-IN: the OS service command (stubs/osservice, started by bin/service), not a real service
 * manager. It lets the admin server's service shells (SHELLS/service_*.sh: "service <name> verb")
 * run on a machine that has none.
 */
package standin.osservice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * "service &lt;name&gt; install|uninstall|start|stop|status" for the runtime service:
 * <ul>
 * <li>install records the service in the services folder: &lt;name&gt;.service holds the command
 * that starts it, the runtime's start (runtime/start.sh -nobuild of the repository); uninstall
 * stops it and removes the record;</li>
 * <li>start runs that command in the background, in a session of its own, its output in
 * &lt;name&gt;.log, and keeps the id of its process in &lt;name&gt;.pid; stop ends that process
 * (SIGTERM, then SIGKILL after 30 s);</li>
 * <li>status reads the state from the process: exit 0 and "running" when it is alive, else exit
 * 3.</li>
 * </ul>
 * A name that is not installed gives "&lt;name&gt;: unrecognized service" and exit 1, as the OS
 * command does. The services folder is $OSSERVICE_DIR, by default target/services of this module.
 */
public class CServiceStandIn {

	private static final long STOP_WAIT_SECONDS = 30;

	public static void main(String[] aArgs) throws Exception {
		File wRoot = new File(System.getProperty("osservice.root", ".")).getCanonicalFile();
		String wDir = System.getenv("OSSERVICE_DIR");
		File wServices = wDir != null ? new File(wDir) : new File(wRoot, "stubs/osservice/target/services");
		System.exit(new CServiceStandIn(wRoot, wServices).run(aArgs));
	}

	private final File pRoot;
	private final File pServices;

	CServiceStandIn(File aRoot, File aServices) {
		pRoot = aRoot;
		pServices = aServices;
	}

	int run(String[] aArgs) throws Exception {
		if (aArgs.length != 2) {
			System.err.println("Usage: service <name> install|uninstall|start|stop|status");
			return 2;
		}
		String wName = aArgs[0];
		String wVerb = aArgs[1];
		if ("install".equals(wVerb)) {
			return install(wName);
		}
		if (!file(wName, ".service").exists()) {
			System.err.println(wName + ": unrecognized service");
			return 1;
		}
		switch (wVerb) {
		case "start":
			return start(wName);
		case "stop":
			return stop(wName);
		case "status":
			return status(wName);
		case "uninstall":
			stop(wName);
			Files.delete(file(wName, ".service").toPath());
			System.out.println(wName + " uninstalled");
			return 0;
		default:
			System.err.println("Usage: service " + wName + " install|uninstall|start|stop|status");
			return 2;
		}
	}

	private File file(String aName, String aExtension) {
		return new File(pServices, aName + aExtension);
	}

	private int install(String aName) throws IOException {
		Files.createDirectories(pServices.toPath());
		String wCommand = new File(pRoot, "runtime/start.sh").getPath() + " -nobuild";
		Files.write(file(aName, ".service").toPath(), (wCommand + "\n").getBytes(StandardCharsets.UTF_8));
		System.out.println(aName + " installed: " + wCommand);
		return 0;
	}

	/**
	 * @return the process of the service, when its id is recorded and it is alive
	 */
	private Optional<ProcessHandle> process(String aName) throws IOException {
		File wPid = file(aName, ".pid");
		if (!wPid.exists()) {
			return Optional.empty();
		}
		long wId = Long.parseLong(new String(Files.readAllBytes(wPid.toPath()), StandardCharsets.UTF_8).trim());
		return ProcessHandle.of(wId).filter(ProcessHandle::isAlive);
	}

	private int start(String aName) throws Exception {
		Optional<ProcessHandle> wRunning = process(aName);
		if (wRunning.isPresent()) {
			System.out.println(aName + " is already running (pid " + wRunning.get().pid() + ")");
			return 0;
		}
		List<String> wCommand = new ArrayList<String>();
		wCommand.add("setsid");
		for (String wPart : new String(Files.readAllBytes(file(aName, ".service").toPath()), StandardCharsets.UTF_8).trim().split("\\s+")) {
			wCommand.add(wPart);
		}
		File wLog = file(aName, ".log");
		Process wProcess = new ProcessBuilder(wCommand).directory(pRoot).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(wLog)).redirectInput(new File("/dev/null")).start();
		Files.write(file(aName, ".pid").toPath(), String.valueOf(wProcess.pid()).getBytes(StandardCharsets.UTF_8));
		// a start that fails at once (a missing build, say) is a failed start
		if (wProcess.waitFor(2, TimeUnit.SECONDS)) {
			System.err.println(aName + " did not start (exit " + wProcess.exitValue() + "), see " + wLog);
			return 1;
		}
		System.out.println(aName + " started (pid " + wProcess.pid() + "), output in " + wLog);
		return 0;
	}

	private int stop(String aName) throws Exception {
		Optional<ProcessHandle> wRunning = process(aName);
		if (wRunning.isPresent()) {
			ProcessHandle wProcess = wRunning.get();
			wProcess.destroy();
			try {
				wProcess.onExit().get(STOP_WAIT_SECONDS, TimeUnit.SECONDS);
			} catch (java.util.concurrent.TimeoutException e) {
				wProcess.destroyForcibly();
				wProcess.onExit().get();
			}
			System.out.println(aName + " stopped (pid " + wProcess.pid() + ")");
		} else {
			System.out.println(aName + " is not running");
		}
		Files.deleteIfExists(file(aName, ".pid").toPath());
		return 0;
	}

	private int status(String aName) throws IOException {
		Optional<ProcessHandle> wRunning = process(aName);
		if (wRunning.isPresent()) {
			System.out.println(aName + " is running (pid " + wRunning.get().pid() + ")");
			return 0;
		}
		// A dead process whose .pid file remains also gives 3; LSB status gives 1 for that case.
		System.out.println(aName + " is not running");
		return 3;
	}
}
