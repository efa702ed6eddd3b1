package com.zenvonor.x3.shared.bundles.reflect;

import com.zenvonor.x3.shared.bundles.ECallSignatureComparison;

import java.util.ArrayList;

/**
 * ICallSignature<br>
 *
 */
public abstract interface ICallSignature
{ // ICallSignature begin

	/**
	 * Clears the call signature.
	 */
	public void clearSignature();

	/**
	 * Clears the true signature.
	 */
	public void clearTrueSignature();

	/**
	 * @return array
	 */
	public Class<?>[] getArray();

	/**
	 * @return array
	 */
	public ArrayList<Class<?>> getArrayList();

	/**
	 * @return true or false
	 */
	public abstract boolean isEmptySignature();

	/**
	 * @return true or false
	 */
	public abstract boolean isEmptyTrueSignature();

	/**
	 * Return the total number of the signature paramenters.
	 *
	 * @return the total number of paramenters.
	 */
	public abstract int getNumberParams();

	/**
	 * @return array
	 */
	public Class<?>[] getTrueArray();

	/**
	 * @return Effective java.lang.Class array
	 */
	public ArrayList<Class<?>> getTrueArrayList();

	/**
	 * @return the total number of the true signature paramenters.
	 */
	public int getTrueNumberParams();

	/**
	 * Compare the default call signature with the signature in parameter. Returns true if the signature in parameter is the same as the default call signature.
	 *
	 * @param aSignature
	 *            Signature to compare with the call signature
	 * @return boolean
	 */
	public boolean equals(Object aSignature);

	/**
	 * Compare call signature with destination signature. If signatures equal return true<br>
	 * Bullets class compared to array values must be compatible with destination parameter classes<br>
	 *
	 * @param aParams
	 *            destination parameters array.
	 * @param aComparison
	 *            mode from ECallSignatureComparison (DontAcceptObject, AcceptObject)
	 * @return true If the number of elements of the two signatures are identical and if for all the index indices, the class defined in the Signature conforms to
	 *             the class passed in parameter (aParams).
	 */
	public abstract boolean compareWithArray(Class<?>[] aParams, ECallSignatureComparison aComparison);

	/**
	 * Returns the signature data type for parameter defined by the passed index.
	 *
	 * @param aIndex
	 *            Position (index origin 0) of the desired Java object type of the signature
	 * @return wClass Java class of the desired signature type
	 */
	public abstract Class<?> getEltSignature(int aIndex);

	/**
	 * Return the class of the parameter specified by the index.
	 *
	 * @param aIndex
	 *            Position (index origin 0) of the desired java object type of the signature
	 *
	 * @return wClass java class of the desired signature type
	 */
	public abstract Class<?> getEltTrueSignature(int aIndex);

	/**
	 * Remove the element from the signature and returns the type of the removed element. Needed when you have already extracted one of the signature parameters
	 * and then you have to remove the parameter from the
	 * signature so that the list does not contain it.<br>
	 * Attention, this method can raise an exception if the parameter to be removed does not exist in the signature.
	 *
	 * @param aIndex
	 *            Position (index origin 0) of the desired Java object type of the signature
	 *
	 * @return wClass Java class of the desired signature type
	 */
	public abstract Class<?> removeEltSignature(int aIndex);

	/**
	 * Remove the element from the real signature, and returns the type of the removed element. Was previously extracted one of the signature parameters, the
	 * parameter must be removed from the list so that it does not
	 * contain it.<br>
	 * Attention, this method can raise an exception if the parameter to be removed does not exist in the signature.
	 *
	 * @param aIndex
	 *            Position (index origin 0) of the desired Java object type of the signature
	 *
	 * @return Java class of the desired signature type which has just been deleted.
	 */
	public abstract Class<?> removeEltTrueSignature(int aIndex);

	/**
	 * Save the arrays of java class (Class) on a group defined by the passed Signature to represent a method signature called.
	 *
	 * @param aParams
	 *            List de paramètres pour la backup signature
	 */
	public void setSignature(Class<?>[] aParams);

	/**
	 * Save the arrays of java class (Class) on a group defined by the passed Signature to represent a method signature called.
	 *
	 * @param aParams
	 *            List de paramètres pour la backup signature
	 */
	public void setSignature(Object[] aParams);

	/**
	 * Saves the signature (array of Java class) passed in parameter. Used when a java method sought is found.
	 *
	 * @param aParams
	 *            Signature to save
	 */
	public void setTrueSignature(Class<?>[] aParams);

	/**
	 * Saves the signature (array of Java class) passed in parameter. Used when a java method sought is found.
	 *
	 * @param aParams
	 *            Signature to save.
	 */
	public void setTrueSignature(Object[] aParams);

	/**
	 * Introduce an element (Class) in the arrays of java class (Class), representing the called signature at the position indicated by the integer. The element
	 * (class) of the tab logically originally located
	 * at the indicated position integer, is pushed forward.
	 *
	 * @param aIndex
	 * @param aParamType
	 */
	public abstract void setEltSignature(int aIndex, Class<?> aParamType);

	/**
	 * Introduce an element (Class) in the arrays of java classes (Class), representing the real signature at the position indicated by the integer. The element
	 * (class) of the tab logically originally located at the
	 * indicated position integer, is pushed forward.
	 *
	 * @param aIndex
	 * @param aParamType
	 */
	public abstract void setEltTrueSignature(int aIndex, Class<?> aParamType);

	/**
	 * Display the Calling Signature
	 *
	 * @return Display of ICallSignature
	 */
	public abstract String toString();

	/**
	 * Dumpe the Calling Signature
	 *
	 * @return Display de la signature d'appel
	 */
	public abstract String dumpSignature();

	/**
	 * Dumpe the Calling Signature
	 *
	 * @return Display of CallSignature
	 */
	public abstract String dumpTrueSignature();

	/**
	 * Publics: Dumps "aParamsValues" into an object list (object []) to allow the invoke of a java method.<br>
	 * "aParamsValues" values are processed following the signature "CallSignature", not the signature "TrueCallSignature", as the user passes the objects in
	 * parameter in the user class context (X3: CBBundle, Char, Java classes, etc.)<br>
	 * Parameters values are processed to allow the invoke of java methods (Bundle-> String, Char -> String, Array X3 -> Array Java, etc.)<br>
	 *
	 * @param aParamsValues
	 *            Optional parameters values to display and whose signature is in "CallSignature".
	 *
	 * @return The table of unbiased objects resulting from the dump "aParamsValues"
	 *
	 * @throws Exception
	 */
	public abstract Object[] processParams(Object... aParamsValues) throws Exception;

	/**
	 * Rebuilding the signature "CallSignature" from the true signature "TrueCallSignature" to restore the strong types of user class parameters which have been
	 * cast to release the Java object (Char -> String, Array Java -> Array X3, etc **)<br>
	 *
	 * @param aParamsValues
	 *            Optional parameters values to display and whose signature is in "TrueCallSignature".
	 *
	 * @return The original unbiased list of parameters in the signature "CallSignature"
	 */
	public abstract Object[] processParamsInv(Object... aParamsValues);

	/**
	 * Returns the result returned "aResult" of a method processed by java.lang.reflect.Method.invoke() to processing to a X3 consistent model signature.<br>
	 * This process then converts the results from Java to X3 Object to be used from a Script X3 or an Operator X3.<br>
	 *
	 * @param aResult
	 *            Result of a java method after it is called
	 *
	 * @return Object resulting from the conversion of "aResult", usable in a X3 process.
	 */
	public Object processResult(Object aResult);

	/**
	 * Converts a Java object to an X3 Java object following the signature classes<br>
	 *
	 * @param aObject
	 *            Java Object to convert
	 * @return Converted Java Object following the signature class X3
	 */
	public Object convertJavaObjToX3JavaObj(Object aObject);

} // ICallSignature end
