/*
 * Wraps a parsed XML request document whose root must be x3webadmin and gathers its request
 * elements for sequential processing. The constructor parses through the superclass, checks the
 * root name, then collects every request element, and posts xml.baddata if the root is wrong or no
 * request exists. It also reads an optional traceserver element into a trace client. Static
 * helpers build outgoing request documents, an error reply as XML text, and strip nodes with
 * unreplaced $$ markers. Tag, attribute and request id constants are shared with the request
 * classes.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe de base des clases utilise comme parametres pour le traitement d'une requete XML
 */
public class CAdminAbstractRequestParams extends CXDomUtils{
    public static final String TAG_ROOT = "x3webadmin";
    public static final String TAG_REQUEST = "request";
    public static final String TAG_REQUESTS = "requests";
    public static final String TAG_REPLY = "reply";
    public static final String TAG_DATA = "data";
    public static final String TAG_TRACE = "traceserver";
    public static final String TAG_LEVEL = "level";
    public static final String TAG_PORT = "port";
    public static final String TAG_HOST = "hostname";
    public static final String TAG_LOG = "log";
    public static final String TAG_PATH = "filepath";
    public static final String TAG_ENABLED = "enabled";
    public static final String TAG_NBMAXFILES = "nbmaxfiles";
    public static final String TAG_STATUS = "status";
    public static final String TAG_STARTTIME = "starttime";
    public static final String TAG_ELAPSETIME = "elapsedtime";
    public static final String TAG_MESSAGES = "messages";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_ERROR = "error";
    public static final String TAG_STACK = "stack";
    public static final String TAG_CLASS = "class";
    public static final String TAG_SERVICES="services";
    public static final String TAG_SERVICE="service";
    public static final String TAG_STATE="state";

    public static final String ATR_ID="id";
    public static final String ATR_NB="nb";
    public static final String ATR_NUM="num";
    public static final String ATR_TYP="typ";
    public static final String ATR_STATUS="status";
    //libelles de nom de methode
    public static final String RQ_SETINSTALL="setinstall";
    public static final String RQ_GETINFO="getinfos";
    public static final String RQ_GETREPOSITORY="getrepository";
    public static final String RQ_GETCONFIG="getconfig";
    public static final String RQ_SETCONGIG="setconfig";
    public static final String RQ_GETX3WORLD="getx3world";
    public static final String RQ_SETX3WORLD="setx3world";
    public static final String RQ_GETSOLUTIONS="getadxsols";
    public static final String RQ_SETSOLUTIONS="setadxsols";
    public static final String RQ_START="start";
    public static final String RQ_STOP="stop";
    public static final String RQ_RESET_COMPONENT="resetcomponent";
    public static final String RQ_GETSERVICES="getservices";
    public static final String RQ_RUNSERVICES="runservices";
    public static final String RQ_POOLGETDEF="poolgetdef";
    public static final String RQ_VALID="testadxadmin";

    /**
     * May be null; addMsgInfo checks it before forwarding messages.
     */
    protected CAdminContext pEnv=null;

    /**
     * Constructeur qui parse le fichier xml de la session
     * @param aFileParams le nom du fichier XML
     * @throws Exception
     */
    public CAdminAbstractRequestParams(CXFileText aFileParams, CAdminContext aEnv) throws Exception
    {
        super(aFileParams) ;
        pEnv=aEnv;
        if (!getRootElmt().getNodeName().equals(TAG_ROOT)) {
            CAdminError.errPost("xml.baddata");
        }
        // Runs only after the root name check, so the request list is built from a document with
        // the expected root.
        initRequestList();
    }


    /**
     * Methode statique pour formater le code xml retourne en erreur
     * @param aExcp exception
     * @return document xml
     */
    public static String exceptionToXml(Throwable aExcp) {
        // The reply is built by string concatenation: status ko, current start time, elapsed time
        // 0, then an error block with the class name, message and stack trace of the exception.
        String wRes = null;
        try {
            wRes = CXmlFacilities.genXmlDeclaration(true);
            wRes += CXmlFacilities.buildTagStart(TAG_ROOT);
            wRes += CXmlFacilities.buildTagStart(TAG_REPLY);
            wRes += CXmlFacilities.genXmlOneTag(TAG_STATUS,"ko");
            wRes += CXmlFacilities.genXmlOneTag(TAG_STARTTIME,CStringFacilities.getTimeStringJJMMAAAAHHMMSS());
            wRes += CXmlFacilities.genXmlOneTag(TAG_ELAPSETIME,"0");
            wRes += CXmlFacilities.buildTagStart(TAG_ERROR);
            wRes += CXmlFacilities.genXmlOneTagFlow(TAG_CLASS,aExcp.getClass().getName());
            wRes += CXmlFacilities.genXmlOneTagFlow(TAG_MESSAGE,aExcp.getMessage());
            wRes += CXmlFacilities.genXmlOneTagFlow(TAG_STACK,CXStringUtils.getExceptionStack(aExcp));
            wRes += CXmlFacilities.buildTagEnd(TAG_ERROR);
            wRes += CXmlFacilities.buildTagEnd(TAG_REPLY);
            wRes += CXmlFacilities.buildTagEnd(TAG_ROOT);
        } catch (Throwable e) {
            // Any failure while building, including a null exception, makes the method return the
            // text of that failure instead of XML, so callers can receive non-XML text.
            wRes = e.toString();
        }
        return wRes;
    }
    /**
     * Ajouter un message de trace dans l'environnement
     *
     * @param aCode
     * @param aParam
     */
    protected void addMsgInfo(String aCode, Object... aParam){
        if(pEnv !=null){
            pEnv.addMsgInfo(aCode,aParam);
        }

    }
    /** retourner l'enviroonement d'execution
     * @return l'enviroonement d'execution
     */
    protected CAdminContext getEnv() {
        return pEnv;
    }


    /**
     * Element associe a la requete
     * @return Element associe a la requete
     */
    public Element getRequestElement(){
        return getRequestElement(0);
    }

    /**
     * Returns the request at the given index.
     */
    public Element getRequestElement(int wI){
        // Indexes follow document order; an index outside 0 to getNbRequests()-1 makes ArrayList
        // throw IndexOutOfBoundsException.
        return pRequestList.get(wI);
    }

    public Iterator<Element> getRequestElements(){
        return pRequestList.iterator();
    }

    public int getNbRequests(){
        return pRequestList.size();
    }

    //fonction test blocs requetes (multi-requetes)
    public boolean hasMoreThanOneRequest(){
        return getNbRequests()>1;
    }

    /**
     * Filled only by initRequestList during construction.
     */
    ArrayList<Element> pRequestList=new ArrayList<Element>();

    private void initRequestList() throws Exception{
        Element wRequests =getRootElmt();
		// getElementsByTagName searches all descendants in document order, so request elements
		// inside a requests wrapper or deeper nesting are also collected.
		NodeList wR = wRequests.getElementsByTagName("request");
        int wMax=wR.getLength();
        if(wMax==0){
            CAdminError.errPost("xml.baddata");
        }
        for (int wI=0;wI<wMax;wI++){
            pRequestList.add((Element) wR.item(wI));
        }
    }

    /**
     * l'element traceserver est-il renseigne
     * @return true si renseigne
     */
    public boolean hasTraceServerElmt() {
        return getTraceServerElmt() != null;
    }

    /**
     * retourner l'element traceserver
     * @return l'element traceserver
     */
    public Element getTraceServerElmt() {
        return getFirstChildElmtByTag(getRootElmt(), TAG_TRACE);
    }

    /**
     * @return CTraceCli com.ixvodex.tracecli.CTraceCli,null si parametres incorrects
     */
    public CTraceCli getTracer() {
        // A tracer is created only when level, port, status and hostname all yield non-null
        // values; if any of them is missing, null is returned and no trace message is added.
        Element wRoot = getTraceServerElmt();
        CTraceCli wRes = null;
        if (wRoot != null) {
            Integer wLevel = getValueInt(getFirstChildElmtByTag(wRoot, TAG_LEVEL));
            if (wLevel != null) {
                Integer wPort= getValueInt(getFirstChildElmtByTag(wRoot,TAG_PORT));
                if (wPort != null) {
                    Boolean wIsOn = getValueBool(getFirstChildElmtByTag(wRoot, TAG_STATUS));
                    if (wIsOn != null) {
                        String wHostName = getValueStr(getFirstChildElmtByTag(wRoot, TAG_HOST));
                        if (wHostName != null) {
                            wRes = new CTraceCli("AdxAdmin", wIsOn, wHostName, wPort);
                            // The channel takes the level read from the level element, for example
                            // 9 when the document came from createDomTracer.
                            wRes.newChanel("AdxAdmin", wLevel);
                            addMsgInfo("trace.on", wHostName, wPort, wLevel);
                        }
                    }
                }
            }
        }
        return wRes;
    }


    /**
     * Builds x3webadmin, an optional traceserver child when aTraceHost is not null, then request
     * with an empty data child; the id is lowercased, so "GETINFOS" becomes "getinfos", matching
     * RQ_GETINFO.
     */
    public static CXDomUtils createRequestDom(String aRequest,String aTraceHost,int aTracePort ) throws Exception{
        CXDomUtils wDom=new CXDomUtils();
        Element wElmt=wDom.setRootElmt(TAG_ROOT);
        if (aTraceHost!=null){
            wElmt.appendChild(createDomTracer(wDom.getDom(),aTraceHost,aTracePort));
        }
        wElmt=wDom.appendChildElmt(wElmt,TAG_REQUEST);
        wElmt.setAttribute(ATR_ID,aRequest.toLowerCase());
        wElmt=wDom.appendChildElmt(wElmt,TAG_DATA);
        return wDom;
    }
    /**
     * @param aDom Document Dom
     * @param aHost machine de la trace
     * @param aPort port pour la trace
     * @return Element root de la trace
     * @throws Exception
     */
    public static Element createDomTracer(Document aDom,String aHost,int aPort) throws Exception{
        // Returns a detached traceserver element with status on and a fixed level of 9; the caller
        // must append it, as createRequestDom does. getTracer finds each child by tag, so child
        // order does not matter.
        Element wRoot=aDom.createElement(CAdminAbstractRequestParams.TAG_TRACE);
        appendOnOffChildElmt(wRoot,CAdminAbstractRequestParams.TAG_STATUS,true);
        appendTextChildElmt(wRoot,CAdminAbstractRequestParams.TAG_HOST, aHost);
        appendIntChildElmt(wRoot,CAdminAbstractRequestParams.TAG_PORT,   aPort);
        appendIntChildElmt(wRoot,CAdminAbstractRequestParams.TAG_LEVEL,  9);
        return wRoot;
    }
    /**
     * Enlever tous les elements non remplace dans le dom
     */
    public static void removeUnreplacedChilds(Node aRootElmt) throws Exception {
        // Walks the children of aRootElmt depth first. A child is removed whole, subtree included,
        // when its text is non-empty and the part returned by strRight(wTxt,"$$") still contains
        // "$$". Otherwise the walk goes down into it.
        Node wElmt = aRootElmt.getFirstChild();
        while (wElmt != null) {
            String wTxt=getTextNode(wElmt);
            if(wTxt.length()!=0 && CXStringUtils.strRight(wTxt,"$$").indexOf("$$")!=-1){
                Node wTmp = wElmt;
                // The next sibling is taken before removal, because a node removed from the DOM no
                // longer has a sibling and the walk would stop.
                wElmt = wElmt.getNextSibling();
                aRootElmt.removeChild(wTmp);
            }else {
                removeUnreplacedChilds(wElmt);
                //on passe au suivant
                wElmt = wElmt.getNextSibling();
            }
        }
    }

}
