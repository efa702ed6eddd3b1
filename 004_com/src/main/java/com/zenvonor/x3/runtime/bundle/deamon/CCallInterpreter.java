package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.server.ixvodex.CAckCallParameter;
import com.ixvodex.x3.comm.server.ixvodex.CAckCallParameters;
import com.zenvonor.x3.runtime.bundle.deamon.broker.CBroker;
import com.zenvonor.x3.runtime.bundle.deamon.broker.CBrokerException;
import com.zenvonor.x3.shared.bundles.CToolObject;
import com.zenvonor.x3.shared.bundles.IReport;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * A class to execute call.
 */
public class CCallInterpreter extends CToolObject {
    /**
     * Specials traces
     */
    private final static String LIB_AFTER = " After:";

    private final static String LIB_BEFORE = " Before:";
    private final static String LIB_CLASS = "ObjectClass";
    private final static String LIB_ID = "Object/Class ID";
    private final static String LIB_METHOD = "Method";
    private final static String LIB_METHOD_EM = "executeMethod";
    private final static String LIB_METHOD_FIM = "findAndInvokeMethod";
    private final static String LIB_METHOD_INTERPRET = "interpret";
    private final static String LIB_METHOD_UAP = "pdateAckCallParameter";
    private final static String LIB_NULL = "null";
    private final static String LIB_OBJECT = "ObjectInst";
    private final static String LIB_PARAMIDX = "ParamIdx";
    private final static String LIB_SIGN = "signature";
    private final static String LIB_FACTORYCLASS = "IsFactoryClass";
    private final static String LIB_VAL = "Value";
    private final static String LIB_VALUEIDX = "ValueIdx";

    /**
     * This is used as a regular expression by String.split, so a separator with regex meaning such
     * as "." or "|" would need escaping.
     */
    private final static String TARGET_SEPARATOR = ":";
    /**
     * Broker of session
     */
    private final CBroker pBroker;
    private final IReport pReport;

    /**
     * Logger of current call
     */

    private final ITracer pTracer;

    /**
     * Compare 2 objects and return true if it's equals. Using equals method for non null objects and == for null objects.
     */
    private static boolean areEquals(Object aOldValue, Object aNewValue) {
        // Null-safe. Non-null values use their own equals, so arrays compare by identity.
        if (aOldValue == null) return aNewValue == null;
        return aOldValue.equals(aNewValue);
    }

    /**
     * Replace Ids by right object instances  or array of object instances if they registered in a broker. Array elements whose id can't be resolved are set to null.
     *
     * @param aBroker  broker where will find object instances for ids
     * @param aValues  list of values
     * @return (Object[]) list of values where was done replacement of Ids by object instances
     */
    private static Object[] convertIds(CBroker aBroker, Object[] aValues) throws Exception {
        // Works in place: the passed array is modified and also returned.
        for (int i = 0; i < aValues.length; i++) {
            if (aValues[i] == null) continue;
            // if value is id of registered object in broker then replace id value by object instance
            if ((aValues[i] instanceof String) && CBroker.isBrokerID((String) aValues[i])) {
                aValues[i] = aBroker.getObject((String) aValues[i]);
                // if value is array of string and it's id then replace array of string by array of object that have right common class
            } else if (aValues[i] instanceof String[] && Array.getLength(aValues[i]) > 0 && CBroker.isBrokerID((String) Array.get(aValues[i], 0))) {

                // Only a String[] whose first element is a broker id reaches here. Empty arrays
                // and arrays starting with a plain string are left unchanged.
                int wLength = Array.getLength(aValues[i]);
                // earlier create Object[] array from String[] and then create right array to avoid error create arrays as Object[] if common class for all elements is Object
                Object wArray = Array.newInstance(Object.class, wLength);
                for (int j = 0; j < wLength; j++) {
                    try {
                        Array.set(wArray, j, aBroker.getObject((String) Array.get(aValues[i], j)));
                    } catch (CBrokerException e) {
                        // if current string can't be resolved then set null to array by position j
                        Array.set(wArray, j, null);
                    }
                }

                // A null element (an id that could not be resolved) has an empty hierarchy, so the
                // common class falls back to Object. Every element is an instance of the result or
                // null, so the copy into the typed array cannot fail on element type. Example: an
                // Integer and a Long give Number and a Number[], while an Integer with an
                // unresolved id gives an Object[].
                Class<?> wCommonClass = findCommonSuperClass((Object[]) wArray);
                // create array of common class
                aValues[i] = Array.newInstance(wCommonClass, wLength);
                // copy results from Object[] to array of common class
                System.arraycopy(wArray, 0, aValues[i], 0, wLength);
            }
        }

        return aValues;
    }

    /**
     * For each element in array tries to get id of object instance stored in broker. Null values and values of X3 type are stored as is.
     *
     * @param aBroker  broker where will find object instances for ids
     * @param aValues  list of values
     * @return (Object[]) list of values where was done replacement of object instances by Ids
     */
    private static Object[] convertObjects(CBroker aBroker, Object[] aValues) throws Exception {
        // Works in place like convertIds; null entries stay null.
        for (int i = 0; i < aValues.length; i++) {
            if (aValues[i] == null) continue;
            Class<?> wCurClass = aValues[i].getClass();
            // if object of array value isn't instance of x3 type class then regisers object in broker and find id of this object
            if (!CStructResu.isX3Type(wCurClass)) {
                // if value is not array then it is of single object
                if (!wCurClass.isArray()) {
                    // The object is replaced by the value returned from putInstance.
                    aValues[i] = aBroker.putInstance(aValues[i]);
                    // if value of array
                } else {
                    // check if array itself is registered, if so then we don't need to create array of id but use id of the array
                    if (aBroker.containsObject(aValues[i])) {
                        aValues[i] = aBroker.findIdFromInstance(aValues[i]);
                        // then register each instance of array and write id of each object
                    } else {
                        // Each element is registered separately, including null elements, whose
                        // handling is left to putInstance.
                        int wLength = Array.getLength(aValues[i]);
                        // create array of String
                        Object wArray = Array.newInstance(String.class, wLength);
                        // for each object of array
                        for (int j = 0; j < wLength; j++) {
                            // set id of objects stored in current array to new array of String. the method putInstance returns id of current object
                            Array.set(wArray, j, aBroker.putInstance(Array.get(aValues[i], j)));
                        }
                        // replace element of value array by array of id
                        aValues[i] = wArray;
                    }
                }
            }
        }
        return aValues;
    }

    /**
     * For each element in aObjectList finds common superclass Returns common superclass
     *
     * @param aObjectList list of object instances
     * @return Class<?> common superclass for elements of aList
     */
    private static Class<?> findCommonSuperClass(Object[] aObjectList) {
        Class<?>[][] wHierachyClassLists = getClassHierarchies(aObjectList);
        // the min common superclass the Object.class
        Class<?> wCommonClass = Object.class;

        // An empty input would fail on index 0; convertIds only calls this for non-empty arrays.
        for (int i = 0; i < wHierachyClassLists[0].length; i++) {

            if (wHierachyClassLists[0][i] == null) break;

            int j = 1;

            // !!check length of current class hierarchy. to not go out of array bounds!!
            while (j < wHierachyClassLists.length && wHierachyClassLists[j].length > i && wHierachyClassLists[j][i].equals(wHierachyClassLists[0][i])) {
                j++;
            }

            // A level counts only when every hierarchy matches it. Each list starts at the top, so
            // a deeper level can match only if all earlier ones did, and the deepest match is
            // kept.
            if (j == wHierachyClassLists.length) {
                wCommonClass = wHierachyClassLists[0][i];
            }
        }

        return wCommonClass;
    }

    /**
     * For each element on aObjectList return its class hierarchy.That is array of classes array where element of Class[][] will be array of superclasses of aList element (array of superclasses begins from the topmost superclass below Object).
     *
     * @param aObjectList list of objects
     * @return Class<?>[][] array of array of elements of its class hierarchy
     */
    private static Class<?>[][] getClassHierarchies(Object[] aObjectList) {
        Class<?>[][] wHierachyClassLists = new Class<?>[aObjectList.length][];
        for (int i = 0; i < wHierachyClassLists.length; i++) {
            wHierachyClassLists[i] = getClassHierarchy(aObjectList[i]);
        }

        return wHierachyClassLists;
    }

    /**
     * For aObjectInst finds elements of its class hierarchy That is array of classes where element of Class[] will be superclasses of aObjectInst's class (array begins from the topmost superclass below Object and ends with the object's class). Empty for null.
     *
     * @param aObjectInst object, whose class hierarchy will be find
     * @return Class<?>[] array of elements of its class hierarchy
     */
    private static Class<?>[] getClassHierarchy(Object aObjectInst) {
        ArrayList<Class<?>> wClassList = new ArrayList<Class<?>>();

        if (aObjectInst != null) {
            Class<?> wCurClass = aObjectInst.getClass();
            // Walks up to, but excluding, Object, and collects no interfaces. Inserting at index 0
            // puts the topmost class first; for example, an Integer gives [Number, Integer].
            while (!wCurClass.equals(Object.class)) {
                wClassList.add(0, wCurClass);
                wCurClass = wCurClass.getSuperclass();
            }
        }
        return wClassList.toArray(new Class[0]);
    }

    /**
     * Checks if the class directly implements IFactoryClass
     *
     * @param aObjectClass current class
     * @return true if aObjectClass implements IFactoryClass;  if aObjectClass = null then return false.
     */
    private static boolean isFactoryClass(Class<?> aObjectClass) {
        // Only interfaces declared directly by this class count; one inherited from a superclass
        // or through another interface is not found.
        if (aObjectClass != null) {
            Class<?>[] wInterfaces = aObjectClass.getInterfaces();

            for (int i = 0; i < wInterfaces.length; i++) {
                if (wInterfaces[i].equals(IFactoryClass.class)) return true;
            }
        }
        return false;
    }

    /**
     * Checks the return type of the method; the method is returned unchanged.
     */
    private static Method validMethod(Method aMethod) throws Exception {
        if (aMethod.getReturnType().isArray() && !aMethod.getReturnType().equals(CStructResu.x3TypeToJavaClass(124))) {
            return aMethod;
        }
        return aMethod;
    }

    /**
     * Create manager
     *
     * @param aTracer logger of current call
     * @param aBroker broker of current session
     */
    public CCallInterpreter(ITracer aTracer, CBroker aBroker, IReport aReport) {
        pTracer = aTracer;
        pBroker = aBroker;
        pReport = aReport;
    }

    /**
     * Destroyer
     */
    public void destroy() throws Exception {
    }

    /**
     * Execute method, as factory method if the class implements IFactoryClass
     *
     * @param aObjectClass        Objects Class
     * @param aObjectInst         Object instance
     * @param aMethodName         Name of method to execute
     * @param aAckCallParameters CAckCallParameters parameters to execute the method
     * @return Object result of execution
     */
    private Object executeMethod(Class<?> aObjectClass, Object aObjectInst, String aMethodName, CAckCallParameters aAckCallParameters) throws Exception {

        // Ids are resolved before the signature is built, so the signature comes from the
        // instances rather than their string ids.
        Object[] wParamsValues = convertIds(pBroker, aAckCallParameters.getParamsValues());
        Object wResult = null;
        // check IFactoryClass, if yes then use another method execution

        boolean wIsFactoryClass = isFactoryClass(aObjectClass);

        traceExecMethod(aObjectClass, wIsFactoryClass, aObjectInst);

        if (wIsFactoryClass) {
            // factory methods receive all parameters as a single Object[]
            CCallSignature wSignature = new CCallSignature(pTracer, new Class<?>[]{Object[].class});
            // The parameter array is wrapped in a one-element Object[] so that invoke passes it as
            // the single Object[] argument instead of spreading its entries as separate arguments.
            wResult = findAndInvokeMethod(aObjectClass, aObjectInst, aMethodName, wSignature, new Object[]{wParamsValues});
        } else {
            CCallSignature wSignature = new CCallSignature(pTracer, wParamsValues);
            wResult = findAndInvokeMethod(aObjectClass, aObjectInst, aMethodName, wSignature, wParamsValues);
        }

        // if broker not invoke its method
        if (!pBroker.equals(aObjectInst)) {
            wParamsValues = convertObjects(pBroker, wParamsValues);
            updateAckCallParameters(aAckCallParameters, wParamsValues);
        }

        // if result is not of X3 type
        if (wResult != null && !CStructResu.isX3Type(wResult.getClass())) {
            wResult = pBroker.putInstance(wResult);
        }

        return wResult;
    }

    /**
     * Find method by given name and signature for given object or class and invoke it by given parameters array
     *
     * @param aObjectClass   class of object whose method is being executed
     * @param aObjectInst    object instance whose method is being executed
     * @param aMethodName    name of executing method
     * @param aSignature     signature of  executing method
     * @param aParamsValues parameters for executing method
     * @return object result of execution
     */
    private Object findAndInvokeMethod(Class<?> aObjectClass, Object aObjectInst, String aMethodName, CCallSignature aSignature, Object[] aParamsValues) throws Exception {
        traceFimBefore(aMethodName, aSignature);

        Method wMethod = CToolReflection.findMethod(aObjectClass, aMethodName, aSignature);
        wMethod = validMethod(wMethod);

        Object wResult = CToolReflection.invoke(wMethod, aObjectInst, aSignature, aParamsValues);

        traceFimAfter(wMethod, aSignature, wResult);

        return wResult;
    }

    /**
     * Interprets call for given Object
     *
     * @param aTarget            target having 2 parts separated by ':' as follows: 1. Object id or/and Java's class name. 2. method name
     * @param aAckCallParameters parameters to execute the method
     * @return Object result of execution.
     */
    public Object interpret(String aTarget, CAckCallParameters aAckCallParameters) throws Exception {
        // parse target
        String[] wTargetParts = aTarget.split(TARGET_SEPARATOR);

        // split drops trailing empty strings, so "obj:" yields one part and is rejected, as is
        // "a:b:c". ":m" passes with an empty object id.
        if (wTargetParts.length != 2) {
            throw new CDeamonException(CDeamonException.TARGET_ERROR, "Can't interpret. Incorrect target: \"" + aTarget + "\". It does'nt contain 2 parts separated by '" + TARGET_SEPARATOR +"'.");
        }

        String wObjectId = wTargetParts[0];
        String wMethodName = wTargetParts[1];

        traceInterpret(wObjectId, wMethodName);

        Object wResult;
        //static call for broker
        if (CBroker.isBrokerItSelf(wObjectId)) {
            // This test comes before isBrokerID, so it takes precedence if an id satisfies both.
            wResult = executeMethod(pBroker.getClass(), pBroker, wMethodName, aAckCallParameters);
        } else if (CBroker.isBrokerID(wObjectId)) {
            wResult = executeMethod(pBroker.getObjectClass(wObjectId), pBroker.getObject(wObjectId), wMethodName, aAckCallParameters);
        } else {
            // static call
            wResult = executeMethod(CToolReflection.findClass(wObjectId), null, wMethodName, aAckCallParameters);
        }

        return wResult;
    }

    /**
     * Logger method
     */
    private void traceExecMethod(Class<?> aObjectClass, boolean aIsFactoryClass, Object aObjectInst) {
        if (pReport.isOpened() || pTracer.isTraceDebugOn()) {
            // The buffer is borrowed from the tracer and is pushed back after it has gone to the
            // trace, the report or both.
            CTraceBuffer wTB = pTracer.popTraceBuffer();

            wTB.appendMethodName(LIB_METHOD_EM);
            wTB.appendDescr(LIB_FACTORYCLASS, aIsFactoryClass);
            wTB.appendDescr(LIB_CLASS, new String[]{aObjectClass != null ? aObjectClass.getName() : LIB_NULL});
            wTB.appendDescr(LIB_OBJECT, new String[]{aObjectInst != null ? aObjectInst.getClass().getName() + '_' + aObjectInst.hashCode() : LIB_NULL});
            if (pTracer.isTraceDebugOn()) {
                pTracer.trace(this, 9, wTB);
            }
            if (pReport.isOpened()) {
                pReport.addTrace(this, wTB.toString());
            }
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Logger method
     */
    private void traceFimAfter(Method wMethod, CCallSignature aSignature, Object aResult) {
        if (pReport.isOpened() || pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();

            wTB.appendMethodName(LIB_METHOD_FIM);
            wTB.append(LIB_AFTER);
            wTB.appendDescr(LIB_METHOD, new String[]{wMethod.toString()});
            wTB.appendDescr(LIB_SIGN, aSignature);
            wTB.appendDescr(LIB_OBJECT, new String[]{aResult != null ? aResult.getClass().getName() + '_' + aResult.hashCode() : LIB_NULL});

            if (pTracer.isTraceDebugOn()) {
                pTracer.trace(this, 9, wTB);
            }
            if (pReport.isOpened()) {
                pReport.addTrace(this, wTB.toString());
            }
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Logger method
     */
    private void traceFimBefore(String aMethodName, CCallSignature aSignature) {
        if (pReport.isOpened() || pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();

            wTB.appendMethodName(LIB_METHOD_FIM);
            wTB.append(LIB_BEFORE);
            wTB.appendDescr(LIB_METHOD, new String[]{aMethodName});
            wTB.appendDescr(LIB_SIGN, aSignature);

            if (pTracer.isTraceDebugOn()) {
                pTracer.trace(this, 9, wTB);
            }
            if (pReport.isOpened()) {
                pReport.addTrace(this, wTB.toString());
            }
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Logger method
     */
    private void traceInterpret(String aID, String aMethodName) {
        if (pReport.isOpened() || pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();

            wTB.appendMethodName(LIB_METHOD_INTERPRET);
            wTB.appendDescr(LIB_ID, new String[]{aID});
            wTB.appendDescr(LIB_METHOD, new String[]{aMethodName});

            if (pTracer.isTraceDebugOn()) {
                pTracer.trace(this, 9, wTB);
            }
            if (pReport.isOpened()) {
                pReport.addTrace(this, wTB.toString());
            }
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Logger method
     */
    private void traceUpdateAckCallParameter(int aParamIdx, int aValueIdx, Object aValue) {
        if (pReport.isOpened() || pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();

            wTB.appendMethodName(LIB_METHOD_UAP);
            wTB.appendDescr(LIB_PARAMIDX, aParamIdx);
            wTB.appendDescr(LIB_VALUEIDX, aValueIdx);
            wTB.appendDescr(LIB_VAL, new String[]{aValue != null ? aValue.getClass().getName() + '_' + aValue.hashCode() : LIB_NULL});
            if (pTracer.isTraceDebugOn()) {
                pTracer.trace(this, 9, wTB);
            }
            if (pReport.isOpened()) {
                pReport.addTrace(this, wTB.toString());
            }
            pTracer.pushTraceBuffer(wTB);   
        }
    }

    /**
     * Update accepted parameters by values after execution
     * -  only values that changed are updated; an array parameter may not grow beyond its original size
     *
     * @param aAckCallParameters CAckCallParameters parameters to execute the method
     * @param aNewParamsValues   new parameters values to update parameters
     */
    private void updateAckCallParameters(CAckCallParameters aAckCallParameters, Object[] aNewParamsValues) throws Exception {
        Object[] wOldParamsValues = aAckCallParameters.getParamsValues();

        // Iterates over the old parameter count, so aNewParamsValues must hold at least that many
        // entries.
        for (int i = 0; i < wOldParamsValues.length; i++) {

            if (aNewParamsValues[i] != null) {
                // if new parameter is not of array type
                if (!aNewParamsValues[i].getClass().isArray()) {
                    if (!areEquals(wOldParamsValues[i], aNewParamsValues[i])) {
                        // These per-value traces are written only when debug tracing is on, so an
                        // opened report alone does not receive them.
                        if (pTracer.isTraceDebugOn()) {
                            traceUpdateAckCallParameter(i, 0, aNewParamsValues[i]);
                        }
                        // A scalar value is stored at index 0 and only when it differs from the
                        // old one.
                        aAckCallParameters.get(i).setValue(aNewParamsValues[i], 0);
                    }
                    // if new parameter is of array type
                } else {
                    // The old value must be an array at least as long as the new one. A longer old
                    // array keeps its extra entries unchanged; for example, old length 3 and new
                    // length 2 update only indices 0 and 1.
                    if (Array.getLength(wOldParamsValues[i]) < Array.getLength(aNewParamsValues[i])) {
                        throw new CDeamonException(CDeamonException.ARRAY_ERROR, "The array size is not large enough");
                    }
                    int wLength = Array.getLength(aNewParamsValues[i]);

                    for (int j = 0; j < wLength; j++) {
                        if (!areEquals(Array.get(wOldParamsValues[i], j), Array.get(aNewParamsValues[i], j))) {
                            if (pTracer.isTraceDebugOn()) {
                                traceUpdateAckCallParameter(i, j, Array.get(aNewParamsValues[i], j));
                            }
                            aAckCallParameters.get(i).setValue(Array.get(aNewParamsValues[i], j), j);
                        }
                    }
                }
            } else if (!areEquals(wOldParamsValues[i], aNewParamsValues[i])) {
                // A null new value replacing a non-null old one is written as null at index 0.
                if (pTracer.isTraceDebugOn()) {
                    traceUpdateAckCallParameter(i, 0, null);
                }
                aAckCallParameters.get(i).setValue(null, 0);
            }
        }
    }
}
