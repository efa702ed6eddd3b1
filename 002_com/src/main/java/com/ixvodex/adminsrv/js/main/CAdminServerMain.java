package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminException;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminReqReply;
import com.ixvodex.adminsrv.js.requests.CAdminRequestFactory;
import com.ixvodex.adminsrv.js.requests.CAdminRequestParams;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.IXLog;

/**
 * Main du AdminServer.<br>
 * <br>
 * On cree un CAdminContext pour gerer l'execution et un CAdminReqReply pour la reponse.<br>
 * <br>
 * On analyse les arguments (CAdminServerArgs) avant d'enregistrer l'analyse dans le contexte.<br>
 * <br>
 * On execute (CAdminServerMain) les requetes specifiees dans le xml des parametres.<br>
 * <br>
 * On recupere la reponse d'execution que l'on envoie vers un .end et/ou un .xml selon le mode<br>
 */
public class CAdminServerMain extends CAdminObject {
  /**
   * Exit code kept when the no-exit parameter stops main from calling System.exit; 0 when the
   * reply status is OK, 1 otherwise.
   */
  private static int sExitValue = 0;
  public static int getExitValue() {
    return sExitValue;
  }

  /**
   * Determine le fichier de reponse xml (cree vide) ; null pour envoyer la reponse sur la sortie standard.
   */
  private static CXFileUtf8 getFileReplyXml(CAdminServerArgs aArgs, CAdminContext aEnv) {
    Exception wEx = null;
    CXFileUtf8 wFileReply = null;
    IXLog wLog = aEnv.hasLog()? aEnv.getLog() : null;

    try {
      wFileReply = aArgs.getFileReply();
      // An explicit reply file always wins; otherwise a file is derived only in dvlp or end mode,
      // and any other mode returns null so the reply goes to standard output.
      if ((wFileReply == null) && (aEnv.isModeDvlp() || aEnv.isModeEnd())) {
        // Dvlp mode always uses "xreply.xml"; end mode takes the parameter file's base name, so
        // "install.xml" gives "install.reply.xml".
        final String wFileName = aEnv.isModeDvlp()? "xreply" : aArgs.getFileParam(false).getNameWithoutExtension() + ".reply";
        CXFileDir wDirReply = aArgs.hasParamDirReply() ? aArgs.getXFileDirReply() : aArgs.getFileParamParent();
        wFileReply = new CXFileUtf8(wDirReply, wFileName + ".xml");
        if( wLog != null) wLog.logWrite( "Reply file = [" + wFileReply.getAbsolutePath() + ']');
        // Opening for write and closing at once leaves an empty reply file in place before the
        // real content is written.
        wFileReply.openWrite();
        wFileReply.close();
      }
    } catch (CAdminException e) {
      // The admin exception's message is resolved through the context resources so the log and
      // console show readable text.
      wEx = new Exception(e.getMessage(aEnv.getResources()));
    } catch (Exception e) {
      wEx = e;
    }

    final String wPath = (wFileReply == null)? "null" : wFileReply.getAbsolutePath();
    if (wEx != null) {
      if (wLog != null )  {
        wLog.logWrite("Error creating reply file - " + wPath);
        wLog.logWrite(wEx);
      }
      if (aEnv.isModeDvlp())
        System.out.println("CAdminServerMain - Error creating reply file - Path=" + wPath + " [" + wEx.getMessage() + "]");
      // Any failure while choosing or creating the file drops it, so the caller falls back to
      // standard output instead of failing.
      wFileReply = null;
    } else {
      if (aEnv.isModeDvlp())
        System.out.println("CAdminServerMain - ReplyXmlFile=" + wPath);
    }
    return wFileReply;
  }

  /**
   * @param args : Les arguments de la ligne de commande.<br>
   */
  public static void main(String[] args) {
    // The context is built before argument parsing so that a bad command line still gets a reply
    // and a status.
    final CAdminContext wContext = new CAdminContext(CAdminListOfManager.class);
    final CAdminReqReply wReply = new CAdminReqReply(wContext);
    // Stays null if the CAdminServerArgs constructor throws; code after the try must allow for
    // that.
    CAdminServerArgs wArgs = null;

    // On recupere les arguments de la ligne de commande
    try {
      wArgs = new CAdminServerArgs(args);

      // Creation du debugger
      if (wArgs.isTraceOn())
        wContext.setTracer(newTraceCli(wArgs));

      // Recuperation et sauvegarde des param, debug, dvlp, end, lang + Lancement ...
      wContext.setModes(wArgs.isModeDebug(), wArgs.isModeDvlp(), wArgs.isModeEnd());
      // An info argument only records help text and runs no request.
      if (wArgs.isInfoArg())
        wContext.getReplyMsg().addMessageInfo(wArgs.getInfoText(wArgs.getLang()));
      else {
        wContext.getReplyMsg().addMessageInfo("Args=" + wArgs.toString());
        wContext.setLang(wArgs.getLang());
        // Language and file context are set before the log and the parameters are read, since both
        // are needed there.
        wContext.setFileContext(new CAdminFileContext(wContext, wArgs.getX3WebTools(), wArgs.getX3WebData()));

        // Creation de la log associee au fichier des arguments
        wContext.setLog(wArgs.getXFileDirLog(), wArgs.getFileParam(false), wArgs.getNbMaxLogsIntValue());
        wContext.getLog().logWrite( "Arguments=[" + wArgs.toString() + ']');
        if (wContext.isModeDvlp() && wContext.hasLog()) {
          System.out.println("CAdminServerMain.LogInfo - " + wContext.getLog().logGetInfo());
        }

        // On cree un AdminServer et on execute la requete principale
        final CAdminServerMain wAppli = new CAdminServerMain(wContext);
        // Parameters must be loaded before execute, which builds the request from them.
        wAppli.setDomParams(wArgs);      // On lit les parametres dans le xml
        wAppli.execute(wReply);          // On execute les requetes definies dans le xml
      }
    } catch (CAdminException e) {
      wReply.setResult(e);
    } catch (Throwable e) {
      wReply.setResult(e);
    }

    wReply.logResult();

    // On envoie le resultat dans le(s) fichier(s) de reponse
    try {
      // End mode writes the .end file first and then the XML reply; other modes write only the XML
      // reply.
      if (wContext.isModeEnd())
        sendReplyEnd(wArgs, wContext, wReply);
      else
        sendReplyXml(wArgs, wContext, wReply);
    } catch (Throwable e) {
      final String wMsg = String.format("CAdminServerMain - Error sendig reply - [%s]", e.getMessage());
      if (wContext.hasLog())
        wContext.getLog().logWrite(wMsg);
      System.out.println(wMsg);
    }

    final boolean wStatusOK = wReply.getStatus();
    if (wContext.isModeDvlp()) {
      System.out.println(String.format("CAdminServerMain - ReplyStatus=[%b]", wStatusOK));
    }

    // The context is closed after the reply is sent, so the sending step can still use the log.
    wContext.close();

    // Remplacement de System.exit par un setExitValue lorsque le parametre no exit est specifie
    final boolean wHasParamNoExit = (wArgs != null) ? wArgs.hasParamNoExit(): false;
    final int wErrorLevel = (wStatusOK) ? 0 : 1;
    if (wHasParamNoExit) {
      System.out.println(String.format("CAdminServerMain - errorLevel=[%d] [no System.exit]", wErrorLevel));
      setExitValue(wErrorLevel);
    } else {
      System.out.println(String.format("CAdminServerMain - errorLevel=[%d]", wErrorLevel));
      System.exit(wErrorLevel);
    }
  }

  /**
   * The channel name and the client name are both "ADMIN"; host, port and level come from the
   * arguments.
   */
  private static CTraceCli newTraceCli(CAdminServerArgs aArgs) throws Exception {
    final String wHostName = aArgs.getTraceHost();
    final int wPort = aArgs.getTracePort();
    final int wLevel = aArgs.getTraceLevel();

    CTraceCli wTraceCli = new CTraceCli( "ADMIN", aArgs.isTraceOn(), wHostName, wPort);
    wTraceCli.newChanel( "ADMIN", wLevel);
    return wTraceCli;
  }

  /**
   * Envoi un premier fichier .end qui contient le resultat de la reponse, puis la reponse xml.
   * @param aArgs   : Les arguments de la ligne de commande
   * @param aEnv    : Le contexte de travail.
   * @param aReply  : Objet de reponse (contient la reponse et la transforme dans le format souhaite (XML ou END))
   * @throws Exception
   */
  private static void sendReplyEnd(CAdminServerArgs aArgs, CAdminContext aEnv, CAdminReqReply aReply) throws Exception {
    // The first byte of the .end content is logged as the result code.
    byte[] wReply = aReply.toEnd();
    CXFile wFileReply = aArgs.getFileEnd();

    if (aEnv.hasLog())
      aEnv.getLog().logWrite( "sendReplyEnd - Result=" + Integer.toString(wReply[0]) + " - Path=" + wFileReply.getAbsolutePath());

    if (aEnv.isModeDvlp())
      System.out.println("CAdminServerMain - ReplyEndFile=" + wFileReply.getAbsolutePath());

    try {
      // The .end file is written before the XML reply.
      wFileReply.writeAll(wReply);  // Write .end

      sendReplyXml( aArgs, aEnv, aReply); // Write .xml reply

    } catch (Exception e) {
      // An XML reply failure is already caught inside sendReplyXml, so this message mostly comes
      // from writing .end.
      throw new Exception("Error writing into .end file - Path=" + wFileReply.getAbsolutePath() + " [" + e.getMessage() + "]");
    }
  }

  /**
   * Stocke la reponse xml en utf-8 dans le fichier de reponse, ou l'affiche sur la sortie standard.
   * @param aArgs   : Les arguments de la ligne de commande
   * @param aEnv    : Le contexte de travail.
   * @param aReply  : Objet de reponse (contient la reponse et la transforme dans le format souhaite (XML ou END))
   * @throws Exception
   */
  private static void sendReplyXml(CAdminServerArgs aArgs, CAdminContext aEnv, CAdminReqReply aReply) throws Exception {
    try {
      final String wStrReply = aReply.getXml();
      // The reply file is recreated empty on each call; null means standard output.
      final CXFileUtf8 wFileReply = getFileReplyXml(aArgs, aEnv);

      if (aEnv.hasLog())
        aEnv.getLog().logWrite( "sendReplyXml to " + ((wFileReply != null)? wFileReply.getAbsolutePath() : "standard output"));

      if (wFileReply != null) {
        try {
          wFileReply.writeAll(wStrReply);
        } catch (Exception e) {
          throw new Exception("Error writing into Reply file - Path=" + wFileReply.getAbsolutePath() + " [" + e.getMessage() + "]");
        }
      } else
        System.out.println(wStrReply);
    } catch (Throwable e) {
      System.out.println("CAdminServerMain - Error sending reply xml - [" + e.getMessage() + "]");
    }
  }

  private static void setExitValue(int aExitValue) {
    sExitValue = aExitValue;
  }

  // -----------------------------------------------------------------------------

  private CAdminRequestParams pDomParams = null;

  public CAdminServerMain(CAdminContext aEnv) throws Exception {
    super(aEnv);
  }

  /**
   * Only the request built from the parameter XML runs; its boolean result or any exception
   * becomes the reply result.
   */
  private void execute(CAdminReqReply aReply) throws Exception {
    // On execute les requetes placees dans les parametres
    try {
      CAdminRequestFactory wFactory = new CAdminRequestFactory(getContext(), aReply);
      CAdminAbstractRequest wRq = wFactory.instanciateRequest(pDomParams);
      logBeginStep("AdminServerMain execute request=[" + wRq.getID().toUpperCase() + ']');
      aReply.setResult(wRq.execute());
      logEndStep();
    } catch (CAdminException e) {
      aReply.setResult(e);
    } catch (Throwable e) {
      aReply.setResult(e);
    }
  }

  public void setDomParams(CAdminServerArgs aArgs) throws Exception {
    logBeginStep("Load parameters from xml");
    pDomParams = new CAdminRequestParams(aArgs.getFileParam(), getContext());
    // The tracer defined in the parameter XML replaces the one set from the command line.
    if (pDomParams != null) {
      getContext().setTracer(pDomParams.getTracer());
    }
    logEndStep();
  }
}
