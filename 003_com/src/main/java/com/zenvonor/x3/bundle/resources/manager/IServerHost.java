/*
 * Connection details of a server host: address, port, credentials, role flag and owning solution.
 */
package com.zenvonor.x3.bundle.resources.manager;

public interface IServerHost {
  String getServerAddr();
  int    getPort();
  String getUser();
  String getPass();
  boolean isSrvApplication();
  IX3Solution getSolution();
}
