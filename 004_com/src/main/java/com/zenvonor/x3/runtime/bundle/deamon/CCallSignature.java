package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructResu;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * This class implements the signature of a deamon method : the class of each argument In addition, an inverse method
 * allows to convert the result of the execution which can be of a java class to a class valid comparably to the other
 * x3 classes.
 */
public class CCallSignature implements ITraceDescriber {

	// ----------------------------------------------------------------------------
	// TRACE
	// ----------------------------------------------------------------------------

	/** Free word in equals method. */
	private static final String LIB_METHOD_EQUALS = "equals";

	/** Free word in equals method. */
	private static final String LIB_EQUAL = "equal";

	/** Free word in equals method. */
	private static final String LIB_OBJ = "Object";

	/** Free word in equals method. */
	private static final String LIB_NULL = "null";

	/** Free word in convertJavaObjToX3JavaObj method. */
	private static final String LIB_METHOD_COJTXJO = "convertJavaObjToX3JavaObj";

	/** Free word in convertJavaObjToX3JavaObj method. */
	private static final String LIB_CONV = "coverted";

	/** Free word in convertJavaObjToX3JavaObj method. */
	private static final String LIB_JAVAOBJ = "JavaObj";

	/** Free word in convertJavaObjToX3JavaObj method. */
	private static final String LIB_X3JAVAOBJ = "aX3JavaObj";

	/** Array of classes */
	private ArrayList<Class<?>> pParamsClass;

	/**
	 * Parallel list to pParamsClass: once set, it holds the declared classes of the target method,
	 * index for index. It is kept empty unless its size matches pParamsClass.
	 */
	private ArrayList<Class<?>> pTrueParamsClass;

	/** Tracer. */
	private final ITracer pTracer;

	/** Add traces to this instance. addDescrInTB(CTraceBuffer aTB) */
	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		// Only the rude signature is dumped here. The true signature does not show up in traces.
		aTB.appendDescr("NumberParams", this.getNumberParams());
		aTB.append(dumpSignature());
		return aTB;
	}

	/** Clear the signature contained in pParamsClass. */
	public void clearSignature() {
		pParamsClass = new ArrayList<Class<?>>();
		pTrueParamsClass = new ArrayList<Class<?>>();
	}

	/** Clear the signature contained in pTrueParamsClass. */
	public void clearTrueSignature() {
		pTrueParamsClass = new ArrayList<Class<?>>();
	}

	/**
	 * Do we accept the Object class as a generic signature, ie. that match with all other ? Here we dont.
	 * 
	 * @param aClasses the array to compare to.
	 * @return are the 2 arrays identical ?
	 */
	private boolean compareWithArray(final Class<?>[] aClasses) {
		return compareWithArray(aClasses, ECallSignatureComparison.DONTACCEPTOBJECT);
	}

	/**
	 * Compare the rude signatures without translating the pTrueParams. Do we accept the Object class as a generic
	 * signature, ie that it matches all the others ? Or not ?
	 * 
	 * @param aClasses the array to compare with.
	 * @param aSignatureComparison do we accept class Object or not ?
	 * @return are the 2 arrays identical ?
	 */
	boolean compareWithArray(final Class<?>[] aClasses, final ECallSignatureComparison aSignatureComparison) {
		// A length mismatch fails before any element is read, so getEltSignature(i) below never
		// returns null.
		if (this.getNumberParams() != aClasses.length)
			return false;

		// OK here we have the same numbers of classes in the 2 signatures.
		// Let's compare them.
		final int wMax = aClasses.length; // The same on both sides.
		for (int i = 0; i < wMax; i++) {
			final Object wEltSignature = this.getEltSignature(i);
			// Each position is tried twice: first the exact class, then its x3 mapping, so a long
			// parameter can match a signature decoded as int.
			if (!(wEltSignature.equals(aClasses[i]))) {
				// Different from the one in input.
				if (!wEltSignature.equals(CStructResu.javaClassToX3Class(aClasses[i]))) {
					// Not equal to the converted one, with basic java types (long -> int, ..) to fit
					// with the decoded one.

					// We check if the caller accept the Object = *
					if (!aSignatureComparison.isAcceptObject())
						return false;

					// OK, the caller accept open wildcard signature ("Object")
					if (Object.class.equals(aClasses[i]))
						continue;

					if (Object[].class.equals(aClasses[i]))
						continue;

					return false;
				}
			}
		}
		// Well, everything is fine if we are still there.
		return true;
	}

	/**
	 * Do we accept the Object class as a generic signature, ie. match with all other ? Here we dont.
	 * 
	 * @param aSignature the signature to compare.
	 * @return are the 2 arrays identical ?
	 */
	private boolean compareWithSignature(final CCallSignature aSignature) {
		// This compares only the rude lists through ArrayList.equals, so the true signatures and
		// the Object wildcard are both ignored.
		return this.getArrayList().equals(aSignature.getArrayList());
	}

	/**
	 * Compare the rude signatures without translating the pTrueParams. The Object class is not accepted as a generic
	 * signature.
	 * 
	 * @param aArrayList the list of classes to compare with.
	 * @return are the 2 arrays identical ?
	 */
	private boolean compareWithArrayList(final ArrayList<?> aArrayList) {
		// toArray allocates a new array when the list is not empty. An empty list gives an empty
		// array, which matches an empty signature.
		final Class<?>[] dummy = new Class[0];
		return compareWithArray(aArrayList.toArray(dummy));
	}

	/**
	 * Converts an java object into a valid java(Bean) x3 Object that will permit to call the Bousille parser for any
	 * serveai. Input formats: boolean, byte, char, short, int, long, float and double and array of the same.<br>
	 * Output formats: Integer, Double for primitive and array, String, Character, String[] and BigDecimal fr char[].
	 * 
	 * @param aJavaObj the java bean to convert.
	 * @return the converted x3 bean.
	 */
	public Object convertJavaObjToX3JavaObj(final Object aJavaObj) {
		Object wX3JavaObj = null;
		if (aJavaObj != null) {
			final Class<?> wJavaObjClass = aJavaObj.getClass(); // Should be an x3 Value !

			// Only Java primitive-like classes that are not already x3 types are transcoded. x3
			// types and other classes are returned as the same instance.
			if (CStructResu.isX3Primitive(wJavaObjClass) && !CStructResu.isX3Type(wJavaObjClass)) {
				// the well known java-x3 conversion will occur.

				if (!wJavaObjClass.isArray()) {
					// Basic transcoding
					wX3JavaObj = CStructResu.convertIn(aJavaObj);
				} else {
					final Class<?> wEltArrayClass = getElementArrayClass(wJavaObjClass);
					final int wLength = Array.getLength(aJavaObj);

					// We create a new array with the same length and apply the same element transcoding
					// to all items of the incoming array.
					final Object wArray = Array.newInstance(CStructResu.javaClassToX3Class(wEltArrayClass), wLength);
					for (int i = 0; i < wLength; i++) {
						Array.set(wArray, i, CStructResu.convertIn(Array.get(aJavaObj, i)));
					}
					wX3JavaObj = wArray;
				}
			} else {
				// No conversion for that 'coating' class.
				wX3JavaObj = aJavaObj;
			}
		}

		// This is traced even for a null input, which shows as "null" with converted false.
		if (pTracer.isTraceDebugOn()) {
			traceConvertJavaObj(aJavaObj, wX3JavaObj);
		}

		return wX3JavaObj;
	}

	/**
	 * Generates the signature of a list of params classes (enclosed in parentheses).
	 * 
	 * @param aParamsClass the list of params Class
	 * @return the signature
	 */
	private String dump(final ArrayList<Class<?>> aParamsClass) {
		String wStringSignature = "(";
		for (int i = 0; i < aParamsClass.size(); i++) {
			wStringSignature += aParamsClass.get(i).getName();
			if (i < aParamsClass.size() - 1) {
				wStringSignature += ", ";
			}
		}
		wStringSignature += ")";

		return wStringSignature;
	}

	/**
	 * Generates the signature (enclosed in parentheses).
	 * 
	 * @return the signature
	 */
	public String dumpSignature() {
		return dump(pParamsClass);
	}

	/**
	 * Generates the trueSignature (enclosed in parentheses).
	 * 
	 * @return the signature
	 */
	public String dumpTrueSignature() {
		return dump(pTrueParamsClass);
	}

	/** Compare this signature with an array of classes, an array of class or an object. equals(Object aObject) */
	@Override
	public boolean equals(final Object aObject) {
		boolean wEqual = false;
		if (aObject instanceof CCallSignature) {
			wEqual = compareWithSignature((CCallSignature) aObject);
		} else if (aObject instanceof Class[]) {
			wEqual = compareWithArray((Class[]) aObject);
		} else if (aObject instanceof ArrayList) {
			wEqual = compareWithArrayList((ArrayList<?>) aObject);
		}
		if (pTracer.isTraceDebugOn()) {
			traceEqual(wEqual, aObject);
		}
		return wEqual;
	}

	/**
	 * Get the signature as an array of class
	 * 
	 * @return an array of class.
	 */
	public Class<?>[] getArray() {
		// This returns a fresh array each time; an empty signature gives an empty array.
		return pParamsClass.toArray(new Class[0]);
	}

	/**
	 * Get the signature as an ArrayList of class
	 * 
	 * @return an ArrayList of class.
	 */
	public ArrayList<Class<?>> getArrayList() {
		return pParamsClass;
	}

	/**
	 * Get the element n of the signature
	 * 
	 * @param i the position of the elt
	 * @return the object class
	 */
	public Class<?> getEltSignature(final int i) {
		// Only the upper bound is checked. A negative index still reaches ArrayList.get and
		// throws.
		if (i < getNumberParams())
			return pParamsClass.get(i);
		return null;
	}

	/**
	 * Get the element n of the signature
	 * 
	 * @param i the position of the elt
	 * @return the object class
	 */
	public Class<?> getEltTrueSignature(final int i) {
		if (i < getTrueNumberParams())
			return pTrueParamsClass.get(i);
		return null;
	}

	/**
	 * Dit l'équivalence des types vis à vis du type x3
	 * 
	 * @param i élément à comparer entre signature et trueSignature
	 * @return Vrai si les types x3 sont équivalents.
	 */
	public Boolean compareSignature(final int i) {
		// If either element is null (index past the end) this throws NullPointerException. Callers
		// must only use indexes valid in both lists.
		if (getEltSignature(i).equals(getEltTrueSignature(i))) {
			return true;
		} else {
			// A true class of primitive boolean is accepted whatever the rude class is. A rude
			// Integer is accepted for a true Boolean.
			if ((getEltSignature(i).equals(Integer.class) && getEltTrueSignature(i).equals(Boolean.class))
					|| getEltTrueSignature(i).equals(Boolean.TYPE)) {
				return true;
			}
			return false;
		}
	}

	/** Get the number of parameters */
	public int getNumberParams() {
		return pParamsClass.size();
	}

	/**
	 * Get the signature as an true array of class
	 * 
	 * @return an array of class
	 */
	public Class<?>[] getTrueArray() {
		return pTrueParamsClass.toArray(new Class[1]);
	}

	/**
	 * Get the signature as an true ArrayList of class
	 * 
	 * @return an ArrayList of class
	 */
	public ArrayList<Class<?>> getTrueArrayList() {
		return pTrueParamsClass;
	}

	/** Get the number of parameter from the true signature. */
	public int getTrueNumberParams() {
		return pTrueParamsClass.size();
	}

	/** Check if the signature is empty(true=no param). */
	public boolean isEmptySignature() {
		return (this.getNumberParams() == 0);
	}

	/** Check if the true signature is empty (true=no param). */
	public boolean isEmptyTrueSignature() {
		return (this.getTrueNumberParams() == 0);
	}

	/**
	 * Process input parameters, to call the target service/stub method. If a rude signature class is not the same as in
	 * the true one (Object -> String, int ->Long, ..) we convert the param into them prior to call the target method.
	 * <i>NB: Only in route direction.</i>
	 * 
	 * @param aParamsValues the incoming parameters
	 * @return an array of processed parameters to call the target method
	 * @throws Exception in case of problem.
	 */
	public Object[] processParams(final Object... aParamsValues) throws Exception {
		// The count is checked against the rude signature, but the message reports the true count.
		// The two only differ when no true signature is set.
		if (this.getNumberParams() != aParamsValues.length)
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, "Wrong number of parameters values: " + aParamsValues.length + ", waited: "
					+ this.getTrueNumberParams());

		// Same number of params, let's process them

		for (int i = 0; i < this.getNumberParams(); i++) {
			final Class<?> wCurParamClass = getEltSignature(i);
			// If the true signature is empty this is null, and isX3Primitive below then receives
			// null.
			final Class<?> wTrueCurParamClass = getEltTrueSignature(i);

			if (aParamsValues[i] == null || !(CStructResu.isX3Primitive(wTrueCurParamClass)))
				continue;

			// Here we have a non null x3 param.
			if (!(compareSignature(i)))
				continue;

			if (!(wCurParamClass.isArray())) {
				aParamsValues[i] = CStructResu.convertOut(this.getEltTrueSignature(i), aParamsValues[i]);
			} else {
				// The current param is an array: each element is converted to the element class
				// of the true expected array.

				final Class<?> wEltArrayClass = getElementArrayClass(this.getEltTrueSignature(i));
				final int wLength = Array.getLength(aParamsValues[i]);

				// We create a new array with the same length and apply the same element transcoding
				// to all items of the incoming array.
				final Object wArray = Array.newInstance(wEltArrayClass, wLength);
				for (int j = 0; j < wLength; j++) {
					// Null items keep the new array's default in that slot: null for boxed
					// elements, and zero or false for primitive ones.
					if (Array.get(aParamsValues[i], j) != null) {
						// null items shall not be processed

						Array.set(wArray, j,
								CStructResu.convertOut(wEltArrayClass, Array.get(aParamsValues[i], j)));
					}
				}
				// The caller's array is modified in place and also returned.
				aParamsValues[i] = wArray;
			}

		}
		return aParamsValues;
	}

	/**
	 * Process input of the method by coverting java object to X3Object
	 * 
	 * @param aParamsValues the incoming parameters
	 * @return an array of processed parameters
	 */
	public Object[] processParamsInv(final Object... aParamsValues) {
		for (int i = 0; i < aParamsValues.length; i++) {
			// The caller's array is overwritten in place, element by element.
			aParamsValues[i] = convertJavaObjToX3JavaObj(aParamsValues[i]);
		}

		return aParamsValues;
	}

	/**
	 * Process an incoming result to fit with Bousille Parser. If the incoming result is not the same, we convert it
	 * into conformant classes. <i>NB: Only for InvokeBean,.. </i>
	 * 
	 * @param aResult the incoming result
	 * @return the processed result
	 */
	public Object processResult(final Object aResult) {

		return convertJavaObjToX3JavaObj(aResult);
	}

	/**
	 * Delete the element n of the pParamsClass.
	 * 
	 * @param i the position of the elt
	 * @return the object class
	 */
	public Class<?> removeEltSignature(final int i) {
		// Both lists shrink at the same index so that positions stay aligned. An empty true
		// signature is left alone.
		if (i < this.getNumberParams()) {
			// - Remove in pTrueParamsClass too
			if (!isEmptyTrueSignature() && i < this.getTrueNumberParams()) {
				pTrueParamsClass.remove(i);
			}
			// - Remove in pParamsClass
			return pParamsClass.remove(i);
		}
		return null;
	}

	/**
	 * Delete the element n of the pTrueParamsClass.
	 * 
	 * @param i the position of the elt
	 * @return the object class
	 */
	public Class<?> removeEltTrueSignature(final int i) {
		// This mirrors removeEltSignature, so removing from either side keeps both lists the same
		// length.
		if (i < this.getTrueNumberParams()) {
			// - Remove in pParamsClass
			if (i < this.getNumberParams()) {
				pParamsClass.remove(i);
			}
			// - Remove in pTrueParamsClass
			return pTrueParamsClass.remove(i);
		}
		return null;
	}

	/**
	 * Set the element n of the signature
	 * 
	 * @param i the position of the elt
	 * @param aParamClass the object class
	 */
	public void setEltSignature(final int i, final Class<?> aParamClass) {
		// An index past the end is silently ignored. The list never grows here.
		if (i < this.getNumberParams()) {
			pParamsClass.set(i, aParamClass);
		}
	}

	/**
	 * Set the element n of the trueSignature
	 * 
	 * @param i the position of the elt
	 * @param aTrueParamClass the object class
	 */
	public void setEltTrueSignature(final int i, final Class<?> aTrueParamClass) {
		if (i < this.getTrueNumberParams()) {
			pTrueParamsClass.set(i, aTrueParamClass);
		}
	}

	/**
	 * Set the signature array of class
	 * 
	 * @param aParamsClass the array of class
	 */
	public void setSignature(final Class<?>[] aParamsClass) {
		pParamsClass = new ArrayList<Class<?>>();

		for (int i = 0; i < aParamsClass.length; i++) {
			pParamsClass.add(aParamsClass[i]);
		}

		// - Remove true signature if not equals to signature
		if (getNumberParams() != getTrueNumberParams()) {
			clearTrueSignature();
		}
	}

	/**
	 * Set the signature of the instance.
	 * 
	 * @param aParamsValues array of object used to set this signature.
	 */
	public void setSignature(final Object[] aParamsValues) {
		pParamsClass = new ArrayList<Class<?>>();

		for (int i = 0; i < aParamsValues.length; i++) {
			// A null value gives Object, which then acts as a wildcard in comparisons that accept
			// Object.
			final Class<?> wClass = aParamsValues[i] != null ? aParamsValues[i].getClass() : Object.class;
			pParamsClass.add(wClass);
		}

		// - Remove true signature if not equals to signature
		if (getNumberParams() != getTrueNumberParams()) {
			clearTrueSignature();
		}
	}

	/**
	 * Set the true signature of the instance.
	 * 
	 * @param aTrueParamsClass array of object used to set this signature.
	 */
	public void setTrueSignature(final Class<?>[] aTrueParamsClass) {
		// - This allow to set the true signature only if we have the same size
		if (aTrueParamsClass.length == getNumberParams()) {
			pTrueParamsClass = new ArrayList<Class<?>>();
			for (int i = 0; i < aTrueParamsClass.length; i++) {
				pTrueParamsClass.add(aTrueParamsClass[i]);
			}
		}
	}

	/**
	 * Set the true signature of the instance.
	 * 
	 * @param aTrueParamsValues array of object used to set this signature.
	 */
	public void setTrueSignature(final Object[] aTrueParamsValues) {
		// - This allow to set the true signature only if we have the same size
		if (aTrueParamsValues.length == getNumberParams()) {
			pTrueParamsClass = new ArrayList<Class<?>>();

			for (int i = 0; i < aTrueParamsValues.length; i++) {
				final Class<?> wClass = aTrueParamsValues[i] != null ? aTrueParamsValues[i].getClass() : Object.class;
				pTrueParamsClass.add(wClass);
			}
		}
	}

	/** Convert this instance in String. toString() */
	@Override
	public String toString() {
		return "CSignature" + dumpSignature();
	}

	// ----------------------------------------------------------------------------
	// PRIVATE METHODS
	// ----------------------------------------------------------------------------

	/**
	 * Form an Array containing the true matching x3 Array of the aArrayClass passed in. The input is a standard java
	 * elementary class array.
	 * 
	 * @param aArrayClass the argument class.
	 * @return the matching (Bousille parser-able) elementary java type, or null if no one is found.
	 */
	static private Class<?> getElementArrayClass(final Class<?> aArrayClass) {
		// Array classes not listed here, including Object[], map to null.
		if ((aArrayClass == null) || !aArrayClass.isArray())
			return null;

		if (aArrayClass.equals(Byte[].class))
			return Byte.class;
		if (aArrayClass.equals(byte[].class))
			return byte.class;
		if (aArrayClass.equals(boolean[].class))
			return boolean.class;
		if (aArrayClass.equals(Boolean[].class))
			return Boolean.class;
		if (aArrayClass.equals(Short[].class))
			return Short.class;
		if (aArrayClass.equals(short[].class))
			return short.class;
		if (aArrayClass.equals(Integer[].class))
			return Integer.class;
		if (aArrayClass.equals(int[].class))
			return int.class;
		if (aArrayClass.equals(long[].class))
			return long.class;
		if (aArrayClass.equals(Long[].class))
			return Long.class;
		if (aArrayClass.equals(BigDecimal[].class))
			return BigDecimal.class;
		if (aArrayClass.equals(double[].class))
			return double.class;
		if (aArrayClass.equals(float[].class))
			return float.class;
		if (aArrayClass.equals(Double[].class))
			return Double.class;
		if (aArrayClass.equals(Float[].class))
			return Float.class;
		if (aArrayClass.equals(String[].class))
			return String.class;
		if (aArrayClass.equals(char[].class))
			return char.class;
		if (aArrayClass.equals(Character[].class))
			return Character.class;

		return null;
	}

	// ----------------------------------------------------------------------------
	// TRACES
	// ----------------------------------------------------------------------------

	/**
	 * Trace convert java object into X3Object.
	 * 
	 * @param aJavaObj the mirroir java object.
	 * @param aX3JavaObj the converted object.
	 */
	private void traceConvertJavaObj(final Object aJavaObj, final Object aX3JavaObj) {
		final CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_COJTXJO);
		// Reference identity is used here: "converted" is false whenever the conversion returned
		// the same instance.
		final boolean wConverted = !(aJavaObj == aX3JavaObj);
		wTB.appendDescr(LIB_CONV, wConverted);
		wTB.appendDescr(LIB_JAVAOBJ, new String[] { aJavaObj != null ? aJavaObj.getClass().getName() : LIB_NULL });
		if (wConverted) {
			wTB.appendDescr(LIB_X3JAVAOBJ, new String[] { aX3JavaObj != null ? aX3JavaObj.getClass().getName()
					: LIB_NULL });
		}
		pTracer.trace(this, 9, wTB);
		// The buffer taken from the tracer is handed back after use. Popping without pushing would
		// leak buffers from the tracer's pool.
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * Trace result equality.
	 * 
	 * @param aEqual status of equality.
	 * @param aObject the object parameter.
	 */
	private void traceEqual(final boolean aEqual, final Object aObject) {
		final CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_EQUALS);
		wTB.appendDescr(LIB_EQUAL, aEqual);
		wTB.appendDescr(LIB_OBJ, new String[] { aObject != null ? aObject.getClass().getName() + '_'
				+ aObject.hashCode() : LIB_NULL });
		// This equals trace is reported under CToolFactoryBeans rather than this instance.
		pTracer.trace(CToolFactoryBeans.class, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	// ============================================================================
	// CONSTRUCTORS
	// ============================================================================

	/**
	 * Constructor.
	 * 
	 * @param aTracer the tracer.
	 */
	public CCallSignature(final ITracer aTracer) {
		super();

		pTracer = aTracer;
		pParamsClass = new ArrayList<Class<?>>();
		pTrueParamsClass = new ArrayList<Class<?>>();
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsClass arguments of the method.
	 */
	public CCallSignature(final ITracer aTracer, final Class<?>... aParamsClass) {
		this(aTracer);

		for (int i = 0; i < aParamsClass.length; i++) {
			pParamsClass.add(aParamsClass[i]);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsValues object used to generate the signature.
	 */
	public CCallSignature(final ITracer aTracer, final Object... aParamsValues) {
		this(aTracer);

		for (int i = 0; i < aParamsValues.length; i++) {
			if (aParamsValues[i] != null) {
				pParamsClass.add(aParamsValues[i].getClass());
			} else {
				// If we send a "null", there's no way to know the type of the parameter.
				// So we consider that as an "Object" source signature to allow to match any object.

				pParamsClass.add(Object.class);
			}
		}
	}
}
