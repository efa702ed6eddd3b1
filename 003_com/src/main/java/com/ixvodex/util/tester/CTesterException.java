package com.ixvodex.util.tester;

import com.ixvodex.util.CException;

/**
 * 
 *
 * CTesterException
 * 
 */
public class CTesterException extends CException {

	/**
	 * Error codes 1 to 3 are specific to the tester; any other code is named by the parent class
	 * in whyToString.
	 */
	private static final long serialVersionUID = 3834593227012715061L;
	// ------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------
	public static final int NO_ARGS = 1; // Les arguments sont absent
	public static final int CONFIG_WRONG = 2; // Config du testeur incorrecte
	public static final int ARGS_WRONG = 3; // Les arguments sont faux

	// ------------------------------------------------------------------------------------------
	/**
	 * Constructeur
	 * 
	 * @param aWhy
	 *            Code de la raison de l'exception
	 */
	public CTesterException(final int aWhy) {
		super(aWhy);
	}

	// ------------------------------------------------------------------------------------------
	/**
	 * Constructeur
	 * 
	 * @param aWhy
	 *            Code de la raison de l'exception
	 * @param aExplaination
	 *            Explication
	 */
	public CTesterException(final int aWhy, final String aExplaination) {
		super(aWhy, aExplaination);
	}

	// ------------------------------------------------------------------------------------------
	/**
	 * La fontion retourne le code de l'erreur traduit sous forme d'un nom symbolique.
	 * 
	 * @param aWhy
	 *            code de l'erreur
	 * @return le nom de l'exception
	 */
	@Override
	public String whyToString(final int aWhy) {
		// Codes not listed here fall through to CException, so adding a new constant needs a
		// matching case here to get its symbolic name.
		switch (aWhy) {
		case NO_ARGS:
			return "NO_ARGS";
		case CONFIG_WRONG:
			return "CONFIG_WRONG";
		case ARGS_WRONG:
			return "ARGS_WRONG";
		default:
			return super.whyToString(aWhy);
		}
	}

}
