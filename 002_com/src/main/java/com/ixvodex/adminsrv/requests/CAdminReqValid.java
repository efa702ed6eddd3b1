/*
 * Answers the testadxadmin request. It appends a testadxadmin element to the output data, with one
 * property child for each line of the JVM context text returned by CXJvmUtils.getJavaContext.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXJvmUtils;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Test rapide du specifications de l'application
 */
public class CAdminReqValid extends CAdminAbstractRequest {

    /**
     * Constructeur
     * @param aEnv
     * @param aID    Nom de la requete
     * @param aParams
     * @param aResults
     * @throws Exception
     */
    public CAdminReqValid(CAdminContext aEnv, String aID,Element aParams, Element aResults) throws Exception {
        super(aEnv, aID, aParams, aResults);
    }

    @Override
    public boolean execute() throws Exception {
        logBeginStep(getID().toUpperCase());
        Element wValidElmt=getOutputDataElmt().getOwnerDocument().createElement("testadxadmin");
        getOutputDataElmt().appendChild(wValidElmt);
        // StringTokenizer drops empty tokens, so blank lines in the context text produce no
        // property element.
        StringTokenizer wST= new StringTokenizer(CXJvmUtils.getJavaContext(7,false),"\n");
        while(wST.hasMoreTokens()){
            CXDomUtils.appendTextChildElmt(wValidElmt,"property",wST.nextToken());
        }
        logEndStep();
        return true;
    }

}
