package com.ixvodex.adminsrv.resources;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Class qui fournit les libelles pour l'administration.<br>
 * Elle s'insere dans la strategie de l'admin.
 *
 * @see com.ixvodex.adminsrv
 * 
 */
public class CAdminResources extends CResources {
	
// prefixes pour les identifiants des fichiers de ressources par langue
static final String RESOURCE_ID="com.ixvodex.adminsrv.resources.CAdminResources";
static final String VERS_NUM="1.0";
	
	final static String PREFIX_ERR="err.";
	final static String PREFIX_USERWARNING="warn.";
	final static String PREFIX_USERINFO="info.";
	final static String PREFIX_PROGINFO="prog.";
	
	/**
	 * Program keys are built from the "prog." prefix, for example "prog.help"; they must match the
	 * keys in the resource file exactly.
	 */
	final static String PROG_HELP=PREFIX_PROGINFO.concat("help");
	final static String PROG_VERS=PREFIX_PROGINFO.concat("vers");
	final static String PROG_USAGE=PREFIX_PROGINFO.concat("usage");

	
	public static final String LABEL_SERVICE_STATE_IS="service.state.is";
	public static final String LABEL_SERVICE_STATE_STARTED="service.state.started";
	public static final String LABEL_SERVICE_STATE_STOPED="service.state.stopped";
	public static final String LABEL_SERVICE_STATE_NOTOK="service.state.notok";

	public static final String LABEL_IIS_STATE_STARTING="service.iis.state.starting";
	public static final String LABEL_IIS_STATE_STARTED="service.iis.state.started";
	public static final String LABEL_IIS_STATE_STOPPING="service.iis.state.stopping";
	public static final String LABEL_IIS_STATE_STOPPED="service.iis.state.stopped";
	public static final String LABEL_IIS_STATE_PAUSING="service.iis.state.pausing";
	public static final String LABEL_IIS_STATE_PAUSED="service.iis.state.paused";
	public static final String LABEL_IIS_STATE_CONTINUING="service.iis.state.continuing";

	public CAdminResources() {
		this(null);
	}

	/**
	 * Retourne l'acces au package de base, dans la langue demandee.<br>
	 * Par defaut la langue est l'anglais.
	 * 
	 * @param aIxvodexLang
	 *           langue du champ de ressources (voir CResources)
	 */
	public CAdminResources(String aIxvodexLang) {
		this(RESOURCE_ID, aIxvodexLang);
	}

	/**
	 * Retourne l'acces au package de base, dans la langue demandee.
	 * 
	 * @param aResourceId
	 *           id du package dans lequel se trouve les ressources a utiliser (ex : COR, COB, ...)
	 * @param aIxvodexLang
	 *           langue du champ de ressources
	 */
	public CAdminResources(String aResourceId, String aIxvodexLang) {
		// A null language is replaced by "ENG" before it reaches CResources, so every instance is
		// built with a non-null language code.
		super(aResourceId, checkLang(aIxvodexLang));
	}

	/* ----------------------------------------------------------------------
	 * Valide la langue passer en parametre
	 * ----------------------------------------------------------------------
	 */
	private static String checkLang(String aLang) {
		if(aLang == null) {
			return "ENG";
		}
		return aLang;
	}
	
	/* ----------------------------------------------------------------------
	 * Gestion de ressoucre generique
	 * ----------------------------------------------------------------------
	 */

	// -----------------------------------------------------------------------
	// Retourne un stream sur la ressource passe en paramètre
	// -----------------------------------------------------------------------
	public InputStream getResourceStream(String aRessourceName) throws Exception {
		// The lookup is made relative to this class's package unless the name starts with '/'; a
		// subclass instance resolves against its own package, because getClass() is used.
		InputStream wRsrc = getClass().getResourceAsStream(aRessourceName);
		// A missing resource becomes an Exception carrying its name instead of a null stream, so
		// callers never receive null.
		assertExists(wRsrc, aRessourceName);
		return wRsrc;
	}

	// -----------------------------------------------------------------------
	// Retourne l'URL de la ressource spécifiée en paramétre
	// -----------------------------------------------------------------------
	public URL getResourceUrl(String aRessourceName) throws Exception {
		URL wRsrc = getClass().getResource(aRessourceName);
		assertExists(wRsrc, aRessourceName);
		return wRsrc;
	}

	// -----------------------------------------------------------------------
	// Retourne un stream XDOM sur la ressource passee en paramètre
	// -----------------------------------------------------------------------
	public CXDomUtils getResourceAsDom(String aRessourceName) throws Exception {
		// The stream opened here is handed to CXDomUtils and is not closed in this method.
		return new CXDomUtils(getResourceStream(aRessourceName));
	}

	// -----------------------------------------------------------------------
	// Vérifie que la ressource existe
	// -----------------------------------------------------------------------
	private void assertExists(Object aResource, String aName) throws Exception {
		if(aResource == null) {
			throw new Exception("Resource not found - Name=" + aName);
		}
	}

	/* ----------------------------------------------------------------------
	 * Messages de fonctionnement
	 * ----------------------------------------------------------------------
	 */
	public String getCommandHelp() {
		return (getString(PROG_HELP));			
	}

	public String getCommandVers() {
		return (getString(PROG_VERS));			
	}

	public String getCommandUsage() {
		return (getString(PROG_USAGE));			
	}
	
	/* ----------------------------------------------------------------------
	 * Messages d'avertissement et d'information pour les utilisateurs
	 * ----------------------------------------------------------------------
	 */
	
	public String getMsgWarning(String aCode) {
		// The code is prefixed with "warn.", so a code of "disk" reads the key "warn.disk".
		return(getString(PREFIX_USERWARNING.concat(aCode)));
	}

	public String getMsgWarning(String aCode, String aP1) {
		return (CStringFacilities.sprintf(getMsgWarning(aCode), aP1));
	}

	public String getMsgWarning(String aCode, String aP1, String aP2) {
		return(CStringFacilities.sprintf(getMsgWarning(aCode), aP1, aP2));
	}

	public String getMsgInfo(String aCode) {
		return(getString(PREFIX_USERINFO.concat(aCode)));
	}

	/**
	 * This overload uses String.format, so the text needs %s-style placeholders; the one-string
	 * overload below uses CStringFacilities.sprintf and may expect a different placeholder syntax.
	 */
	public String getMsgInfo(String aCode, Object... aParams) {
		return (String.format(getMsgInfo(aCode), aParams));
	}

	public String getMsgInfo(String aCode, String aP1) {
		return (CStringFacilities.sprintf(getMsgInfo(aCode), aP1));
	}

	/* ----------------------------------------------------------------------
	 * Messages d'erreur pour les utilisateurs
	 * ----------------------------------------------------------------------
	 */
	
	public String getMsgErr(String aCode) {
		// Error keys carry the "err." prefix, so a code of "x" reads "err.x".
		return(getString(PREFIX_ERR.concat(aCode)));
	}

	/**
	 * The name differs from getMsgErr so that the varargs form, using String.format, does not
	 * clash with the fixed-arity sprintf overloads.
	 */
	public String getMessageErr(String aCode, Object... aParams) {
		return (String.format(getMsgErr(aCode), aParams));
	}

	public String getMsgErr(String aCode, String aP1) {
		return(CStringFacilities.sprintf(getMsgErr(aCode), aP1));
	}

	public String getMsgErr(String aCode, String aP1, String aP2) {
		return (CStringFacilities.sprintf(getMsgErr(aCode), aP1, aP2));
	}

	public String getMsgErr(String aCode, String aP1, String aP2, String aP3) {
		return (CStringFacilities.sprintf(getMsgErr(aCode), aP1, aP2, aP3));
	}

}
