package com.ixvodex.traceserver;

import java.util.Enumeration;
import java.util.Hashtable;

// ******************************************************************************
// Configuration du serveur
// ******************************************************************************

/**
 * Le serveur Batch fonctionne à partir d'une liste de paramètres.
 * Tous les paramètres sont obligatoires ; un paramètre absent ou invalide provoque une CServerException.
 * 
 */

public class CServerConfig {

    /**
     * A boolean parameter is true only for exactly "on"; any other value, including "ON", is
     * false.
     */
    public static String PARAM_TRUE = "on";
    public static String PARAM_SERVER_PORT = "trace.server.port";
    public static String PARAM_SERVER_LOCAL_SYSOUT = "trace.server.sysout";
    public static String PARAM_SERVER_LOCAL_FILE = "trace.server.file";

    private static String PARAM_ERROR = "Undefined parameter";

    /**
     * Table des paramètres et leur valeur. Attribue une des valeurs declarees dans les constantes ci-dessus.Chaque attribut
     * possede une methode propre d'acces a sa valeur
     */
    private Hashtable<String, Object> pParams = new Hashtable<>();

    /**
     * Constructeur, mise en place des paramètres
     */
    public CServerConfig(String aParamString) throws CServerException {
        // Each parameter is required; the first missing or invalid one throws and stops the
        // remaining checks.
        CParamsTable wParamsTable;

        wParamsTable = new CParamsTable();
        wParamsTable.setParams(aParamString);
        pParams = new Hashtable<>();
        try {
            pParams.put(PARAM_SERVER_PORT, verifyIntParam(wParamsTable, PARAM_SERVER_PORT));
            pParams.put(PARAM_SERVER_LOCAL_SYSOUT, verifyBoolParam(wParamsTable, PARAM_SERVER_LOCAL_SYSOUT));
            pParams.put(PARAM_SERVER_LOCAL_FILE, verifyBoolParam(wParamsTable, PARAM_SERVER_LOCAL_FILE));
        } catch (CServerException e) {
            // The table is cleared on failure; a half-built instance never escapes because the
            // exception is rethrown.
            pParams = null;
            throw e;
        }

    }

    private Integer verifyIntParam(CParamsTable aParamsTable, String aKey) throws CServerException {
        // The -1 start value is never returned, since a parse failure throws.
        Integer wInt = new Integer(-1);
        String wValue = verifyStringParam(aParamsTable, aKey);
        try {
            // Accepts any int text, including negative or out-of-range port numbers such as "-5"
            // or "70000".
            wInt = new Integer(wValue);
        } catch (NumberFormatException e) {
            throw new CServerException(CServerException.CONFIG_WRONG, "Param=[" + aKey + "]not numeric : value=[" + wValue + "]");
        }
        return wInt;
    }

    private Boolean verifyBoolParam(CParamsTable aParamsTable, String aKey) throws CServerException {
        String wValue = verifyStringParam(aParamsTable, aKey);
        return new Boolean(wValue.equals(PARAM_TRUE));
    }

    private String verifyStringParam(CParamsTable aParamsTable, String aKey) throws CServerException {
        String wValue = aParamsTable.getValue(aKey);
        if (wValue == null) {
            throw new CServerException(CServerException.CONFIG_WRONG, "Unknown param=[" + aKey + "]");
        }

        return wValue;
    }

    /**
     * Retourne la valeur demandée du paramètre demandé
     * 
     * @param aKey Chaine de caractères identifiante le paramètre
     * @return Valeur du paramètre demandé où Undefined parameter si cette dernière n'est pas une chaine
     * 
     * @see CServerConfig#getTracePort
     * @see CServerConfig#getTraceFile
     * @see CServerConfig#getTraceSysOut
     */
    public String getStringValue(String aKey) {
        String wValue = PARAM_ERROR;
        try {
            // Every stored value is an Integer or Boolean, so the cast fails and the result stays
            // "Undefined parameter"; a missing key returns null.
            wValue = ((String)pParams.get(aKey));
        } catch (Exception e) {
        }
        return wValue;
    }

    /**
     * Retourne la valeur entière demandée du paramètre demandé
     * 
     * @param aKey Chaine de caractères identifiante le paramètre
     * @return Valeur du paramètre demandé où -1 si ce dernier n'est pas trouvé
     * 
     * @see CServerConfig#getTracePort
     * @see CServerConfig#getTraceFile
     *  @see CServerConfig#getTraceSysOut
     */
    public int getIntValue(String aKey) {
        int wValue = -1;
        try {
            // A missing key or a non-Integer value falls back to -1.
            wValue = ((Integer)pParams.get(aKey)).intValue();
        } catch (Exception e) {
        }
        return wValue;
    }

    /**
     * Retourne la valeur booléenne demandée du paramètre demandé
     * 
     * @param aKey Chaine de caractères identifiante le paramètre
     * @return Valeur du paramètre demandé où false si ce dernier n'est pas trouvé
     * 
     * @see CServerConfig#getTracePort
     * @see CServerConfig#getTraceFile
     *  @see CServerConfig#getTraceSysOut
     */
    public boolean getBoolValue(String aKey) {
        boolean wValue = false;
        try {
            // A missing key or a non-Boolean value falls back to false.
            wValue = ((Boolean)pParams.get(aKey)).booleanValue();
        } catch (Exception e) {
        }
        return wValue;
    }

    /**
     * Retourne le port TCP/IP du serveur
     * 
     * @return Valeur du port où -1 si le paramètre n'est pas trouvé
     */

    public int getTracePort() {
        return getIntValue(PARAM_SERVER_PORT);
    }

    /**
     * Retourne un booléen indiquant si les traces serveur doivent être effectuées dans la console
     * 
     * @return condition des traces en console notées .true. ou .false. où leur valeur par défaut est .FALSE.
     */
    public boolean getTraceSysOut() {
        return getBoolValue(PARAM_SERVER_LOCAL_SYSOUT);
    }

    /**
     * Retourne un booléen indiquant si les traces serveur doivent être effectuées dans un fichier en local
     * 
     * @return Condition des traces en local notées .true. ou .false. où leur valeur par défaut est .FALSE.
     */
    public boolean getTraceFile() {
        return getBoolValue(PARAM_SERVER_LOCAL_FILE);
    }

    /**
     * Description de la table des paramètres.
     */
    @Override
    public String toString() {
        StringBuilder wSB = new StringBuilder();
        // Keys and elements of a Hashtable are enumerated in the same order, so each key lines up
        // with its value.
        Enumeration<String> wKeys = pParams.keys();
        Enumeration<Object> wElements = pParams.elements();
        while (wKeys.hasMoreElements()) {
            wSB.append(wKeys.nextElement());
            // Output looks like "trace.server.port=(1815),"; the order of keys is not guaranteed.
            wSB.append('=').append('(').append(wElements.nextElement()).append(')').append(',');
        }
        return wSB.toString();
    }

}
