package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.util.CException;

/**
 * Exception du déamon.
 *
 */
public class CDeamonException extends CException {

	/**
	 * Error codes are numbered from 100 up; 106 is never assigned, so a new code must not reuse an
	 * existing value or the switch in whyToString would no longer compile.
	 */
	private static final long	serialVersionUID			= 1L;

	/** Valeur du code d'erreur (à partir de 100) : Broker est null. */
	public static final int		BROKER_NULL					= 101;

	/**
	 * Valeur du code d'erreur (à partir de 100) : Cible introuvable.
	 */
	public static final int		TARGET_ERROR				= 102;

	/**
	 * Valeur du code d'erreur (à partir de 100) : Paramètres non reconnus par
	 * Runner.
	 */
	public static final int		PARAMETERS_ERROR			= 103;

	/**
	 * Valeur du code d'erreur (à partir de 100) : Classe non trouvée dans le
	 * CLASSPATH.
	 */
	public static final int		CLASS_ERROR					= 104;

	/**
	 * Valeur du code d'erreur (à partir de 100) : Constructeur invalide,
	 * Construction de l'objet impossible.
	 */
	public static final int		CONSTRUCTOR_ERROR			= 105;

	/**
	 * Valeur du code d'erreur (à partir de 100) : Constructeur non trouvé
	 * (paramètres invalides).
	 */
	public static final int		CONSTRUCTOR_NOT_FOUND		= 107;

	/**
	 * Valeur du code d'erreur (à partir de 100) : Méthode non trouvée
	 * (paramètres invalides).
	 */
	public static final int		METHOD_NOT_FOUND			= 108;

	/** Valeur du code d'erreur (à partir de 100) : Méthode impossible à appeler. */
	public static final int		METHOD_ERROR				= 109;

	/** Valeur du code d'erreur (à partir de 100) : Error on Array. */
	public static final int		ARRAY_ERROR					= 110;

	/** Valeur du code d'erreur (à partir de 100) : Unknow class of thread. */
	public static final int		UNKNOWN_CLASS_OF_THREAD		= 111;

	/** Valeur du code d'erreur (à partir de 100) : Exception dans la méthode à appeler. */
	public static final int		METHOD_EXCEPTION			= 112;

	/** Valeur du code d'erreur (à partir de 100) : Accés impossible à la méthode. */
	public static final int		METHOD_ACCESS				= 113;

	/** Valeur du code d'erreur (à partir de 100) : Récupération de l'instance chez le broker, erreur non identifiée. */
	public static final int		INSTANCE_ERROR				= 114;

	/** Valeur du code d'erreur (à partir de 100) : erreur de liaison. */
	public static final int		LINKAGE_ERROR				= 115;

	/** Valeur du code d'erreur (à partir de 100) : Exception dans la construction de l'objet à appeler. */
	public static final int		CONSTRUCTOR_EXCEPTION		= 116;

	/** Valeur du code d'erreur (à partir de 100) : Accés impossible au constructeur. */
	public static final int		CONSTRUCTOR_ACCESS			= 117;

	/** Valeur du code d'erreur (à partir de 100) : erreur de FindClass (ClassLoader). */
	public static final int		FINDCLASS_ERR				= 118;
	
	/** Valeur du code d'erreur (à partir de 100) : nom de stub invalide. */
	public static final int		BAD_STUB_ID					= 119;

	/**
	 * Exception Ixvodex avec le code spécfié.
	 * 
	 * @param aWhy code d'erreur.
	 */
	public CDeamonException(int aWhy) {
		// Builds an exception with only an error code; whyToString turns that code into a label.
		super(aWhy);
	}

	/**
	 * Exception Ixvodex avec le code et le message spécfiés.
	 * 
	 * @param aWhy code d'erreur.
	 * @param aMessage message d'erreur.
	 */
	public CDeamonException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}

	/**
	 * Exception Ixvodex.
	 * 
	 * @param aWhy code d'erreur.
	 * @param aThrowable exception cause
	 */
	public CDeamonException(int aWhy, Throwable aThrowable) {
		super(aWhy, aThrowable);
	}

	/**
	 * Exception Ixvodex.
	 * 
	 * @param aWhy code d'erreur.
	 * @param aMessage message d'erreur.
	 * @param aThrowable exception cause (détail)
	 */
	public CDeamonException(int aWhy, String aMessage, Throwable aThrowable) {
		// Unlike the two-argument throwable constructor, this one passes the cause inside an
		// Object array, the form the base class takes with a message.
		super(aWhy, aMessage, new Object[] { aThrowable });
	}

	/**
	 * Donne l'intitulé de l'erreur.
	 * 
	 * @param aWhy code d'erreur.
	 * @return un intitulé en mot du code d'erreur.
	 */
	@Override
	public String whyToString(int aWhy) {
		// Codes not listed here, including any added later without a matching case, fall through
		// to the base class labels.
		switch (aWhy) {
		case BROKER_NULL:
			return "BROKER_NULL";
		case TARGET_ERROR:
			return "TARGET_ERROR";
		case PARAMETERS_ERROR:
			return "PARAMETERS_ERROR";
		case CLASS_ERROR:
			return "CLASS_ERROR";
		case CONSTRUCTOR_ERROR:
			return "CONSTRUCTOR_ERROR";
		case CONSTRUCTOR_NOT_FOUND:
			return "CONSTRUCTOR_NOT_FOUND";
		case METHOD_NOT_FOUND:
			return "METHOD_NOT_FOUND";
		case METHOD_ERROR:
			return "METHOD_ERROR";
		case ARRAY_ERROR:
			return "ARRAY_ERROR";
		case UNKNOWN_CLASS_OF_THREAD:
			return "UNKNOWN_CLASS_OF_THREAD";
		case METHOD_EXCEPTION:
			return "METHOD_EXCEPTION";
		case METHOD_ACCESS:
			return "METHOD_ACCESS";
		case INSTANCE_ERROR:
			return "INSTANCE_ERROR";
		case LINKAGE_ERROR:
			return "LINKAGE_ERROR";
		case CONSTRUCTOR_EXCEPTION:
			return "CONSTRUCTOR_EXCEPTION";
		case CONSTRUCTOR_ACCESS:
			return "CONSTRUCTOR_ACCESS";
		case FINDCLASS_ERR:
			return "FINDCLASS_ERR";
		case BAD_STUB_ID:
			return "BAD_STUB_ID";
		default:
			return super.whyToString(aWhy);
		}
	}

}
