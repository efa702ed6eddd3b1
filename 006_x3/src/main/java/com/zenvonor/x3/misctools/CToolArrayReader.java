/*
 * Factory for CArrayOfObjectsReader. It rejects a null parent object, method name or element class
 * name with a French-worded Exception before the reader is built.
 */
package com.zenvonor.x3.misctools;

public class CToolArrayReader
{
	public static CArrayOfObjectsReader newReader(Object aArrayOfObjectsParent, String aMethodName, String aSimpleClassName) throws Exception
	{
		if (aArrayOfObjectsParent == null)
		{
			throw new Exception("L'instance d'objet contenant le tableau d'objet à lire ne doit pas être nulle.");
		}
		if (aMethodName == null)
		{
			throw new Exception("La nom de la méthode devant retourner le tableau d'objet à lire ne doit pas être nulle.");
		}
		if (aSimpleClassName == null)
		{
			throw new Exception("Le nom de la classe des objets contenus dans le tableau à lire ne doit pas être nulle.");
		}
		// The class name may be simple or fully qualified; the reader tells them apart by whether
		// the name contains a dot.
		return new CArrayOfObjectsReader(aArrayOfObjectsParent,aMethodName,aSimpleClassName);
	}
}
