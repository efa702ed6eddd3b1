package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CToolObjectBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CToolArrayReader extends CToolObjectBase
{
	private static final String MESS_ERR_NULL_PARENT = "error.arrayreadert.null.parent";
	private static final String MESS_ERR_NULL_METHOD = "error.arrayreadert.null.method";
	private static final String MESS_ERR_NULL_CLASSNAME = "error.arrayreadert.null.classname";
	private static final String LIB_METHOD_NI = "newReader";

	/**
	 * Each constructor call replaces the shared static instance, so the most recently built tool
	 * is the one every static newReader call uses.
	 */
	private static void initToolArrayReader(CToolArrayReader aToolObjects) {
		sToolArrayReader = aToolObjects;
	}

	/**
	 * Reader of an array of a class of objects from a method of an other who contains this array.<br/>
	 * <ul>
	 *  <li>The array is read once, when the reader is created.</li>
	 *  <li>A specific message of failure is given when the method is missing, does not return an array or returns objects of another class.</li>
	 * </ul>
	 *
	 */
	class CArrayOfObjectsReader {
		private Object[] pObjects;
		private String pElementClassName;
		private String pMethodName;

		private static final String MESS_ERR_NOT_ARRAY = "error.arrayreadert.not.array";
		private static final String MESS_ERR_NOT_CLASS = "error.arrayreadert.not.class";
		private static final String MESS_ERR_NOT_METHOD = "error.arrayreadert.not.method";

		/**
		 * Constructor of the reader for get Objects of a class.<br/>
		 * @param aArrayOfObjectsParent			Object containing the Objects to read.
		 * @param aMethodName					Get method to use for getting the Objects of a class.
		 * @param aElementClassName				Name of the class of the objects to read out.
		 * @throws Exception
		 */
		public CArrayOfObjectsReader(Object aArrayOfObjectsParent, String aMethodName, String aElementClassName) throws Exception {
			this.pMethodName = aMethodName;
			this.pElementClassName = aElementClassName;
			// The array is read once here and the reference is kept, so later calls to the reader
			// do not call the parent's method again.
			this.pObjects = readArrayOfObjectInParent(aArrayOfObjectsParent);
		}

		/**
		 * Cause of an exception.<br/>
		 * @param aReflectException
		 * @return
		 */
		private String getErrorCause(Exception aReflectException) {
			// For a failure inside the invoked getter, the cause of interest is the wrapped target
			// exception, not the reflection wrapper itself.
			Throwable wException = aReflectException;
			if (aReflectException instanceof InvocationTargetException)
				wException = ((InvocationTargetException)aReflectException).getTargetException();
			return CException.eCauseMessagesInString(wException);
		}

		/**
		 * Getter of one Object of this class.<br/>
		 * @param aIdx					Index of the requested Object (zero based).
		 */
		public Object getOneObject(int aIdx) {
			// No bounds check is made here, so an index outside 0..size()-1 throws
			// ArrayIndexOutOfBoundsException.
			return pObjects[aIdx];
		}

		/**
		 * Getter of the objects of this class.<br/>
		 * @param aArrayOfObjectsParent				Object containing the array.
		 */
		private Object[] readArrayOfObjectInParent(Object aArrayOfObjectsParent) throws Exception {
			Class<?> wParentClass = aArrayOfObjectsParent.getClass();

			Method wMethod = null;
			try {
				// getMethod only finds public methods that take no parameters, and it also finds
				// inherited ones.
				wMethod = wParentClass.getMethod(this.pMethodName);
			} catch (Exception wReflectException) {
				String wWhat = wReflectException.getClass().getSimpleName();
				String wCause = getErrorCause(wReflectException);
				String wMess = getMessage(MESS_ERR_NOT_METHOD, wParentClass.getName(), this.pMethodName);
				throw new Exception(String.format("%s (%s , %s)", wMess, wWhat, wCause));
			}

			Class<?> wReturn = wMethod.getReturnType();
			// The return type is checked before the call, so a method that does not return an
			// array fails without being invoked.
			if (!wReturn.isArray())
				throw new Exception(getMessage(MESS_ERR_NOT_ARRAY, wParentClass.getName(), this.pMethodName));

			Object[] wResult = null;
			try
			{
				// A primitive array such as int[] passes the isArray check but fails this cast,
				// and that failure is reported with the not-array message.
				wResult = (Object[])wMethod.invoke(aArrayOfObjectsParent);
			} catch (Exception wReflectException) {
				String wWhat = wReflectException.getClass().getSimpleName();
				String wCause = getErrorCause(wReflectException);
				String wMess = getMessage(MESS_ERR_NOT_ARRAY, wParentClass.getName(), this.pMethodName);
				throw new Exception(String.format("%s (%s , %s)",wMess, wWhat, wCause));
			}

			// Control of the class of the objects in the reader.
			if (wResult.length>0) {
				// A name with no dot is compared to the simple name and a name with a dot to the
				// full name: "Item" matches a.b.Item, and "a.b.Item" matches it too.
				boolean wIsSimpleName = this.pElementClassName.indexOf('.')==-1;
				// Only the first element is checked. A null first element makes getClass throw
				// NullPointerException, and later elements of other subclasses are not detected.
				Class<?> wElementClass = wResult[0].getClass();
				String wElementClassName = wIsSimpleName ? wElementClass.getSimpleName() : wElementClass.getName();
				if (!wElementClassName.equals(this.pElementClassName))
					throw new Exception(getMessage(
							MESS_ERR_NOT_CLASS, this.pMethodName, wParentClass.getName(), this.pElementClassName, wElementClassName));
			}

			return wResult;
		}

		/**
		 * Number of objects in this reader.<br/>
		 * @return
		 */
		public int size() { return pObjects.length;	}
	}

	/***********************************************************************************************
	 * REFLEXIONS METHODS STATICS							 										   *
	 **********************************************************************************************/
	// Instance taken from the environment.
	private static CToolArrayReader sToolArrayReader;

	/**
	 * Creator of an array reader.<br/>
	 * @param aArrayOfObjectsParent								Object containing the array.
	 * @param aMethodName										Get method to use for getting the array of objects.
	 * @param aSimpleClassName									Simple class name of the class of the objects in the reader.
	 * @return													Reader of the array containing all objects expected.
	 * @throws Exception
	 */
	public static CArrayOfObjectsReader newReader(Object aArrayOfObjectsParent, String aMethodName, String aSimpleClassName) throws Exception {
		// If no tool has been built yet, sToolArrayReader is null and this call throws
		// NullPointerException.
		return sToolArrayReader.doNewReader(aArrayOfObjectsParent, aMethodName, aSimpleClassName);
	}

	/***********************************************************************************************
	 * CONSTRUCTOR															 					   *
	 **********************************************************************************************/
	private CResources pResources;

	/**
	 * Constructor of the Tool to read arrays of objects of the same class.
	 * @param aResources			Properties file access for the messages.
	 */
	CToolArrayReader(CResources aResources) {
		pResources = aResources;
		initToolArrayReader(this);
	}

	@Override
	public void destroy() throws Exception {
	}

	/***********************************************************************************************
	 * PRIVATE METHODS OF THE DEAMON											 				   *
	 **********************************************************************************************/

	/**
	 * This method create a reader of an array of objects of a class from another one.<br/>
	 * @param aArrayOfObjectsParent				Object containing the array filled.
	 * @param aMethodName						Get method to use for getting the array of objects.
	 * @param aSimpleClassName					Name of the class concerned.
	 * @return									Reader of the array containing all objects expected.
	 * @throws Exception
	 */
	private CArrayOfObjectsReader doNewReader(Object aArrayOfObjectsParent, String aMethodName, String aSimpleClassName) throws Exception {
		// The three null checks run before tracing, so a rejected call leaves no trace entry.
		if (aArrayOfObjectsParent==null)
			throw new Exception(getMessage(MESS_ERR_NULL_PARENT));
		if (aMethodName==null)
			throw new Exception(getMessage(MESS_ERR_NULL_METHOD));
		if (aSimpleClassName==null)
			throw new Exception(getMessage(MESS_ERR_NULL_CLASSNAME));

		// Traces.
		traceNewInstance(aArrayOfObjectsParent, aMethodName, aSimpleClassName);

		return new CArrayOfObjectsReader(aArrayOfObjectsParent, aMethodName, aSimpleClassName);
	}

	/**
	 * Get the text corresponding to the message key given and of which the parameters are optional.<br/>
	 * @param aKey				Key of the message.
	 * @param aValues			Values of the parameter of the message.
	 * @return					Text corresponding to the key and the values of parameters requested.
	 */
	private String getMessage(String aKey, Object... aValues) {
		return pResources.getMessage(aKey, aValues);
	}

	/**
	 * Trace of the call to the tool.<br/>
	 * @param aParamsValues				Parameters values.
	 * @throws Exception
	 */
	private void traceNewInstance(Object... aParamsValues) throws Exception {
		traceCallMethod(CToolArrayReader.class, LIB_METHOD_NI, aParamsValues);
	}
}
