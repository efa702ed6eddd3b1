/*
 * Contract for an item that can be described, restored, and cleaned up.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.IDescriber;

public interface IRestorable extends IDescriber {

  public void restore() throws Exception;

  public void clean() throws Exception;
}
