package com.zenvonor.x3.bundle.resources.manager;

import com.zenvonor.x3.lang.IX3SolLang;

import java.util.List;

/**
 * Dom solution description
 * Node : solution
 * Description Childs :
 *   name : solution name 
 *   superviseurversion : version of superviseur
 *   langs : langage list (langage tag)
 *                        adm : Yes = administration
 *                        locale : to find OS local langage to X3 langage
 *   folder : dir to load (filter)
 *   serverhost:  description of public X3 server to load resource
 *          addr   : IP or host name or *   
 *          port   : listen port 
 *          user   : user connection
 *          pass   : password connection
 *   appliserverhost:   
 *          addr   : IP or host name or *   
 *          port   : listen port  
 */

public interface IX3Solution extends IX3World {
  /**
   * Solution view built from its XML description: folders, languages and the server hosts used to
   * fetch resources.
   */
  IX3Folder getFolder(String aFolderName);
  List<IX3Folder> getFolders();
  String getSuperviseurVersion();
  String getName();
  List<IX3SolLang> getListX3Lang();
  List<IServerHost> getListServerHost();
  List<IServerX3Pub> getListServerX3Pub();
  List<IServerPrint> getListPrintHost();
  IServerHost getAppliServerHost();
  /**
   * Maps X3 language codes to the solution language entries.
   */
  List<IX3SolLang> getListX3LangFromX3lang(List<String> aLangs);
  List<String> convertX3Lang(List<String> aLangs);
  String findX3lang(String aLocalLang);
  /**
   * Finds the declared server host matching this address and port.
   */
  IServerHost findServerHost(String aAddr,int aPort);
}
