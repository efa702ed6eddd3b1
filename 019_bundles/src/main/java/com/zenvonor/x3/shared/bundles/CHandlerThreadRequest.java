/*
 * Holds one deferred call (a target object, a handler name and its arguments) and invokes a chosen
 * method on that object with those arguments.
 */
package com.zenvonor.x3.shared.bundles;

import java.lang.reflect.Method;

public class CHandlerThreadRequest implements IHandlerThreadRequest{

    private String pMethod = null;
    private Object[] pParams;
    private Object pObject;

    public CHandlerThreadRequest(Object  aContract , String aMethod, Object... params)
    {
        // When the constructor is called with no extra arguments, params is an empty array.
        pParams = params;
        pMethod = aMethod;
        pObject = aContract;

    }
    /**
     * getter for String pMethod.
     *
     * @return String.
     */
    @Override
    public String getMethod()
    {
        return pMethod;
    }

    /**
     * getter for Object[] pParams.
     *
     * @return Object[].
     */
    @Override
    public Object[] getParameter()
    {
        return pParams;
    }


    @Override
    public Object getHandlerObject()
    {
        return pObject;
    }

    @Override
    public Object invokeMethod(Method aMethod) throws Exception

    {
     // Failures from the invoked method reach the caller wrapped in InvocationTargetException, as
     // Method.invoke does.
     return aMethod.invoke(pObject, pParams);

    }
}
