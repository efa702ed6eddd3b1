package com.zenvonor.x3.bundle.resources.manager;

import com.zenvonor.x3.lang.IX3SolLang;

import java.util.List;
import java.util.Locale;

/**
 * Dom directory description  
 * node : dir
 * childs : solution     one X3 solution
 *          name         folder name     
 *          langs        langages list
 * Attributs : archiveof Folder name of X3 folder
 */
public interface IX3Folder extends IX3World{

  /**
   * A folder belongs to one solution and exposes its languages in several forms.
   */
  IX3Solution getSolution();
  String getFolderName();
  List<IX3SolLang> getLangs();
  List<Locale> getLangStr();
  List<String> getLangHttp();
  List<String> getX3Langs();
  /**
   * Tells whether this folder is an archive of another folder; getArchiveOf gives that folder's
   * name.
   */
  boolean isArchiveOf();
  String getArchiveOf();
  
}
