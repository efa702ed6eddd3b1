/*
 * Collects the outcome of an admin request (a status flag, an exception and its message) and
 * renders it as an XML reply, as a plain-text block whose first line is 1 or 0, or as log output.
 * The DOM is created lazily with a reply element under the x3webadmin root. Callers may add data
 * elements through createDomReplyResult before getXml first builds the status, timing, log info,
 * messages and error children and caches the serialized text. Status and error are independent:
 * isOK reads the flag, and isError only checks whether an exception was recorded.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.requests.CAdminAbstractRequestParams;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IXLog;
import com.ixvodex.util.reply.CReplyMessage;
import com.ixvodex.util.reply.CReplyMessages;
import com.ixvodex.util.xml.CXmlFormater;

import org.w3c.dom.Element;

public class CAdminReqReply
{
  private Throwable pExcep  = null;
  private String    pErrMsg = null;
  private boolean   pStatus = false;
  private CXDomUtils pDomReply = null;
  private CAdminContext pEnv = null;
  private Element    pRootReply = null;

  public CAdminReqReply(CAdminContext aEnv)
  {
    pEnv = aEnv;
  }  
  /**
   * Recording any exception forces the status to false; a CAdminException whose static type is
   * Throwable resolves to this overload and uses plain getMessage.
   */
  public void setResult(Throwable e)
  {
    pStatus = false;
    pExcep  = e;
    pErrMsg = e.getMessage();
  }
  /**
   * The message is localized through the context resources.
   */
  public void setResult(CAdminException e)
  {
    pStatus = false;
    pExcep  = e;
    pErrMsg = e.getMessage(getEnv().getResources());
  }
  /**
   * Changes only the flag; an exception recorded earlier stays, and isError still reports it.
   */
  public void setResult(boolean aRes)
  {
    pStatus = aRes;
  }
  public boolean getStatus()
  {
    return pStatus;
  }
  public String getErrMsg()
  {
    return pErrMsg;
  }
  public boolean isError()
  {
    return getException()!=null;
  }
  public boolean isAdminException()
  {
    return pExcep!=null&&pExcep instanceof CAdminException;
  }
  public boolean isOK()
  {
    return pStatus;
  }
  public Throwable getException()
  {
    return pExcep;
  }  
  
  private String pXml=null;
  final static String END_OK = "1";
  final static String END_KO = "0";

  /**
   * Built once and cached, so later calls, including logging, return the same text even if the
   * results change afterwards.
   */
  public String getXml()
  {
    if (!isXmlAvailable())
      setXml(toXml());
    return pXml;
  }
  private boolean isXmlAvailable()
  {
    return pXml != null;
  }
  private void setXml(String aXml)
  {
    pXml = aXml;
  }

  /**
   * buildDomReply appends to the shared reply element on each call, so getXml's cache is what
   * keeps those children single; any failure while building yields the exception rendered as XML
   * instead.
   */
  public String toXml()
  {
    String wRes = null;
    try
    {
      wRes = buildDomReply().toXml();
    }
    catch(Throwable e)
    {
      wRes = CAdminAbstractRequestParams.exceptionToXml(e);
    }
    return wRes;
  }
  /**
   * The first line is 1 or 0 so a reader can test success before parsing; the rest is readable
   * text, with the exception block only on error, encoded in the platform default charset.
   */
  public byte[] toEnd()
  {
    String wLineSep = System.getProperty("line.separator");
    StringBuilder wSB = new StringBuilder(1024);
    wSB.append(getStatus() ? END_OK : END_KO);
    wSB.append(wLineSep).append("REQUEST RESULT=" + CXStringUtils.boolToOkKo(getStatus()));
    if (isError())
    {
      wSB.append(wLineSep).append("JAVA EXCEPTION - " + getException().getClass().getName());
      wSB.append(wLineSep).append("---------------------------- MESSAGE ----------------------------");
      wSB.append(wLineSep).append(getErrMsg());
      wSB.append(wLineSep).append("----------------------------- STACK -----------------------------");
      wSB.append(wLineSep).append(CXStringUtils.getExceptionStack(getException()));
    }
    return wSB.toString().getBytes();
  }

  /**
   * Writes nothing without a log; the XML logged here comes from getXml, so logging also builds
   * and caches the reply.
   */
  public void logResult()
  {
    IXLog wLog = getEnv().getLog();
    if (wLog != null)
    {
      if (isError())
      {
        wLog.logWriteTitle("JAVA EXCEPTION - " + getException().getClass().getName());
        wLog.logWrite("---------------------------- MESSAGE ----------------------------");
        wLog.logWrite(getErrMsg());
        wLog.logWrite("----------------------------- STACK -----------------------------");
        wLog.logWrite(CXStringUtils.getExceptionStack(getException()));
      }
      wLog.logWrite("REQUEST RESULT=" + CXStringUtils.boolToOkKo(getStatus()));
      logDomReply();
    }
  }
  private void logDomReply()
  {
    IXLog wLog = getEnv().getLog();
    if (wLog != null)
    {
         wLog.logWrite("--------------------------- XML REPLY ---------------------------");
         try
         {
        	 wLog.logWrite(new CXmlFormater().format(getXml()));
         }
         catch (Throwable e)
         {
        	wLog.logWrite(e);
         }
         wLog.logWrite("-----------------------------------------------------------------");
    }
  }
  /**
   * Adds a data element with the given id under reply; elements added before getXml precede the
   * status children.
   */
  public Element createDomReplyResult(String aReqId) throws Exception
  {
    Element wRes = getDomReply().createElement("data");
    wRes.setAttribute("id",aReqId);
    getRooReply().appendChild(wRes);
    return wRes;
  }
  private CXDomUtils getDomReply() throws Exception
  {
    if (pDomReply == null)
    {
      pDomReply = new CXDomUtils();
      pDomReply.setRootElmt("x3webadmin");
      pRootReply = CXDomUtils.appendChildElmt(pDomReply.getRootElmt(), "reply");
    }
    return pDomReply;
  }
  private Element getRooReply() throws Exception
  {
    getDomReply();
    return pRootReply;
  }
  private CAdminContext getEnv()
  {
    return pEnv;
  }
  /**
   * Context messages come first; on error the error text is added as an error-type message, so it
   * appears both here and in the error element.
   */
  private CReplyMessages getMessagesReply()
  {
      CReplyMessages wRes = new CReplyMessages();
      wRes.addMessages(getEnv().getReplyMsg());
      if (isError())
        wRes.addMessageError(getErrMsg());
      return wRes;    
  }
  private CXDomUtils buildDomReply() throws Exception
  {
    CXDomUtils.appendOkKoChildElmt(getRooReply(),"status",getStatus());
    CXDomUtils.appendTextChildElmt(getRooReply(),"starttime",getEnv().getStartTimeStr());
    CXDomUtils.appendTextChildElmt(getRooReply(),"elapsedtime",getEnv().getElaspeTimeStr());
    IXLog wLog = getEnv().getLog();
    if (wLog != null)
      wLog.logAppendInfo(getRooReply());
    if (getEnv().isLogConfig())
    {
      wLog = getEnv().getLogConfig();
      if (wLog != null)
        wLog.logAppendInfo(getRooReply());
    }
    getRooReply().appendChild(getDomReplyMessages());
    getRooReply().appendChild(getDomReplyError());
    return getDomReply();
  }
  /**
   * nb holds the message count, and each message gets a zero-based num and its type.
   */
  private Element getDomReplyMessages() throws Exception
  {
    Element wRoot = getDomReply().createElement("messages");
    CReplyMessages wMsgList = getMessagesReply();
    int wMax = wMsgList.size();
    wRoot.setAttribute("nb",Integer.toString(wMax));
    for (int wI=0;wI<wMax;wI++)
    {
      CReplyMessage wMsg = wMsgList.elementAt(wI);
      Element       wElmt = CXDomUtils.appendTextChildElmt(wRoot,"message",wMsg.getMess());
      wElmt.setAttribute("num",String.valueOf(wI));
      wElmt.setAttribute("typ",CReplyMessage.typeMessToString(wMsg.getTyp()));
    }
    return wRoot;
  }
  public String getMessagesInStr()
  {
    StringBuffer wSB = new StringBuffer();
    CReplyMessages wMsgList = getMessagesReply();
    int wMax = wMsgList.size();
    for (int wI=0;wI<wMax;wI++)
    {
      CReplyMessage wMsg = wMsgList.elementAt(wI);     
      wSB.append("num").append('=')
         .append(wI)
         .append(' ');
      wSB.append("typ").append('=')
         .append(CReplyMessage.typeMessToString(wMsg.getTyp()))
         .append(' ');
      wSB.append(wMsg.getMess()).append('\n');
    }
    return wSB.toString(); 
  }

  /**
   * The element is always present and stays empty when no exception was recorded.
   */
  private Element getDomReplyError() throws Exception
  {
    Element wRoot = getDomReply().createElement("error");
    if (isError())
    {
      CXDomUtils.appendTextChildElmt(wRoot,"message",getErrMsg());
      CXDomUtils.appendTextChildElmt(wRoot,"class",getException().getClass().getName());
      CXDomUtils.appendTextChildElmt(wRoot,"stack",CXStringUtils.getExceptionStack(getException()));
    }
    return wRoot;  
  }
  
 
}
