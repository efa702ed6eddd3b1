package com.ixvodex.trace;

import com.ixvodex.tracecli.ITracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <P>
 * Cette classe permet de collecter les informations relatives à la configuration.
 */

public class CTraceConfig {
  // ******************************************************************** //
  // Constants & Variables.                                               //
  // ******************************************************************** //
  private static final String TRACECONFIG_MODEL_ID = "CTraceConfig.xml.properties";

  // ******************************************************************** //
  // Debug.                                                               //
  // ******************************************************************** //

  private ITracer pTracer;

  // ******************************************************************** //
  // Attributs.                                                           //
  // ******************************************************************** //

  /** Nom du fichier de configuration. */
  private String FILE_CONFIG = "TraceServer.xml";

  /** Serveur (trace) concerne. */
  private CTraceConfigServer pServer = null;
  /** Fichiers definis dans la configuration. */
  private Hashtable<String, CTraceConfigFile> pFiles = new Hashtable<String, CTraceConfigFile>();
  /** Canaux definis dans la configuration. */
  private Hashtable<String, CTraceConfigChanel> pChanels = new Hashtable<String, CTraceConfigChanel>();

  // ******************************************************************** //
  // Constructeur.                                                        //
  // ******************************************************************** //

  /**
   * <p>
   * Lit le fichier de configuration du repertoire courant.
   */
  public CTraceConfig(ITracer aTracer) {
    // Delegates with no XML text, so the file is read from the working directory.
    this(aTracer, null);
  }

  /** <p> Récupère le contenu de la table de configuration */
  public CTraceConfig(ITracer aTracer, String aXmlConfig) {
    StringBuilder wSB;

    pTracer = aTracer;

    wSB = new StringBuilder(64).append(".<init>\t");
    wSB.append(" hasConfig=[")
        .append(aXmlConfig != null)
        .append(']');
    // The tracer is used at once, so a null tracer fails here before any reading.
    pTracer.trace(this, 1, wSB.toString());

    try {
      // A supplied XML string takes priority and the configuration file is not read.
      if (aXmlConfig == null) {
        String wUserPath = System.getProperty("user.dir");
        String wFileName = new StringBuilder(64)
            .append(wUserPath)
            .append(File.separatorChar)
            .append(FILE_CONFIG)
            .toString();

        wSB = new StringBuilder(64)
            .append(".<init>\t");
        wSB.append("ConfigFileName=[").append(wFileName).append(']');
        pTracer.trace(this, 1, wSB.toString());

        // Throws CException when the file cannot be read, which ends in the catch below.
        aXmlConfig = getContent(wFileName);
      }

      CTraceConfigSaxHandler wHandler = new CTraceConfigSaxHandler(pTracer, this);
      CXmlParser wParser = new CXmlParser(wHandler);

      wParser.parseContent(aXmlConfig);

      // Parse warnings and errors are collected by the handler and turned into a single exception
      // here.
      if (wHandler.isExistError()) {
        throw new CException(CException.CANT_LOAD_CONFIG, wHandler.errorsToString());
      }
    } catch (Throwable e) {
      pTracer.trace(this, ".<init>\tERROR", e);
    }
  }

  // ******************************************************************** //
  // Operations.                                                          //
  // ******************************************************************** //

  /**
   * <p>
   * Fournit le contenu du fichier model <b>CTraceConfig.xml.properties</b>.
   * <p>
   *
   * @return String - Du model
   */
  public static String getConfigModel(ITracer aTracer) {
    InputStreamReader wISR;
    BufferedReader wBR;
    StringBuilder wSB;

    try {
      // A missing resource gives a null stream, which makes the reader constructor throw and lands
      // in the catch.
      wISR = new InputStreamReader(CTraceConfig.class.
          getResourceAsStream(TRACECONFIG_MODEL_ID));
      wBR = new BufferedReader(wISR);

      wSB = new StringBuilder(16384);
      // The loop stops when readLine() returns null.
      while (true) {
        String wLine = wBR.readLine();
        if (wLine == null) {
          break;
        }

        // Lines are joined with no separator after trailing whitespace and control characters are
        // stripped.
        wSB.append(CTraceUtil.stripRightWhiteAndControl(wLine));
      }

      return wSB.toString();
    } catch (Exception e) {
      aTracer.trace(CTraceConfig.class, "getConfigModel", e);
      // On failure the dump text of the exception is returned in place of the model, so callers
      // always receive a string.
      return CException.eToString(e);
    }
  }

  /**
   * <p>
   * Récupere le contenu du file de configuration.
   * </p>
   */
  private String getContent(String aFilePath) throws CException {
    StringBuilder wSB;
    String wBuffer;

    wBuffer = CTraceUtil.getFileDataString(aFilePath);
    // A null buffer means the file could not be read.
    if (wBuffer == null) {
      wSB = new StringBuilder(".getContent\t");
      wSB.append("FilePath=[").append(aFilePath).append(']');
      throw new CException(CException.CANT_LOAD_CONFIG, wSB.toString());
    }

    return wBuffer;
  }

  /**
   * <p>
   * Retourne la reference du serveur (de la trace).
   * </p>
   *
   * @return CTraceConfigServer - Du serveur
   */
  public CTraceConfigServer getTraceConfigServer() {
    return pServer;
  }

  /**
   * <p>
   * Initialise le chemin du file de stockage principal du serveur.
   * <p>
   *
   * @param String
   *            de nom du file
   */
  void setServerStorageFilePath(String aStorageFilePath) {
    // Ignored silently when no server has been configured.
    if (pServer != null) {
      pServer.setPath(aStorageFilePath);
    }
  }

  /**
   * <p>
   * Initialise la configuration du serveur (de la trace).
   * </p>
   *
   * @param CTraceConfigServer
   *            de description du serveur
   */
  public void setTraceConfigServer(CTraceConfigServer aTraceConfigServer) {
    pServer = aTraceConfigServer;
  }

  /**
   * <p>
   * Retourne la configuration du file de reference indiqueee.
   * </p>
   *
   * @param String
   *            - Identifiant du file
   */
  public CTraceConfigFile getTraceConfigFile(String aFileId) {
    return pFiles.get(aFileId);
  }

  /**
   * <p>
   * Initialise la configuration d'un file.
   * </p>
   *
   * @param CTraceConfigFile
   *            de description du file
   */
  public void addTraceConfigFile(CTraceConfigFile aTraceConfigFile) {
    // Keyed by id; a later element with the same id replaces the earlier one, and a null id makes
    // Hashtable throw.
    pFiles.put(aTraceConfigFile.getId(), aTraceConfigFile);
  }

  /**
   * <p>
   * Retourne la configuration du canal de reference indiqueee.
   * </p>
   *
   * @param String
   *            - Identifiant du canal
   *
   * @return CTraceConfigChanel - De la configuration du canal
   */
  public CTraceConfigChanel getTraceConfigChanel(String aChanelId) {
    return pChanels.get(aChanelId);
  }

  /**
   * <p>
   * Initialise la configuration d'un canal.
   * </p>
   *
   * @param CTraceConfigChanel
   *            de description du canal
   */
  public void addTraceConfigChanel(CTraceConfigChanel aTraceConfigChanel) {
    // Same replacement rule as for files: the last channel with a given id wins, and a null id
    // throws.
    pChanels.put(aTraceConfigChanel.getId(), aTraceConfigChanel);
  }

  // ******************************************************************** //
  // Description.                                                         //
  // ******************************************************************** //

  /** Fournit la description de l'objet. */
  public String toString() {
    StringBuilder wSB = new StringBuilder();

    // Throws NullPointerException when no server was configured.
    wSB.append("SERVER:\n")
        .append(getTraceConfigServer().toString()).append('\n');

    wSB.append("FILES:\n");
    // Hashtable enumeration order is unspecified, so the listing order can change between runs.
    Enumeration<CTraceConfigFile> wEnumF = pFiles.elements();
    while (wEnumF.hasMoreElements()) {
      wSB.append(wEnumF.nextElement().toString()).append('\n');
    }

    wSB.append("CHANELS:\n");
    Enumeration<CTraceConfigChanel> wEnumC = pChanels.elements();
    while (wEnumC.hasMoreElements()) {
      wSB.append(wEnumC.nextElement().toString()).append('\n');
    }

    return wSB.toString();
  }
}
