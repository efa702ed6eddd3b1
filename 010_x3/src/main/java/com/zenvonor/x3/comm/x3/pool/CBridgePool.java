package com.zenvonor.x3.comm.x3.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPool;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntriesDef;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolRequestSpgm;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.pool.IPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Class CBridgePool.
 */
public class CBridgePool extends CIxvodexPool implements IPool {

  /** The Constant POOL_SUBFOLDER. */
  private static final String POOL_SUBFOLDER = "pools";

  /** The p pool config. */
  private CPoolConfig pPoolConfig;

  /** The pool config handed to a bridge pool while it is being built. */
  private static final ThreadLocal<CPoolConfig> sNewPoolConfig = new ThreadLocal<CPoolConfig>();

  /** The Constant STARTED. */
  final static int STARTED = 2;

  /**
   * New bridge pool.
   *
   * @param aCtx the a ctx
   * @param aName the a name
   * @return the c bridge pool
   */
  public static CBridgePool newBridgePool(CPoolContext aCtx, String aName) {
    // The config is handed to the new bridge pool while it is built and then kept by that
    // instance only.
    sNewPoolConfig.set(new CPoolConfig(aName));
    CInstallParams wInstallParams = aCtx.getConfig().getInstallParams();
    File wAdxAdminPath = null;

    // Only install parameters under this prefix are copied into the pool config, and the tracer
    // given to it is a null tracer, so loading them is not traced.
    String wFullPrefixParam = CInstallParams.buildFullPrefixParam("runtime.bundle_commx3",
        CStringFacilities.getClasseName(CBridgePool.class));
    CConfig wConfigPool = new CConfig(CTracerNull.getInstance());
    wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfigPool, false);

    try {
      // The admin path is always null here, and so is the activity config.
      return new CBridgePool(aCtx.getTracer(), aName, aCtx, wAdxAdminPath, wConfigPool, null);
    } catch (CException e) {
      // A failed construction is only printed, and the caller gets null instead of an exception,
      // so callers must check the result.
      e.printStackTrace();
      return null;
    } finally {
      sNewPoolConfig.remove();
    }
  }

  /** The p id request. */
  private final int pIdRequest = 0;

  /**
   * constructor.
   *
   * @param aTracer the a tracer
   * @param aPoolId the a pool id
   * @param aCtx the a ctx
   * @param aAdminFilePath the a admin file path
   * @param aConfgPool the a confg pool
   * @param aConfigAct the a config act
   * @throws CException the c exception
   */
  @SuppressWarnings("unused")
  protected CBridgePool(ITracer aTracer, String aPoolId, CPoolContext aCtx, File aAdminFilePath, CConfig aConfgPool,
      IActivityConfig aConfigAct) throws CException {
    super(aTracer, aCtx.getLogger(), aPoolId, aCtx.getLang(), aAdminFilePath, aConfgPool, aConfigAct);
    if (pPoolConfig == null) {
      pPoolConfig = sNewPoolConfig.get();
    }
  }

  /**
   * Creates the pool entries found in the pool definitions.
   *
   * @param poolEntriesLogCfg the pool entries log config
   * @throws CException the c exception
   */
  protected void createAllDefinedPoolEntries(IActivityConfig poolEntriesLogCfg) throws CException {
    if (pPoolConfig == null) {
      pPoolConfig = sNewPoolConfig.get();
    }
    // With no config set, no entries are created and no error is raised.
    if (pPoolConfig != null) {
      try {
        // Pool definitions are read from the "pools" folder under the install data path.
        CXFileDir wPath = new CXFileDir(getX3Context().getInstallDataPath(), POOL_SUBFOLDER);
        setPoolDefs(this, getId(), wPath);
        CLDomNodeList pEntries = pPoolConfig.getPoolEntriesElement(this);
        if (pEntries != null) {
          // Each defined entries element becomes one CXPoolEntries registered on this pool, in
          // document order.
          for (int i = 0; i < pEntries.getLength(); i++) {
            CXPoolEntries poolEntries = new CXPoolEntries(this, (CLDomElement) (Object) pEntries.get(i), poolEntriesLogCfg);
            putOnePoolEntries(poolEntries);
          }
        }

      } catch (Exception e) {
        // Any failure stops the loop at that point; entries already put stay registered, and the
        // error is only printed.
        e.printStackTrace();
      }
    }

  }

  /**
   * Exec request.
   *
   * @param aType the a type
   * @param aAlias the a alias
   * @param aUser the a user
   * @param aPass the a pass
   * @param aLang the a lang
   * @param aDom the a dom
   * @return the c ixvodex pool reply
   * @throws Exception the exception
   */
  public CIxvodexPoolReply execRequest(CPoolRequestSpgm.ETypeCtx aType, final String aAlias, String aUser, String aPass, final String aLang, final Document aDom)
      throws Exception {

    // The protocol number is read before the credentials are checked, so an unknown alias can fail
    // before the null check.
    int aRPN = getRemoteProtocolNum(aAlias);
    if ((aUser != null) && (aPass != null) && (aLang != null)) {
      final CXPoolEntries wPoolEntries = this.getPoolEntries(aAlias);
      // Entries that are not in the STARTED state (2) are started on demand before the call is
      // sent.
      if (wPoolEntries.getState() != CBridgePool.STARTED) {
        this.admStartPoolEntries(aAlias);
      }

      CXPoolSpgmArg wArgSpgm = new CXPoolSpgmArg(pTracer, aRPN, null, aDom);
      // The request id is always "0", because pIdRequest is a final zero.
      return super.sendActionCallRemote(String.valueOf(pIdRequest), aType, aAlias, wArgSpgm.getSpgmName(), aUser, aPass, aLang, wArgSpgm);

    }
    // Error code 11 is raised when any of user, pass or lang is null; empty strings pass this
    // check.
    throw new CException(11, "user, pass or lang not initialized");
  }

  /**
   * Exec request.
   *
   * @param aType the a type
   * @param aAlias the a alias
   * @param aUser the a user
   * @param aPass the a pass
   * @param aLang the a lang
   * @param aDom the a dom
   * @return the c ixvodex pool reply
   * @throws Exception the exception
   */
  public CIxvodexPoolReply execRequest(CPoolRequestSpgm.ETypeCtx aType, String aAlias, String aUser, String aPass, final String aLang, final Element aDom)
      throws Exception {

    int aRPN = getRemoteProtocolNum(aAlias);
    if ((aUser != null) && (aPass != null) && (aLang != null)) {
      final CXPoolEntries wPoolEntries = this.getPoolEntries(aAlias);
      if (wPoolEntries.getState() != CBridgePool.STARTED) {
        this.admStartPoolEntries(aAlias);
      }

      CXPoolSpgmArg wArgSpgm = new CXPoolSpgmArg(pTracer, aRPN, null, aDom);
      return super.sendActionCallRemote(String.valueOf(pIdRequest), aType, aAlias, wArgSpgm.getSpgmName(), aUser, aPass, aLang, wArgSpgm);

    }
    throw new CException(11, "user, pass or lang not initialized");
  }

  /*
   * (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.pool.IPool#execRequest(com.ixvodex.x3.comm.client.ixvodex.pool.CPoolRequestSpgm.ETypeCtx, java.lang.String, java.lang.String,
   * java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  public CIxvodexPoolReply execRequest(CPoolRequestSpgm.ETypeCtx aType, final String aAlias, String aUser, String aPass, final String aLang, final String aCompleteSpgmId)
      throws Exception {
    // Unlike the DOM overloads, this one starts the entries and builds the argument before
    // checking the credentials, so a call with a null user can still start the entries.
    final CXPoolEntries wPoolEntries = this.getPoolEntries(aAlias);
    if (wPoolEntries.getState() != CBridgePool.STARTED) {
      this.admStartPoolEntries(aAlias);
    }
    int aRPN = getRemoteProtocolNum(aAlias);
    // Resources are looked up by aLang before aLang is checked for null.
    CResources wResource = this.getX3Context().getServiceResource().getResources(aLang);
    CXPoolSpgmArg wArgSpgm = new CXPoolSpgmArg(pTracer, wResource, aCompleteSpgmId, aRPN);
    if ((aUser != null) && (aPass != null) && (aLang != null)) {

      // This overload passes aType on to the remote call.
      return super.sendActionCallRemote(String.valueOf(pIdRequest), aType, aAlias, wArgSpgm.getSpgmName(), aUser, aPass, aLang, wArgSpgm);

    }
    throw new CException(11, "user, pass or lang not initialized");

  }

  /*
   * (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.pool.IPool#execRequest(com.ixvodex.x3.comm.client.ixvodex.pool.CPoolRequestSpgm.ETypeCtx, java.lang.String, java.lang.String,
   * java.lang.String, java.lang.String, java.lang.String, java.util.List)
   */
  @Override
  public CIxvodexPoolReply execRequest(CPoolRequestSpgm.ETypeCtx aType, final String aAlias, String aUser, String aPass, final String aLang, final String aCompleteSpgmId,
      final List<Object> aListDom) throws Exception {
    final CXPoolEntries wPoolEntries = this.getPoolEntries(aAlias);
    if (wPoolEntries.getState() != CBridgePool.STARTED) {
      this.admStartPoolEntries(aAlias);
    }
    int aRPN = getRemoteProtocolNum(aAlias);
    // The list of DOM objects is passed as it is, with the flag set to true.
    CXPoolSpgmArg wArgSpgm = new CXPoolSpgmArg(pTracer, aCompleteSpgmId, aRPN, aListDom, true);
    if ((aUser != null) && (aPass != null) && (aLang != null)) {

      return super.sendActionCallRemote(String.valueOf(pIdRequest), aType, aAlias, wArgSpgm.getSpgmName(), aUser, aPass, aLang, wArgSpgm);

    }
    throw new CException(11, "user, pass or lang not initialized");
  }

  /**
   * Exec request.
   *
   * @param aAlias the a alias
   * @param aUser the a user
   * @param aPass the a pass
   * @param aLang the a lang
   * @param aDom the a dom
   * @return the c ixvodex pool reply
   * @throws Exception the exception
   */
  public CIxvodexPoolReply execRequest(final String aAlias, String aUser, String aPass, final String aLang, final Document aDom) throws Exception {

    // Same as the typed overload, but without a context type.
    int aRPN = getRemoteProtocolNum(aAlias);
    if ((aUser != null) && (aPass != null) && (aLang != null)) {
      final CXPoolEntries wPoolEntries = this.getPoolEntries(aAlias);
      if (wPoolEntries.getState() != CBridgePool.STARTED) {
        this.admStartPoolEntries(aAlias);
      }

      CXPoolSpgmArg wArgSpgm = new CXPoolSpgmArg(pTracer, aRPN, null, aDom);
      return super.sendActionCallRemote(String.valueOf(pIdRequest), aAlias, wArgSpgm.getSpgmName(), aUser, aPass, aLang, wArgSpgm);

    }
    throw new CException(11, "user, pass or lang not initialized");
  }

  /**
   * Exec request.
   *
   * @param aAlias the a alias
   * @param aUser the a user
   * @param aPass the a pass
   * @param aLang the a lang
   * @param aEltm the a eltm
   * @return the c ixvodex pool reply
   * @throws Exception the exception
   */
  public CIxvodexPoolReply execRequest(final String aAlias, String aUser, String aPass, final String aLang, final Element aEltm) throws Exception {

    int aRPN = getRemoteProtocolNum(aAlias);
    if ((aUser != null) && (aPass != null) && (aLang != null)) {
      final CXPoolEntries wPoolEntries = this.getPoolEntries(aAlias);
      if (wPoolEntries.getState() != CBridgePool.STARTED) {
        this.admStartPoolEntries(aAlias);
      }

      CXPoolSpgmArg wArgSpgm = new CXPoolSpgmArg(pTracer, aRPN, null, aEltm);
      return super.sendActionCallRemote(String.valueOf(pIdRequest), aAlias, wArgSpgm.getSpgmName(), aUser, aPass, aLang, wArgSpgm);

    }
    throw new CException(11, "user, pass or lang not initialized");
  }

  /*
   * (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.pool.IPool#execRequest(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  public CIxvodexPoolReply execRequest(final String aAlias, String aUser, String aPass, final String aLang, final String aCompleteSpgmId)
      throws Exception {
    final CXPoolEntries wPoolEntries = this.getPoolEntries(aAlias);
    if (wPoolEntries.getState() != CBridgePool.STARTED) {
      this.admStartPoolEntries(aAlias);
    }
    // The protocol number is read only after the entries are started.
    int aRPN = getRemoteProtocolNum(aAlias);
    CResources wResource = this.getX3Context().getServiceResource().getResources(aLang);
    CXPoolSpgmArg wArgSpgm = new CXPoolSpgmArg(pTracer, wResource, aCompleteSpgmId, aRPN);
    if ((aUser != null) && (aPass != null) && (aLang != null)) {
      return super.sendActionCallRemote(String.valueOf(pIdRequest), aAlias, wArgSpgm.getSpgmName(), aUser, aPass, aLang, wArgSpgm);
    }
    throw new CException(11, "user, pass or lang not initialized");

  }

  /*
   * (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.pool.IPool#execRequest(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.List)
   */
  @Override
  public CIxvodexPoolReply execRequest(final String aAlias, String aUser, String aPass, final String aLang, final String aCompleteSpgmId,
      final List<Object> aListDom) throws Exception {
    final CXPoolEntries wPoolEntries = this.getPoolEntries(aAlias);
    if (wPoolEntries.getState() != CBridgePool.STARTED) {
      this.admStartPoolEntries(aAlias);
    }
    int aRPN = getRemoteProtocolNum(aAlias);
    CXPoolSpgmArg wArgSpgm = new CXPoolSpgmArg(pTracer, aCompleteSpgmId, aRPN, aListDom, true);
    if ((aUser != null) && (aPass != null) && (aLang != null)) {

      return super.sendActionCallRemote(String.valueOf(pIdRequest), aAlias, wArgSpgm.getSpgmName(), aUser, aPass, aLang, wArgSpgm);

    }
    throw new CException(11, "user, pass or lang not initialized");
  }

  /**
   * Gets the pool config.
   *
   * @return the pool config
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public CPoolConfig getConfig() {
    // Returns this pool's config, which may be null if none has been set yet.
    return pPoolConfig;
  }

  /*
   * (non-Javadoc)
   * @see com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPool#getPoolEntries(java.lang.String)
   */
  @Override
  public CXPoolEntries getPoolEntries(final String aId) {
    return (CXPoolEntries) super.getPoolEntries(aId);
  }

  /**
   * Gets the X3 context.
   *
   * @return the X3 context
   */
  @X3Context
  public ICommContext getX3Context() {
    // Always returns null here; the @X3Context annotation marks it, and the code that uses it
    // expects a working value at run time.
    return null;

  }

  /**
   * Builds a pool entries definition from its XML form.
   *
   * @param aXmlPoolEntriesDef the XML definition
   * @return the pool entries definition
   * @throws CException the c exception
   */
  protected CPoolEntriesDef newPoolEntriesDef(String aXmlPoolEntriesDef) throws CException {
    // Parses the XML text with this pool's tracer; a parse failure is thrown as a CException.
    CLDomParser wLDomParser = new CLDomParser(pTracer);
    CLDomDocument wDocumentDef = wLDomParser.parse(aXmlPoolEntriesDef);

    return new CXPoolEntriesDef(this, wDocumentDef.getDocumentElement());
  }

  /**
   * Sets the pool config.
   *
   * @param aPoolConfig the pool config
   * @throws Exception the exception
   */
  public void setConfig(CPoolConfig aPoolConfig) throws Exception {
    pPoolConfig = aPoolConfig;
  }

  /**
   * Updates an existing pool entries or creates it when unknown.
   *
   * @param aDocReply the reply document
   * @param aAdmOperation the admin operation
   * @param aPoolEntriesId the pool entries id
   * @param aEntriesDef the pool entries definition
   * @return the reply document
   * @throws CException the c exception
   */
  protected CLDomDocument updateOnePoolEntries(CLDomDocument aDocReply, String aAdmOperation, String aPoolEntriesId, CPoolEntriesDef aEntriesDef)
      throws CException {
    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("updateOnePoolEntries");
      wTB.appendDescr("entriesId", aPoolEntriesId);
      // The definitions are traced both before and after the update, so the log shows both states.
      pPoolDefs.addDescrInTB(wTB);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // Known ids are updated in place with message 17; unknown ids are first checked with
    // validAlias, then created with message 16.
    if (pPoolEntriesMap.containsEntries(aPoolEntriesId)) {
      CXPoolEntries wPoolEntries = (CXPoolEntries) pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
      wPoolEntries.updateDef(aEntriesDef.getElementDef());
      pPoolDefs.updatePoolEntriesDef(aEntriesDef.getElementDef());
      aDocReply = appendOneInfoWithMess(aDocReply, aAdmOperation, wPoolEntries, 17);

    } else {

      validAlias(aEntriesDef);
      CXPoolEntries wPoolEntries = new CXPoolEntries(this, aEntriesDef, null);
      // The instance returned by putOnePoolEntries, not the one built here, is reported in the
      // reply.
      CXPoolEntries wNewPoolEntries = (CXPoolEntries) this.putOnePoolEntries(wPoolEntries);
      pPoolDefs.addOnePoolEntriesDef(aEntriesDef.getElementDef());
      aDocReply = appendOneInfoWithMess(aDocReply, aAdmOperation, wNewPoolEntries, 16);
    }

    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("updateOnePoolEntries");
      wTB.appendDescr("entriesId", aPoolEntriesId);
      pPoolDefs.addDescrInTB(wTB);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    return aDocReply;
  }

  /* (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.pool.IPool#updatePoolEntries(com.ixvodex.util.xml.CLDomDocument)
   */
  @Override
  public String updatePoolEntries(CLDomDocument aDom) {

    // Ids start as all current entries; any id still in the list after the new document is read
    // gets deleted.
    List<String> wEntriesToDelete = new ArrayList<String>();
    // "OK", or the reply of the last definition that could not be set or deleted.
    String wResult = "OK";
    try {

      CLDomNodeList wOldNodeList = pPoolConfig.getPoolEntriesElement(this);
      for (int i = 0; i < wOldNodeList.getLength(); i++) {
        String wOldEntrie = ((CLDomElement) (Object) wOldNodeList.get(i)).getAttributeId();
        wEntriesToDelete.add(wOldEntrie);
      }

      // Only elements named "entries" are read from the new document.
      CLDomNodeList wNewNodeList = aDom.getElementsByTagName("entries");
      for (int i = 0; i < wNewNodeList.getLength(); i++) {
        CLDomElement wDomElement = (CLDomElement) (Object) wNewNodeList.get(i);
        String wNewEntrie = ((CLDomElement) (Object) wNewNodeList.get(i)).getAttributeId();
        CPoolEntriesDef wDef = new CPoolEntriesDef(this, wDomElement);
        String wReply = this.admSetPoolDef(wDef.getId(), wDef.serialize());
        if (wReply.contains("status=\"NOTOK\"")) {
          wResult = wReply;
        }
        // Ids listed twice in the new document are only removed from the list once, which is
        // harmless because one remove is enough.
        wEntriesToDelete.remove(wNewEntrie);

      }

      for (String wEntry : wEntriesToDelete) {
        String wReply = this.admDelPoolDef(wEntry);
        if (wReply.contains("status=\"NOTOK\"")) {
          wResult = wReply;
        }
      }

    } catch (Exception e) {
      // On any failure the update stops at that point without undoing what was already done, and
      // the failure is returned.
      e.printStackTrace();
      wResult = e.toString();
    }

    return wResult;
  }

  /**
   * Returns the pool config path unchanged.
   *
   * @param aPoolConfigPath the pool config path
   * @return the pool config path
   * @throws CException the c exception
   */
  protected File validConfigPath(File aPoolConfigPath) throws CException {
    // No check is made here; the path is returned as given.
    return aPoolConfigPath;
  }

}
