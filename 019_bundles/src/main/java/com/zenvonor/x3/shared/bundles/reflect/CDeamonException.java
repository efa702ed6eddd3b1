package com.zenvonor.x3.shared.bundles.reflect;

import com.ixvodex.util.CException;

/**
 * Daemon error.
 */
public class CDeamonException extends CException{

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Le broker n'est pas defini ou introuvable. */
	public static final int BROKER_NULL = 101;
	/** Objet fonctionnel inconnu. */
	public static final int TARGET_ERROR = 102;
	/** Parametres incorrects dans la methode demandee. */
	public static final int PARAMETERS_ERROR = 103;
	
	/** Classe Java inexistante. */
	public static final int CLASS_ERROR = 104;
	/** Constructeur Java inexistant. */
	public static final int CONSTRUCTOR_ERROR = 105; 
	/** Constructeur demande non trouve */
	public static final int CONSTRUCTOR_NOT_FOUND = 107;
	/** Methode demandee non trouvee */
	public static final int METHOD_NOT_FOUND = 108;
	/** Methode inexistante. */
	public static final int METHOD_ERROR = 109;
	/** Utilisation incorrecte d'un tableau. */
	public static final int ARRAY_ERROR = 110;
	/** Thread dans le broker sans classe de demeure. */
	public static final int UNKNOWN_CLASS_OF_THREAD = 111;
	/** Erreur dans le code de la methode. */
	public static final int METHOD_EXCEPTION = 112;
	/** Methode non accessible */
	public static final int METHOD_ACCESS = 113;
	/** Erreur lors de l'instanciation de la classe. */
	public static final int INSTANCE_ERROR = 114;
	/** Erreur de chargement de la classe. */
	public static final int LINKAGE_ERROR = 115;
	/** Constructeur provoquant une exception. */
	public static final int CONSTRUCTOR_EXCEPTION = 116;
	/** Constructeur non accessible */
	public static final int CONSTRUCTOR_ACCESS = 117;
	/** Class not found. */
	public static final int FINDCLASS_ERR = 118;
	/** Identifiant de stub incorrect. */
	public static final int BAD_STUB_ID = 119;

	/**
	 * Constructeur.
	 * @param aWhy code erreur.
	 */
	public CDeamonException(int aWhy) {
		// aWhy is expected to be one of the codes above so that whyToString can name it.
		super(aWhy);
	}
	
	/**
	 * Constructeur.
	 * @param aWhy code erreur.
	 * @param aMessage message a afficher
	 */
	public CDeamonException(int aWhy,String aMessage) {
		super(aWhy, aMessage);
	}

	/**
	 * Constructeur.
	 * @param aWhy code erreur.
	 * @param aInnerException exception
	 */
	public CDeamonException(int aWhy,Throwable aInnerException) {
		super(aWhy, aInnerException);
	}

	/**
	 * Constructeur.
	 * @param aWhy code erreur.
	 * @param aMessage message a afficher
	 * @param aInnerException exception
	 */
	public CDeamonException(int aWhy,String aMessage, Throwable aInnerException) {
	        // The inner exception is passed in an Object array, the argument form this super
	        // constructor uses when a message is also given.
	        super(aWhy, aMessage, new Object[] { aInnerException });
	}

	@Override
	public String whyToString(int aWhy) {
		// Maps each code defined here to its constant name; codes not defined here (106 among
		// them) fall back to the parent's text.
		switch(aWhy) {
			case BROKER_NULL : return "BROKER_NULL";
			case TARGET_ERROR : return "TARGET_ERROR";
			case PARAMETERS_ERROR : return "PARAMETERS_ERROR";
			case CLASS_ERROR : return "CLASS_ERROR";
			case CONSTRUCTOR_ERROR : return "CONSTRUCTOR_ERROR";
			case CONSTRUCTOR_NOT_FOUND : return "CONSTRUCTOR_NOT_FOUND";
			case METHOD_NOT_FOUND : return "METHOD_NOT_FOUND";
			case METHOD_ERROR : return "METHOD_ERROR";
			case ARRAY_ERROR : return "ARRAY_ERROR";
			case UNKNOWN_CLASS_OF_THREAD : return "UNKNOWN_CLASS_OF_THREAD";
			case METHOD_EXCEPTION : return "METHOD_EXCEPTION";
			case METHOD_ACCESS : return "METHOD_ACCESS";
			case INSTANCE_ERROR : return "INSTANCE_ERROR";
			case LINKAGE_ERROR : return "LINKAGE_ERROR";
			case CONSTRUCTOR_EXCEPTION : return "CONSTRUCTOR_EXCEPTION";
			case CONSTRUCTOR_ACCESS : return "CONSTRUCTOR_ACCESS";
			case FINDCLASS_ERR : return "FINDCLASS_ERR";			
			case BAD_STUB_ID : return "BAD_STUB_ID";			
			default : return super.whyToString(aWhy);
		}
	}

}
