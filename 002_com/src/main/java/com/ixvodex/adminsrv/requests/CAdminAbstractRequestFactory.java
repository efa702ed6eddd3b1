/*
 * Base for factories that build a concrete request from parsed request parameters; subclasses
 * implement instanciateRequest and can use the reply object passed at construction through
 * getReply.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminReqReply;

public abstract class CAdminAbstractRequestFactory extends CAdminObject {
    private CAdminReqReply pReply;

    public CAdminAbstractRequestFactory(CAdminContext aContext,CAdminReqReply aReply) throws Exception {
        super(aContext);
        pReply=aReply;
    }

   abstract public CAdminAbstractRequest instanciateRequest(CAdminAbstractRequestParams aParams) throws Exception;
   protected CAdminReqReply getReply(){
       return pReply;
   }

}
