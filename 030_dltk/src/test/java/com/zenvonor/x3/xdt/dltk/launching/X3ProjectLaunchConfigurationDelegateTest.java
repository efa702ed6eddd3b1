package com.zenvonor.x3.xdt.dltk.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.dltk.launching.ScriptLaunchConfigurationConstants;
import org.junit.jupiter.api.Test;

/**
 * A launch of an X3 project whose configuration is kept locally (outside the workspace, so it has no
 * workspace file) starts: its monitor begins the launch's task (cancelled there, the launch stops
 * before its runner).
 */
public class X3ProjectLaunchConfigurationDelegateTest {

	@Test
	void localConfigurationLaunches() throws Exception {
		Map<String, String> attributes = Map.of(ScriptLaunchConfigurationConstants.ATTR_MAIN_SCRIPT_NAME, "ZTEST.src");
		ILaunchConfiguration configuration = (ILaunchConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class },
				(p, m, a) -> "getAttribute".equals(m.getName()) ? attributes.getOrDefault(a[0], (String) a[1])
						: "isLocal".equals(m.getName()) ? Boolean.TRUE : "getName".equals(m.getName()) ? "local" : null);
		ILaunch launch = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILaunch.class }, (p, m, a) -> null);
		List<String> tasks = new ArrayList<String>();
		NullProgressMonitor monitor = new NullProgressMonitor() {
			@Override
			public void beginTask(String name, int totalWork) {
				tasks.add(name);
			}
		};
		monitor.setCanceled(true);

		new X3ProjectLaunchConfigurationDelegate().launch(configuration, "debug", launch, monitor);

		assertEquals(List.of("Starting local"), tasks);
	}
}
