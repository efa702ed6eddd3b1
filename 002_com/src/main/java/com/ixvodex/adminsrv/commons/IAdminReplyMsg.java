package com.ixvodex.adminsrv.commons;

/**
 * Each method builds a message from its id and returns the text it added.
 */
public interface IAdminReplyMsg {
  /**
   * Add a warning message
   * 
   * @param aMsgId is the message reference to find text
   * @return the message
   */
  public String addMsgWarning(String aMsgId);

  /**
   * Add a warning message with one parameter
   *
   * @param aMsgId is the message reference to find text
   * @param aParam1 is the parameter to inject in message
   * @return the message
   */
  public String addMsgWarning(String aMsgId, String aParam1);

  /**
   * Add a warning message with several parameters
   *
   * @param aMsgId is the message reference to find text
   * @param aParam1 is the parameter to inject in message
   * @param aParam2 is the parameter to inject in message
   * @return the message
   */
  public String addMsgWarning(String aMsgId, String aParam1, String aParam2);

  /**
   * Add an information message
   *
   * @param aMsgId is the message reference to find text
   * @return the message
   */
  public String addMsgInfo(String aMsgId);
}
