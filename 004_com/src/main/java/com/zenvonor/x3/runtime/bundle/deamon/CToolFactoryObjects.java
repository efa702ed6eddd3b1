package com.zenvonor.x3.runtime.bundle.deamon;

import com.zenvonor.x3.shared.bundles.CToolObjectBase;

import java.lang.reflect.Constructor;

public class CToolFactoryObjects extends CToolObjectBase implements IFactoryClass
{
	/**
	 * Each construction replaces the shared instance used by the static newInstance.
	 */
	private static void initObjects(CToolFactoryObjects aToolObjects) {
		sToolObjects = aToolObjects;
	}

	/***********************************************************************************************
	 * REFLEXIONS METHODS STATICS							 									    *
	 **********************************************************************************************/
	// Instance taken from the environment.
	private static CToolFactoryObjects sToolObjects;

	private static final String LIB_METHOD_NI = "newInstance";

	/***********************************************************************************************
	 * CONSTRUCTOR															 					   *
	 **********************************************************************************************/
	/**
	 * Constructor of the Tool to create Java Objects by reflection.
	 */
	CToolFactoryObjects() {
		initObjects(this);
	}

	@Override
	public void destroy() throws Exception {
	}

	/***********************************************************************************************
	 * METHODS OF THE DEAMON												 					   *
	 **********************************************************************************************/
	/**
	 * Creator of an instance of a class.<br/>
	 * @param aParamsValues				Class name followed by the parameters of the constructor.
	 * @return							Instance created.
	 * @throws Exception 				In case of any failure.
	 */
	public static Object newInstance(Object... aParamsValues) throws Exception {
		return sToolObjects.doNewInstance(aParamsValues);
	}

	/**
	 * Creator of an instance of a class.<br/>
	 * @param aParamsValues				Class name followed by the parameters of the constructor.
	 * @return							Instance created.
	 * @throws Exception 				In case of any failure.
	 */
	private Object doNewInstance(Object... aParamsValues) throws Exception {
		traceNewInstance(aParamsValues);

		// Tracing runs before this check, so an empty call is traced and then rejected.
		if (aParamsValues.length<1)
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, "No class name for constructor given");
		// The class name must be a String, and a null name passes the cast and fails later, in
		// findClass.
		String wClassName = (String)aParamsValues[0];

		// Real recuping the parameters of the constructor.
		Object[] wRealParamsValues = new Object[aParamsValues.length - 1];
		// Example: ("a.B", 1, "x") gives the constructor arguments (1, "x"), and a lone class name
		// gives an empty array.
		System.arraycopy(aParamsValues, 1, wRealParamsValues, 0, wRealParamsValues.length);
		CCallSignature wSignature = new CCallSignature(getTracer(), wRealParamsValues);

		// Constructor find for the specified parameters.
		Class<?> wClass = CToolReflection.findClass(wClassName);
		// The constructor is chosen from the runtime types of the arguments, so null arguments
		// give the signature less to match on.
		Constructor<?> wConstructor = CToolReflection.findConstructor(wClass, wSignature);

		return CToolReflection.newInstance(wConstructor, wSignature, wRealParamsValues);
	}

	/***********************************************************************************************
	 * PRIVATE METHODS OF THE CTOOL															   *
	 **********************************************************************************************/
	/**
	 * Trace of the call to the tool.<br/>
	 * @param aParamsValues				Parameters values.
	 * @throws Exception
	 */
	private void traceNewInstance(Object... aParamsValues) throws Exception {
		traceCallMethod(CToolFactoryObjects.class, LIB_METHOD_NI, aParamsValues);
	}
}
