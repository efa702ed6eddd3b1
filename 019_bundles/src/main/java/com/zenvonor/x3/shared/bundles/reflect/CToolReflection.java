package com.zenvonor.x3.shared.bundles.reflect;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.zenvonor.x3.shared.bundles.CClassMapper;
import com.zenvonor.x3.shared.bundles.CRuntimeException;
import com.zenvonor.x3.shared.bundles.CToolObjectBase;
import com.zenvonor.x3.shared.bundles.ECallSignatureComparison;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * CToolReflection
 *
 *        <br>Reflection tools: class, constructor and method lookup, method invocation and object instantiation.
 */
public class CToolReflection extends CToolObjectBase
{ // CToolReflection begin
	/**
	 * Class alias prefix<br>
	 * {@value}
	 */
	public static final String ALIAS_PREFIX = "&";

	private static final String																	LIB_COMPARISON							= "Comparison";

	private static final String																	LIB_CONSTRUCTOR							= "constructor";

	private static final String																	LIB_FOUND								= "Found";

	private static final String																	LIB_METHOD								= "Method";

	private static final String																	LIB_METHOD_FM							= "findMethod";

	private static final String																	LIB_METHOD_FMIL							= "findMethodInList";

	private static final String																	LIB_METHOD_NI							= "newInstance";

	private static final String																	LIB_SIGNATURE							= "Signature";

	private static final String																	MESS_CLASS_ERROR						= "error.reflect.class.error";

	private static final String																	MESS_CONSTRUCTOR_ABSTRACT				= "error.reflect.constructor.abstract";

	private static final String																	MESS_CONSTRUCTOR_ACCESS					= "error.reflect.constructor.access";

	private static final String																	MESS_CONSTRUCTOR_ERROR					= "error.reflect.constructor.error";

	private static final String																	MESS_CONSTRUCTOR_EXCEPTION				= "error.reflect.constructor.exception";

	private static final String																	MESS_CONSTRUCTOR_NOT_FOUND				= "error.reflect.constructor.not.found";

	private static final String																	MESS_CONSTRUCTOR_PARAMETERS				= "error.reflect.constructor.parameters";

	private static final String																	MESS_INSTANCE_ERROR						= "error.reflect.instance.error";

	private static final String																	MESS_LINKAGE_ERROR						= "error.reflect.linkage.error";

	private static final String																	MESS_METHOD_ACCESS						= "error.reflect.method.access";

	private static final String																	MESS_METHOD_EXCEPTION					= "error.reflect.method.exception";

	private static final String																	MESS_METHOD_NAME_NULL					= "error.reflect.method.name.null";

	private static final String																	MESS_METHOD_NOT_FOUND					= "error.reflect.method.not.found";

	private static final String																	MESS_METHOD_PARAMETERS					= "error.reflect.method.parameters";

	private static final String																	MESS_TRY								= "try.to.load";

	private static final String																	MESS_CURRENT_CL							= "current.classloader";

	private static final String																	MESS_CLASS_IS_FOUND						= "class.is.found";

	private static final String																	MESS_CLASS_NOT_FOUND					= "class.not.found";

	private static final String																	MESS_CLASS_UNABLE_TO_FIND				= "class.unable.to.find";

	private static final String																	MESS_CLASSNAME_NOT_VALID				= "classname.not.valid";

	/**
	 * Constructor CToolReflection
	 */
	CToolReflection()
	{ // Begin
	} // End

	@Override
	public void destroy() throws Exception
	{ // destroy begin

	} // destroy end

	/**
	 * Dumps the class names as "(index)name", separated by commas.
	 *
	 * @param aClasses
	 *            classes to dump
	 *
	 * @return the dumped class names
	 */
	private static String dumpClasses(Class<?>[] aClasses)
	{ // Begin
		// Builds "(0)java.lang.String,(1)int" for a String and an int parameter; an empty array
		// gives an empty string.
		StringBuilder wSB = new StringBuilder();

		int wMax = aClasses.length;

		for (int i = 0; i < wMax; i++)
		{ // for
			if (i > 0)
				wSB.append(',');

			wSB.append('(');
			wSB.append(i);
			wSB.append(')');
			wSB.append(aClasses[i].getName());
		} // for

		return wSB.toString();
	} // End

	/**
	 * Search class name in current ClassLoader and extends ClassLoaders
	 *
	 * @param aClassName
	 *            specifies the fully qualified name of the desired class, or an alias prefixed by {@link #ALIAS_PREFIX}
	 * @return {@link Class} object
	 * @throws Exception
	 *             if the class name is null or empty, or if the class can not be found
	 */
	public static Class<?> findClass(String aClassName) throws Exception
	{ // findClass begin

		Class<?> wClass = null;

		// If Class name is null or empty
		if (aClassName == null || aClassName.length() == 0)
		{ // if
			String wMess = getResources().getMessage(MESS_CLASSNAME_NOT_VALID, new Object[] { aClassName });
			CDeamonException wException = new CDeamonException(CDeamonException.CLASS_ERROR, wMess);

			if (isReportOpened())
				getReport().addError(CToolReflection.class, wException);

			throw wException;
		} // if

		// Only the first character is stripped, so "&Foo" is looked up in the class mapper as
		// "Foo"; the mapped name then replaces the alias for the rest of the search and in every
		// message.
		if (aClassName.startsWith(ALIAS_PREFIX))
			aClassName = CClassMapper.getClassNameByAlias(aClassName.substring(1));

		if (isReportOpened())
		{ // if
			String wFormat = getResources().getMessage(MESS_TRY);
			getReport().addComment(CToolReflection.class, wFormat, aClassName);
		}

		String wCurrentClassLoaderId = null;

		try
		{ // try
			ClassLoader wCurrentClassLoader = getServiceClassLoader().getClassLoader();
			wCurrentClassLoaderId = wCurrentClassLoader.toString();

			if (isReportOpened())
			{ // if
				String wFormat = getResources().getMessage(MESS_CURRENT_CL);
				getReport().addComment(CToolReflection.class, wFormat, wCurrentClassLoaderId);
			} // if

			// Initializes the class while loading it, so static initializers run here and their
			// failures land in the Throwable branch below.
			wClass = Class.forName(aClassName, true, wCurrentClassLoader);

			if (isReportOpened())
			{ // if
				String wFormat = getResources().getMessage(MESS_CLASS_IS_FOUND);
				getReport().addComment(CToolReflection.class, wFormat, aClassName,
						wClass != null);
			} // if
		} // try
		catch (CRuntimeException wRuntimeException)
		{ // catch
			// A CRuntimeException from the service class loader is rethrown as is and skips the
			// extends class finder; only other throwables, including errors, trigger the fallback.
			if (isReportOpened())
			{ // if
				getReport().addError(CToolReflection.class, wRuntimeException);
			} // if

			throw wRuntimeException;
		} // catch
		catch (Throwable wFirstException)
		{ // catch
			if (isReportOpened())
			{ // if
				String wFormat = getResources().getMessage(MESS_CLASS_NOT_FOUND);
				getReport().addWarning(CToolReflection.class, wFormat, wCurrentClassLoaderId, aClassName);
			} // if

			try
			{ // Fall back to the extends class finder
				// Reached only when the service class loader fails with something other than a
				// CRuntimeException; the extends class finder gets the same name, already resolved
				// from its alias, and the open report.
				wClass = getExtendsClassFinder().forName(aClassName, getReport());
			} // try
			catch (CRuntimeException wRuntimeException)
			{ // catch
				if (isReportOpened())
				{ // if
					getReport().addError(CToolReflection.class, wRuntimeException);
				} // if

				throw wRuntimeException;
			} // catch
			catch (Throwable wSecondException)
			{ // catch
				// Both mechanisms failed
				throwFinClassException(wFirstException, wSecondException, aClassName);
			} // catch
		} // catch

		// Guards against a fallback finder that returns null instead of throwing; a null class is
		// never returned to the caller.
		if (wClass == null)
		{ // if
			String wMess = getResources().getMessage(MESS_CLASS_UNABLE_TO_FIND, new Object[] { aClassName });
			CDeamonException wException = new CDeamonException(CDeamonException.CLASS_ERROR, wMess);

			if (isReportOpened())
				getReport().addError(CToolReflection.class, wException);

			throw wException;
		} // if

		return wClass;
	} // findClass end

	/**
	 * Return to the java reflect method java.lang.Constructor corresponding to the initial call signature. The exact signature is tried first, then the public
	 * constructors are compared with the signature.
	 *
	 * @param aObjectClass
	 *            the class to introspect
	 * @param aSignature
	 *            method signature sought
	 * @return the constructor java reflect
	 * @throws Exception
	 *             if no matching constructor is found
	 */
	public static Constructor<?> findConstructor(Class<?> aObjectClass, ICallSignature aSignature) throws Exception
	{ // findConstructor Begin
		Constructor<?> wConstructor = null;

		try
		{ // try
			// The exact public constructor is tried first; only on NoSuchMethodException is the
			// public constructor list scanned with the signature's own equality rule.
			wConstructor = aObjectClass.getConstructor(aSignature.getArray());
		} // try
		catch (NoSuchMethodException e)
		{ // catch
			/**
			 * Perhaps some conversions are necessary between the requested signature and the actual signature
			 */
			Constructor<?>[] wConstructors = aObjectClass.getConstructors();

			for (int i = 0; i < wConstructors.length; i++)
			{ // For
				// If method found
				if (aSignature.equals(wConstructors[i].getParameterTypes()))
				{ // If
					wConstructor = wConstructors[i];
					break;
				} // If
			} // For

			if (wConstructor == null)
			{ // if
				String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_NOT_FOUND,
						new Object[] { aSignature.dumpSignature(),
						aObjectClass.getName() });
				throw new CDeamonException(CDeamonException.CONSTRUCTOR_NOT_FOUND, wMess);
			} // if
		} // catch

		// Records the parameter types actually declared, so processParams and the dump messages
		// later work against the real signature rather than the requested one.
		aSignature.setTrueSignature(wConstructor.getParameterTypes());

		return wConstructor;
	} // findConstructor End

	/**
	 * Return to the java reflect method java.lang.reflect.Method corresponding to the initial call signature. The exact signature is tried first, then the public
	 * methods are compared with the signature.
	 *
	 * @param aObjectClass
	 *            the class to introspect
	 * @param aMethodName
	 *            name of the sought method
	 * @param aSignature
	 *            method signature sought
	 * @return the method java reflect
	 * @throws Exception
	 *             if the method name is null or no matching method is found
	 */
	public static Method findMethod(Class<?> aObjectClass, String aMethodName, ICallSignature aSignature) throws Exception
	{ // findMethod Begin
		traceFindMethod(aMethodName, aSignature);

		Method wMethod = null;

		try
		{ // try
			// A null method name makes getMethod throw NullPointerException, which is mapped to
			// code 108 with the name-null message.
			wMethod = aObjectClass.getMethod(aMethodName, aSignature.getArray());
		} // try
		catch (NullPointerException e)
		{ // catch
			String wMess = getResources().formatMessage(MESS_METHOD_NAME_NULL,
					new Object[] { aObjectClass.getName() });
			throw new CDeamonException(CDeamonException.METHOD_NOT_FOUND, wMess, e);
		} // catch
		catch (NoSuchMethodException e)
		{ // catch
			/**
			 * Perhaps some conversions are necessary between the requested signature and the actual signature
			 */
			wMethod = findMethodInList(aObjectClass.getMethods(),
					aMethodName,
					aSignature);

			// The same code 108 is used for a null name and for a method that cannot be found;
			// only the message key tells them apart.
			if (wMethod == null)
			{ // if
				String wMess = getResources().formatMessage(MESS_METHOD_NOT_FOUND,
						new Object[] { aMethodName,
						aSignature.dumpSignature(), aObjectClass.getName() });
				throw new CDeamonException(CDeamonException.METHOD_NOT_FOUND, wMess, e);
			} // if
		} // catch

		/**
		 * Save the method signature
		 */
		aSignature.setTrueSignature(wMethod.getParameterTypes());

		traceFindMethodAfter(aSignature);

		/**
		 * Java method found
		 */
		return wMethod;
	} // findMethod End

	/**
	 * Returns the intruspected java.lang.reflect.Method in the specified class, according to the specified method name and the specified method signature. Exact
	 * search, uses some conversions if necessary and possible between class signature and actual signature<br>
	 * Tries first without accepting Object parameters, then accepting them.<br>
	 *
	 * @param aMethods
	 *            Array of methods to search in
	 * @param aMethodName
	 *            Name of Java method to find.
	 * @param aSignature
	 *            List of accepted classes for arguments (allowed signature to search the method).
	 *
	 * @return
	 *         <ul>
	 *         <li>Java method if found.</li>
	 *         <li>null if not found.</li>
	 *         </ul>
	 *
	 * @throws Exception
	 */
	private static Method findMethodInList(Method[] aMethods, String aMethodName, ICallSignature aSignature) throws Exception
	{ // Begin
		// The strict pass runs first so that a method whose parameters match without falling back
		// to Object wins over one that accepts Object; swapping the two passes would let a looser
		// overload shadow a closer one.
		Method wMethod = findMethodInList(aMethods, aMethodName, aSignature, ECallSignatureComparison.DONTACCEPTOBJECT);

		if (wMethod == null)
		{ // if
			wMethod = findMethodInList(aMethods, aMethodName, aSignature, ECallSignatureComparison.ACCEPTOBJECT);
		} // if

		return wMethod;
	} // End

	/**
	 * Returns the intruspected java.lang.reflect.Method in the specified class, according to the specified method name and the specified method signature. Exact
	 * search, uses some conversions if necessary and possible between class signature and actual signature<br>
	 * <br>
	 *
	 * @param aMethods
	 *            Array of methods to search in
	 * @param aMethodName
	 *            Name of Java method to find.
	 * @param aSignature
	 *            List of accepted classes for arguments (allowed signature to search the method).
	 * @param aSignatureComparison
	 *            comparison mode
	 * @return
	 *         <ul>
	 *         <li>Java method if found.</li>
	 *         <li>null if not found.</li>
	 *         </ul>
	 *
	 * @throws Exception
	 */
	private static Method findMethodInList(Method[] aMethods, String aMethodName, ICallSignature aSignature, ECallSignatureComparison aSignatureComparison)
			throws Exception
	{ // Begin
		Method wMethod = null;
		int wMax = aMethods.length;

		for (int i = 0; i < wMax; i++)
		{ // For
			/**
			 * If method found
			 */
			if (aMethods[i].getName().equals(aMethodName) && aSignature.compareWithArray(aMethods[i].getParameterTypes(), aSignatureComparison))
			{ // If
				wMethod = aMethods[i];
				break;
			} // If
		} // For

		traceFindMethodInList(wMethod, aSignatureComparison);

		return wMethod;
	} // End

	/**
	 * Call method.invoke(server, params), on aMethod Java method, with parameters aParamsValues searching for specified target of the instantiated class.
	 * Adapting arguments values and method results. The process of ICallSignature has been passed to invoke the aMethod method.
	 *
	 * @param aMethod
	 *            Java method to invoke.
	 * @param aSignature
	 *            call signature used to process parameters and result.
	 * @param aObjectInst
	 *            Reference of instantiated object of class aMethod.getDeclaringClass().
	 * @param aParamsValues
	 *            Parameters aMethod method.
	 * @return the result returned by the java.reflect.Method after method.invoke(), processed by the ICallSignature.
	 *
	 * @throws Exception
	 *
	 */
	public static Object invoke(Method aMethod, Object aObjectInst, ICallSignature aSignature, Object... aParamsValues) throws Exception
	{ // Begin

		try
		{ // Try
			// Result of method.invoke(objetCible, paramObjet)
			// Java parameters Object = X3 parameters Object processed to convert [arrays X3 -> arrays Java]
			Object wResult = aMethod.invoke(aObjectInst,
					aSignature.processParams(aParamsValues));

			// Restore aParamsValues converting [arrays Java -> arrays X3]
			aParamsValues = aSignature.processParamsInv(aParamsValues);

			// Return converted Java -> X3 result
			return aSignature.processResult(wResult);
		} // Try
		catch (IllegalAccessException e)
		{ // Catch
			String wMess =
					getResources().formatMessage(MESS_METHOD_ACCESS,
							new Object[] { aMethod.getDeclaringClass().getName(), aMethod.getName(), aSignature.dumpTrueSignature() });

			throw new CDeamonException(CDeamonException.METHOD_ACCESS, wMess, e);
		} // Catch
		catch (IllegalArgumentException e)
		{ // Catch
			String wMess = getResources().formatMessage(MESS_METHOD_PARAMETERS,
					new Object[] { aMethod.getDeclaringClass().getName(), aMethod.getName(), aSignature.dumpTrueSignature() });

			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, wMess, e);
		} // Catch
		catch (InvocationTargetException e)
		{ // Catch
			String wInvocationMess;

			// Builds the message from the target exception's cause chain; the
			// InvocationTargetException itself is kept as cause of the code 112 exception.
			wInvocationMess = CException.eCauseMessagesInString(e.getTargetException());

			String wMess = getResources().formatMessage(MESS_METHOD_EXCEPTION,
					new Object[] { aMethod.getDeclaringClass().getName(), aMethod.getName(), aSignature.dumpTrueSignature(), wInvocationMess });

			CDeamonException wE = new CDeamonException(CDeamonException.METHOD_EXCEPTION, wMess, e);
			throw wE;
		} // Catch
		catch (NullPointerException e)
		{ // Catch
			String wMess = getResources().formatMessage(MESS_INSTANCE_ERROR,
					new Object[] { aMethod.getDeclaringClass().getName(), aMethod.getName(), aSignature.dumpTrueSignature() });

			throw new CDeamonException(CDeamonException.INSTANCE_ERROR, wMess, e);
		} // Catch
	} // End

	/**
	 * Add target exception to method parameter, if target exception isn't null
	 *
	 * @param aAckCallException
	 * @param e
	 */
	private static void appendInvocationComplement(CDeamonException aAckCallException, InvocationTargetException e)
	{
		if (e.getTargetException() != null)
			aAckCallException.addComplement(e.getTargetException());
	}

	/**
	 * Instantiation of an object with the specified constructor.
	 * <br>
	 * Parameters values are processed by the ICallSignature before calling newInstance, then aParamsValues is restored converting [arrays Java -> arrays X3].
	 *
	 * @param aConstructor
	 *            Constructor to be called for create the new object;
	 * @param aSignature
	 *            X3 signature, matching java signature
	 * @param aParamsValues
	 *            Parameters call java constructor;
	 *
	 * @return the new object instance.
	 *
	 * @throws Exception
	 *             if the constructor can not be accessed, the parameters are wrong, the class is abstract, or the constructor or the class initialization
	 *             fails
	 *
	 */
	public static Object newInstance(Constructor<?> aConstructor, ICallSignature aSignature, Object... aParamsValues) throws Exception
	{ // Begin
		/**
		 * Debug & report
		 */
		traceNewInstance(aConstructor, aSignature, aParamsValues);

		try
		{ // Try
			// As in invoke, parameters are converted before the call and restored only after a
			// successful instantiation.
			Object wObjectInst = aConstructor.newInstance(aSignature.processParams(aParamsValues));

			aParamsValues = aSignature.processParamsInv(aParamsValues);

			return wObjectInst;
		} // Try
		catch (IllegalAccessException e)
		{ // Catch
			String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_ACCESS,
					new Object[] { aConstructor.getDeclaringClass().getName(),
					aConstructor.getName(),
					aConstructor.getDeclaringClass().getName(),
					aSignature.dumpTrueSignature() });

			throw new CDeamonException(CDeamonException.CONSTRUCTOR_ACCESS, wMess, e);
		} // catch
		catch (IllegalArgumentException e)
		{ // Catch
			String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_PARAMETERS,
					new Object[] { aConstructor.getName(),
					aSignature.dumpTrueSignature(),
					aConstructor.getDeclaringClass().getName() });

			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, wMess, e);
		} // Catch
		catch (InstantiationException e)
		{ // Catch
			String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_ABSTRACT,
					new Object[] { aConstructor.getName(),
					aSignature.dumpTrueSignature(),
					aConstructor.getDeclaringClass().getName() });

			throw new CDeamonException(CDeamonException.CONSTRUCTOR_ERROR, wMess, e);
		} // Catch
		catch (InvocationTargetException e)
		{ // Catch
			// Unlike invoke, the message is built from the InvocationTargetException and no cause
			// is attached; the target exception is added as a complement instead.
			String wInvocationMess = CException.eCauseMessagesInString(e);

			String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_EXCEPTION,
					new Object[] { aConstructor.getName(),
					aSignature.dumpTrueSignature(),
					aConstructor.getDeclaringClass().getName(),
					wInvocationMess });

			CDeamonException wE = new CDeamonException(CDeamonException.CONSTRUCTOR_EXCEPTION, wMess);

			/**
			 * If target exception isn't null
			 */
			appendInvocationComplement(wE, e);

			throw wE;
		} // Catch
		catch (ExceptionInInitializerError e)
		{ // Catch
			// Both this case and an abstract class use code 105; the message key tells them apart.
			String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_ERROR,
					new Object[] { aConstructor.getName(),
					aSignature.dumpTrueSignature(),
					aConstructor.getDeclaringClass().getName() });

			throw new CDeamonException(CDeamonException.CONSTRUCTOR_ERROR, wMess, e);
		} // Catch
	} // End

	/**
	 * Analyze first exception, and throw CDeamonException.<br>
	 *
	 * @param aFirstException
	 *            Current classloader exception
	 * @param aSecondException
	 *            Extends class finder exception
	 * @param aClassName
	 *            Class to find
	 * @throws Exception
	 */
	private static void throwFinClassException(Throwable aFirstException, Throwable aSecondException, String aClassName) throws Exception
	{ // Begin
		CDeamonException wException = null;

		/**
		 * If first exception is compatible to catch the cause
		 */
		if (aFirstException instanceof ClassNotFoundException)
		{ // if
			String wMess = getResources().formatMessage(MESS_CLASS_ERROR, new Object[] { aClassName });
			wException = new CDeamonException(CDeamonException.CLASS_ERROR, wMess, aFirstException);
		} // If

		/**
		 * If first exception is compatible to catch the cause
		 */
		if (aFirstException instanceof LinkageError)
		{ // if
			String wMess = getResources().formatMessage(MESS_LINKAGE_ERROR, new Object[] { aClassName });
			wException = new CDeamonException(CDeamonException.LINKAGE_ERROR, wMess, aFirstException);
		} // If

		// Any other first exception keeps code 104 and carries no message text from the resources.
		if (wException == null)
			wException = new CDeamonException(CDeamonException.CLASS_ERROR, aFirstException);

		/**
		 * If report is opened
		 */
		if (isReportOpened())
			getReport().addError(CToolReflection.class, wException);

		throw wException;
	} // End

	/**
	 * Traces the method search before it starts.
	 *
	 * @param aMethodName
	 * @param aSignature
	 *
	 * @throws Exception
	 */
	private static void traceFindMethod(String aMethodName, ICallSignature aSignature) throws Exception
	{ // Begin
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();

		/**
		 * If report is opened
		 */
		boolean wReportOpened = isReportOpened();

		/**
		 * If necessary, add method into report
		 */
		if (wReportOpened || wTraceDebugOn)
		{ // if
			// The trace buffer is borrowed from the tracer and must be pushed back once filled; a
			// return or exception between pop and push would leave it out of the pool.
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_FM);
			wTB.appendDescr(LIB_METHOD, new String[] { aMethodName });
			wTB.appendDescr(LIB_SIGNATURE, new String[] { aSignature.dumpSignature() });

			// The buffer is traced at debug level 9 and copied into the report as text only when
			// each is enabled; the two outputs are independent.
			if (wTraceDebugOn)
				wTracer.trace(CToolReflection.class, 9, wTB);

			/**
			 * If report is opened
			 */
			if (wReportOpened)
				getReport().addTrace(CToolReflection.class, wTB.toString());

			wTracer.pushTraceBuffer(wTB);
		} // if
	} // End

	/**
	 * Traces the true signature of the method found.
	 *
	 * @param aSignature
	 *
	 * @throws Exception
	 */
	private static void traceFindMethodAfter(ICallSignature aSignature) throws Exception
	{ // Begin
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();

		/**
		 * If report is opened
		 */
		boolean wReportOpened = isReportOpened();

		/**
		 * If necessary, add method into report
		 */
		if (wReportOpened || wTraceDebugOn)
		{ // if
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_FM);
			wTB.appendDescr(LIB_SIGNATURE, new String[] { aSignature.dumpTrueSignature() });

			if (wTraceDebugOn)
				wTracer.trace(CToolReflection.class, 9, wTB);

			/**
			 * If report is opened
			 */
			if (wReportOpened)
				getReport().addTrace(CToolReflection.class, wTB.toString());

			wTracer.pushTraceBuffer(wTB);
		} // if
	} // End

	/**
	 * Traces the result of a search in the method list.
	 *
	 * @param aMethod
	 * @param aSignatureComparison
	 *
	 * @throws Exception
	 */
	private static void traceFindMethodInList(Method aMethod, ECallSignatureComparison aSignatureComparison) throws Exception
	{ // Begin
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();

		/**
		 * If report is opened
		 */
		boolean wReportOpened = isReportOpened();

		/**
		 * If necessary, add method into report
		 */
		if (wReportOpened || wTraceDebugOn)
		{ // if
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_FMIL);
			wTB.appendDescr(LIB_COMPARISON, new String[] { aSignatureComparison.name() });
			boolean wFound = (aMethod != null);
			wTB.appendDescr(LIB_FOUND, wFound);

			// The parameter types are dumped only when a method was found, since aMethod is null
			// otherwise.
			if (wFound)
				wTB.appendDescr(LIB_SIGNATURE, new String[] { dumpClasses(aMethod.getParameterTypes()) });

			if (wTraceDebugOn)
				wTracer.trace(CToolReflection.class, 9, wTB);

			/**
			 * If report is opened
			 */
			if (wReportOpened)
				getReport().addTrace(CToolReflection.class, wTB.toString());

			wTracer.pushTraceBuffer(wTB);
		} // if
	} // End

	/**
	 * Traces the constructor call before the instantiation.
	 *
	 * @param aConstructor
	 * @param aSignature
	 * @param aParamsValues
	 *
	 * @throws Exception
	 */
	private static void traceNewInstance(Constructor<?> aConstructor, ICallSignature aSignature, Object... aParamsValues) throws Exception
	{ // Begin
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();

		/**
		 * If report is opened
		 */
		boolean wReportOpened = isReportOpened();

		/**
		 * If necessary, add method into report
		 */
		if (wReportOpened || wTraceDebugOn)
		{ // if
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_NI);
			wTB.appendDescr(LIB_CONSTRUCTOR, new String[] { aConstructor.getName() });
			wTB.appendDescr(LIB_SIGNATURE, new String[] { aSignature.dumpSignature() });

			if (wTraceDebugOn)
				wTracer.trace(CToolReflection.class, 9, wTB);

			/**
			 * If report is opened
			 */
			if (wReportOpened)
				getReport().addTrace(CToolReflection.class, wTB.toString());

			wTracer.pushTraceBuffer(wTB);
		} // if
	} // End

} // CToolReflection end
