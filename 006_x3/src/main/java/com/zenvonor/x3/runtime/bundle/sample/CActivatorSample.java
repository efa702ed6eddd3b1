/*
 * OSGi bundle activator that logs the start and stop of its bundle through CLog. On start, it also
 * builds a CSimulationBeanMain with one child bean and logs that bean's description.
 */
package com.zenvonor.x3.runtime.bundle.sample;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class CActivatorSample implements BundleActivator
{
	protected void log(String aText)
	{
		CLog.logline(this, aText);
	}
	
	protected void log(String aFormat, Object... aArgs)
	{
		log(String.format(aFormat, aArgs));
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
        final String wSN = context.getBundle().getSymbolicName();
        log("Begin step - start bundle=[%s] id=[%d]",wSN,context.getBundle().getBundleId());
        // Runs inside start, so the bean test's log lines appear between the begin and end lines
        // of the start step.
        test();
        log("End step - start bundle=[%s]",wSN);
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
        final String wSN = context.getBundle().getSymbolicName();
        log("Begin step - stop bundle=[%s] id=[%d]",wSN,context.getBundle().getBundleId());
        log(".");
        log("End step - stop bundle=[%s]",wSN);
	}

	private void test()
	{
        log("Begin step - Test create bean");
        final CSimulationBeanMain wMain = new CSimulationBeanMain();
        wMain.addSubs(1);
        log(wMain.toString());
        log("End step - Test create bean");
	}
}
