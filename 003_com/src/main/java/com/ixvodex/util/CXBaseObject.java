package com.ixvodex.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * <pre>
 * CXBaseObject
 * Object de base du framework.
 *
 * Fournit des fonctionalites communes aux objects derives :
 * ┬ Logging
 * </pre>
 */
public class CXBaseObject
{
	/**
	 * Dispositif de log de l'objet.
	 */
	private IXLog pXLog;

	// CONSTANTS

	/**
	 * Constante pour eviter d'ecrire des "" dans le code.
	 */
	public static final String EMPTY = "";

	// LIFECYCLE

	/**
	 * Construit un objet.
	 * Initialise le log a null.
	 */
	public CXBaseObject()
	{
		// Delegates so both constructors share the same initialisation path through setLog.
		this(null);
	}

	/**
	 * Construit un objet.
	 * Initialise le log a aXLog.
	 * 
	 * @param aXLog
	 *            le log par defaut de l'objet
	 */
	public CXBaseObject(IXLog aXLog)
	{
		// The field is cleared before setLog so that a subclass overriding setLog sees a known
		// null value.
		pXLog = null;
		setLog(aXLog);
	}

	// ACCESS

	/**
	 * Definit le log de cet objet.
	 * 
	 * @param aXLog
	 *            objet de log
	 */
	public void setLog(IXLog aXLog)
	{
		pXLog = aXLog;
	}

	/**
	 * Renvoie l'objet dispositif de log associe a cet objet.
	 * 
	 * @return l'objet de log associe a cet objet
	 */
	public IXLog getLog()
	{
		return pXLog;
	}

	// LOGGING

	/**
	 * Teste si le log est ouvert.
	 * 
	 * @return true si le log est ouvert; false sinon
	 */
	public boolean logOpen()
	{
		// With no log attached, the object reports the log as closed instead of failing.
		if (getLog() != null)
			return (getLog().logOpen());
		return false;
	}

	/**
	 * Formate une string et ecrit le resultat dans le log courant de l'objet.
	 * 
	 * @param aFormat
	 *            la chaine de formattage
	 * @param aValueA
	 *            le parametre du formattage
	 */
	public void logSprintf(String aFormat, String aValueA)
	{
		logWrite(CStringFacilities.sprintf(aFormat, aValueA));
	}

	/**
	 * Formate une string et ecrit le resultat dans le log courant de l'objet.
	 * 
	 * @param aFormat
	 *            la chaine de formattage
	 * @param aValueA
	 *            le premier parametre du formattage
	 * @param aValueB
	 *            le second parametre du formattage
	 */
	public void logSprintf(String aFormat, String aValueA, String aValueB)
	{
		logWrite(CStringFacilities.sprintf(aFormat, aValueA, aValueB));
	}

	/**
	 * Formate une string et ecrit le resultat dans le log courant de l'objet.
	 * 
	 * @param aFormat
	 *            la chaine de formattage
	 * @param aValueA
	 *            le premier parametre du formattage
	 * @param aValueB
	 *            le second parametre du formattage
	 * @param aValueC
	 *            le troisieme parametre du formattage
	 */
	public void logSprintf(String aFormat, String aValueA, String aValueB, String aValueC)
	{
		logWrite(CStringFacilities.sprintf(aFormat, aValueA, aValueB, aValueC));
	}

	/**
	 * Imprime dans le log le fichier aFile.
	 * 
	 * @param aFile
	 *            le fichier dont le contenu doit etre imprime.
	 */
	public void logWrite(CXFileText aFile)
	{
		// Every logging method checks for a null log first, so an object built without a log can
		// call them all silently with no effect.
		if (getLog() != null)
			getLog().logWrite(aFile);
	}

	/**
	 * Debut d'une sequence de logWrite qui doivent etre affiches indentees.
	 * 
	 * @param aText
	 *            une description de la sequence a suivre
	 */
	public void logBeginStep(String aText)
	{
		if (getLog() != null)
			getLog().logBeginStep(aText);
	}

	/**
	 * Imprime sur le flux de log les proprietes, une entree par ligne.
	 * 
	 * @param aText
	 *            le titre du bloc a ecrire
	 * @param aProp
	 *            le proprietes a ecrire
	 */
	public void logWrite(Properties aProp, String aText)
	{
		if (aProp == null)
			return;

		// A null aProp returns before this point, so no step is opened; otherwise every opened
		// step is closed below, keeping indentation balanced even when the properties are empty.
		logBeginStep(aText);
		for (Iterator<Map.Entry<Object, Object>> wIt = aProp.entrySet()
				.iterator(); wIt.hasNext();)
		{
			Map.Entry<Object, Object> wEnt = wIt.next();
			// Each entry is written as "key=value" through Map.Entry.toString; order follows the
			// Properties hash table, not insertion order.
			logWrite(wEnt.toString());
		}
		logEndStep();
	}

	/**
	 * Fin d'une sequence de logWrite affiches indentees.
	 * 
	 * @return EMPTY ("")
	 */
	public String logEndStep()
	{
		if (getLog() != null)
			getLog().logEndStep();
		// Returning EMPTY lets a caller close a step inside a string expression; the value is the
		// same whether or not a log is attached.
		return EMPTY;
	}

	/**
	 * Ecrit aString dans le log courant de l'objet.
	 * 
	 * @param aString
	 *            la string a ecrire
	 */
	public void logWrite(String aString)
	{
		if (getLog() != null)
			getLog().logWrite(aString);
	}

	/**
	 * Imprime dans le log l'exception contenue dans l'objet Throwable.
	 * 
	 * @param e
	 *            exception
	 */
	public void logWrite(Throwable e)
	{
		if (getLog() != null)
			getLog().logWrite(e);
	}

	/**
	 * Affichage d'un couple <code>id:aValue</code> sur le flux de log de l'objet.
	 * 
	 * @param aId
	 *            l'identificateur
	 * @param aValue
	 *            la valeur booleene
	 */
	public void logWriteDescr(String aId, boolean aValue)
	{
		// The boolean overload drops the first character of the formatted pair, like the long and
		// String overloads; only the int overload logs the full string. Keep this difference in
		// mind before unifying them.
		logWrite(CStringFacilities.toStringDescr(aId, aValue).substring(1));
	}

	/**
	 * Affichage d'un couple <code>id:aValue</code> sur le flux de log de l'objet.
	 * 
	 * @param aId
	 *            l'identificateur
	 * @param aValue
	 *            la valeur entiere
	 */
	public void logWriteDescr(String aId, int aValue)
	{
		logWrite(CStringFacilities.toStringDescr(aId, aValue));
	}

	/**
	 * Affichage d'un couple <code>id:aValue</code> sur le flux de log de l'objet.
	 * 
	 * @param aId
	 *            l'identificateur
	 * @param aValue
	 *            la valeur entiere longue
	 */
	public void logWriteDescr(String aId, long aValue)
	{
		logWrite(CStringFacilities.toStringDescr(aId, aValue).substring(1));
	}

	/**
	 * Affichage d'un couple <code>id:aValue</code> sur le flux de log de l'objet.
	 * 
	 * @param aId
	 *            l'identificateur
	 * @param aValue
	 *            la valeur de type String
	 */
	public void logWriteDescr(String aId, String aValue)
	{
		logWrite(CStringFacilities.toStringDescr(aId, aValue).substring(1));
	}

	/**
	 * Ecrit une string comme titre du log.
	 * 
	 * @param aString
	 *            le titre a ecrire
	 */
	public void logWriteTitle(String aString)
	{
		if (getLog() != null)
			getLog().logWriteTitle(aString);
	}

	/**
	 * Renvoie la string d'information sur le log courant.
	 * 
	 * @return la string d'info sur le log
	 */
	public String logGetInfo()
	{
		// Without a log, info and name are the empty string, never null.
		if (getLog() != null)
			return getLog().logGetInfo();
		return EMPTY;
	}

	/**
	 * Renvoie le nom du log associe a cet objet.
	 * 
	 * @return le nom du log associe a cet objet
	 */
	public String logGetName()
	{
		if (getLog() != null)
			return getLog().logGetName();
		return EMPTY;
	}
}
