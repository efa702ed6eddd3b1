/*
 * Creates beans by reflection and moves values between a bean and a flat parameter array through
 * its getters and setters. The static newBean delegates to the instance kept in sToolBeans, so the
 * constructor must have run first; readBean, writeBean, readFields and writeFields are static and
 * do not use that instance. readBean and writeBean take a bean, a comma-separated string of field
 * identifiers and then one slot per identifier starting at index 2. Each identifier gets a "get"
 * or "set" prefix to find the accessor through CToolReflection. Traces go to the tracer when debug
 * is on and to the report when one is open.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.CToolObjectBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CToolFactoryBeans extends CToolObjectBase implements IFactoryClass
{
	/***********************************************************************************************
	 * COMMUNS LABELS																			   *
	 **********************************************************************************************/
	private static final String LIB_METHOD_NB = "newBean";
	private static final String LIB_METHOD_RB = "readBean";
	private static final String LIB_METHOD_RFS = "readFields";
	private static final String LIB_METHOD_WB = "writeBean";
	private static final String LIB_METHOD_WFS = "writeFields";
	private static final String LIB_NBF = "NbFieldsIds";
	private static final String LIB_FLD = "Field(%d)";
	private static final String LIB_SETTER = "setter";
	private static final String LIB_VAL = "Value";
	private static final String GETTER_PREFIXE = "get";
	private static final String SETTER_PREFIXE = "set";
	private static final String LIB_NULL = "null";

	private static final String BEAN_CLASS_NAME_LIB = "Bean class name";
	private static final String BEAN_INSTANCE_LIB = "Bean instance";
	
	public static final String EMPTY = "";

	/**
	 * Stores the instance in the static field used by newBean; each later construction replaces
	 * the previous one.
	 */
	private void initToolBeans(CToolFactoryBeans aToolBeans) { sToolBeans = aToolBeans; }

	/***********************************************************************************************
	 * REFLEXIONS METHODS STATICS							 									   *
	 **********************************************************************************************/
	// Unique instance taken in the deamon.
	private static CToolFactoryBeans sToolBeans;

	/***********************************************************************************************
	 * CONSTRUCTOR FOR DEAMON CALL														   *
	 **********************************************************************************************/
	/**
	 * Constructor of the tool to manage the bean result.<br/>
	 */
	CToolFactoryBeans() { initToolBeans(this); }

	@Override
	public void destroy() throws Exception { }
	
	/***********************************************************************************************
	 * METHODS FOR DEAMON CALL																	   *
	 **********************************************************************************************/

	public static Object newBean(Object... aParamsValues) throws Exception { return sToolBeans.doNewBean(aParamsValues); }

	/**
	 * Traces before checking anything, so a rejected call is still traced. Example: ("pkg.Bean",
	 * "Name,Age", "x", 3) creates the bean, then calls setName("x") and setAge(3). With two
	 * parameters the identifier string is ignored and the bean comes back unset.
	 */
	private Object doNewBean(Object... aParamsValues) throws Exception {

		traceNewBean(aParamsValues);

		if (aParamsValues.length<1)
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, "No Bean class name given");
		String wBeanClassName = (String)validObject(BEAN_CLASS_NAME_LIB, aParamsValues[0]);
		
		// The constructor is looked up and invoked with a signature built from the tracer alone,
		// and no values are passed on, unlike doNewInstance in CToolFactoryObjects.
		Object wObjectInst = newInstance(wBeanClassName);
		
		if (aParamsValues.length>=3) {
			String wFieldsIds = (String)aParamsValues[1];
			String[] tFieldsIds = splitFields(wFieldsIds);
			
			// From here on writeFields requires exactly one value per identifier after the first
			// two entries.
			writeFields(wObjectInst, tFieldsIds, 2, aParamsValues);
		}
		return wObjectInst;
	}

	private static Object newInstance(String aBeanClassName) throws Exception {
		CCallSignature wSignature = new CCallSignature(getTracer());
		
		// Constructor find for the specified parameters.
		Class<?> wClass = CToolReflection.findClass(aBeanClassName);
		Constructor<?> wConstructor = CToolReflection.findConstructor(wClass, wSignature);
		return CToolReflection.newInstance(wConstructor, wSignature);
	}

	/**
	 * Returns the values by filling the caller's array in place from index 2, and returns the
	 * number of getters called.
	 */
	public static int readBean(Object... aParamsValues) throws Exception {
		traceReadBean(aParamsValues);

		if (aParamsValues.length<3)
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, "Not enough parameters for readBean call");
		Object wObjectInst = validObject(BEAN_INSTANCE_LIB, aParamsValues[0]);
		
		// A non-String second entry fails here with a ClassCastException rather than a
		// CDeamonException.
		String wFieldsIds = (String)aParamsValues[1];
		String[] tFieldsIds = splitFields(wFieldsIds);
		return readFields(wObjectInst, tFieldsIds, 2, aParamsValues);
	}

	public static int readFields(Object aBeanInst, String[] aFieldsIds, int aShift, Object... aFieldsValues) throws Exception {
		tracenReadFields(aFieldsIds);

		// Example: identifiers "Name,Age" with a shift of 2 need exactly 4 entries in the array.
		if (aFieldsIds.length + aShift != aFieldsValues.length)
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, "Different number of identifiers fields and containers fields");

		int wNbFieldsRead = 0;
		for (int i=0; i < aFieldsIds.length; i ++) {
			CCallSignature wSignature = new CCallSignature(getTracer());
			// Identifier "Name" is looked up as "getName" on the runtime class of the bean.
			Method wMethod = CToolReflection.findMethod(aBeanInst.getClass(), GETTER_PREFIXE + aFieldsIds[i], wSignature);
			aFieldsValues[i + aShift] = CToolReflection.invoke(wMethod, aBeanInst, wSignature);
			wNbFieldsRead ++;
			traceReadEachField(SETTER_PREFIXE + aFieldsIds[i], aFieldsValues[i + aShift]);
		}

		// An exception stops the loop, so slots before the failing field are already filled.
		return wNbFieldsRead;
	}

	/**
	 * Rejects null and empty strings. Parts are not trimmed, so "Name, Age" looks for " Age".
	 * String.split drops trailing empty parts, so "Name," gives one identifier and the count check
	 * then wants one slot less.
	 */
	private static String[] splitFields(String aFieldsIds) throws Exception {
		if(aFieldsIds==null || aFieldsIds.equals(EMPTY))
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, "No fields identifiers given");
		return aFieldsIds.split(",");
	}
	
	/***********************************************************************************************
	 * PRIVATE METHODS																			   *
	 **********************************************************************************************/
	/**
	 * Trace of the call to newBean.<br/>
	 * @throws Exception 	in case of any failure.
	 */
	private static void traceNewBean(Object... aParamsValues) throws Exception {
		traceCallMethod(CToolFactoryBeans.class, LIB_METHOD_NB, aParamsValues);
	}

	/**
	 * Builds the buffer only when debug tracing or a report is active. It records the count and
	 * each identifier as "Field(i)", sends the buffer to the tracer at level 9 and/or the report,
	 * then pushes back the buffer it popped.
	 */
	private static void tracenReadFields(String[] aFieldsIds) throws Exception {
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RFS);
			wTB.appendDescr(LIB_NBF, aFieldsIds.length);

			int wMax = aFieldsIds.length;
			for (int i = 0; i < wMax; i++)
				wTB.appendDescr(String.format(LIB_FLD, i), new String[] { aFieldsIds[i] });
	
			if (wTraceDebugOn)
				wTracer.trace(CToolFactoryBeans.class, 9, wTB);

			if (wReportOpened)
				getReport().addTrace(CToolFactoryBeans.class, wTB.toString());

			wTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Same as tracenReadFields except for the writeFields method label.
	 */
	private static void tracenWriteFields(String[] aFieldsIds) throws Exception {
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_WFS);
			wTB.appendDescr(LIB_NBF, aFieldsIds.length);

			int wMax = aFieldsIds.length;
			for (int i = 0; i < wMax; i++)
				wTB.appendDescr(String.format(LIB_FLD, i), new String[] { aFieldsIds[i] });
	
			if (wTraceDebugOn)
				wTracer.trace(CToolFactoryBeans.class, 9, wTB);

			if (wReportOpened)
				getReport().addTrace(CToolFactoryBeans.class, wTB.toString());

			wTracer.pushTraceBuffer(wTB);
		}
	}

	private static void traceReadBean(Object... aParamsValues) throws Exception {
		traceCallMethod(CToolFactoryBeans.class, LIB_METHOD_RB, aParamsValues);
	}

	private static void traceReadEachField(String aSetter, Object aValue) throws Exception {
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RFS);
			wTB.appendDescr(LIB_SETTER, new String[] { aSetter });
			// The value is shown as its class name, an underscore and its hash code, not its
			// content; null is shown as "null".
			wTB.appendDescr(LIB_VAL, new String[] { (aValue != null ? aValue.getClass().getName() + '_' + aValue.hashCode() : LIB_NULL) });

			if (wTraceDebugOn)
				wTracer.trace(CToolFactoryBeans.class, 9, wTB);

			if (wReportOpened)
				getReport().addTrace(CToolFactoryBeans.class, wTB.toString());

			wTracer.pushTraceBuffer(wTB);
		}
	}

	private static void traceWriteBean(Object... aParamsValues) throws Exception {
		traceCallMethod(CToolFactoryBeans.class, LIB_METHOD_WB, aParamsValues);
	}

	private static void traceWriteEachField(String aSetter, Object aValue) throws Exception {
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		// Same gating and pop/push pairing as tracenReadFields.
		if (wReportOpened || wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_WFS);
			wTB.appendDescr(LIB_SETTER, new String[] { aSetter });
			wTB.appendDescr(LIB_VAL, new String[] {  (aValue != null ? aValue.getClass().getName() + '_' + aValue.hashCode() : LIB_NULL) });

			if (wTraceDebugOn)
				wTracer.trace(CToolFactoryBeans.class, 9, wTB);

			if (wReportOpened)
				getReport().addTrace(CToolFactoryBeans.class, wTB.toString());

			wTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Returns its argument unchanged so it can be used inline; aLib only names the value in the
	 * error text.
	 */
	private static Object validObject(String aLib, Object aObjectInst) throws Exception {
		if (aObjectInst == null)
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, aLib + " given is null");
		return aObjectInst;
	}

	/**
	 * Mirrors readBean, but the values flow from the array into the bean.
	 */
	public static int writeBean(Object... aParamsValues) throws Exception {
		traceWriteBean(aParamsValues);
		if (aParamsValues.length<3)
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, "Not enough parameters for writeBean call");
		Object wObjectInst = validObject(BEAN_INSTANCE_LIB, aParamsValues[0]);
		
		String wFieldsIds = (String)aParamsValues[1];
		String[] tFieldsIds = splitFields(wFieldsIds);
		
		return writeFields(wObjectInst, tFieldsIds, 2, aParamsValues);
	}

	public static int writeFields(Object aBeanInst, String[] aFieldsIds, int aShift, Object... aFieldsValues) throws Exception {
		tracenWriteFields(aFieldsIds);

		if (aFieldsIds.length + aShift != aFieldsValues.length)
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, "Different number of identifiers fields and containers fields");

		int wMax = aFieldsIds.length;
		int wNbFieldsWritten = 0;
		for (int i=0; i < wMax; i ++) {
			// Traced before the setter lookup, so a field whose setter is missing still shows in
			// the trace.
			traceWriteEachField(SETTER_PREFIXE + aFieldsIds[i], aFieldsValues[i + aShift]);

			// The signature is built from the value, so the setter is matched against the argument
			// being passed, which is also handed to invoke.
			CCallSignature wSignature = new CCallSignature(getTracer(), aFieldsValues[i + aShift]);
			Method wMethod = CToolReflection.findMethod(aBeanInst.getClass(), SETTER_PREFIXE + aFieldsIds[i], wSignature);
			CToolReflection.invoke(wMethod, aBeanInst, wSignature, aFieldsValues[i + aShift]);
			// Counts completed setters. A failure throws, so the fields written before it stay set
			// on the bean.
			wNbFieldsWritten ++;
		}
		return wNbFieldsWritten;
	}
}
