package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CRuntimeException;
import com.zenvonor.x3.shared.bundles.CToolObjectBase;

import java.lang.reflect.Array;

public class CToolArrayWriter extends CToolObjectBase {
	private static final String MESS_ERR_BAD_CLASSNAME = "error.arraywriter.bad.classname";
	private static final String MESS_ERR_NULL_INDEX = "error.arraywriter.null.index";
	private static final String LIB_METHOD_NW = "newArray";

	/**
	 * Each construction replaces the shared instance used by the static newArray.
	 */
	private static void initToolArrayWriter(CToolArrayWriter aToolObjects) {
		sToolArrayWriter = aToolObjects;
	}

	/**
	 * A writer of an array of objects of the same class defined by its name and not by a class instance.<br/>
	 * <ul>
	 *  <li>The name of the class of the objects is given to the constructor.</li>
	 * </ul>
	 *
	 */
	class CArrayOfObjectsWriter {
		private final Object[] pObjects;

		/**
		 * Constructor of the writer of an array of objects of the same class.<br/>
		 * @param aClassName					Name of the class of the objects to array.
		 * @param aSize							Number of objects to contain in the array.
		 * @throws CRuntimeException 
		 * @throws ClassNotFoundException 
		 */
		CArrayOfObjectsWriter(String aClassName, int aSize) throws CRuntimeException, ClassNotFoundException {
			// The class is loaded by name through the service class loader, so the new array's
			// component type may come from a loader other than the caller's.
			Class<?> wClass = Class.forName(aClassName, true, getServiceClassLoader().getClassLoader());
			// Array.newInstance fails for a negative size, and a primitive class name gives an
			// array that cannot be cast to Object[].
			this.pObjects = (Object[])Array.newInstance(wClass, aSize);
		}
		
		/**
		 * Getter of one Object among the array of objects.
		 * @param aIdx					Index of the requested Object.
		 * @return Object requested.
		 * @throws Exception
		 */
		public Object getValue(int aIdx) throws Exception {
			return pObjects[aIdx];
		}

		/**
		 * Setter of one Object in the array of objects.
		 * @param aIdx					Index of the writen Object.
		 * @param aValue				Object to write.
		 * @throws Exception
		 */
		public void setValue(int aIdx, Object aValue) throws Exception {
			// The array is typed by the element class, so storing an object of another class
			// throws ArrayStoreException.
			pObjects[aIdx] = aValue;
		}

		/**
		 * Access to the array of objects.<br/>
		 * @return
		 * @throws Exception
		 */
		public Object[] toArray() throws Exception {
			// The internal array is returned itself, so later setValue calls are visible to
			// whoever holds it.
			return this.pObjects;
		}
	}

	/***********************************************************************************************
	 * REFLEXIONS METHODS STATICS							 										   *
	 **********************************************************************************************/
	// Instance taken from the environment.
	private static CToolArrayWriter sToolArrayWriter;

	/**
	 * Creator of an array writer.<br/>
	 * @param beansTable				Array of objects to write.
	 * Objects not null and of the same class.
	 * @return							Writer created with its content.
	 * @throws Exception
	 */
	public static CArrayOfObjectsWriter newArray(Object[] beansTable) throws Exception {
		return sToolArrayWriter.doNewArrayWriter(beansTable);
	}

	/***********************************************************************************************
	 * CONSTRUCTOR															 					   *
	 **********************************************************************************************/
	private CResources pResources;

	/**
	 * Constructor of the Tool to create the array of objects of the same class.
	 * @param aResources			Properties file access for the messages.
	 */
	CToolArrayWriter(CResources aResources) {
		pResources = aResources;
		initToolArrayWriter(this);
	}

	@Override
	public void destroy() throws Exception {
		pResources = null;
	}

	/***********************************************************************************************
	 * PRIVATE METHODS OF THE DEAMON											 				   *
	 **********************************************************************************************/

	/**
	 * Creates a writer typed by the class of the given objects and fills it with them.<br/>
	 * @return				Writer filled.
	 */
	private CArrayOfObjectsWriter doNewArrayWriter(Object[] beansTable) throws Exception {
		// An empty table makes validObjectsClass return null, so the writer is then typed by
		// Object.
		Class<?> wBeanClass = validObjectsClass(beansTable);
		String beanClassName = (wBeanClass != null ? wBeanClass : Object.class).getName();
		int beanTableSize = beansTable.length;
		// The class is resolved again by name, so a class visible here only through another loader
		// can make the lookup fail or give a different type.
		CArrayOfObjectsWriter wArrayOfObjectsWriter = new CArrayOfObjectsWriter(beanClassName, beanTableSize);
		
		// Write the objects in the objects writer.
		for (int i=0; i < beanTableSize; i++)
			wArrayOfObjectsWriter.setValue(i, beansTable[i]);
		
		traceNewInstance(beansTable, beanClassName);
		return wArrayOfObjectsWriter;
	}

	private Class<?> validObjectsClass(Object[] beansTable) throws Exception {
		Class<?> wClass = null;

		// The whole table is checked before anything is written: a null entry or a second class
		// fails the whole call.
		for (Object wObject : beansTable) {
			if (wObject==null)
				throw new Exception(getMessage(MESS_ERR_NULL_INDEX));

			if (wClass==null)
				wClass = wObject.getClass();
			else
				if (!wObject.getClass().equals(wClass))
					throw new Exception(getMessage(MESS_ERR_BAD_CLASSNAME));
		}

		return wClass;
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
		traceCallMethod(CToolArrayWriter.class, LIB_METHOD_NW, aParamsValues);
	}
}
