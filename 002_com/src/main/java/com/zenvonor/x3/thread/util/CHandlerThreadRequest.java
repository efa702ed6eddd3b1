/*
 * Holds a target object, a method name and arguments for one reflective call. invokeMethod applies
 * the given Method to the stored target with the stored arguments.
 */
package com.zenvonor.x3.thread.util;

import java.lang.reflect.Method;

public class CHandlerThreadRequest implements IHandlerThreadRequest {

	private String pMethod = null;
	private final Object[] pParams;
	private final Object pObject;

	public CHandlerThreadRequest(Object caller,String aMethod,Object ...params){
		pParams = params;
		pMethod = aMethod;
		pObject = caller;
	}
	
	
	@Override
	public Object getHandlerObject() {		
		return pObject;
	}

	@Override
	public String getMethod() {
		return pMethod;
	}

	@Override
	public Object[] getParameter() {
		return pParams;
	}

	@Override
	public Object invokeMethod(Method aMethod) throws Exception{
		// Exceptions thrown by the invoked method come out wrapped in InvocationTargetException,
		// which CHandlerThread unwraps with getCause.
		return aMethod.invoke(pObject, pParams);
	}
}
