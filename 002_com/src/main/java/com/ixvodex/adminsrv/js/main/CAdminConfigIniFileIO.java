/*
 * Reads the admin configuration either from a text file or from the text nodes of a DOM element,
 * always into a fresh CAdminConfigJS so callers get that subtype's typed getters. The constructor
 * fetches the repository from the file context once, and construction fails if it is missing.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractConfigIniFileIO;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.util.CXFileText;

import org.w3c.dom.Element;

public class CAdminConfigIniFileIO extends CAdminAbstractConfigIniFileIO {
    private CAdminFileContext pAdminFileContext;
    private CAdminRepository pReposit = null;

    public CAdminConfigIniFileIO(CAdminContext aContext) throws Exception {
        super(aContext);
        // The cast requires the context's file context to be a CAdminFileContext; any other type
        // throws ClassCastException here.
        pAdminFileContext = (CAdminFileContext) aContext.getFileContext();
        pReposit = pAdminFileContext.getRepository();
        CAdminError.assertNotNull(pReposit);
    }

    public CAdminConfig readParamsFromFile(CXFileText aFile) throws Exception {
        return super.loadParamsFromFile(new CAdminConfigJS(), aFile);
    }

    public CAdminConfig readParamsFromTextNodes(Element aRoot) throws Exception {
        return super.loadParamsFromTextNodes(new CAdminConfigJS(), aRoot);
    }
}
