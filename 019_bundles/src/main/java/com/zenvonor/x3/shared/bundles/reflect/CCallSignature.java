package com.zenvonor.x3.shared.bundles.reflect;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.zenvonor.x3.shared.bundles.ECallSignatureComparison;

import java.math.BigDecimal;
import java.util.ArrayList;

/*
 * Signature d'appel. Une signature d'appel contient la liste des classes des parametres utilisees dans l'appel. Cette
 * signature est definie sous forme d'instance en initialisant le tableau des classes de parametres. Ensuite les classes
 * peuvent etre manipulees par des methodes de consultation ou de modifications.
 */
public class CCallSignature implements ITraceDescriber, ICallSignature {

	private static final String LIB_METHOD_EQUALS = "equals";
	private static final String LIB_EQUAL = "equal";
	private static final String LIB_OBJ = "Object";
	private static final String LIB_NULL = "null";
	private static final String LIB_METHOD_COJTXJO = "convertJavaObjToX3JavaObj";
	private static final String LIB_CONV = "coverted";
	private static final String LIB_JAVAOBJ = "JavaObj";
	private static final String LIB_X3JAVAOBJ = "aX3JavaObj";

	// attributes
	private ArrayList<Class<?>> pParamsClass; // signature parameters as "declared"
	private ArrayList<Class<?>> pTrueParamsClass; // true signature parameters

	// Tracer into an instance attribute
	private ITracer pTracer;

	/**
	 * Return the component type of an array.
	 * 
	 * @param aArrayClass
	 *            array class.
	 * @return component Java Type is array is formed with a Java type, null otherwise.
	 */
	private static Class<?> getElementArrayClass(Class<?> aArrayClass) {
		// Maps only the listed array types to their element class; any other array, and any
		// non-array, gives null.
		if (aArrayClass != null && aArrayClass.isArray()) {
			if (aArrayClass.equals(Byte[].class))
				return Byte.class;
			if (aArrayClass.equals(boolean[].class))
				return boolean.class;
			if (aArrayClass.equals(Boolean[].class))
				return Boolean.class;
			if (aArrayClass.equals(Short[].class))
				return Short.class;
			if (aArrayClass.equals(short[].class)) {
				return short.class;
			}
			if (aArrayClass.equals(Integer[].class))
				return Integer.class;
			if (aArrayClass.equals(int[].class)) {
				return int.class;
			}
			if (aArrayClass.equals(long[].class))
				return long.class;
			if (aArrayClass.equals(Long[].class)) {
				return Long.class;
			}
			if (aArrayClass.equals(BigDecimal[].class)) {
				return BigDecimal.class;
			}

			if (aArrayClass.equals(double[].class)) {
				return double.class;
			}
			if (aArrayClass.equals(float[].class)) {
				return float.class;
			}
			if (aArrayClass.equals(Double[].class)) {
				return Double.class;
			}
			if (aArrayClass.equals(Float[].class)) {
				return Float.class;
			}

			if (aArrayClass.equals(String[].class)) {
				return String.class;
			}

			if (aArrayClass.equals(char[].class)) {
				return char.class;
			}

			if (aArrayClass.equals(Character[].class)) {
				return Character.class;
			}
			return null;
		}
		return null;
	}

	/**
	 * Both lists start empty, so an instance has no signature until one is set.
	 */
	public CCallSignature(ITracer aTracer) {
		pTracer = aTracer; // initialize logger
		pParamsClass = new ArrayList<Class<?>>();
		pTrueParamsClass = new ArrayList<Class<?>>();
	}

	/**
	 * Constructor Call signature defined by aParamsClass.
	 * 
	 * @param aTracer
	 *            tracer.
	 * @param aParamsClass
	 *            classes of the parameters.
	 */
	public CCallSignature(ITracer aTracer, Class<?>... aParamsClass) {
		this(aTracer); // init pTrace
		// No true signature known
		for (int i = 0; i < aParamsClass.length; i++) {
			pParamsClass.add(aParamsClass[i]);
		}
	}

	/**
	 * Constructor. CCallSignature defined by aParamsValues.
	 * 
	 * @param aTracer
	 *            tracer.
	 * @param aParamsValues
	 *            array of parameters.
	 */
	public CCallSignature(ITracer aTracer, Object... aParamsValues) {
		this(aTracer); // init pTrace
		// No true signature known
		for (int i = 0; i < aParamsValues.length; i++) {
			// A null value gives no runtime class, so Object.class stands in for that slot;
			// compareWithArray can then match it under a rule that accepts Object.
			if (aParamsValues[i] != null) {
				pParamsClass.add(aParamsValues[i].getClass());
			} else {
				pParamsClass.add(Object.class);
			}
		}
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		aTB.appendDescr("NumberParams", getNumberParams());
		aTB.append(dumpSignature());
		return aTB;
	}
	/**
	 * Drop the signature.
	 */
	@Override
	public void clearSignature() {
		pParamsClass = new ArrayList<Class<?>>();
		pTrueParamsClass = new ArrayList<Class<?>>();
	}

	/**
	 * Drop the true signature.
	 */
	@Override
	public void clearTrueSignature() {
		pTrueParamsClass = new ArrayList<Class<?>>();
	}

	/**
	 * Compare the signature with aClasses. Comparaison number of parameters wanted, including parameters compatible with
	 * Object class.
	 * 
	 * @param aClasses
	 *            classes list to compare.
	 * @return true if the 2 arrays are equaled.
	 */
	private boolean compareWithArray(Class<?>[] aClasses) {
		return compareWithArray(aClasses, ECallSignatureComparison.DONTACCEPTOBJECT);
	}

	/**
	 * Compare the signature with aClasses. Comparaison number of parameters wanted, including parameters compatible with
	 * Object class if the rule accept it.
	 * 
	 * @param aClasses
	 *            classes list to compare.
	 * @param aSignatureComparison
	 *            comparison rule.
	 * @return true if the 2 arrays are equaled.
	 */
	@Override
	public boolean compareWithArray(Class<?>[] aClasses, ECallSignatureComparison aSignatureComparison) {
		Class<?> wEltSignature;
		// Complete array
		if (this.getNumberParams() != aClasses.length) {
			return false;
		}
		int wMax = aClasses.length;
		for (int i = 0; i < wMax; i++) {
			wEltSignature = getEltSignature(i);
			// A slot matches when the declared class equals the given class or the X3 class that
			// CStructResu maps the given class to; otherwise only an Object.class entry can match,
			// and only when the rule accepts Object.
			if (wEltSignature.equals(aClasses[i]) || wEltSignature.equals(CStructResu.javaClassToX3Class(aClasses[i]))) {
				continue;
			}
			if (!aSignatureComparison.isAcceptObject()) {
				return false;
			}
			if (!Object.class.equals(aClasses[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compare 2 signatures.
	 * 
	 * @param aSignature
	 *            signature to compare.
	 * @return true if signatures equaled.
	 */
	private boolean compareWithSignature(CCallSignature aSignature) {
		// Compares only the declared signatures; the true signatures are ignored.
		return getArrayList().equals(aSignature.getArrayList());
	}

	/**
	 * Compare the signature with the list of classes aArrayList.
	 * 
	 * @param aArrayList
	 *            classes list.
	 * @return true if the 2 arrays are equaled.
	 */
	private boolean compareWithArrayList(ArrayList<?> aArrayList) {
		// An empty list becomes an empty array, which matches an empty signature.
		return compareWithArray(aArrayList.toArray(new Class[0]));
	}
	/**
	 * Convert a java Object to a java Object known by X3
	 * 
	 * @param aJavaObj
	 *            java object.
	 * @return X3 java object.
	 */
	@Override
	public Object convertJavaObjToX3JavaObj(Object aJavaObj) {
		Object wX3JavaObj = null;
		if (aJavaObj != null) {
			Class<?> wJavaObjClass = aJavaObj.getClass();
			// On verifie si pas besoin de conversion. Si pas de conversion, on resort telle que.
			if (!CStructResu.isX3Primitive(wJavaObjClass) || CStructResu.isX3Type(wJavaObjClass)) {
				wX3JavaObj = aJavaObj;
			} else {
				if (!wJavaObjClass.isArray()) {
					wX3JavaObj = CStructResu.convertIn(aJavaObj);
				} else {
					// The element class comes from the fixed table in getElementArrayClass; for
					// array types outside that table it is null and the array creation below
					// fails.
					Class<?> wEltArrayClass = getElementArrayClass(wJavaObjClass);
					int wLength = java.lang.reflect.Array.getLength(aJavaObj);
					// Each element is converted with convertIn, so the new array's component type
					// must be the X3 class of the source element class.
					Object wArray = java.lang.reflect.Array.newInstance(CStructResu.javaClassToX3Class(wEltArrayClass), wLength);
					for (int i = 0; i < wLength; i++) {
						java.lang.reflect.Array.set(wArray, i, CStructResu.convertIn(java.lang.reflect.Array.get(aJavaObj, i)));
					}
					wX3JavaObj = wArray;
				}
			}
		}
		// Some log
		if (pTracer.isTraceDebugOn()) {
			traceConvertJavaObj(aJavaObj, wX3JavaObj);
		}
		// Return
		return wX3JavaObj;
	}

	private String dump(ArrayList<Class<?>> aParamsClass) {
		String wStringSignature = "(";
		for (int i = 0; i < aParamsClass.size(); i++) {
			wStringSignature = wStringSignature + aParamsClass.get(i).getName();
			if (i < aParamsClass.size() - 1) {
				wStringSignature = wStringSignature + ", ";
			}
		}
		wStringSignature = wStringSignature + ")";
		return wStringSignature;
	}

	/**
	 * Dump signature.
	 * 
	 * @return signature as string.
	 */
	@Override
	public String dumpSignature() {
		return dump(pParamsClass);
	}

	/**
	 * Dump true signature.
	 * 
	 * @return true signature as string.
	 */
	@Override
	public String dumpTrueSignature() {
		return dump(pTrueParamsClass);
	}

	/**
	 * Compare with an Object. Equaled to Object are : CCallSignature, Class[] or ArrayList.
	 * 
	 * @param aObject
	 *            objet to compare.
	 * @return true if objects equaled.
	 */
	@Override
	public boolean equals(Object aObject) {
		boolean wEqual = false;

		// Only CCallSignature, Class[] and ArrayList can compare equal; any other object, null
		// included, gives false.
		if (aObject instanceof CCallSignature) {
			wEqual = compareWithSignature((CCallSignature) aObject);
		} else if (aObject instanceof Class[]) {
			wEqual = compareWithArray((Class[]) aObject);
		} else if (aObject instanceof ArrayList) {
			wEqual = compareWithArrayList((ArrayList) aObject);
		}
		// Some log
		if (pTracer.isTraceDebugOn()) {
			traceEqual(wEqual, aObject);
		}
		// Return
		return wEqual;
	}

	/**
	 * Get the signature as an array.
	 * 
	 * @return signature as an array.
	 */
	@Override
	public Class<?>[] getArray() {
		// An empty signature yields an empty array, so callers can rely on the length being 0.
		return pParamsClass.toArray(new Class[0]);
	}

	/**
	 * Get the signature as an ArrayList.
	 * 
	 * @return signature as an ArrayList.
	 */
	@Override
	public ArrayList<Class<?>> getArrayList() {
		// Returns the live internal list, so changes made by the caller change this signature.
		return pParamsClass;
	}

	/**
	 * Get signature element i.
	 * 
	 * @param i
	 *            element number.
	 * @return signature element i.
	 */
	@Override
	public Class<?> getEltSignature(int i) {
		// Only the upper bound is checked; a negative index reaches ArrayList.get and throws.
		if (i < getNumberParams()) {
			return pParamsClass.get(i);
		}
		return null;
	}

	/**
	 * Get true signature element i.
	 * 
	 * @param i
	 *            element number.
	 * @return true signature element i.
	 */
	@Override
	public Class<?> getEltTrueSignature(int i) {
		if (i < getTrueNumberParams()) {
			return pTrueParamsClass.get(i);
		}
		return null;
	}

	/**
	 * get number of parameters in the signature.
	 * 
	 * @return number of parameters in the signature.
	 */
	@Override
	public int getNumberParams() {
		return pParamsClass.size();
	}

	/**
	 * Get the true signature as an array.
	 * 
	 * @return true signature as an array.
	 */
	@Override
	public Class<?>[] getTrueArray() {
		// As with getArray, an empty true signature yields a one-element array holding null.
		return pTrueParamsClass.toArray(new Class[1]);
	}

	/**
	 * Get the true signature as an ArrayList.
	 * 
	 * @return true signature as an ArrayList.
	 */
	@Override
	public ArrayList<Class<?>> getTrueArrayList() {
		// Returns the live internal list, as with getArrayList.
		return pTrueParamsClass;
	}

	/**
	 * get number of parameters in the true signature.
	 * 
	 * @return number of parameters in the true signature.
	 */
	@Override
	public int getTrueNumberParams() {
		return pTrueParamsClass.size();
	}

	/**
	 * Indicate if the signature is empty or not.
	 * 
	 * @return True if the signature is empty
	 */
	@Override
	public boolean isEmptySignature() {
		return getNumberParams() == 0;
	}

	/**
	 * Indicate if the true signature is empty or not.
	 * 
	 * @return True if the true signature is empty
	 */
	@Override
	public boolean isEmptyTrueSignature() {
		return getTrueNumberParams() == 0;
	}

	/**
	 * Process the parameters.
	 * 
	 * @param aParamsValues
	 *            parameters to process.
	 * @return processed parameters.
	 * @throws Exception
	 *             if the number of parameters doesn't match the signature.
	 */
	@Override
	public Object[] processParams(Object... aParamsValues) throws Exception {
		Object wArray;
		Class<?> wEltArrayClass;

		// Complete array
		if (getNumberParams() == aParamsValues.length) {
			// The values are converted in place, so the caller's array is changed as well as
			// returned.
			for (int i = 0; i < getNumberParams(); i++) {
				if (aParamsValues[i] == null) {
					continue;
				}
				// A slot is converted only when its value is non-null, its true class is an X3
				// primitive and the declared class differs from the true class; all other values
				// pass through unchanged.
				if (!CStructResu.isX3Primitive(getEltTrueSignature(i))) {
					continue;
				}
				if (getEltSignature(i).equals(getEltTrueSignature(i))) {
					continue;
				}
				// Si le parametre n'est pas un tableau
				Class<?> wCurParamClass = getEltSignature(i);
				if (!wCurParamClass.isArray()) {
					aParamsValues[i] = CStructResu.convertOut(getEltTrueSignature(i), aParamsValues[i]);
				} else {
					// Elt type of array
					wEltArrayClass = getElementArrayClass(getEltTrueSignature(i));
					int wLength = java.lang.reflect.Array.getLength(aParamsValues[i]);
					wArray = java.lang.reflect.Array.newInstance(wEltArrayClass, wLength);
					for (int j = 0; j < wLength; j++) {
						if (java.lang.reflect.Array.get(aParamsValues[i], j) != null) {
							java.lang.reflect.Array.set(wArray, j, CStructResu.convertOut(wEltArrayClass, java.lang.reflect.Array.get(aParamsValues[i], j)));
						}
					}
					aParamsValues[i] = wArray;
				}
			}
			return aParamsValues;

		} else {
			// The message reports the true signature size as the expected count, while the test
			// above compares against the declared signature size.
			throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, "Wrong number of parameters values: " + aParamsValues.length + ", waited: " + getTrueNumberParams());
		}
	}

	/**
	 * Process the calling parameters before calling a method.
	 * 
	 * @param aParamsValues
	 *            parameters to process.
	 * @return processed parameters.
	 */
	@Override
	public Object[] processParamsInv(Object... aParamsValues) {
		// Process parameters
		for (int i = 0; i < aParamsValues.length; i++) {
			// Each value is replaced in place in the caller's array by its X3 form.
			aParamsValues[i] = this.convertJavaObjToX3JavaObj(aParamsValues[i]);
		}
		return aParamsValues;
	}

	/**
	 * Process the result.
	 * 
	 * @param aResult
	 *            the result to process.
	 * @return processed result.
	 */
	@Override
	public Object processResult(Object aResult) {
		return convertJavaObjToX3JavaObj(aResult);
	}

	/**
	 * If i < numberParams -- remove signature element i.
	 * 
	 * @param i
	 *            element number.
	 * @return removed signature element.
	 */
	@Override
	public Class<?> removeEltSignature(int i) {
		if (i < getNumberParams()) {
			// Remove it from true signature as well
			if (i < getTrueNumberParams()) {
				pTrueParamsClass.remove(i);
			}
			return pParamsClass.remove(i);
		}
		return null;
	}

	/**
	 * If i < numberTrueParams -- remove true signature element i.
	 * 
	 * @param i
	 *            element number.
	 * @return removed true signature element.
	 */
	@Override
	public Class<?> removeEltTrueSignature(int i) {
		if (i < getTrueNumberParams()) {
			// Remove it from signature as well
			if (i < getNumberParams()) {
				pParamsClass.remove(i);
			}
			// Remove it from true signature
			return pTrueParamsClass.remove(i);
		}
		return null;
	}

	/**
	 * If i < numberParams -- set the class of the element i.
	 * 
	 * @param i
	 *            element number.
	 * @param aParamClass
	 *            class of the element.
	 */
	@Override
	public void setEltSignature(int i, Class<?> aParamClass) {
		if (i < getNumberParams()) {
			pParamsClass.set(i, aParamClass);
		}
	}

	/**
	 * If i < numberTrueParams -- set the true class of the element i.
	 * 
	 * @param i
	 *            element number.
	 * @param aTrueParamClass
	 *            class of the element.
	 */
	@Override
	public void setEltTrueSignature(int i, Class<?> aTrueParamClass) {
		if (i < getTrueNumberParams()) {
			pTrueParamsClass.set(i, aTrueParamClass);
		}
	}

	/**
	 * Wipe the old signature and set the new one to Classes expected.
	 * 
	 * @param aParamsClass
	 *            signature.
	 */
	@Override
	public void setSignature(Class<?>[] aParamsClass) {
		pParamsClass = new ArrayList<Class<?>>();
		for (int i = 0; i < aParamsClass.length; i++) {
			pParamsClass.add(aParamsClass[i]);
		}
		// The true signature is kept only while it has the same length as the new declared
		// signature; otherwise it is dropped so the two lists never disagree in length.
		if (getNumberParams() != getTrueNumberParams()) {
			clearTrueSignature();
		}
	}

	/**
	 * Wipe the old signature and set the new one.
	 * 
	 * @param aParamsValues
	 *            parameters.
	 */
	@Override
	public void setSignature(Object[] aParamsValues) {
		pParamsClass = new ArrayList<Class<?>>();
		for (int i = 0; i < aParamsValues.length; i++) {
			// A null value is recorded as Object.class, as in the value constructor.
			if (aParamsValues[i] != null) {
				pParamsClass.add(aParamsValues[i].getClass());
			} else {
				pParamsClass.add(java.lang.Object.class);
			}
		}
		// Avec la nouvelle signature la vraie ne sera plus definie
		if (getNumberParams() != getTrueNumberParams()) {
			clearTrueSignature();
		}
	}

	/**
	 * Wipe the old true signature and set the new one.
	 * 
	 * @param aTrueParamsClass
	 *            parameters.
	 */
	@Override
	public void setTrueSignature(Class<?>[] aTrueParamsClass) {
		// A true signature is accepted only when its length matches the declared signature;
		// otherwise the call does nothing, and no error is reported.
		if (aTrueParamsClass.length == getNumberParams()) {
			pTrueParamsClass = new ArrayList<Class<?>>();
			for (int i = 0; i < aTrueParamsClass.length; i++) {
				pTrueParamsClass.add(aTrueParamsClass[i]);
			}
		}
	}

	/**
	 * Wipe the old true signature and set the new one.
	 * 
	 * @param aTrueParamsValues
	 *            parameters.
	 */
	@Override
	public void setTrueSignature(Object[] aTrueParamsValues) {
		if (aTrueParamsValues.length == getNumberParams()) {
			pTrueParamsClass = new ArrayList<Class<?>>();
			for (int i = 0; i < aTrueParamsValues.length; i++) {
				// A null value is recorded as Object.class.
				if (aTrueParamsValues[i] != null) {
					pTrueParamsClass.add(aTrueParamsValues[i].getClass());
				} else {
					pTrueParamsClass.add(Object.class);
				}
			}
		}
	}

	/**
	 * Default string signature.
	 * 
	 * @return string CCallSignature.
	 */
	@Override
	public String toString() {
		return "CSignature" + dumpSignature();
	}

	/**
	 * Log convertJavaObjToX3JavaObj.
	 * 
	 * @param aJavaObj
	 *            java object.
	 * @param aX3JavaObj
	 *            X3 java object.
	 */
	private void traceConvertJavaObj(Object aJavaObj, Object aX3JavaObj) {
		// The buffer is popped from the tracer and pushed back after tracing, so every pop must be
		// matched by a push.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_COJTXJO);
		// A conversion is recorded as a change of reference, so a value returned unchanged logs as
		// not converted.
		boolean wConverted = aJavaObj != aX3JavaObj;
		wTB.appendDescr(LIB_CONV, wConverted);
		wTB.appendDescr(LIB_JAVAOBJ, new String[] { (aJavaObj != null) ? aJavaObj.getClass().getName() : LIB_NULL });
		if (wConverted) {
			wTB.appendDescr(LIB_X3JAVAOBJ, new String[] { (aX3JavaObj != null) ? aX3JavaObj.getClass().getName() : LIB_NULL });
		}
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * Log equals.
	 * 
	 * @param aEqual
	 *            comparison result.
	 * @param aObject
	 *            compared object.
	 */
	private void traceEqual(boolean aEqual, Object aObject) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_EQUALS);
		wTB.appendDescr(LIB_EQUAL, aEqual);
		wTB.appendDescr(LIB_OBJ, new String[] { (aObject != null) ? aObject.getClass().getName() + '_' + aObject.hashCode() : LIB_NULL });
		pTracer.trace("Bean", 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

}
