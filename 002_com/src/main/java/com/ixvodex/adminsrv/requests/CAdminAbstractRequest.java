package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminCommandLauncher;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.util.CStringFacilities;

import org.w3c.dom.Element;

/**
 * Classes de base pour les commandes recus par l'administration (request)
 */
public abstract class CAdminAbstractRequest extends CAdminCommandLauncher {
    /**
     * Tag and attribute names shared by the request implementations.
     */
    public final static String TAG_FIELDS="fields";
    public static final String TAG_FORCECONFIG="forceconfig";
    public static final String TAG_KEEPCFG="keepconfig";
    /**
     * Profile used by every request, since nothing in this class changes profileId.
     */
    public final static String DEFAULT_PROFIL_ID="DEFAULT";
    //Centralisation constantes intitules des traces
    private static final String STEP_EXEC_INFO=" execution";
    private String pID;
    private Element pInputDataElmt=null;
    private Element pOutputDataElmt=null;
    private String  profileId=DEFAULT_PROFIL_ID;

    /**
     * Constructeur
     * @param aID Nom du process
     * @param aParams data d'entree
     * @param aResults debut des datas de sortie
     */
    public CAdminAbstractRequest(CAdminContext aContext,String aID, Element aParams, Element aResults) throws Exception {
        super(aContext);
        pID = aID;
        pInputDataElmt = aParams;
        pOutputDataElmt = aResults;

    }

    /**
     * Ajout un element dans les donnees de reponse du dom
     * @param aElmt noeud de donnees a ajouter
     * @return noeud ajout
     */
    public Element appendDomResult(Element aElmt) throws Exception {
        // The element must belong to the output element's document, otherwise the DOM append
        // fails.
        getOutputDataElmt().appendChild(aElmt);
        return aElmt;
    }

    /**
     * Ajout un element dans les donnees de reponse du dom
     * @param aTagName nom du tag du noeud a ajouter
     * @return noeud ajout
     */
    public Element appendDomResult(String aTagName) throws Exception {
        // Created from the output's owner document, so no import step is needed.
        Element wElmt=getOutputDataElmt().getOwnerDocument().createElement(aTagName);
        return appendDomResult(wElmt);
    }

    /**
     * Methode d'execution du process a reimplementer
     * @return boolean
     */

    abstract public boolean execute() throws Exception;

    public String getBeginStepExecInfo(){
        // Step label, for example the simple class name followed by " execution".
        return CStringFacilities.getClasseName(getClass())+STEP_EXEC_INFO;
    }

    public String getID() {
        return pID;
    }

    public Element getInputDataElmt() {
        return pInputDataElmt;
    }

    public Element getOutputDataElmt() throws Exception {
        // Fails here when no output element was given, not later at the point of use.
        CAdminError.assertNotNull(pOutputDataElmt);
        return pOutputDataElmt;
    }

    public String getProfileId() {
        return profileId;
    }

}
