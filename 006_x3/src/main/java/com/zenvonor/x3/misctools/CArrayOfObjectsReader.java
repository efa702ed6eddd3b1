/*
 * Reads an array through reflection. The constructor calls a named public no-argument method on a
 * parent object, checks that the method's declared return type is an array, and checks that the
 * class name of the first element matches the expected name. It then keeps the array for reads by
 * index. All checks run once, during construction, so a built reader holds an array whose first
 * element, if any, passed the name check. Each failure becomes a plain Exception with a French
 * message; where reflection threw, the exception type and its cause are appended.
 */
package com.zenvonor.x3.misctools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CArrayOfObjectsReader
{
	private String pMethodName;
	private Object[] pObjects;
	private String pElementClassName;

	public CArrayOfObjectsReader(Object aArrayOfObjectsParent, String aMethodName, String aElementClassName) throws Exception
	{
		pMethodName = aMethodName;
		pElementClassName = aElementClassName;
		// The two name fields must be assigned before this call, because readArrayOfObjectInParent
		// reads pMethodName and pElementClassName.
		pObjects = readArrayOfObjectInParent(aArrayOfObjectsParent);
	}
	
	public Object getOneObject(int aIdx)
	{
		return pObjects[aIdx];
	}

	private String getMessage(String aKey, Object...aValues)
	{
		return String.format(aKey,aValues);
	}

	private String getErrorCause(Exception e)
	{
		// For an InvocationTargetException, reports the message of the exception thrown inside the
		// invoked method; otherwise reports the exception's own message.
		return (e instanceof java.lang.reflect.InvocationTargetException ? ((java.lang.reflect.InvocationTargetException)e).getTargetException().getMessage() : e.getMessage());
	}

	private static final String MESS_ERR_NOT_ARRAY = "La méthode [%s] de l'instance de classe [%s] ne retourne pas un tableau 'java array'.";
	private static final String MESS_ERR_NOT_METHOD = "L'instance de classe [%s] fournie n'implémente pas de méthode [%s].";
	private static final String MESS_ERR_NOT_CLASS = "La méthode [%s] de l'instance de classe [%s] ne retourne pas un tableau de [%s] mais de [%s].";

	private Object[] readArrayOfObjectInParent(Object aArrayOfObjectsParent) throws Exception
	{
		final Class<?> wParentClass = aArrayOfObjectsParent.getClass();
		Method wMethod = null;

		try
		{
			wMethod = wParentClass.getMethod(pMethodName);
		}
		catch (Exception e)
		{
			String wWhat = e.getClass().getSimpleName();
			String wCause = getErrorCause(e);
			String wMess = getMessage(MESS_ERR_NOT_METHOD,wParentClass.getName(),pMethodName);
			throw new Exception(String.format("%s (%s , %s)",wMess,wWhat,wCause));
		}
		if (!wMethod.getReturnType().isArray())
		{
			final String wMess = getMessage(MESS_ERR_NOT_ARRAY,pMethodName,wParentClass.getName());
			throw new Exception(wMess);
		}

		Object[] wResult = null;
		try
		{
			// The cast to Object[] fails for a primitive array such as int[]. That
			// ClassCastException lands in the catch below and is reported with the not-array
			// message.
			wResult = (Object[])wMethod.invoke(aArrayOfObjectsParent);
		}
		catch (Exception e)
		{
			String wWhat = e.getClass().getSimpleName();
			String wCause = getErrorCause(e);
			String wMess = getMessage(MESS_ERR_NOT_ARRAY,pMethodName,wParentClass.getName());
			throw new Exception(String.format("%s (%s , %s)",wMess,wWhat,wCause));
		}

		if (wResult.length > 0)
		{
			// Only element 0 is checked. A name without a dot is compared with the simple name,
			// otherwise with the qualified name: "String" matches java.lang.String, but a dotted
			// name must be "java.lang.String" to match.
			boolean wIsSimpleName = (pElementClassName.indexOf('.') == -1);
			final Class<?> wElementClass = wResult[0].getClass();
			String wElementClassName = (wIsSimpleName ? wElementClass.getSimpleName() : wElementClass.getName());
			if (!wElementClassName.equals(pElementClassName))
			{
				final String wMess = getMessage(MESS_ERR_NOT_CLASS,pMethodName,wParentClass.getName(),pElementClassName,wElementClassName);
				throw new Exception(wMess);
			}
		}

		return wResult;
	}

	public int size()
	{
		return pObjects.length;
	}

}
