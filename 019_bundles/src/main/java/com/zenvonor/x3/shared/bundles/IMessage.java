/*
 * Message carried on the event bus, with a kind, a sender and string properties looked up by key.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;

import java.util.List;

/**
 * Interface des messages envoyés par le cloud sur l'EventBus
 */
public interface IMessage extends IDescriber, ITraceDescriber {

  public EMessageObject getMessageObject();

  public String getProperty(String aKey);

  public List<String> getPropertiesKeys();

  public String getFrom();

  /**
   * Interface fields are implicitly public static final, so these are constant keys usable with
   * getProperty.
   */
  public static String PROP_CLASSNAME = "CLASSNAME";
  public static String PROP_TIMESTAMP = "TIMESTAMP";
}
