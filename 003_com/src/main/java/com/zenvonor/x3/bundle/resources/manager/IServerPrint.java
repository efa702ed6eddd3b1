/*
 * Address and port of a server, plus the public name and port it is reached by.
 */
package com.zenvonor.x3.bundle.resources.manager;

public interface IServerPrint {
  String getPublicName();
  int    getPublicPort();
  String getServerAddr();
  int    getPort();
}
