package com.zenvonor.x3.runtime.bundle.httpclient;

import com.ixvodex.util.CResources;

/**
 * Classe pour la gestion des ressources 
 * 
 */
public class CHttpClientResources extends CResources
  {
  /**
   * Resource id derived from this class name, so renaming the class changes which resources are
   * loaded.
   */
  private static final String RES_ID = extractResIdFromClassName(CHttpClientResources.class);

  /**
   * Allocation de l'ensemble de la classe
   * 
   * @param aLang
   *        ex : fr_FR / en_US / etc ...
   */
  public CHttpClientResources(String aLang)
  {
    // Resources are loaded with the caller's class loader for this id.
    super(RES_ID, aLang, getCallerClassLoader(RES_ID));
    }
  }
