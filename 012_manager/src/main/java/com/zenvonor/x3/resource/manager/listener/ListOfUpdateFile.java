package com.zenvonor.x3.resource.manager.listener;

import java.util.ArrayList;

/**
 * List of file to update regulary<br>
 * 
 */
public class ListOfUpdateFile extends ArrayList<FileSrcDst> {

  /**
   * Plain list of FileSrcDst entries that FileUpdater walks on each pass.
   */
  private static final long serialVersionUID = 1L;
}
