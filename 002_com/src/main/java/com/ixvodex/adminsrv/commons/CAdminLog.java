package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXLog;
import com.ixvodex.util.IXLog;

/**
 * Classe utilisée pour éditer un fichier de log.<br>
 * Elle étend la classe CXLog. <br>
 * Cette classe fournit des méthodes pour écrire facilement dans des fichiers
 * de log (héritage de CXLog).
 */
public class CAdminLog extends CXLog implements IXLog {

  /**
   * Constructeur utilisé pour initialiser un fichier. 
   * @param aDir le répertoire parent du fichier
   *  @param aFilePrefix le préfixe du nom du fichier
   *   @param aNbMaxFiles le nombre de sauvegardes du fichier de log 
   *  
   */
  public CAdminLog(CXFileDir aDir, String aFilePrefix, int aNbMaxFiles) {
    // Log files are written in aDir with names starting with aFilePrefix, keeping at most
    // aNbMaxFiles saved copies.
    super(aDir, aFilePrefix, aNbMaxFiles);
  }

}
