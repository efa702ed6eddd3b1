/*
 * Print server entry with an alias; it redeclares inherited getters without changing their
 * signatures.
 */
package com.zenvonor.x3.bundle.resources.manager;

public interface IServerX3Pub extends IServerPrint {
  String getPX3PubAlias();
  String getServerAddr();
  String getPublicName();
  int    getPublicPort();
}
