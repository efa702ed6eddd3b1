package com.zenvonor.x3.comm.x3.pool;

import com.ixvodex.x3.comm.client.ixvodex.pool.ICallRemoteInfos;

/**
 * The Class CCallRemoteInfos.
 */
public class CCallRemoteInfos implements ICallRemoteInfos {

  /** The p code user. */
  private String pCodeUser;

  /** The p lang. */
  private String pLang;

  /** The p password. */
  private String pPassword;

  /** The p pool alias. */
  private String pPoolAlias;

  /** The p request id. */
  private String pRequestId;

  /** The p spgm id. */
  private String pSpgmId;

  /**
   * The constructor (do nothing).
   */
  public CCallRemoteInfos() {
    super();

  }

  /**
   * Instantiates a new c call remote infos.
   * @param aCodeUser the a code user
   * @param aLang the a lang
   * @param aPassword the a password
   * @param aPoolAlias the a pool alias
   * @param aRequestId the a request id
   * @param aSpgmId the a spgm id
   */
  public CCallRemoteInfos(String aCodeUser, String aLang, String aPassword, String aPoolAlias, String aRequestId, String aSpgmId) {
    // The one-line constructor sets no fields, so a bare instance has all values null.
    this();
    pCodeUser = aCodeUser;
    pLang = aLang;
    pPassword = aPassword;
    pPoolAlias = aPoolAlias;
    pRequestId = aRequestId;
    pSpgmId = aSpgmId;

  }

  /**
   * Appends a description of these infos, with the password masked.
   * @param aSB the builder to append to, or null for a new one
   * @return the builder
   */
  public StringBuilder descrInStringBuilder(StringBuilder aSB) {
    if (aSB == null) {
      // 512 is only the starting capacity; the builder grows if it needs more.
      aSB = new StringBuilder(512);
    }

    aSB.append(String.format("SpgmId=[%s]", this.getSpgmId()));
    aSB.append(String.format("PoolAlias=[%s]", this.getPoolAlias()));
    aSB.append(String.format("Lang=[%s]", this.getLang()));
    aSB.append(String.format("CodeUser=[%s]", this.getCodeUser()));
    // The password itself is never written: a non-empty one shows as XXX, and a null or empty one
    // shows as nothing.
    aSB.append(String.format("Pass=[%s]", (this.getPass() != null) && !this.getPass().isEmpty() ? "XXX" : ""));
    // The request id is written from getId, which returns pRequestId.
    aSB.append(String.format("RequestId=[%s]", this.getId()));

    return aSB;
  }

  /**
   * Gets the description of these infos.
   * @return the description
   */
  public String descrToString() {
    return descrInStringBuilder(new StringBuilder(512)).toString();
  }

  /**
   * Gets the code user.
   * @return the code user
   */
  public String getCodeUser() {
    return pCodeUser;
  }

  /** 
   * @return the id
   */
  public String getId() {
    return pRequestId;
  }

  /**
   * Gets the lang.
   * @return the lang
   */
  public String getLang() {
    return pLang;
  }

  /** 
   * @return the pass
   */
  public String getPass() {
    return pPassword;
  }

  /**
   * Gets the pool alias.
   * @return the pool alias
   */
  public String getPoolAlias() {
    return pPoolAlias;
  }

  /** 
   * @return the poolId
   */
  public String getPoolId() {
    // Always returns null; these infos hold an alias but no pool id.
    return null;
  }

  /**
   * Gets the spgm id.
   * @return the spgm id
   */
  public String getSpgmId() {
    return pSpgmId;
  }

  /**
   * Sets the code user.
   * @param pCodeUser -
   */
  public void setCodeUser(String pCodeUser) {
    this.pCodeUser = pCodeUser;
  }

  /**
   * Sets the lang.
   * @param pLang -
   */
  public void setLang(String pLang) {
    this.pLang = pLang;
  }

  /**
   * Sets the password.
   * @param pPassword -
   */
  public void setPassword(String pPassword) {
    this.pPassword = pPassword;
  }

  /**
   * Sets the pool alias.
   * @param pPoolAlias -
   */
  public void setPoolAlias(String pPoolAlias) {
    this.pPoolAlias = pPoolAlias;
  }

  /** 
   * Modifier for <code>pRequestId</code>.<br>
   * 
   * @param aRequestId the request id to set
   */
  public void setRequestId(String aRequestId) {
    pRequestId = aRequestId;
  }

  /** 
   * Modifier for <code>pRequestId</code>.<br>
   * 
   * @param aFormat the format used to build the id
   * @param aRequestId the request id to set
   */
  public void setRequestId(String aFormat, String aRequestId) {
    // aFormat must be a String.format pattern with one argument, for example "R%s" with "7" gives
    // "R7".
    setRequestId(String.format(aFormat, aRequestId));
  }

  /**
   * Sets the spgm id.
   * @param pSpgmId -
   */
  public void setSpgmId(String pSpgmId) {
    this.pSpgmId = pSpgmId;
  }

}
