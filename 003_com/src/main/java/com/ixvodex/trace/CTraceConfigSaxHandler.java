/*
 * Turns the callbacks of the XML reader into configuration objects stored in a CTraceConfig, and
 * collects parse problems as text. startElement creates a server, file or channel element when its
 * opening tag arrives and makes it the current element. The child tags that follow set that
 * element's properties from their text content, and endElement then hands the element to the
 * CTraceConfig. Warnings and errors are only recorded, while a fatal error is recorded and
 * rethrown. After parsing, CTraceConfig checks isExistError and builds a CANT_LOAD_CONFIG
 * exception from errorsToString when anything was recorded.
 */
package com.ixvodex.trace;

import com.ixvodex.tracecli.ITracer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <P>
 * Cette classe permet de collecter les informations relatives au fichier de configuration en utilisant le mode
 * "SAX".
 */
public class CTraceConfigSaxHandler implements CXmlSaxHandler {
  // ******************************************************************** //
  // Variables.                                                           //
  // ******************************************************************** //
  // Tags specifiques a la facon de configurer le file.
  private static final String TAG_SERVER = "TS:SERVER";
  /**
   * Names without the "TS:" prefix are attribute names read through CXmlAttributs.getValue. The
   * others are element names compared case-sensitively with the tag name, so "ts:server" matches
   * nothing.
   */
  private static final String TAG_SERVER_ID = "ID";
  private static final String TAG_SERVER_COMMENT = "COMMENT";
  private static final String TAG_SAVED = "TS:SAVED";
  private static final String TAG_PATH = "TS:PATH";
  private static final String TAG_MODEL = "TS:MODEL";
  private static final String TAG_SIZE = "TS:SIZE";
  /**
   * This is the unit attribute of TS:SIZE. CTraceConfigElementSized.getSize multiplies by 1024
   * only when the unit equals "KO" exactly, so a size of 4 with UN="KO" gives 4096, and with any
   * other unit or none it gives 4.
   */
  private static final String TAG_SIZE_UN = "UN";
  private static final String TAG_SEPARATOR = "TS:SEPARATOR";
  private static final String TAG_MEMOTRAMEFILE = "TS:MEMOTRAMEFILE";
  private static final String TAG_FILE = "TS:FILE";
  private static final String TAG_FILE_ID = "ID";
  private static final String TAG_FILE_COMMENT = "COMMENT";
  private static final String TAG_MULTIPLE = "TS:MULTIPLE";
  private static final String TAG_ROLLED = "TS:ROLLED";
  private static final String TAG_CHANEL = "TS:CHANEL";
  private static final String TAG_CHANEL_ID = "ID";
  private static final String TAG_CHANEL_COMMENT = "COMMENT";
  private static final String TAG_HIDDEN = "TS:HIDDEN";
  private static final String TAG_FILEID = "TS:FILEID";
  private static final String TAG_FILTERLEVEL = "TS:FILTERLEVEL";
  private static final String TAG_VIEWOBJ = "TS:VIEWOBJ";
  private static final String TAG_VIEWLEVEL = "TS:VIEWLEVEL";
  private static final String TAG_VIEWDELTATIME = "TS:VIEWDELTATIME";
  private static final String TAG_MEMOTRAME = "TS:MEMOTRAME";
  private static final String TAG_CLIENT = "TS:CLIENT";
  private static final String TAG_CLIENT_ID = "ID";

  /**
   * Tracer supplied by CTraceConfig; startDocument and localAddLineObj write to it.
   */
  private ITracer pTracer;
  /** Configuration a initialiser. */
  private CTraceConfig pTraceConfig;
  /** Erreurs de configuration. */
  private Vector<String> pVectorError;
  /** Elément de configuration en cours d'exploration. */
  private CTraceConfigElement pElement;
  /** Nom du client. */
  private String pClientName;

  // ******************************************************************** //
  // Constructeur.                                                        //
  // ******************************************************************** //

  /** Initialisation. */
  public CTraceConfigSaxHandler(ITracer aTracer, CTraceConfig aTraceConfig) {
    pTracer = aTracer;
    pTraceConfig = aTraceConfig;
    // The error list starts empty, so isExistError stays false until a warning, error or fatal
    // error is reported.
    pVectorError = new Vector<String>();
  }

  // ******************************************************************** //
  // Trace locale.                                                        //
  // ******************************************************************** //

  /** Ajoute une ligne de trace locale. */
  public void localAddLineObj(Object aObject, int aLevel, String aLine) {
    pTracer.trace(aObject, aLevel, aLine);
  }

  // ******************************************************************** //
  // Erreurs.                                                             //
  // ******************************************************************** //

  /**
   * <p>
   * Indique si au moins une erreur existe.
   * </p>
   *
   * @return boolean - Indicateur d'etat
   */
  public boolean isExistError() {
    // A single warning is enough to make this true, and CTraceConfig then treats the load as
    // failed, even though elements already registered stay in it.
    return pVectorError.size() > 0;
  }

  /**
   * <p>
   * Ajoute une erreur a la liste des erreurs engendrees par la lecture de la configuration.
   * </p>
   *
   * @param String
   *            d'erreur
   */
  public void addError(String aError) {
    pVectorError.addElement(aError);
  }

  /**
   * <p>
   * Fournit l'ensemble des erreurs rencontrees.
   * </p>
   *
   * @return String - De la concatenation des erreurs
   */
  public String errorsToString() {
    StringBuilder wStrBuff = new StringBuilder();

    Enumeration<String> wEnum = pVectorError.elements();
    while (wEnum.hasMoreElements()) {
      // Entries are joined with a newline between them and none after the last, so an empty list
      // gives an empty string.
      if (wStrBuff.length() > 0) {
        wStrBuff.append('\n');
      }
      wStrBuff.append(wEnum.nextElement());
    }

    return wStrBuff.toString();
  }

  // ******************************************************************** //
  // Interface "CXmlSaxHandler".                                         //
  // ******************************************************************** //
  /** Interface du document. */
  public void startDocument() {
    pTracer.trace(this, 1, "startDocument: begin ");
  }

  /** Interface de l'element. */
  public void startElement(String aTagName, CXmlAttributs aAttributs, String aContent) {
    // Server, file and channel tags replace the current element, and each later child tag applies
    // to whichever of them was opened last.
    if (aTagName.equals(TAG_SERVER)) {
      pElement = new CTraceConfigServer(aAttributs.getValue(TAG_SERVER_ID),
          aAttributs.getValue(TAG_SERVER_COMMENT));
    } else if (aTagName.equals(TAG_SAVED)) {
      // There is no type check here, so TS:SAVED applies to any element kind. It needs a server,
      // file or channel to have been opened before it, because pElement starts out null.
      pElement.setSaved(aContent);
    } else if (aTagName.equals(TAG_PATH)) {
      if (pElement instanceof CTraceConfigServer) {
        ((CTraceConfigServer) pElement).setPath(aContent);
      }
    } else if (aTagName.equals(TAG_MODEL)) {
      if (pElement instanceof CTraceConfigServer) {
        ((CTraceConfigServer) pElement).setModel(aContent);
      }
    } else if (aTagName.equals(TAG_SIZE)) {
      // This applies only when the current element is a CTraceConfigElementSized, such as a
      // CTraceConfigFile. A size that is not an integer leaves both the previous size and the
      // previous unit unchanged.
      if (pElement instanceof CTraceConfigElementSized) {
        ((CTraceConfigElementSized) pElement).setSize(aContent, aAttributs.getValue(TAG_SIZE_UN));
      }
    } else if (aTagName.equals(TAG_SEPARATOR)) {
      if (pElement instanceof CTraceConfigServer) {
        ((CTraceConfigServer) pElement).setSeparator(aContent);
      }
    } else if (aTagName.equals(TAG_MEMOTRAMEFILE)) {
      if (pElement instanceof CTraceConfigServer) {
        ((CTraceConfigServer) pElement).setMemoTrameFilePath(aContent);
      }
    } else if (aTagName.equals(TAG_FILE)) {
      pElement = new CTraceConfigFile(aAttributs.getValue(TAG_FILE_ID),
          aAttributs.getValue(TAG_FILE_COMMENT));
    } else if (aTagName.equals(TAG_MULTIPLE)) {
      if (pElement instanceof CTraceConfigFile) {
        ((CTraceConfigFile) pElement).setMultiple(aContent);
      }
    } else if (aTagName.equals(TAG_ROLLED)) {
      if (pElement instanceof CTraceConfigFile) {
        ((CTraceConfigFile) pElement).setRolled(aContent);
      }
    } else if (aTagName.equals(TAG_CHANEL)) {
      pElement = new CTraceConfigChanel(aAttributs.getValue(TAG_CHANEL_ID),
          aAttributs.getValue(TAG_CHANEL_COMMENT));
    } else if (aTagName.equals(TAG_HIDDEN)) {
      if (pElement instanceof CTraceConfigChanel) {
        ((CTraceConfigChanel) pElement).setHidden(aContent);
      }
    } else if (aTagName.equals(TAG_CLIENT)) {
      // The client name is kept across elements. Every later TS:FILEID, in this channel or in
      // following ones, is paired with it until another TS:CLIENT arrives, and it is null if none
      // came first.
      pClientName = aAttributs.getValue(TAG_CLIENT_ID);
    } else if (aTagName.equals(TAG_FILEID)) {
      // Each FILEID appends a new client/file pair to the channel, so repeated pairs add duplicate
      // entries and lookups return the first match.
      if (pElement instanceof CTraceConfigChanel) {
        ((CTraceConfigChanel) pElement).setFileId(pClientName, aContent);
      }
    } else if (aTagName.equals(TAG_FILTERLEVEL)) {
      // A level that is not an integer keeps the channel's current level, which is 9 by default.
      if (pElement instanceof CTraceConfigChanel) {
        ((CTraceConfigChanel) pElement).setLevel(aContent);
      }
    } else if (aTagName.equals(TAG_VIEWOBJ)) {
      if (pElement instanceof CTraceConfigChanel) {
        ((CTraceConfigChanel) pElement).setViewObj(aContent);
      }
    } else if (aTagName.equals(TAG_VIEWLEVEL)) {
      if (pElement instanceof CTraceConfigChanel) {
        ((CTraceConfigChanel) pElement).setViewLevel(aContent);
      }
    } else if (aTagName.equals(TAG_VIEWDELTATIME)) {
      if (pElement instanceof CTraceConfigChanel) {
        ((CTraceConfigChanel) pElement).setViewDeltaTime(aContent);
      }
    } else if (aTagName.equals(TAG_MEMOTRAME)) {
      if (pElement instanceof CTraceConfigChanel) {
        ((CTraceConfigChanel) pElement).setMemoTrame(aContent);
      }
    }
  }

  /** Interface de fermeture de l'element. */
  public void endElement(String aTagName) {
    // Only the closing tag registers the element, so the properties set by its child tags are
    // already in place. Because the cast uses the current element, server, file and channel blocks
    // must not be nested in one another. Files and channels are stored by id, so a later one with
    // the same id replaces the earlier one.
    if (aTagName.equals(TAG_SERVER)) {
      pTraceConfig.setTraceConfigServer((CTraceConfigServer) pElement);
    } else if (aTagName.equals(TAG_FILE)) {
      pTraceConfig.addTraceConfigFile((CTraceConfigFile) pElement);
    } else if (aTagName.equals(TAG_CHANEL)) {
      pTraceConfig.addTraceConfigChanel((CTraceConfigChanel) pElement);
    }
  }

  /** Interface d'avertissement. */
  public void warning(CXmlException ex) {
    addError(getInfoString("Warning", ex));
  }

  /** Interface d'erreur. */
  public void error(CXmlException ex) {
    addError(getInfoString("Error", ex));
  }

  /** Interface d'erreur fatale. */
  public void fatalError(CXmlException ex) throws CXmlException {
    addError(getInfoString("Fatal_Error", ex));
    // The message is recorded before rethrowing, so it stays in the error list even though the
    // exception leaves the handler.
    throw ex;
  }

  /** Fournit les informations relatives a une erreur. */
  private String getInfoString(String aKind, CXmlException aEx) {
    StringBuilder wStr = new StringBuilder();
    int index;

    wStr.append("Kind=").append(aKind);
    wStr.append(",File=");
    // Only the part after the last '/' is kept: a system id of "conf/TraceServer.xml" gives
    // "TraceServer.xml", and a null one leaves File= empty. A full line reads like
    // "Kind=Error,File=TraceServer.xml,Line=12,Col=5,Mess=...".
    String systemId = aEx.getSystemId();
    if (systemId != null) {
      index = systemId.lastIndexOf('/');
      if (index != -1) {
        systemId = systemId.substring(index + 1);
      }
      wStr.append(systemId);
    }
    wStr.append(",Line=").append(aEx.getLineNumber());
    wStr.append(",Col=").append(aEx.getColumnNumber());
    wStr.append(",Mess=").append(aEx.getMessage());

    return wStr.toString();
  }
}
