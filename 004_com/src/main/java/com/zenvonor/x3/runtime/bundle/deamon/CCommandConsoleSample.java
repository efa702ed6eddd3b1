/*
 * Adds a "sample" console command that calls a test method by reflection on a worker thread and
 * logs what comes back. _sample gathers the arguments and passes them to doSample. doSample reads
 * an optional count, builds a CThreadCommandTest with it, then logs the value returned by execCmde
 * and the thread's report. The thread's run looks up a class by its name, finds its "test" method
 * taking one int, invokes it with the count and stores the outcome through setResult.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase2;
import com.zenvonor.x3.shared.bundles.CCommandThreadDeamon;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.osgi.framework.console.CommandInterpreter;

/**
 * Command Console for tests
 *
 */
public class CCommandConsoleSample extends CCommandConsoleBase2 {

	/**
	 * Thread for create sample.
	 *
	 */
	class CThreadCommandTest extends CCommandThreadDeamon {

		private static final String CMDE_CLASSNAME = "com.zenvonor.x3.runtime.bundle.sample.CSimulationBeanMain";
		private static final String METHODNAME = "test";
		private static final String FORMAT_CLASS_SAMPLE = " - ClassSample   =[%s]";
		private static final String FORMAT_CANNONICAL_NAME = " - CanonicalName =[%s]";
		private static final String FORMAT_METHOD_TEST = " - MethodTest    =[%s]";

		/**
		 * Count passed as the only argument to the test method.
		 */
		private int pNbSub;

		CThreadCommandTest(final CResources aResources, final int aNbSub) {
			super(aResources);
			pNbSub = aNbSub;
		}

		/**
		 * Find  the class for test.
		 *
		 * @return the class.
		 * @throws Exception in case of problem.
		 */
		Class<?> findClassSample() throws Exception {
			return CToolReflection.findClass(CMDE_CLASSNAME);
		}

		private Method findMethodTest(final Class<?> aClassServiceStubs) throws Exception {
			// The signature holds just int.class, so the lookup asks for a "test" method with a
			// single primitive int parameter.
			final CCallSignature wSignature = new CCallSignature(getTracer(), new Class[] { int.class });
			return CToolReflection.findMethod(aClassServiceStubs, METHODNAME, wSignature);
		}

		private Object invokeSampleTest(final int aNbSub) throws Exception {
			final Class<?> wClassSample = findClassSample();
			CCommandConsoleSample.this.logWrite(FORMAT_CLASS_SAMPLE, new Object[] { wClassSample.toString() });
			CCommandConsoleSample.this.logWrite(FORMAT_CANNONICAL_NAME, new Object[] { wClassSample.getCanonicalName() });

			final Method wMethodTest = findMethodTest(wClassSample);
			CCommandConsoleSample.this.logWrite(FORMAT_METHOD_TEST, new Object[] { wMethodTest.toString() });

			// The Class object is given as the receiver, which Method.invoke ignores for a static
			// method; aNbSub is boxed to Integer and unboxed again for the int parameter.
			return wMethodTest.invoke(wClassSample, aNbSub);
		}

		/** Execution du thread */
		@Override
		public void run() {
			CCommandConsoleSample.this.logBeginStep("run");
			// A failed lookup or invocation is logged here instead of thrown, so logEndStep still
			// closes the step opened above, and setResult is skipped.
			try {
				final Object wResult = invokeSampleTest(pNbSub);

				setResult(wResult);
			} catch (final Exception e) {
				CCommandConsoleSample.this.logWrite(e);
			}

			CCommandConsoleSample.this.logEndStep();
		}

	}

	/**
	 * Constructor.
	 * 
	 * @param aResources resources to use.
	 */
	CCommandConsoleSample(final CResources aResources) {
		super(aResources);
	}

	// ----------------------------------------------------------------------------
	// Commandes
	// ----------------------------------------------------------------------------

	/**
	 * Commande on sample.
	 * 
	 * @param aInterpreter intepreter to use.
	 * @return command is ok ?
	 */
	public boolean _sample(final CommandInterpreter aInterpreter) {
		setInterpreter(aInterpreter);

		final ArrayList<String> wArgs = buildArgs(aInterpreter);

		LogWriteCommand("sample");
		logWrite(cmdeArgs2String(wArgs));

		doSample(wArgs);
		return true;
	}

	/**
	 * Runs the sample test with the number of sub items given in the first argument (5 by default).
	 * 
	 * @param aArgs arguments.
	 */
	private void doSample(final ArrayList<String> aArgs) {
		final CTraceTimer wTimer = CTraceTimer.newStartedTimer();
		logBeginStep("doSample");
		try {
			// With no argument the count stays 5; "sample 12" gives 12. A non-numeric first
			// argument makes parseInt throw, so no thread is created and the exception is logged
			// by the catch below.
			int wNbSub = 5;
			if (aArgs.size() > 0)
				wNbSub = Integer.parseInt(aArgs.get(0));

			logWrite("NbSub=[%s]", new Object[] { Integer.valueOf(wNbSub) });

			CThreadCommandTest wTC = new CThreadCommandTest(getResources(), wNbSub);
			Object wResult = wTC.execCmde();
			logWriteResult(wResult);
			logWriteReport(wTC.getReport());
			
		} catch (final Exception e) {
			logWrite(e);
		}
		// Runs after success or a caught failure, so the step opened with this timer is always
		// closed.
		logEndStep(wTimer);
	}

	// ----------------------------------------------------------------------------
	// IPourHelp
	// ----------------------------------------------------------------------------

	/** Return help for this commande */
	@Override
	public String getHelp() {
		final StringBuilder wSB = new StringBuilder();
		addTitleHelpInSB(wSB, getClass().getSimpleName());
		addNewLineHelpInSB(wSB);
		// Help lists only "sample", the single command method this console defines.
		addOneCmdHelpInSB(wSB, "sample");

		return wSB.toString();
	}

}
